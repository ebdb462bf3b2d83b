/*
 * Supplies an empty body for every callback in VisuMdxListener, so a subclass overrides only the
 * rule events it needs. When an ANTLR ParseTreeWalker walks a tree with a listener, each rule node
 * gets enterEveryRule, then the node's context is asked to call its rule's enter method, then the
 * events of its children in order, then the rule's exit method and exitEveryRule. Leaves get
 * visitTerminal or visitErrorNode instead. The class holds no state, so one instance can be reused
 * across walks, and a walk with the plain base class has no effect.
 */
package visu.platform.analyzer.engineer.parser;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * If a subclass keeps state between an enter call and its matching exit, such as a stack of
 * partial results, it should push in the enter method and pop in the exit method, because the
 * walker brackets each node's children between that pair.
 */
public class VisuMdxBaseListener implements VisuMdxListener {

    /**
     * Expression events nest. An outer expression's enterExpression arrives before any callback
     * for nodes beneath it, and its exitExpression arrives after them, so overriding only the exit
     * method lets a subclass see its children already handled.
     */
    @Override
    public void enterExpression(@NotNull VisuMdxParser.ExpressionContext ctx) {
    }

    @Override
    public void exitExpression(@NotNull VisuMdxParser.ExpressionContext ctx) {
    }

    @Override
    public void enterAtom(@NotNull VisuMdxParser.AtomContext ctx) {
    }

    @Override
    public void exitAtom(@NotNull VisuMdxParser.AtomContext ctx) {
    }

    /**
     * Term and Term2 through Term5 are separate methods here, so overriding one pair leaves the
     * others as the empty defaults.
     */
    @Override
    public void enterTerm5(@NotNull VisuMdxParser.Term5Context ctx) {
    }

    @Override
    public void exitTerm5(@NotNull VisuMdxParser.Term5Context ctx) {
    }

    @Override
    public void enterTerm4(@NotNull VisuMdxParser.Term4Context ctx) {
    }

    @Override
    public void exitTerm4(@NotNull VisuMdxParser.Term4Context ctx) {
    }

    @Override
    public void enterTerm3(@NotNull VisuMdxParser.Term3Context ctx) {
    }

    @Override
    public void exitTerm3(@NotNull VisuMdxParser.Term3Context ctx) {
    }

    @Override
    public void enterTerm2(@NotNull VisuMdxParser.Term2Context ctx) {
    }

    @Override
    public void exitTerm2(@NotNull VisuMdxParser.Term2Context ctx) {
    }

    @Override
    public void enterExpressionOrEmpty(@NotNull VisuMdxParser.ExpressionOrEmptyContext ctx) {
    }

    @Override
    public void exitExpressionOrEmpty(@NotNull VisuMdxParser.ExpressionOrEmptyContext ctx) {
    }

    @Override
    public void enterCompoundId(@NotNull VisuMdxParser.CompoundIdContext ctx) {
    }

    @Override
    public void exitCompoundId(@NotNull VisuMdxParser.CompoundIdContext ctx) {
    }

    @Override
    public void enterCaseExpression(@NotNull VisuMdxParser.CaseExpressionContext ctx) {
    }

    @Override
    public void exitCaseExpression(@NotNull VisuMdxParser.CaseExpressionContext ctx) {
    }

    @Override
    public void enterExpList(@NotNull VisuMdxParser.ExpListContext ctx) {
    }

    @Override
    public void exitExpList(@NotNull VisuMdxParser.ExpListContext ctx) {
    }

    @Override
    public void enterPrimary(@NotNull VisuMdxParser.PrimaryContext ctx) {
    }

    @Override
    public void exitPrimary(@NotNull VisuMdxParser.PrimaryContext ctx) {
    }

    @Override
    public void enterExpOrEmptyList(@NotNull VisuMdxParser.ExpOrEmptyListContext ctx) {
    }

    @Override
    public void exitExpOrEmptyList(@NotNull VisuMdxParser.ExpOrEmptyListContext ctx) {
    }

    @Override
    public void enterFormulaExpression(@NotNull VisuMdxParser.FormulaExpressionContext ctx) {
    }

    @Override
    public void exitFormulaExpression(@NotNull VisuMdxParser.FormulaExpressionContext ctx) {
    }

    @Override
    public void enterNumericLiteral(@NotNull VisuMdxParser.NumericLiteralContext ctx) {
    }

    @Override
    public void exitNumericLiteral(@NotNull VisuMdxParser.NumericLiteralContext ctx) {
    }

    @Override
    public void enterMemberPropertyDefinition(@NotNull VisuMdxParser.MemberPropertyDefinitionContext ctx) {
    }

    @Override
    public void exitMemberPropertyDefinition(@NotNull VisuMdxParser.MemberPropertyDefinitionContext ctx) {
    }

    /**
     * enterParse fires before any callback for nodes beneath a Parse node, and exitParse fires
     * after all of them, so exitParse is where results gathered from those descendants are
     * complete.
     */
    @Override
    public void enterParse(@NotNull VisuMdxParser.ParseContext ctx) {
    }

    @Override
    public void exitParse(@NotNull VisuMdxParser.ParseContext ctx) {
    }

    @Override
    public void enterNameSegment(@NotNull VisuMdxParser.NameSegmentContext ctx) {
    }

    @Override
    public void exitNameSegment(@NotNull VisuMdxParser.NameSegmentContext ctx) {
    }

    @Override
    public void enterUnaliasedExpression(@NotNull VisuMdxParser.UnaliasedExpressionContext ctx) {
    }

    @Override
    public void exitUnaliasedExpression(@NotNull VisuMdxParser.UnaliasedExpressionContext ctx) {
    }

    @Override
    public void enterIfExpression(@NotNull VisuMdxParser.IfExpressionContext ctx) {
    }

    @Override
    public void exitIfExpression(@NotNull VisuMdxParser.IfExpressionContext ctx) {
    }

    @Override
    public void enterKeyword(@NotNull VisuMdxParser.KeywordContext ctx) {
    }

    @Override
    public void exitKeyword(@NotNull VisuMdxParser.KeywordContext ctx) {
    }

    @Override
    public void enterAmpId(@NotNull VisuMdxParser.AmpIdContext ctx) {
    }

    @Override
    public void exitAmpId(@NotNull VisuMdxParser.AmpIdContext ctx) {
    }

    @Override
    public void enterSegmentOrFuncall(@NotNull VisuMdxParser.SegmentOrFuncallContext ctx) {
    }

    @Override
    public void exitSegmentOrFuncall(@NotNull VisuMdxParser.SegmentOrFuncallContext ctx) {
    }

    @Override
    public void enterFactor(@NotNull VisuMdxParser.FactorContext ctx) {
    }

    @Override
    public void exitFactor(@NotNull VisuMdxParser.FactorContext ctx) {
    }

    @Override
    public void enterKeyIdentifier(@NotNull VisuMdxParser.KeyIdentifierContext ctx) {
    }

    @Override
    public void exitKeyIdentifier(@NotNull VisuMdxParser.KeyIdentifierContext ctx) {
    }

    @Override
    public void enterMemberSpecification(@NotNull VisuMdxParser.MemberSpecificationContext ctx) {
    }

    @Override
    public void exitMemberSpecification(@NotNull VisuMdxParser.MemberSpecificationContext ctx) {
    }

    @Override
    public void enterSelectStatement(@NotNull VisuMdxParser.SelectStatementContext ctx) {
    }

    @Override
    public void exitSelectStatement(@NotNull VisuMdxParser.SelectStatementContext ctx) {
    }

    @Override
    public void enterTerm(@NotNull VisuMdxParser.TermContext ctx) {
    }

    @Override
    public void exitTerm(@NotNull VisuMdxParser.TermContext ctx) {
    }

    @Override
    public void enterAxisSpecification(@NotNull VisuMdxParser.AxisSpecificationContext ctx) {
    }

    @Override
    public void exitAxisSpecification(@NotNull VisuMdxParser.AxisSpecificationContext ctx) {
    }

    @Override
    public void enterSetSpecification(@NotNull VisuMdxParser.SetSpecificationContext ctx) {
    }

    @Override
    public void exitSetSpecification(@NotNull VisuMdxParser.SetSpecificationContext ctx) {
    }

    @Override
    public void enterCube(@NotNull VisuMdxParser.CubeContext ctx) {
    }

    @Override
    public void exitCube(@NotNull VisuMdxParser.CubeContext ctx) {
    }

    @Override
    public void enterIdentifier(@NotNull VisuMdxParser.IdentifierContext ctx) {
    }

    @Override
    public void exitIdentifier(@NotNull VisuMdxParser.IdentifierContext ctx) {
    }

    /**
     * Runs for every rule node before that rule's own enter callback, so generic bookkeeping such
     * as depth counting can live here rather than in each method.
     */
    @Override
    public void enterEveryRule(@NotNull ParserRuleContext ctx) {
    }

    /**
     * Runs after the rule's own exit callback, mirroring enterEveryRule. A depth counter
     * incremented there and decremented here returns to zero once a walk completes.
     */
    @Override
    public void exitEveryRule(@NotNull ParserRuleContext ctx) {
    }

    /**
     * Called for each token leaf that is not an error node; the token itself is reached through
     * node.getSymbol().
     */
    @Override
    public void visitTerminal(@NotNull TerminalNode node) {
    }

    /**
     * The walker tests for ErrorNode before TerminalNode, so a leaf of that type arrives here and
     * not in visitTerminal, even though ErrorNode is itself a TerminalNode.
     */
    @Override
    public void visitErrorNode(@NotNull ErrorNode node) {
    }
}

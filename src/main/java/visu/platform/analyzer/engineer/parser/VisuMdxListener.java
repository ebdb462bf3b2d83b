/*
 * Declares the callbacks a tree walker makes while traversing a VisuMdx parse tree: one enter
 * method per rule, called before the node's children are walked, and one exit method, called
 * after. Extending ParseTreeListener adds enterEveryRule, exitEveryRule, visitTerminal and
 * visitErrorNode, which fire for nodes of any rule. Every method returns void, so results must be
 * kept in the implementing object's own fields. VisuMdxBaseListener gives each method an empty
 * body, so extending it spares a caller from implementing the whole interface.
 */
package visu.platform.analyzer.engineer.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Any method added here must also be added to VisuMdxBaseListener. That class implements this
 * interface directly and is not abstract, so it stops compiling otherwise.
 */
public interface VisuMdxListener extends ParseTreeListener {

    void enterExpression(@NotNull VisuMdxParser.ExpressionContext ctx);

    void exitExpression(@NotNull VisuMdxParser.ExpressionContext ctx);

    void enterAtom(@NotNull VisuMdxParser.AtomContext ctx);

    void exitAtom(@NotNull VisuMdxParser.AtomContext ctx);

    void enterTerm5(@NotNull VisuMdxParser.Term5Context ctx);

    void exitTerm5(@NotNull VisuMdxParser.Term5Context ctx);

    void enterTerm4(@NotNull VisuMdxParser.Term4Context ctx);

    void exitTerm4(@NotNull VisuMdxParser.Term4Context ctx);

    void enterTerm3(@NotNull VisuMdxParser.Term3Context ctx);

    void exitTerm3(@NotNull VisuMdxParser.Term3Context ctx);

    void enterTerm2(@NotNull VisuMdxParser.Term2Context ctx);

    void exitTerm2(@NotNull VisuMdxParser.Term2Context ctx);

    void enterExpressionOrEmpty(@NotNull VisuMdxParser.ExpressionOrEmptyContext ctx);

    void exitExpressionOrEmpty(@NotNull VisuMdxParser.ExpressionOrEmptyContext ctx);

    void enterCompoundId(@NotNull VisuMdxParser.CompoundIdContext ctx);

    void exitCompoundId(@NotNull VisuMdxParser.CompoundIdContext ctx);

    void enterCaseExpression(@NotNull VisuMdxParser.CaseExpressionContext ctx);

    void exitCaseExpression(@NotNull VisuMdxParser.CaseExpressionContext ctx);

    void enterExpList(@NotNull VisuMdxParser.ExpListContext ctx);

    void exitExpList(@NotNull VisuMdxParser.ExpListContext ctx);

    void enterPrimary(@NotNull VisuMdxParser.PrimaryContext ctx);

    void exitPrimary(@NotNull VisuMdxParser.PrimaryContext ctx);

    void enterExpOrEmptyList(@NotNull VisuMdxParser.ExpOrEmptyListContext ctx);

    void exitExpOrEmptyList(@NotNull VisuMdxParser.ExpOrEmptyListContext ctx);

    void enterFormulaExpression(@NotNull VisuMdxParser.FormulaExpressionContext ctx);

    void exitFormulaExpression(@NotNull VisuMdxParser.FormulaExpressionContext ctx);

    void enterNumericLiteral(@NotNull VisuMdxParser.NumericLiteralContext ctx);

    void exitNumericLiteral(@NotNull VisuMdxParser.NumericLiteralContext ctx);

    void enterMemberPropertyDefinition(@NotNull VisuMdxParser.MemberPropertyDefinitionContext ctx);

    void exitMemberPropertyDefinition(@NotNull VisuMdxParser.MemberPropertyDefinitionContext ctx);

    /**
     * State set up in enterParse is visible to every callback for nodes beneath the Parse node,
     * since all of them fire before exitParse.
     */
    void enterParse(@NotNull VisuMdxParser.ParseContext ctx);

    void exitParse(@NotNull VisuMdxParser.ParseContext ctx);

    void enterNameSegment(@NotNull VisuMdxParser.NameSegmentContext ctx);

    void exitNameSegment(@NotNull VisuMdxParser.NameSegmentContext ctx);

    void enterUnaliasedExpression(@NotNull VisuMdxParser.UnaliasedExpressionContext ctx);

    void exitUnaliasedExpression(@NotNull VisuMdxParser.UnaliasedExpressionContext ctx);

    void enterIfExpression(@NotNull VisuMdxParser.IfExpressionContext ctx);

    void exitIfExpression(@NotNull VisuMdxParser.IfExpressionContext ctx);

    void enterKeyword(@NotNull VisuMdxParser.KeywordContext ctx);

    void exitKeyword(@NotNull VisuMdxParser.KeywordContext ctx);

    void enterAmpId(@NotNull VisuMdxParser.AmpIdContext ctx);

    void exitAmpId(@NotNull VisuMdxParser.AmpIdContext ctx);

    void enterSegmentOrFuncall(@NotNull VisuMdxParser.SegmentOrFuncallContext ctx);

    void exitSegmentOrFuncall(@NotNull VisuMdxParser.SegmentOrFuncallContext ctx);

    void enterFactor(@NotNull VisuMdxParser.FactorContext ctx);

    void exitFactor(@NotNull VisuMdxParser.FactorContext ctx);

    void enterKeyIdentifier(@NotNull VisuMdxParser.KeyIdentifierContext ctx);

    void exitKeyIdentifier(@NotNull VisuMdxParser.KeyIdentifierContext ctx);

    void enterMemberSpecification(@NotNull VisuMdxParser.MemberSpecificationContext ctx);

    void exitMemberSpecification(@NotNull VisuMdxParser.MemberSpecificationContext ctx);

    /**
     * exitSelectStatement fires only after the callbacks of every node below the statement, so
     * data those callbacks produced is complete by then.
     */
    void enterSelectStatement(@NotNull VisuMdxParser.SelectStatementContext ctx);

    void exitSelectStatement(@NotNull VisuMdxParser.SelectStatementContext ctx);

    void enterTerm(@NotNull VisuMdxParser.TermContext ctx);

    void exitTerm(@NotNull VisuMdxParser.TermContext ctx);

    void enterAxisSpecification(@NotNull VisuMdxParser.AxisSpecificationContext ctx);

    void exitAxisSpecification(@NotNull VisuMdxParser.AxisSpecificationContext ctx);

    void enterSetSpecification(@NotNull VisuMdxParser.SetSpecificationContext ctx);

    void exitSetSpecification(@NotNull VisuMdxParser.SetSpecificationContext ctx);

    void enterCube(@NotNull VisuMdxParser.CubeContext ctx);

    void exitCube(@NotNull VisuMdxParser.CubeContext ctx);

    void enterIdentifier(@NotNull VisuMdxParser.IdentifierContext ctx);

    /**
     * Exit order is the reverse of nesting. For nested nodes A over B over C, enters arrive A, B,
     * C and exits arrive C, B, A.
     */
    void exitIdentifier(@NotNull VisuMdxParser.IdentifierContext ctx);
}

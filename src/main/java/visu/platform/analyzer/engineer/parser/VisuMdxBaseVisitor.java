/*
 * Provides a visitor whose every rule method just recurses into the node's children, so a subclass
 * overrides only the rules it wants to evaluate and returns a value of type T. visitChildren from
 * AbstractParseTreeVisitor starts from defaultResult(), which is null unless overridden. It visits
 * each child in order through accept and combines the results with aggregateResult, which by
 * default keeps only the latest child's result. Unlike a listener walk, descent stops at any
 * overridden method that does not itself visit the children.
 */
package visu.platform.analyzer.engineer.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * Holds no fields, so results pass only through return values. A subclass that wants a sum or a
 * list over all children should override aggregateResult and defaultResult rather than each visit
 * method.
 */
public class VisuMdxBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements VisuMdxVisitor<T> {

    @Override
    public T visitExpression(@NotNull VisuMdxParser.ExpressionContext ctx) {
        // Take a node with two children, a rule node and then a token. The rule child's result is
        // replaced by visitTerminal's result for the token, which is defaultResult(). So null
        // comes back unless visitTerminal or aggregateResult is overridden.
        return visitChildren(ctx);
    }

    @Override
    public T visitAtom(@NotNull VisuMdxParser.AtomContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTerm5(@NotNull VisuMdxParser.Term5Context ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTerm4(@NotNull VisuMdxParser.Term4Context ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTerm3(@NotNull VisuMdxParser.Term3Context ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTerm2(@NotNull VisuMdxParser.Term2Context ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExpressionOrEmpty(@NotNull VisuMdxParser.ExpressionOrEmptyContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCompoundId(@NotNull VisuMdxParser.CompoundIdContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCaseExpression(@NotNull VisuMdxParser.CaseExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExpList(@NotNull VisuMdxParser.ExpListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitPrimary(@NotNull VisuMdxParser.PrimaryContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitExpOrEmptyList(@NotNull VisuMdxParser.ExpOrEmptyListContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFormulaExpression(@NotNull VisuMdxParser.FormulaExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNumericLiteral(@NotNull VisuMdxParser.NumericLiteralContext ctx) {
        // A node with no children skips the loop in visitChildren and returns defaultResult()
        // directly, which is null by default.
        return visitChildren(ctx);
    }

    @Override
    public T visitMemberPropertyDefinition(@NotNull VisuMdxParser.MemberPropertyDefinitionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitParse(@NotNull VisuMdxParser.ParseContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitNameSegment(@NotNull VisuMdxParser.NameSegmentContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitUnaliasedExpression(@NotNull VisuMdxParser.UnaliasedExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIfExpression(@NotNull VisuMdxParser.IfExpressionContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitKeyword(@NotNull VisuMdxParser.KeywordContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitAmpId(@NotNull VisuMdxParser.AmpIdContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSegmentOrFuncall(@NotNull VisuMdxParser.SegmentOrFuncallContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitFactor(@NotNull VisuMdxParser.FactorContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitKeyIdentifier(@NotNull VisuMdxParser.KeyIdentifierContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitMemberSpecification(@NotNull VisuMdxParser.MemberSpecificationContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSelectStatement(@NotNull VisuMdxParser.SelectStatementContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitTerm(@NotNull VisuMdxParser.TermContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitAxisSpecification(@NotNull VisuMdxParser.AxisSpecificationContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitSetSpecification(@NotNull VisuMdxParser.SetSpecificationContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitCube(@NotNull VisuMdxParser.CubeContext ctx) {
        return visitChildren(ctx);
    }

    @Override
    public T visitIdentifier(@NotNull VisuMdxParser.IdentifierContext ctx) {
        // If a subclass overrides this method without calling visitChildren or super, nothing
        // beneath an Identifier node is visited.
        return visitChildren(ctx);
    }
}

/*
 * Declares one visit method per VisuMdx grammar rule, each returning a value of a caller-chosen
 * type T. A caller starts with visit(tree) from ParseTreeVisitor, which calls the node's accept
 * method; the rule contexts are expected to dispatch from there to the matching method here.
 * Unlike with the listener, the implementation decides whether and in which order children are
 * visited, and results travel upward as return values.
 */
package visu.platform.analyzer.engineer.parser;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * VisuMdxBaseVisitor implements every method by visiting the node's children. Extending it instead
 * of this interface means only the rules that need handling must be written.
 */
public interface VisuMdxVisitor<T> extends ParseTreeVisitor<T> {

    T visitExpression(@NotNull VisuMdxParser.ExpressionContext ctx);

    T visitAtom(@NotNull VisuMdxParser.AtomContext ctx);

    T visitTerm5(@NotNull VisuMdxParser.Term5Context ctx);

    T visitTerm4(@NotNull VisuMdxParser.Term4Context ctx);

    T visitTerm3(@NotNull VisuMdxParser.Term3Context ctx);

    T visitTerm2(@NotNull VisuMdxParser.Term2Context ctx);

    T visitExpressionOrEmpty(@NotNull VisuMdxParser.ExpressionOrEmptyContext ctx);

    T visitCompoundId(@NotNull VisuMdxParser.CompoundIdContext ctx);

    T visitCaseExpression(@NotNull VisuMdxParser.CaseExpressionContext ctx);

    T visitExpList(@NotNull VisuMdxParser.ExpListContext ctx);

    T visitPrimary(@NotNull VisuMdxParser.PrimaryContext ctx);

    T visitExpOrEmptyList(@NotNull VisuMdxParser.ExpOrEmptyListContext ctx);

    T visitFormulaExpression(@NotNull VisuMdxParser.FormulaExpressionContext ctx);

    T visitNumericLiteral(@NotNull VisuMdxParser.NumericLiteralContext ctx);

    T visitMemberPropertyDefinition(@NotNull VisuMdxParser.MemberPropertyDefinitionContext ctx);

    T visitParse(@NotNull VisuMdxParser.ParseContext ctx);

    T visitNameSegment(@NotNull VisuMdxParser.NameSegmentContext ctx);

    T visitUnaliasedExpression(@NotNull VisuMdxParser.UnaliasedExpressionContext ctx);

    T visitIfExpression(@NotNull VisuMdxParser.IfExpressionContext ctx);

    T visitKeyword(@NotNull VisuMdxParser.KeywordContext ctx);

    T visitAmpId(@NotNull VisuMdxParser.AmpIdContext ctx);

    T visitSegmentOrFuncall(@NotNull VisuMdxParser.SegmentOrFuncallContext ctx);

    T visitFactor(@NotNull VisuMdxParser.FactorContext ctx);

    T visitKeyIdentifier(@NotNull VisuMdxParser.KeyIdentifierContext ctx);

    T visitMemberSpecification(@NotNull VisuMdxParser.MemberSpecificationContext ctx);

    T visitSelectStatement(@NotNull VisuMdxParser.SelectStatementContext ctx);

    T visitTerm(@NotNull VisuMdxParser.TermContext ctx);

    T visitAxisSpecification(@NotNull VisuMdxParser.AxisSpecificationContext ctx);

    T visitSetSpecification(@NotNull VisuMdxParser.SetSpecificationContext ctx);

    T visitCube(@NotNull VisuMdxParser.CubeContext ctx);

    /**
     * T may be Void for traversals done only for side effects; each method then returns null.
     */
    T visitIdentifier(@NotNull VisuMdxParser.IdentifierContext ctx);
}

/*
 * Parses MDX text into query structures with VisuMdxParser. parseInternal tries a fast SLL pass
 * that stops on the first error and, if that pass fails with a parse error, reparses in full LL
 * mode with normal error recovery; the other entry points run one grammar rule directly and return
 * the value it builds. Each call makes a new parser and a new FactoryImpl, and the formula methods
 * wrap their input as a MEMBER or SET definition first.
 */
package visu.platform.analyzer.engineer.parser;

import org.antlr.v4.runtime.BailErrorStrategy;
import org.antlr.v4.runtime.DefaultErrorStrategy;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.atn.ParserATNSimulator;
import org.antlr.v4.runtime.atn.PredictionMode;
import org.antlr.v4.runtime.misc.ParseCancellationException;

import visu.platform.analyzer.engineer.base.AxisOrdinal;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.base.QueryAxis;
import visu.platform.analyzer.engineer.base.QueryPart;
import visu.platform.analyzer.engineer.function.FunTable;

/**
 *
 * <pre>
 * Description  分析Validation
 * </pre>
 */
public class MdxParserValidatorImpl implements MdxParserValidator {
	/**
     * 分析MDX语句解析
     *
     * @param mdx 分析语句
     * @return 分析语句元数据（错误信息）
     */
    @Override
    public Query parseInternal(
        String mdx,
        boolean fail,
        FunTable funTable)
    {

        VisuMdxParser parser = new VisuMdxParser(
            new FactoryImpl(),
            mdx,
            fail,
            funTable);
        ParserATNSimulator atnSimulator =
            (ParserATNSimulator) parser.getInterpreter();
        // SLL prediction is faster but can fail on input that full LL would accept, which is why a
        // failure here leads to the LL retry below.
        atnSimulator.setPredictionMode(PredictionMode.SLL);
        // Drops the default listeners so syntax errors go only to VisuMdxErrorListener.
        parser.removeErrorListeners();
        parser.addErrorListener(new VisuMdxErrorListener(mdx));
        // BailErrorStrategy aborts at the first error with a ParseCancellationException instead of
        // trying to recover.
        parser.setErrorHandler(new BailErrorStrategy());

        try {
            return parser.parse().query;
        } catch (RuntimeException ex) {
            // The bail strategy's ParseCancellationException, or an exact RuntimeException whose
            // cause is a RecognitionException (VisuMdxErrorListener), triggers the retry. Other
            // exceptions are rethrown unchanged.
            if (ex instanceof ParseCancellationException
                || ex.getClass() == RuntimeException.class
                && ex.getCause() instanceof RecognitionException)
            {
                // retry with LL prediction mode
                parser.reset();
                parser.addErrorListener(new VisuMdxErrorListener(mdx));
                // The second pass uses the default recovery strategy and full LL prediction, so
                // its errors reflect the real syntax problem; anything it throws propagates to the
                // caller.
                parser.setErrorHandler(new DefaultErrorStrategy());
                atnSimulator.setPredictionMode(PredictionMode.LL);
                return parser.parse().query;
            }
            throw ex;
        }
    }
    
    /**
     * <pre>
     * Description	表达式解析
     * @param expr
     * @return
     * </pre>
     */
    @Override
    public Exp parseExpression(
        String expr,
        boolean fail,
        FunTable funTable)
    {
    	// One LexerErrorListener instance is passed both to the parser constructor and to the
    	// VisuMdxErrorListener, so the two share whatever lexer message it records.
    	LexerErrorListener lexErrorListener = new LexerErrorListener();
        VisuMdxParser testParser = new VisuMdxParser(
            new FactoryImpl(),
            expr,
            fail,
            funTable,
            lexErrorListener);
        testParser.removeErrorListeners();
        testParser.addErrorListener(new VisuMdxErrorListener(expr, lexErrorListener));

        // Runs only the expression rule, with no SLL pass or retry as in parseInternal.
        VisuMdxParser.ExpressionContext expCtx = testParser.expression();
        return expCtx.exp;
    }

    /**
     * <pre>
     * Description	复合语句解析
     * @param mdx
     * @return
     * </pre>
     */
    @Override
    public Id parseId(
        String mdx,
        boolean fail,
        FunTable funTable)
    {

        VisuMdxParser testParser = new VisuMdxParser(
            new FactoryImpl(),
            mdx,
            fail,
            funTable);
        testParser.removeErrorListeners();
        testParser.addErrorListener(new VisuMdxErrorListener(mdx));
        VisuMdxParser.CompoundIdContext idCtx =
                testParser.compoundId();

        return idCtx.id;
    }

    /**
     * <pre>
     * Description	(元数据定义语句解析)
     * @param id
     * @param expr
     * @param isMember
     * @return
     * </pre>
     */
    @Override
    public Formula parseFormula(
        String id,
        String expr,
        boolean fail,
        FunTable funTable,
        boolean isMember)
    {
        // isMember picks the wrapper: true parses the text as a MEMBER definition, false as a SET
        // definition.
        if (isMember) {
            return parseMemberFormula(id, expr, fail, funTable);
        } else {
            return parseSetFormula(id, expr, fail, funTable);
        }
    }

    /**
     * <pre>
     * Description	(个体定义语句解析)
     * @param id
     * @param expr
     * @return
     * </pre>
     */
    public Formula parseMemberFormula(
        String id,
        String expr,
        boolean fail,
        FunTable funTable)
    {
        // Wraps the pieces as a member definition, e.g. id [Measures].[Profit] and expr
        // [Measures].[Sales] - [Measures].[Cost] become MEMBER [Measures].[Profit] as
        // [Measures].[Sales] - [Measures].[Cost].
        VisuMdxParser testParser =
            new VisuMdxParser(
                new FactoryImpl(),
                "MEMBER " + id + " as " + expr,
                fail,
                funTable);
        testParser.removeErrorListeners();
        // The error listener receives only expr, not the wrapped text the parser reads.
        testParser.addErrorListener(new VisuMdxErrorListener(expr));
        VisuMdxParser.MemberSpecificationContext memberCtx =
            testParser.memberSpecification();
        return memberCtx.formula;
    }

    /**
     * <pre>
     * Description	(集合定义语句解析)
     * @param id
     * @param expr
     * @return
     * </pre>
     */
    public Formula parseSetFormula(
        String id,
        String expr,
        boolean fail,
        FunTable funTable)
    {
        VisuMdxParser testParser =
            new VisuMdxParser(
                new FactoryImpl(),
                "SET " + id + " as " + expr,
                fail,
                funTable);
        testParser.removeErrorListeners();
        // As in parseMemberFormula, the listener sees expr alone while the parser reads SET id as
        // expr.
        testParser.addErrorListener(new VisuMdxErrorListener(expr));
        VisuMdxParser.SetSpecificationContext memberCtx =
            testParser.setSpecification();
        return memberCtx.formula;
    }
    
    /**
     * <pre>
     * ClassName 	FactoryImpl
     * ClassDesc 	分析语句工厂实现
     * </pre>
     */
    public class FactoryImpl implements MdxParserValidator.QueryPartFactory {
        public Query makeQuery(
            Formula[] formulaArray,
            QueryAxis[] axisArray,
            String cube,
            Exp slicer,
            QueryPart[] cellProps)
        {
            // A missing slicer yields a null axis; otherwise the slicer expression becomes an axis
            // with the SLICER ordinal, undefined subtotal visibility and an empty Id array.
            final QueryAxis slicerAxis =
                (slicer == null)
                ? null
                : new QueryAxis(	false,
									slicer,
									AxisOrdinal.StandardAxisOrdinal.SLICER,
									QueryAxis.SubtotalVisibility.Undefined,
									new Id[0]);
            return new Query(
            	formulaArray,
				axisArray,
				cube,
				slicerAxis,
				cellProps,
				true);
        }
    }
}

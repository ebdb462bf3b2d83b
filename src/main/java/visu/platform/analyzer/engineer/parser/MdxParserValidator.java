package visu.platform.analyzer.engineer.parser;

import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Query;
import visu.platform.analyzer.engineer.base.QueryAxis;
import visu.platform.analyzer.engineer.base.QueryPart;
import visu.platform.analyzer.engineer.function.FunTable;

/** 
 * <pre>
 * ClassName 	MdxParserValidator
 * ClassDesc 	错误检测类
 * </pre>
 */
public interface MdxParserValidator {
	/**
     * 分析UMD语句解析
     *
     * @param sql 分析语句
     * @param fail
     * @return 分析语句元数据（错误信息）
     */
    public Query parseInternal(
        String sql,
        boolean fail,
        FunTable funTable);

    /**
     * <pre>
     * Description	表达式分析
     * @param formula
     * @param fail
     * @return
     * </pre>
     */
    abstract Exp parseExpression(String formula, boolean fail, FunTable funTable);

    /**
     * <pre>
     * Description	多重定义语句分析
     * @param mdx
     * @param fail
     * @return
     * </pre>
     */
    abstract Id parseId(String mdx, boolean fail, FunTable funTable);

    /**
     * <pre>
     * Description	元数据定义语句分析
     * @param id
     * @param expr
     * @param fail
     * @param isMember
     * @return
     * </pre>
     */
    abstract Formula parseFormula(String id, String expr, boolean fail, FunTable funTable, boolean isMember);

    /**
     * <pre>
     * ClassName 	QueryPartFactory(interface)
     * ClassDesc 	分析语句工厂
     * </pre>
     */
    interface QueryPartFactory {
        /**
         * Called by the parser once a statement is parsed. A null slicer must be accepted; the
         * implementation then builds the query without a slicer axis. The arrays and cube name are
         * handed on as given.
         */
        Query makeQuery(
            Formula[] formulaArray,
            QueryAxis[] axisArray,
            String cube,
            Exp slicer,
            QueryPart[] cellProps);
    }
}

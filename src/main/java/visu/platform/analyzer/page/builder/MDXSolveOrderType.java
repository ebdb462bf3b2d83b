/*
 * Maps each solve-order category to an MDX solve order number, with categories spaced 100 apart.
 */
package visu.platform.analyzer.page.builder;

public class MDXSolveOrderType
{
   public enum MDXSolveOrderTypeEnum
   {
        TOTAL_PERCENT_MEMBER,
        FORMATTED_MEASURE,
        METRIC_CONDITION_MEASURE,
        MINMAXCNTAVG_CALC_MEMBER,
        SUMMARY_MEASURE,
        SCHEMA_MEASURE, 
        SUMAGG_CALC_MEMBER,
        TREND_HANGER_MEMBER,
        CONTEXTUAL_DERIVED_MEASURE,
        SLICER_FILTER_CALC_MEMBER,
        DEFAULT_CALC_MEMBER,
    }
    public static int SolveOrderGap = 100;
    // 以SCHEMA_MEASURE为基准，排在其前面的类型求解顺序更高
    public static int getSolveOrder(MDXSolveOrderTypeEnum solveOrderType)
    {
        // Enum compareTo returns the ordinal difference. So TOTAL_PERCENT_MEMBER (ordinal 0) gets
        // 100*(5-0)=500, SCHEMA_MEASURE gets 0 and DEFAULT_CALC_MEMBER gets -500. Reordering the
        // constants changes every result.
        return SolveOrderGap * MDXSolveOrderTypeEnum.SCHEMA_MEASURE.compareTo(solveOrderType);
    }
}

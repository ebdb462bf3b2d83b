/*
 * Holds the name fragments used for generated MDX sets and calculated members, and maps GrandEnum
 * aggregation kinds to MDX function names and to display labels.
 */
package visu.platform.analyzer.page.builder;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;

public class MDXConstants {
	/**
	 * Unbracketed values ending in an underscore are fragments, not quoted identifiers, unlike the
	 * bracketed set names such as METRIC_CJ_SET.
	 */
	public static final String METRIC_MEMBERS = "*METRIC_MEMBERS_";

	public static final String NATIVE_MEMBERS = "*NATIVE_MEMBERS_";

	public static final String METRIC_CJ_SET = "[*METRIC_CJ_SET]";

	public static final String NATIVE_CJ_SET = "[*NATIVE_CJ_SET]";

	public static final String SORTED_ROW_AXIS = "[*SORTED_ROW_AXIS]";

	public static final String SORTED_COL_AXIS = "[*SORTED_COL_AXIS]";

	public static final String CJ_ROW_AXIS = "[*CJ_ROW_AXIS]";

	public static final String CJ_COL_AXIS = "[*CJ_COL_AXIS]";

	public static final String BASE_MEMBERS = "*BASE_MEMBERS_";

	public static final String DISPLAY_MEMBER = "*DISPLAY_MEMBER";

	public static final String SLICER_MEMBER = "*SLICER_MEMBER";

	public static final String CTX_MEMBER = "*CTX_MEMBER";

	public static final String TOTAL_MEMBER = "*TOTAL_MEMBER";

	public static final String DEFAULT_MEMBER = "*DEFAULT_MEMBER";

	/**
	 * The two tilde-terminated values are suffixes, not standalone names.
	 */
	public static final String CTX_MEMBER_SELECTED_SUFFIX = "_SEL~";

	public static final String CTX_MEMBER_ALL_SUFFIX = "_ALL~";

	/**
	 * A partial qualified name: the bracketed dimension followed by an opening bracket left for
	 * the member part; HANGER_DIM is the same dimension name without brackets.
	 */
	public static final String HANGER_MEMBER = "[Le System-Trend Hanger].[TrendContext_";

	public static final String HANGER_DIM = "Le System-Trend Hanger";

	public static final String SUMMARY_METRIC_SET = "*SM_SET_";

	public static final String TOP_MEMBER = "*TOP_";

	public static final String TOP_SET = "[*TOP_SET]";

	public static final String BOTTOM_MEMBER = "*BOTTOM_";

	public static final String BOTTOM_SET = "[*BOTTOM_SET]";

	public static final String MEASURE_LEVEL = "[Measures].[MeasuresLevel]";

	public static final String CONSTANT_MEASURE = "[Measures].[*ZERO]";

	/**
	 * Matches the literal that DataCubeManagerImpl skips when deciding whether text names a
	 * dimension.
	 */
	public static final String MEASURE_DIMENSION = "[Measures]";
	
	public static final String MEASURE_ID_PREFIX = "[MEASURE:";

	public static final String FORMATTED_BASE_MEASURE = "*FORMATTED_MEASURE_";

	public static final String SUMMARY_MEASURE = "*SUMMARY_MEASURE_";

	public static final String CALCULATED_MEASURE = "*CALCULATED_MEASURE_";

	/**
	 * Display labels meaning "total" and, below, "subtotal".
	 */
	public static final String TOTAL_MEMBER_CN = "合计";
	
	public static final String SUB_TOTAL_MEMBER_CN = "小计";

	public static final String TOTAL_COLUMN = "*TOTAL_COLUMN_";
	
	public static final String TOTAL_MEASURE_PERFIX="&";

	public static String measureTypeEnumToString(MeasureTypeEnum measureTypeEnum) {
		return null;
	}

	/**
	 * None maps to MDX's generic Aggregate function; any unlisted value trips the assert when
	 * assertions are enabled and otherwise yields null.
	 */
	public static String aggTypeEnumToMDX(GrandEnum subtotalEnum) {
		if (subtotalEnum == GrandEnum.Sum) {
			return "Sum";
		}else if (subtotalEnum == GrandEnum.Avg) {
			return "Avg";
		}else if (subtotalEnum == GrandEnum.Count) {
			return "Count";
		}else if (subtotalEnum == GrandEnum.Max) {
			return "Max";
		}else if (subtotalEnum == GrandEnum.Min) {
			return "Min";
		}else if(subtotalEnum==GrandEnum.None){
			return "Aggregate";
		}

		assert (false);
		return null;
	}
	
	/**
	 * Unlike aggTypeEnumToMDX there is no None case, so None reaches the assert or the null
	 * return.
	 */
	public static String aggTypeEnumToString(GrandEnum subtotalEnum) {
		if (subtotalEnum == GrandEnum.Sum) {
			return "Total";
		}else if (subtotalEnum == GrandEnum.Avg) {
			return "Average";
		}else if (subtotalEnum == GrandEnum.Count) {
			return "Count";
		}else if (subtotalEnum == GrandEnum.Max) {
			return "Maximum";
		}else if (subtotalEnum == GrandEnum.Min) {
			return "Minimum";
		}

		assert (false);
		return null;
	}

}

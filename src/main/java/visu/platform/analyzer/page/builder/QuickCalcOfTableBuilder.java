/*
 * Builds MDX calculated members for a measure's quick table calculations: percent of total,
 * running-total percent, difference, percent difference and moving aggregation.
 * generateCalcFormula picks a public builder by the measure's quick type. Each builder derives
 * helper member names from the measure's formatted member, gets their formulas from
 * buildCalcFormula or writes them inline, and registers them on the shared QueryContext at
 * SUMMARY_MEASURE solve order. buildCalcFormula chooses the sorted row or column axis from the
 * measure's quick rule and hands off to a per-type builder. The per-type builders assemble MDX
 * text from that axis's dimension names, either over the whole sorted set (table rules) or
 * relative to the current member's parent or siblings (region rules).
 */
package visu.platform.analyzer.page.builder;

import java.util.List;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.QuickCalucatedItemEnum;
import visu.platform.analyzer.page.meta.quickcal.MovingQuickCalMeta;
import visu.platform.analyzer.page.meta.quickcal.QuickCalAggRule;
import visu.platform.analyzer.page.meta.quickcal.QuickCalRule;
import visu.platform.analyzer.page.meta.quickcal.QuickComparisonRule;

/**
 * 快速表计算
 * 
 */
public class QuickCalcOfTableBuilder {
	// 快速表计算所用的临时计算项--类型；
	// 主要用于根据指标计算的相关方法的命名；
	private enum CalcType {
		/**
		 * Each constant pairs a display label with the suffix that buildCalcMember splices into a
		 * measure's member name, so each helper kind gets its own name within one builder call.
		 */
		Total("总计", "_total"), 
		Accumlation("累计", "_accum"), 
		Ratio("百分比", "_ratio"), 
		Comparation("比较值", "_compa"), 
		Moving("移动计算", "_moving"), 
		RankNumber("当前序号", "_rank");

		private String value;
		private String enValue;

		private CalcType(String value, String enValue) {
			this.value = value;
			this.enValue = enValue;
		}

		public String Value() {
			return value;
		}

		public String EnValue() {
			return enValue;
		}
	}

	/**
	 * 生成快速计算的MDX表达式；
	 * 
	 * @param context
	 * @param measure
	 * @return
	 */
	public static String generateCalcFormula(QueryContext context, Measure measure) {
		String calMDX = null;
		QuickCalucatedItemEnum quicType = measure.getQuickType();
		// The builder that is called registers its helper members on the context as a side effect;
		// the switch only keeps the name that builder returns.
		switch (quicType) {
		// 差异
		case Difference:
			calMDX = Difference(context, measure);
			break;
		// 差异百分比
		case PercentDiff:
			calMDX = PercentDiff(context, measure);
			break;
		// 合计百分比
		case TotalPercent:
			calMDX = TotalPercent(context, measure);
			break;
		// 累计总计百分比
		case TotalAccumulationPercent:
			calMDX = TotalAccumulationPercent(context, measure);
			break;
		// Grand has no branch of its own and falls through to the moving-average case.
		case Grand:
		// 移动平均值
		case MovingAverage:
			calMDX = MovingAverage(context, measure);
			break;
		// 年度累计总计
		case YTDTotal:
		// 混合增量
		case MixIncrement:
		// 年度累计
		case YTDIncrement:
		// 年度同比
		case YTYIncrement:
			// These four types throw before the context is touched, so a null context is never
			// dereferenced for them.
			throw new RuntimeException("快速表计算，未实现计算类型！");
		default:
			throw new RuntimeException("快速表计算，未知快速计算类型！");
		}
		// The result is the name of the last calculated member registered, not an MDX formula, and
		// the caller refers to the calculation by this name.
		return calMDX;
	}

	/**
	 * 合计百分比 1、一定要设置Total的解决顺序为：SUMMARY_MEASURE --> 这个似乎有问题或不够严谨，因为0级解决顺序的成员有Total和ComparationValue；
	 * 
	 * @param context
	 * @param measure
	 * @return
	 */
	public static String TotalPercent(QueryContext context, Measure measure) {
		String formatString = null;
		// The formatted member is the base of every helper name and the numerator of the ratio; a
		// member [Measures].[Sales] yields [Measures].[Sales_total] and [Measures].[Sales_ratio].
		String formattedMember = measure.getFormatMeasureMember(context);
		String totalFormattedMember = buildCalcMember(formattedMember, CalcType.Total);
		String totalFormula = buildCalcFormula(context, measure, CalcType.Total);
		// The total is registered under its suffixed name so the ratio formula below can refer to
		// it by that name; a null format string is passed for it.
		context.addCalculatedMember(totalFormattedMember, totalFormula, formatString, MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		String ratioFormattedMember = buildCalcMember(formattedMember, CalcType.Ratio);
		// Each cell becomes the measure over the total for the rule's scope, shown with the 0.00%
		// format, so 25 against a total of 200 displays as 12.50%.
		String rationFormula = formattedMember + "/" + totalFormattedMember;
		context.addCalculatedMember(ratioFormattedMember, rationFormula, "0.00%", MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		// 返回计算项的名称；
		return ratioFormattedMember;
	}

	/**
	 * 移动平均
	 * 
	 * @param context
	 * @param measure
	 * @return
	 */
	public static String MovingAverage(QueryContext context, Measure measure) {
		String formatString = null;
		String formattedMember = measure.getFormatMeasureMember(context);
		String movingFormattedMember = buildCalcMember(formattedMember, CalcType.Moving);
		// buildMovingCalcFormula casts the measure's quick meta to MovingQuickCalMeta. For
		// TableAcross and TableDown it also registers a _rank helper on the context.
		String movingFormula = buildCalcFormula(context, measure, CalcType.Moving);
		context.addCalculatedMember(movingFormattedMember, movingFormula, formatString, MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		// 返回计算项的名称；
		return movingFormattedMember;
	}

	/**
	 * 累计总计百分比
	 * 
	 * @param context
	 * @param measure
	 * @return
	 */
	public static String TotalAccumulationPercent(QueryContext context, Measure measure) {
		String formatString = null;
		// 总计表达式；
		String formattedMember = measure.getFormatMeasureMember(context);
		String totalFormattedMember = buildCalcMember(formattedMember, CalcType.Total);
		String totalFormula = buildCalcFormula(context, measure, CalcType.Total);
		context.addCalculatedMember(totalFormattedMember, totalFormula, formatString, MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		String accumFormattedMember = buildCalcMember(formattedMember, CalcType.Accumlation);
		String accumFormula = buildCalcFormula(context, measure, CalcType.Accumlation);
		// For TableAcross and TableDown the running total at the last position of the stored set
		// equals the total, so the ratio there reaches 100%.
		context.addCalculatedMember(accumFormattedMember, accumFormula, formatString, MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		String ratioFormattedMember = buildCalcMember(formattedMember, CalcType.Ratio);
		String rationFormula = accumFormattedMember + "/" + totalFormattedMember;
		context.addCalculatedMember(ratioFormattedMember, rationFormula, "0.00%", MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		// 返回计算项的名称；
		return ratioFormattedMember;
	}

	/**
	 * 差异百分比
	 * 
	 * @param context
	 * @param measure
	 * @return
	 */
	public static String PercentDiff(QueryContext context, Measure measure) {
		String formatString = null;
		String formattedMember = measure.getFormatMeasureMember(context);
		// 比较值表达式；
		String comparedFormattedMember = buildCalcMember(formattedMember, CalcType.Comparation);
		String comparedFormula = buildCalcFormula(context, measure, CalcType.Comparation);
		context.addCalculatedMember(comparedFormattedMember, comparedFormula, formatString, MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		String ratioFormattedMember = buildCalcMember(formattedMember, CalcType.Ratio);
		// An empty compared cell yields NULL rather than a division; otherwise the result is
		// (current - compared) / compared, so 120 against 100 gives 0.2, shown as 20.00%.
		String rationFormula = "iif(" + comparedFormattedMember + "IS EMPTY,NULL,(" + formattedMember + "-" + comparedFormattedMember + ")/" + comparedFormattedMember + ")";
		context.addCalculatedMember(ratioFormattedMember, rationFormula, "0.00%", MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		// 返回计算项的名称；
		return ratioFormattedMember;
	}

	/**
	 * 差异
	 * 
	 * @param context
	 * @param measure
	 * @return
	 */
	public static String Difference(QueryContext context, Measure measure) {
		String formatString = null;
		String formattedMember = measure.getFormatMeasureMember(context);
		// 比较值表达式；
		String comparedFormattedMember = buildCalcMember(formattedMember, CalcType.Comparation);
		String comparedFormula = buildCalcFormula(context, measure, CalcType.Comparation);
		context.addCalculatedMember(comparedFormattedMember, comparedFormula, formatString, MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		String ratioFormattedMember = buildCalcMember(formattedMember, CalcType.Ratio);
		// Same empty guard as the percent difference but without dividing, so 120 against 100
		// gives 20; an empty format string is passed and the member takes the _ratio suffix.
		String rationFormula = "iif(" + comparedFormattedMember + "IS EMPTY,NULL,(" + formattedMember + "-" + comparedFormattedMember + "))";
		context.addCalculatedMember(ratioFormattedMember, rationFormula, "", MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);

		// 返回计算项的名称；
		return ratioFormattedMember;
	}

	// ------------------------------------------------
	// 快速计算配置--基础方法
	// ------------------------------------------------
	private static String buildCalcMember(String baseMember, CalcType type) {
		// The suffix goes in before the base's last closing bracket: [Measures].[Sales] with
		// Moving becomes [Measures].[Sales_moving]. A base with no ] makes lastIndexOf return -1,
		// and substring then throws StringIndexOutOfBoundsException.
		switch (type) {
		case Total:
		case Accumlation:
		case Ratio:
		case Comparation:
		case Moving:
		case RankNumber:
			return baseMember.substring(0, baseMember.lastIndexOf("]")) + type.EnValue() + "]";
		default:
			throw new RuntimeException("快速表计算，未知辅助计算类型！");
		}
	}

	/**
	 * Resolves the set, axis and dimensions shared by the per-type builders, then dispatches on
	 * the helper type. Ratio has no case and reaches the exception, so the public methods write
	 * their ratio formulas themselves.
	 */
	private static String buildCalcFormula(QueryContext context, Measure measure, CalcType type) {
		// 公用的
		String formula = AggreationEnum.Sum.getFormula();
		QuickCalRule rule = measure.getQuickMeta().getQuickRule();
		// 判断从哪个轴取值；
		List<QueryDimension> dimensions = null;
		QueryAxis axis = null;
		String stored_axis = null;
		// Down rules use the sorted row axis and across rules the sorted column axis; the across
		// check runs second, so it wins if a rule reports both. Axis and dimensions stay null
		// unless one check holds, and builders that read the axis depend on that.
		if (rule.isDown()) {
			stored_axis = "[*SORTED_ROW_AXIS]";
			axis = context.getRowAxis();
			dimensions = context.getRowAxis().getDimensions();
		}
		if (rule.isAcross()) {
			stored_axis = "[*SORTED_COL_AXIS]";
			axis = context.getColumnAxis();
			dimensions = context.getColumnAxis().getDimensions();
		}
		// Table replaces only the set string with the cross join of both sorted axes; axis and
		// dimensions keep whatever the checks above set.
		if (rule == QuickCalRule.Table) {
			stored_axis = "CrossJoin([*SORTED_ROW_AXIS],[*SORTED_COL_AXIS])";
		}
		if (rule == QuickCalRule.Region) {
		}

		switch (type) {
		case Total:
			formula = buildTotalCalcFormula(context, measure, dimensions, axis, stored_axis);
			break;
		case Accumlation:
			formula = buildAccumCalcFormula(context, measure, dimensions, axis, stored_axis);
			break;
		case Comparation:
			formula = buildCompaCalcFormula(context, measure, dimensions, axis, stored_axis);
			break;
		case Moving:
			formula = buildMovingCalcFormula(context, measure, dimensions, axis, stored_axis);
			break;
		case RankNumber:
			formula = buildRankNumCalcFormula(context, measure, dimensions, axis, stored_axis);
			break;
		default:
			throw new RuntimeException("快速表计算，未知辅助计算类型！");
		}

		return formula;
	}

	// ------------------------------------------------
	// 快速计算配置--相关计算
	// ------------------------------------------------

	private static String buildTotalCalcFormula(QueryContext context, Measure measure, List<QueryDimension> dimensions, QueryAxis axis, String stored_axis) {
		// Formulas take the form of the Sum aggregation's formula text followed by an argument
		// list of a set and the measure member.
		String formula = AggreationEnum.Sum.getFormula();
		QuickCalRule rule = measure.getQuickMeta().getQuickRule();

		switch (rule) {
		// 合计范围，在表的情况下，合计的范围为整个表；默认情况下，可以选用横向、纵向、表、区域；
		case Table:
		case TableAcross:
		case TableDown:
			// All three table rules sum the measure over the whole stored set, so every cell
			// aggregated against that set shares one total.
			formula += "(" + stored_axis + "," + measure.getFormatMeasureMember(context) + ")";
			break;
		case Region:
		case RegionAcross:
		case RegionDown:
			// ----------------------
			// 得到前一级集合
			// 得到纬度最前一级的集合，如果是[总计]，取名称；
			// ----------------------
			StringBuilder rowtuple = new StringBuilder("(");
			// Builds one tuple of the current member of each non-measure dimension, except that
			// the last is moved up to its parent so the total covers the current item's group;
			// dimensions named A and B give (A.currentMember,B.currentMember.parent).
			for (int i = 0; i < axis.getNonMeasureDimensionCount(); i++) {
				QueryHierarchyLevel highestLevelUsed = dimensions.get(i).getHighestLevelUsed();
				String memberName = highestLevelUsed.getDimension().getName();
				rowtuple.append(memberName);
				if (i + 1 != axis.getNonMeasureDimensionCount()) {
					rowtuple.append(".currentMember");
					rowtuple.append(",");
				} else {
					rowtuple.append(".currentMember.parent");
				}
			}
			rowtuple.append(")");
			// The braces make the single tuple a set for the aggregation.
			formula += "({" + rowtuple.toString() + "}," + measure.getFormatMeasureMember(context) + ")";
			break;
		default:
			throw new RuntimeException("不正确的计算规则！");
		}

		return formula;
	}

	private static String buildAccumCalcFormula(QueryContext context, Measure measure, List<QueryDimension> dimensions, QueryAxis axis, String stored_axis) {
		String formula = AggreationEnum.Sum.getFormula();
		QuickCalRule rule = measure.getQuickMeta().getQuickRule();

		switch (rule) {
		// 合计范围，在表的情况下，合计的范围为整个表；默认情况下，可以选用横向、纵向、表、区域；
		case Table:
			formula = null;
			break;
		case TableAcross:
		case TableDown:
			// ----------------------
			// 得到最后一级集合
			// 得到纬度最前一级的集合，如果是[总计]，取名称；
			// ----------------------
			StringBuilder rowtuple = new StringBuilder("(");
			// A comma follows every current member and the subSequence step drops the last one, so
			// dimensions A and B give (A.currentMember,B.currentMember).
			for (int i = 0; i < axis.getNonMeasureDimensionCount(); i++) {
				QueryHierarchyLevel highestLevelUsed = dimensions.get(i).getHighestLevelUsed();
				String memberName = highestLevelUsed.getDimension().getName();
				rowtuple.append(memberName);
				rowtuple.append(".currentMember");
				rowtuple.append(",");
			}
			rowtuple = new StringBuilder(rowtuple.subSequence(0, rowtuple.length() - 1));
			rowtuple.append(")");
			// Rank gives the current tuple's 1-based position in the stored set and head takes
			// that many leading tuples, so at position 3 the sum covers the first three: a running
			// total in the axis's sorted order.
			formula += "(head(" + stored_axis + "," + "rank(" + rowtuple + "," + stored_axis + ")),"
					+ measure.getFormatMeasureMember(context) + ")";
			break;
		case Region:
			formula = null;
			break;
		case RegionAcross:
		case RegionDown:
			// ----------------------
			// 得到最后一级集合
			// 得到纬度最前一级的集合，如果是[总计]，取名称；
			// ----------------------
			StringBuilder tempset = new StringBuilder("{");
			// Only the last non-measure dimension is used and the set is its current member's
			// siblings, so the running total restarts under each parent; at the third sibling rank
			// is 3 and head sums three siblings. A count of zero makes get(-1) throw.
			QueryHierarchyLevel highestLevelUsed = dimensions.get(axis.getNonMeasureDimensionCount() - 1).getHighestLevelUsed();
			String memberName = highestLevelUsed.getDimension().getName();
			tempset.append(memberName).append(".currentMember.Siblings}");
			formula += "(head(" + tempset.toString() + "," + "rank(" + memberName + ".currentMember,"
					+ tempset.toString() + ")),"
					+ measure.getFormatMeasureMember(context) + ")";
			break;
		default:
			throw new RuntimeException("不正确的计算规则！");
		}

		return formula;
	}

	private static String buildCompaCalcFormula(QueryContext context, Measure measure, List<QueryDimension> dimensions, QueryAxis axis, String stored_axis) {
		String formula = AggreationEnum.Sum.getFormula();
		QuickCalRule rule = measure.getQuickMeta().getQuickRule();
		QuickComparisonRule compRule = measure.getQuickMeta().getCompRule();
		// The axis is read before the switch, so every rule here, Table included, needs
		// buildCalcFormula to have set an axis.
		int dimIndex = axis.getNonMeasureDimensionCount();
		switch (rule) {
		case Table:
			formula = null;
			break;
		case TableAcross:
		case TableDown: {
			// With at least one dimension the compared members form a tuple inside braces,
			// otherwise the set is just {}; Previous with dimensions A and B gives
			// {(A.prevMember,B.prevMember)}.
			StringBuilder dimtuple = new StringBuilder(dimIndex > 0 ? "{(" : "{");
			for (int i = 0; i < dimIndex; i++) {
				QueryHierarchyLevel highestLevelUsed = dimensions.get(i).getHighestLevelUsed();
				String memberName = highestLevelUsed.getDimension().getName();
				memberName = getComparedMember(memberName, compRule);
				dimtuple.append(memberName);
				if ((i + 1) != dimIndex)
					dimtuple.append(",");
			}
			dimtuple.append(dimIndex > 0 ? ")}" : "}");
			formula += "(" + dimtuple.toString() + "," + measure.getFormatMeasureMember(context) + ")";
			break;
		}
		case Region:
			formula = null;
			break;
		case RegionAcross:
		case RegionDown: {
			// ----------------------
			// 得到前一级集合
			// 得到纬度最前一级的集合，如果是[总计]，取名称；
			// ----------------------
			QueryHierarchyLevel highestLevelUsed = dimensions.get(dimIndex - 1).getHighestLevelUsed();
			// Region rules compare only along the last non-measure dimension, aggregating the
			// measure at, for Previous, B.prevMember; a dimension count of zero makes the get
			// above throw.
			String memberName = highestLevelUsed.getDimension().getName();
			memberName = getComparedMember(memberName, compRule);
			formula += "(" + memberName.toString() + "," + measure.getFormatMeasureMember(context) + ")";
			break;
		}
		default:
			throw new RuntimeException("不正确的计算规则！");
		}

		return formula;
	}

	private static String buildMovingCalcFormula(QueryContext context, Measure measure,
			List<QueryDimension> dimensions, QueryAxis axis, String stored_axis) {
		// A quick meta of any other type makes this cast throw ClassCastException.
		MovingQuickCalMeta quickMeta = (MovingQuickCalMeta) measure.getQuickMeta();
		// Unlike the other builders, the aggregation here follows the meta's rule through
		// getAggFormula instead of always being Sum.
		String formula = getAggFormula(quickMeta.getAggRule());

		QuickCalRule rule = measure.getQuickMeta().getQuickRule();
		QuickCalAggRule aggRule = measure.getQuickMeta().getAggRule();
		int dimIndex = axis.getNonMeasureDimensionCount();

		String MemberSet = "";
		switch (rule) {
		case Table:
			formula = null;
			break;
		case TableAcross:
		case TableDown:
			// 用当前序号计算子集的起点和长度，起点小于0时截断为0
			String formattedMember = measure.getFormatMeasureMember(context);
			String rankFormattedMember = buildCalcMember(formattedMember, CalcType.RankNumber);
			String rankFormula = buildCalcFormula(context, measure, CalcType.RankNumber);
			// Registering the rank helper here lets the window bounds below refer to it by name.
			context.addCalculatedMember(rankFormattedMember, rankFormula, "", MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);
			// The rank counts from 1 and SubSet from 0. Worked example with rank 2, before 3 and
			// after 1: start is 2-1-3 = -2, so start2 is clamped to 0. Count is 3+1+1 = 5, and
			// because start is negative count2 becomes -2+5 = 3. The window therefore shrinks by
			// as much as it would have started before the beginning of the set.
			String start = rankFormattedMember + "-1-" + quickMeta.getBefore();
			String start2 = "IIF(" + start + "<0,0," + start + ")";
			String count = quickMeta.getBefore() + "+" + quickMeta.getAfter() + "+1";
			String count2 = "IIF(" + start + "<0," + start + "+" + count + "," + count + ")";
			// With rank 5, before 2 and after 1, start is 2 and count is 4, so SubSet takes the
			// third to sixth tuples: two before the current one, the current one and one after.
			formula += "(SubSet(" + stored_axis + "," + start2 + "," + count2 + "),"
					+ formattedMember + ")";

			break;
		case Region:
			formula = null;
			break;
		case RegionAcross:
		case RegionDown:
			// Runs from the last dimension back to the first; the last gets the configured window
			// and each earlier one wraps the set built so far, so A and B give CrossJoin(set of A,
			// window of B). With no dimensions the loop never runs and MemberSet stays empty.
			for (int i = dimIndex; i > 0; i--) {
				// 第一个为最后级次的用户配置值，其它情况取全部值
				QueryHierarchyLevel highestLevelUsed = dimensions.get(i - 1).getHighestLevelUsed();
				String memberName = highestLevelUsed.getDimension().getName();
				if (i == dimIndex) {
					memberName = getMovingMembers(memberName, quickMeta, aggRule);
					MemberSet = memberName;
				} else
					memberName = getMovingMembers(memberName, new MovingQuickCalMeta(), aggRule);

				if (i != dimIndex)
					MemberSet = "CrossJoin(" + memberName + "," + MemberSet + ")";
			}

			formula += "(" + MemberSet + "," + measure.getFormatMeasureMember(context) + ")";
			break;
		default:
			throw new RuntimeException("不正确的计算规则！");
		}

		return formula;
	}

	private static String buildRankNumCalcFormula(QueryContext context, Measure measure, List<QueryDimension> dimensions,
			QueryAxis axis, String stored_axis) {
		// 得到当前维的集合
		int dimCount = axis.getNonMeasureDimensionCount();
		StringBuilder dimtuple = new StringBuilder("(");
		for (int i = 0; i < axis.getNonMeasureDimensionCount(); i++) {
			QueryHierarchyLevel highestLevelUsed = dimensions.get(i).getHighestLevelUsed();
			String memberName = highestLevelUsed.getDimension().getName();
			memberName = memberName + ".CurrentMember";
			dimtuple.append(memberName);
			if ((i + 1) != dimCount)
				dimtuple.append(",");
		}
		dimtuple.append(")");

		// Rows A and B give Rank((A.CurrentMember,B.CurrentMember),[*SORTED_ROW_AXIS]).
		String formula = "Rank(" + dimtuple.toString() + "," + stored_axis + ")";

		return formula;
	}

	// ------------------------------------------------
	// 快速计算配置--其他帮助方法
	// ------------------------------------------------

	private static String getAggFormula(QuickCalAggRule aggRule) {
		String formula;
		// Maps the moving aggregation rule onto the AggreationEnum formula of the same kind, with
		// Total mapping to Sum.
		switch (aggRule) {
		case Total:
			formula = AggreationEnum.Sum.getFormula();
			break;
		case Average:
			formula = AggreationEnum.Avg.getFormula();
			break;
		case Max:
			formula = AggreationEnum.Max.getFormula();
			break;
		case Min:
			formula = AggreationEnum.Min.getFormula();
			break;
		default:
			throw new RuntimeException("快速表计算-移动计算，未知的汇总因素！");
		}
		return formula;
	}

	/**
	 * Previous and Next append the navigation straight to the dimension name, while First and
	 * Before go through currentMember.parent: First takes the first child of the parent's first
	 * sibling and Before the last child of the parent's last sibling.
	 */
	private static String getComparedMember(String dimName, QuickComparisonRule compRule) {
		String memberName;
		switch (compRule) {
		case Previous:
			memberName = dimName + ".prevMember";
			break;
		// Next比较值，依然有问题；可能出现比较值跑到同父节点之外；
		case Next:
			memberName = dimName + ".nextMember";
			break;
		// First与Before只道出了求同父第一的概念，尚未涉及【同级的概念】
		case First:
			memberName = dimName + ".currentMember.parent.FIRSTSIBLING.FirstChild";
			break;
		case Before:
			memberName = dimName + ".currentMember.parent.LASTSIBLING.LastChild";
			break;
		default:
			throw new RuntimeException("快速表计算-差异百分比，未知的比较规则！");
		}
		return memberName;
	}

	private static String getMovingMembers(String dimName, MovingQuickCalMeta quickMeta, QuickCalAggRule compRule) {
		// Both bounds give the union of two LastPeriods ranges anchored at the current member, one
		// bound gives that single range, and neither gives just the current member.
		if (quickMeta.hasBeforeAfter()) {
			return "union(" +
					"LastPeriods(" + quickMeta.getBeforeValue() + ", " + dimName + ".CurrentMember)" +
					"," +
					"LastPeriods(" + quickMeta.getAfterValue() + ", " + dimName + ".CurrentMember)" +
					")";
		} else if (quickMeta.getBefore() > 0) {
			return "LastPeriods(" + quickMeta.getBeforeValue() + ", " + dimName + ".CurrentMember)";
		} else if (quickMeta.getAfter() > 0) {
			return "LastPeriods(" + quickMeta.getAfterValue() + ", " + dimName + ".CurrentMember)";
		} else {
			return dimName + ".CurrentMember";
		}
	}

	/**
	 * MixIncrement reaches the not-implemented exception before the null context is used, so this
	 * run ends with a RuntimeException instead of printing.
	 */
	public static void main(String[] args) {
		Measure measure = new Measure();
		measure.setQuickType(QuickCalucatedItemEnum.MixIncrement);
		String text = generateCalcFormula(null, measure);
		System.out.println(text);
	}
}

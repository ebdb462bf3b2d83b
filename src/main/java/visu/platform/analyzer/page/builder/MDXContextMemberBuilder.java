/*
 * Registers calculated members on a QueryContext that aggregate a dimension's members into
 * context, child context, subtotal and default values. Each method derives a member name through
 * MDXParseUtil and returns it at once if the context already holds a definition under that name.
 * Otherwise it builds a definition of the form Func(set), with Func from
 * MDXConstants.aggTypeEnumToMDX, and adds it with a solve-order type and the dimension's position
 * in the query. addDefaultMember differs: its definition is the dimension's default member name,
 * with no function, set or position.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryFilter;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMember;

public class MDXContextMemberBuilder {
	/**
	 * @param dim
	 *            dimension build ctx member for
	 * @param ignoreFilters
	 *            true 时忽略过滤，取整个[All]的值
	 */
	static String addContextMember(QueryContext ctx, QueryDimension dim, boolean ignoreFilters, GrandEnum aggTypeEnum) {
		// A slicer dimension takes the slicer order whatever the aggregation; otherwise Avg,
		// Count, Max and Min share one order and Sum and None another, so Max on a non-slicer
		// dimension gets MINMAXCNTAVG_CALC_MEMBER.
		MDXSolveOrderType.MDXSolveOrderTypeEnum solveOrderType;
		if (ctx.getQueryFilter().getSlicerDimensions().containsKey(dim.getName())) {
			solveOrderType = MDXSolveOrderType.MDXSolveOrderTypeEnum.SLICER_FILTER_CALC_MEMBER;
		} else if (aggTypeEnum != GrandEnum.Sum && aggTypeEnum != GrandEnum.None) {
			solveOrderType = MDXSolveOrderType.MDXSolveOrderTypeEnum.MINMAXCNTAVG_CALC_MEMBER;
		} else {
			solveOrderType = MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMAGG_CALC_MEMBER;
		}
		// The name depends on dimension, ignoreFilters and aggregation, so filtered and unfiltered
		// or Sum and Max variants are distinct members, and repeated calls reuse the first
		// definition.
		String contextMember = MDXParseUtil.makeSubtotalMember(dim.getName(), ignoreFilters, aggTypeEnum);

		if (ctx.getCalculatedMemberDefinition(contextMember) != null) {
			return contextMember;
		}
		int dimIndex = dim.getDimensionIndexInQuery(ctx);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MDXConstants.aggTypeEnumToMDX(aggTypeEnum));

		buffer.append("(");

		String members;
		if (ignoreFilters) {
			members = MDXParseUtil.buildAllMembersSet(dim, aggTypeEnum);
		} else {
			members = MDXParseUtil.makeGeneratedMembers(dim, false);
			QueryFilter queryFilter = ctx.getQueryFilter();
			QueryDimension filterDim = queryFilter.getMetricFilterDimension();
			// For Sum or None, the member list is replaced by a set holding only the All member
			// when the dimension contains all members, no metric filter sits on a calculated
			// measure, and any metric-filter dimension comes earlier in the query.
			if ((aggTypeEnum == GrandEnum.Sum || aggTypeEnum == GrandEnum.None) && dim.isContainsAllMembers()
					&& !ctx.getQueryFilter().isContainsMetricFilterOnCalculatedMeasure()
					&& (filterDim == null || filterDim.getDimensionIndexInQuery(ctx) < dimIndex)) {
				members = MDXParseUtil.makeSetFromMember(dim.getAllMemberName());
			}
		}
		buffer.append(members);
		buffer.append(")");
		ctx.addCalculatedMember(contextMember, buffer.toString(), null, solveOrderType, dimIndex);

		return contextMember;
	}

	static String addChildContextMember(QueryContext ctx, QueryDimension dim, QueryHierarchyLevel level,
			QueryMember member, boolean ignoreFilters, GrandEnum aggTypeEnum) {
		MDXSolveOrderType.MDXSolveOrderTypeEnum solveOrderType;
		if (ctx.getQueryFilter().getSlicerDimensions().containsKey(dim.getName())) {
			solveOrderType = MDXSolveOrderType.MDXSolveOrderTypeEnum.SLICER_FILTER_CALC_MEMBER;
		} else if (aggTypeEnum != GrandEnum.Sum && aggTypeEnum != GrandEnum.None) {
			solveOrderType = MDXSolveOrderType.MDXSolveOrderTypeEnum.MINMAXCNTAVG_CALC_MEMBER;
		} else {
			solveOrderType = MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMAGG_CALC_MEMBER;
		}

		// Named after the member rather than the dimension, so each parent member gets its own
		// context member.
		String childContextMember = MDXParseUtil.makeSubtotalMember(member.getName(), ignoreFilters, aggTypeEnum);

		if (ctx.getCalculatedMemberDefinition(childContextMember) != null) {
			return childContextMember;
		}

		int dimIndex = dim.getDimensionIndexInQuery(ctx);
		StringBuffer buffer = new StringBuffer();
		buffer.append(MDXConstants.aggTypeEnumToMDX(aggTypeEnum));

		buffer.append("(");
		String members;
		if (ignoreFilters) {
			StringBuffer setBuffer = new StringBuffer();
			setBuffer.append("Descendants(");
			setBuffer.append(member.getName());
			setBuffer.append(",");
			setBuffer.append(dim.getLeafLevelByOrdinal().getName());
			setBuffer.append(")");
			members = setBuffer.toString();
			// Sum and None aggregate the member itself; the leaf Descendants set stays only for
			// Avg, Count, Max and Min, where the member's own value differs: leaves 2, 4 and 6
			// average 4, while the member alone, 12, averages 12.
			if (aggTypeEnum == GrandEnum.Sum || aggTypeEnum == GrandEnum.None) {
				members = MDXParseUtil.makeSetFromMember(member.getName());
			}
		} else {
			// Unlike addContextMember, the shortcut below does not check the position of the
			// metric-filter dimension.
			members = MDXOptimizer.makeLeafChildSet(member, level, dim, ctx);

			if ((aggTypeEnum == GrandEnum.Sum || aggTypeEnum == GrandEnum.None) && dim.isContainsAllMembers()
					&& !ctx.getQueryFilter().isContainsMetricFilterOnCalculatedMeasure()) {
				members = MDXParseUtil.makeSetFromMember(member.getName());
			}
		}
		buffer.append(members);
		buffer.append(")");
		ctx.addCalculatedMember(childContextMember, buffer.toString(), null, solveOrderType, dimIndex);

		return childContextMember;
	}

	static String addDefaultMember(QueryContext ctx, QueryDimension dim) {
		String defaultCalcMember = MDXParseUtil.makeDefaultMember(dim.getName());

		if (ctx.getCalculatedMemberDefinition(defaultCalcMember) == null) {
			// Added once per dimension, through the overload that takes no dimension position.
			String defaultCalcMemberDefinition = dim.getDefaultMemberName();
			ctx.addCalculatedMember(defaultCalcMember, defaultCalcMemberDefinition, null,
					MDXSolveOrderType.MDXSolveOrderTypeEnum.DEFAULT_CALC_MEMBER);
		}

		return defaultCalcMember;
	}

	static List<String> addSubtotalMember(QueryContext ctx, QueryDimension dim, QueryHierarchyLevel level,
			List<QueryDimension> existsTupleDims, List<QueryDimension> generateTupleDims, boolean ignoreFilters,
			GrandEnum aggTypeEnum) {
		// The solve order comes from the context instead of the slicer and aggregation rule used
		// by the two methods above.
		MDXSolveOrderType.MDXSolveOrderTypeEnum solveOrderType = ctx.getSubtotalSolveOrderType(aggTypeEnum, dim);
		List<String> subtotalMemberList = new ArrayList<String>();
		int dimIndex = dim.getDimensionIndexInQuery(ctx);

		// When the level belongs to this dimension, each of its members gets its own subtotal, in
		// the level's member order; otherwise one dimension-wide subtotal is built with a null
		// member.
		if (level != null && level.getDimension() == dim) {
			Iterator<? extends QueryMember> it = level.getMembers().iterator();
			while (it.hasNext()) {
				QueryMember member = (QueryMember) it.next();
				String subtotalCalcMember = MDXParseUtil.makeSubtotalMember(member.getName(), ignoreFilters,
						aggTypeEnum);
				// Names are listed even when their definition already exists, so the returned list
				// always covers every member handled.
				subtotalMemberList.add(subtotalCalcMember);
				if (ctx.getCalculatedMemberDefinition(subtotalCalcMember) == null) {
					StringBuffer subtotalCalcMemberDefinition = new StringBuffer(
							MDXConstants.aggTypeEnumToMDX(aggTypeEnum));
					subtotalCalcMemberDefinition.append("(")
							.append(MDXParseUtil.buildSubtotalSet(ctx, existsTupleDims, member, generateTupleDims,
									ignoreFilters, aggTypeEnum))
							.append(")");
					ctx.addCalculatedMember(subtotalCalcMember, subtotalCalcMemberDefinition.toString(), null,
							solveOrderType, dimIndex);
				}
			}
		} else {
			String subtotalCalcMember = MDXParseUtil.makeSubtotalMember(dim.getName(), ignoreFilters, aggTypeEnum);
			subtotalMemberList.add(subtotalCalcMember);
			if (ctx.getCalculatedMemberDefinition(subtotalCalcMember) == null) {
				StringBuffer subtotalCalcMemberDefinition = new StringBuffer(
						MDXConstants.aggTypeEnumToMDX(aggTypeEnum));
				subtotalCalcMemberDefinition.append("(");
				subtotalCalcMemberDefinition.append(MDXParseUtil.buildSubtotalSet(ctx, existsTupleDims, null,
						generateTupleDims, ignoreFilters, aggTypeEnum));
				subtotalCalcMemberDefinition.append(")");
				ctx.addCalculatedMember(subtotalCalcMember, subtotalCalcMemberDefinition.toString(), null,
						solveOrderType, dimIndex);
			}
		}
		return subtotalMemberList;
	}

}

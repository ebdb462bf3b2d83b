/*
 * Builds the MDX for a selection axis by registering named calculated sets and members in the
 * query context and returning only a reference to the final set. buildAxis walks the axis
 * dimensions in order. The measures dimension becomes one set of formatted measures. Every other
 * dimension gets a base member set, optional display members and Generate projections over the
 * native and metric cross-join sets, and is recorded in generateDims. endBuild then crosses the
 * recorded dimensions into one set and, for row or column axes, stores it under a fixed name and
 * returns the sorted-axis name.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMember;
import visu.platform.analyzer.page.builder.filter.FilterEqualsVisitor;
import visu.platform.analyzer.page.builder.filter.FilterExpNode;
import visu.platform.analyzer.page.builder.filter.FilterExpNodeTimeRange;
import visu.platform.analyzer.page.builder.filter.FilterExpNodeVisitor;
import visu.platform.analyzer.page.builder.filter.FilterVisitor;
import visu.platform.analyzer.page.meta.filter.Condition;
import visu.platform.analyzer.page.meta.filter.TopBottom;
import visu.platform.analyzer.page.meta.filter.TopBottomSelectionEnum;

public class AxisBuilderSelection extends AxisBuilder{
	AxisBuilderSelection(QueryContext ctx, QueryAxis axis) {
		super(ctx, axis);
	}

	@Override
	public String buildAxis() {
		// Order matters here: generateDims follows axis order, and endBuild crosses the dimensions
		// in that list's order.
		for(QueryDimension dimension : dimsInAxis) {
			buildDimension(dimension);
		}
		return endBuild();
	}
	
	public void buildDimension(QueryDimension dim) {

		// The measures dimension only gets its base set and is never added to generateDims, so it
		// takes no part in the cross-join projection.
		if(dim.isMeasures()){ //特殊处理指标
			QueryHierarchyLevel level = dim.getLowestDisplayedLevelByOrdinal();
			final String setName = MDXParseUtil.makeBaseMembers(dim);
			String set  = "";
			// A lone [Measures].[*ZERO] member is kept as a literal set; any other selection is
			// built from the context's formatted measure members.
			if (level.getMembers().size() == 1 && level.getMembers().get(0).getName().equals("[Measures].[*ZERO]")) {
				set = "{[Measures].[*ZERO]}";
			} else {
				set = buildSetFromMeasureMembers(level.getMembers());
			}
			ctx.addCalculatedSet(setName, set);
			return ;			
		}

		// The dimension is recorded before its sets are built; endBuild crosses every dimension
		// recorded here.
		generateDims.add(dim);

		// When only some members of the dimension are selected, a calculated display member
		// is created for each of them.
		if (dim.hasFilterMembers()) {
			addCalculatedDisplayMembers(ctx, dim);
		}

		addDimensionMembers(dim);

		//Generate Cross Join Set
		String setName = MDXParseUtil.makeGeneratedMembers(dim, false);

		// Projects the native cross-join set onto this dimension, e.g. for a dimension [Region]
		// the set is Generate([*NATIVE_CJ_SET], {[Region].CurrentMember}), which collects this
		// dimension's member from each tuple of the cross join.
		StringBuffer projectBuffer = new StringBuffer();
		projectBuffer.append("Generate("); //链接而成
		projectBuffer.append("[*NATIVE_CJ_SET]");
		projectBuffer.append(", {");
		projectBuffer.append(dim.getName());
		projectBuffer.append(".CurrentMember})");
		ctx.addCalculatedSet(setName, projectBuffer.toString());

		if(ctx.getQueryFilter().hasMetricFilter()) {
			// If there is metric filter,
			// we need to build another crossjoin set over the metric-filtered set.
			setName = MDXParseUtil.makeGeneratedMembers(dim, true);
			// The metric-filtered variant is registered under the name made with flag true, so
			// both projections exist side by side in the context.
			projectBuffer = new StringBuffer();
			projectBuffer.append("Generate("); //链接而成
			projectBuffer.append("[*METRIC_CJ_SET]");
			projectBuffer.append(", {");
			projectBuffer.append(dim.getName());
			projectBuffer.append(".CurrentMember})");
			ctx.addCalculatedSet(setName, projectBuffer.toString());
		}
	
}

	/**
	 * Adds one calculated member per member of the lowest displayed level and returns their names.
	 * Each member aggregates the dimension's generated set, filtered by the condition MDXParseUtil
	 * derives from the display level, the leaf level and that member's name. Which generated set
	 * name is used depends on whether the context uses the metric-filtered cross join, so it must
	 * match a set that buildDimension registers. Members use the SUMAGG_CALC_MEMBER solve order
	 * and the dimension's query index.
	 */
	public List<String> addCalculatedDisplayMembers(QueryContext ctx, QueryDimension dimension) {
		QueryHierarchyLevel leafLevel = dimension.getLeafLevelByOrdinal();
		QueryHierarchyLevel displayLevel = dimension.getLowestDisplayedLevelByOrdinal();
		List<String> filterMembers = new ArrayList<String>();
		int dimIndex = dimension.getDimensionIndexInQuery(ctx);
		for (QueryMember member : displayLevel.getMembers()) {
			String childCalcMemberName = MDXParseUtil.makeDisplayMember(member.getName());
				StringBuffer buffer = new StringBuffer();
				// The expression has the shape <sum function> (Filter(<generated set>,<member
				// filter>)), with the sum function given by aggTypeEnumToMDX.
				buffer.append(MDXConstants.aggTypeEnumToMDX(GrandEnum.Sum));
				buffer.append(" (");
				buffer.append("Filter(");

				buffer.append(MDXParseUtil.makeGeneratedMembers(dimension, ctx.isUseMetricFilteredCrossJoinSet()));
				buffer.append(",");
				buffer.append(MDXParseUtil.generateParentMemberFilterUsingChild(displayLevel, leafLevel, member.getName()));
				buffer.append("))");

				ctx.addCalculatedMember(childCalcMemberName,
						buffer.toString(),
						null,
						MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMAGG_CALC_MEMBER,
						dimIndex);
				filterMembers.add(childCalcMemberName);		

		}

		return filterMembers;
	}
	
	/**
	 * Defines the dimension's base member set, taking the first case that applies: all leaf
	 * members, the lowest used level's members when no filter node exists, a time-range visitor's
	 * set, an equality-filter set, or else the general visitor's set. The last two are decorated
	 * with conditions and top/bottom. The base set name is registered as a native cross-join set
	 * before any branch returns.
	 */
	private void addDimensionMembers(QueryDimension dim){

		String baseSetName = MDXParseUtil.makeBaseMembers(dim);

		//Notify the engine that Native CrossJoin is used.
		ctx.addNativeCrossJoinSet(baseSetName);

		if (dim.isContainsAllMembers()) {
			final StringBuffer b = new StringBuffer();
			b.append(dim.getLeafLevelByOrdinal().getName());
			b.append(".Members");
			ctx.addCalculatedSet(baseSetName, b.toString());
			return;
		}

		FilterExpNode node = ctx.getQueryFilter().getFilterExpNode(dim.getName());

		if (node == null) { //没有定义过滤器expNode
			final StringBuffer buffer = new StringBuffer();
			buffer.append("{");
			buffer.append(MDXParseUtil.getTokenAtExceed(dim.getLowestLevelUsed().getName(), 0, 2));
			buffer.append(dim.getLowestLevelUsed().getName());
			buffer.append(".members");
			buffer.append("}");
			ctx.addCalculatedSet(baseSetName, buffer.toString());
			return;
		}

		QueryHierarchyLevel leaf = dim.getLeafLevelByOrdinal();
		// This helper answers true for every formula and is passed on to the condition builders in
		// attachConditionAndTopBottom.
		IFilterHelper helper = new IFilterHelper() {
			public boolean isDimension(String formula) {
				return true;
			}
		};

		FilterVisitor visitor = new FilterEqualsVisitor();

		// Time ranges skip the equality visitor and get no metric condition or top/bottom
		// decoration.
		if (node instanceof FilterExpNodeTimeRange) {
			visitor = new FilterExpNodeVisitor();
			String setMDX = visitor.generateMDX(leaf, node);
			ctx.addCalculatedSet(baseSetName, setMDX);
			return;
		}

		String setMDX = visitor.generateMDX(leaf, node);
		// Date dimensions, and filters for which the equality visitor returns null, fall through
		// to the general visitor below.
		if (setMDX != null && !dim.isDateDim()) {
			//append metric condition and top/bottom
			setMDX = attachConditionAndTopBottom(dim,setMDX, helper);
			ctx.addCalculatedSet(baseSetName, setMDX);
			// When the equality filter matched no members, the text between the decorated set's
			// first and last characters is registered as a calculated member with a null formula
			// and SCHEMA_MEASURE solve order; e.g. {[X].[Y]} gives the member name [X].[Y].
			if (visitor.getMembers().isEmpty()) {
				String nullMember = setMDX.substring(1, setMDX.length()-1);
				ctx.addCalculatedMember(nullMember, null, null, MDXSolveOrderType.MDXSolveOrderTypeEnum.SCHEMA_MEASURE);
			}
			return;
		}

			visitor = new FilterExpNodeVisitor();
			setMDX = visitor.generateMDX(leaf, node);
			//append metric condition and top/bottom
			setMDX = attachConditionAndTopBottom(dim, setMDX, helper);
			ctx.addCalculatedSet(baseSetName, setMDX);

	}
	
	/**
	 * Crosses the recorded non-measure dimensions with buildGeneratedSet and stores the result as
	 * [*CJ_ROW_AXIS] or [*CJ_COL_AXIS], returning the matching sorted-axis name instead of the
	 * expression; any other axis type gets the raw set expression back.
	 */
	String endBuild() {
		String set = MDXParseUtil.buildGeneratedSet(ctx, generateDims, false);
		if (axis.getAxisEnum() == QueryAxis.AxisEnum.ROW) {
			ctx.addCalculatedSet("[*CJ_ROW_AXIS]", set);
			set = "[*SORTED_ROW_AXIS]";
		} else if (axis.getAxisEnum() == QueryAxis.AxisEnum.COLUMN) {
			ctx.addCalculatedSet("[*CJ_COL_AXIS]", set);
			set = "[*SORTED_COL_AXIS]";
		}

		return set;
	}
	
	/**
	 * 
	 * <p>Decorates just one set of MDX expression that represents a list of members under a dimension with metric condition and top/bottom semantics.
	 */
	public String attachConditionAndTopBottom(QueryDimension dim, String setMDX, IFilterHelper helper) {
		// Dimension order is slicer dimensions first, then this axis's dimensions; currentDimIdx
		// is dim's position in that combined list, or -1 if absent, and both -1 and 0 skip the
		// Generate wrapping.
		List<QueryDimension> sliceDims = ctx.getSlicerAxis() != null ? ctx.getSlicerAxis().getDimensions() : null;
		List<QueryDimension> dims = new ArrayList<QueryDimension>();
		if (sliceDims != null) {
			dims.addAll(sliceDims);
		}
		dims.addAll(dimsInAxis);
		int currentDimIdx = dims.indexOf(dim);
		StringBuilder generateFunArgs0 = new StringBuilder();
		StringBuilder topCountFunArgs0 = new StringBuilder();
		TopBottom topBottom = ctx.getQueryFilter().getDimensionTopBottom(dim.getLowestLevelUsed().getName());
		boolean includeTopBottom = topBottom != null && topBottom.getSelectionEnum() != TopBottomSelectionEnum.None;

		//let's prepare the parameters for genereate function
		if(currentDimIdx > 0 && includeTopBottom) {
			generateFunArgs0.append("Generate(");
			for (int i =0; i< currentDimIdx; i++) {
				QueryDimension frontDimOfCurrent = dims.get(i);
				generateFunArgs0.append(MDXParseUtil.makeBaseMembers(frontDimOfCurrent));

				topCountFunArgs0.append(frontDimOfCurrent.getCurrentMemberName());

				if(i < currentDimIdx - 1){
					generateFunArgs0.append('*');

					topCountFunArgs0.append('*');
				}
			}// -for-

			generateFunArgs0.append(',');
			topCountFunArgs0.append('*');

			topCountFunArgs0.append(setMDX);
			setMDX = topCountFunArgs0.toString();
		}

		String levelName = dim.getLowestLevelUsed().getName();
		List<Condition> conditions = ctx.getQueryFilter().getDimensionConditions(levelName);
		boolean includeMetricCondition = conditions != null && conditions.size() > 0;
		boolean includeConditionFormula = ctx.getQueryFilter().getDimensionFormulaCondition(levelName) != null;

		// Decorations nest in a fixed order: metric conditions, then the formula condition, then
		// top/bottom, so the top/bottom call receives the set already filtered by the conditions.
		if (includeMetricCondition) {
			setMDX = MetricFilterBuilder
					.applyConditions(setMDX, ctx,ctx.getQueryFilter().getDimensionConditions(levelName),helper,false, ctx.getEvaluator());
		}
		if (includeConditionFormula) {
			setMDX = MetricFilterBuilder.applyConditions(setMDX, ctx.getQueryFilter().getDimensionFormulaCondition(levelName));
		}
		if (includeTopBottom) {
			setMDX = MetricFilterBuilder.applyTopBottom(setMDX, ctx, topBottom, ctx.getEvaluator());
		}

		// Closes the Generate opened above; the prefix is non-empty only when top/bottom applies
		// to a dimension that is not first.
		if(generateFunArgs0.length() > 0){
			setMDX = generateFunArgs0.toString() + setMDX + ")";
		}

		return setMDX;
	}

	
	/**
	 * Joins members into a brace-delimited, comma-separated set, using each member's format string
	 * from the context when it is non-empty and its raw name otherwise; an empty list gives {}.
	 */
	private String buildSetFromMembers(List<QueryMember> members){
		final StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		boolean bFirst = true;
		for(QueryMember member : members){
			if(bFirst == false) {
				buffer.append(","); 
			}
			String name = ctx.getFormatString(member.getName());
			if(StringUtils.isEmpty(name)) {
				name = member.getName();
			}
			buffer.append(name);
			bFirst = false;
		}
		buffer.append("}");
		
		return buffer.toString();
	}
	
	// Instead of using a list of calculated members, it uses a list of formatted members.
	private String buildSetFromMeasureMembers(List<QueryMember> members) {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("{");
		
		boolean bFirst = true;
		
	
		
		// The set is built from the context's formatted measure members rather than the members
		// argument; e.g. formatted members m1 and m2 give {m1,m2}.
		for(String str : ctx.getFormatMeasureMember()) {
			if (bFirst == false) {
				buffer.append(",");
			}
			
			buffer.append(str);
			
			bFirst = false;
		}

		buffer.append("}");
		return buffer.toString();
		
	}
	
}

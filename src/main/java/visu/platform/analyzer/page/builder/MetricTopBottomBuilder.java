/*
 * Builds an MDX calculated measure that ranks each member of the metric level by an aggregated
 * formula, for a top or bottom filter. buildMeasure runs once per query dimension and fills the
 * existsMembers list and the inherited measureContext. endBuild then wraps an ordered set in Rank
 * and registers calculated members, plus a named set when one is used, on the context.
 * getTopBottomSet must run before useCalculatedSet is read, because it clears that flag whenever
 * any Exists member was collected.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.filter.TopBottom;
import visu.platform.analyzer.page.meta.filter.TopBottomEnum;
import visu.platform.analyzer.page.meta.filter.TopBottomSelectionEnum;

public class MetricTopBottomBuilder extends MetricFilterBuilder {

	/**
	 * Top or bottom.
	 */
	TopBottomEnum topBottomEnum;
	
	/**
	 * The metric level's currentmember, to which the formula is applied.
	 */
	String contextMember;
	
	/**
	 * Request adapter taken from the query context.
	 */
	RequestAdapter requestAdapter;
	
	/**
	 * Flag for whether we use a calculated set or not. 
	 */
	boolean useCalculatedSet = true;
	
	
	private List<String> existsMembers;

	
	MetricTopBottomBuilder(QueryContext context, String metricId) {
		super(context, metricId);
		
		TopBottom topBottom = context.getQueryFilter().getMetricTopBottom();
		// The aggregation type is replaced only when the selection is by field; otherwise the
		// value set by the parent constructor stays.
		if ( topBottom.getSelectionEnum() == TopBottomSelectionEnum.Field )
			aggTypeEnum = GrandEnum.valueOf(topBottom.getByField().getAggEnum().toString());
		
		topBottomEnum = topBottom.getByField().getType();
		requestAdapter = context.getRequestAdapter();
		existsMembers = new ArrayList<String>();
		
		contextMember = MDXParseUtil.getParentCurrentMember(metricLevel);
	}
	
	@Override
	public void buildMeasure(QueryContext ctx, QueryDimension dim) {
		// Once the metric level has been found, every later dimension only contributes an
		// aggregate member.
		if ( hasProcessedMetricLevel )
			addAggregateMember(ctx, dim);
		else {
			for ( QueryHierarchyLevel qLevel : dim.getLevelsByDisplay() ) {
				if ( qLevel.getName().equals(metricLevel.getName()) ) {
					hasProcessedMetricLevel = true;
					
					// Restricting the Exists to the parent level's current member makes the
					// ranking run within each parent rather than over the whole level.
					QueryHierarchyLevel level = dim.getDisplayParentLevel(metricLevel);
					if ( level != null )
						existsMembers.add(MDXParseUtil.getParentCurrentMember(level));
					
					
					for (QueryHierarchyLevel filterLevel : dim.getLevelsByOrdinal()) {
						// A filtered level that comes after the metric level in token order and
						// has predicates cannot be combined with the ranking, so the build stops
						// with a user-facing message.
						if ( filterLevel.getTokenIndex() > qLevel.getTokenIndex() && filterLevel.isFiltered() ) {
							Filter filter = ctx.getQueryFilter().getFilter(filterLevel.getName());
							if ( RequestAdapter.hasPredicates(filter) ) {
								StringBuffer sb = new StringBuffer("Oops! You've built a report that this version of Acme Analyzer is unable to run due to the Top 10 filter on ");
								sb.append(this.getAttributeLabel(metricLevel.getName())).append(" and filter on ").append(this.getAttributeLabel(filterLevel.getName())).append(". Your last change will be undone.");
								throw new RuntimeException(sb.toString());
							}
						}
					}

					return;
				}
			}
		
			// A dimension without the metric level adds its all-members set to the Exists and its
			// current member to the ordering tuple.
			existsMembers.add(MDXParseUtil.buildAllMembersSet(dim, null));
			measureContext.add(MDXParseUtil.makeCurrentMember(dim));	
		}
			
	}
	
	String getTopBottomSet(QueryContext ctx) {
		StringBuffer sb = new StringBuffer();
		sb.append("Generate(");
		sb.append(MDXParseUtil.buildExistsNoParentheses("[*NATIVE_CJ_SET]", existsMembers));
		sb.append(",{").append(contextMember).append("})");
		
		// Any Exists member makes the set depend on the current cell, so it is inlined instead of
		// stored as a named set; the flag is never set back to true.
		if ( existsMembers.size() > 0 )
			useCalculatedSet = false;
		
		String result = sb.toString();
		
		//Need to apply the metric conditions
		if ( ctx.getQueryFilter().getMetricConditions() != null )
			result = applyConditionsMDX(result, ctx, null, ctx.getEvaluator());
		
		return result;
	}
	
	@Override
	public String endBuild(QueryContext ctx) { 
		StringBuffer mdx = new StringBuffer();
	
		mdx.append("Rank(");
		mdx.append(contextMember);
		mdx.append(",");
		
		//Build set for order in top bottom filter
		StringBuffer orderSet = new StringBuffer();
		orderSet.append("Order(");
		orderSet.append(getTopBottomSet(ctx));
		orderSet.append(",(");
		
		//Create the top/bottom measure by setting the formula.
		String topBottomMeasure = MDXParseUtil.makeCalculatedMeasure(ctx);
		
		// The aggregation enum's string form prefixes the metric formula, for example an enum
		// printing as Sum and formula F give "Sum(F)".
		String topBottomFormula = aggTypeEnum + "(" + formula + ")";				
		ctx.addCalculatedMember(topBottomMeasure, topBottomFormula, null, MDXSolveOrderType.MDXSolveOrderTypeEnum.CONTEXTUAL_DERIVED_MEASURE);
		
		//Order 
		orderSet.append(topBottomMeasure);
		
		//Build topbottom set
		String sName = "[*TOP_SET]";
		if (topBottomEnum == TopBottomEnum.BOTTOM)
			sName = "[*BOTTOM_SET]";
		//append metric context and then the order member
		for ( String ctxMember : measureContext ) {
			orderSet.append(",");
			orderSet.append(ctxMember);
		}
		
		//appending the sorting
		if (sName == "[*TOP_SET]")
			orderSet.append("),BDESC)");
		else
			orderSet.append("),BASC)");
	    
		// useCalculatedSet is read only after getTopBottomSet has run above, so it reflects the
		// collected Exists members.
		if ( useCalculatedSet) {			
			ctx.addCalculatedSet(sName, orderSet.toString());
			mdx.append(sName);
		} else
			mdx.append(orderSet);
		
		mdx.append(")");
		
		String measureName = MDXParseUtil.makeTopBottomMeasure(ctx, ctx.getQueryFilter());
		ctx.addCalculatedMember(measureName, mdx.toString(), null, MDXSolveOrderType.MDXSolveOrderTypeEnum.METRIC_CONDITION_MEASURE);
		
		return measureName;
	}

    /**
     * Returns the level name unchanged; it only feeds the error message in buildMeasure.
     */
    public String getAttributeLabel(String fieldNames) {
        //the level name is used as its label
        return fieldNames;
    }


}

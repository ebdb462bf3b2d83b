/*
 * Builds the calculated member for a metric condition. buildMeasure is called once per dimension
 * and collects context tuples in measureContext. Once the metric level has been found in a
 * dimension, later calls only add an aggregate member. Before that, a dimension contributes its
 * current member, or a calculated child under its ancestor when it has filter members. endBuild
 * then registers the parenthesised formula as a calculated member and returns its name.
 */
package visu.platform.analyzer.page.builder;

import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMember;

public class MetricConditionBuilder extends MetricFilterBuilder
{
    String memberName;

    MetricConditionBuilder(QueryContext context, String formula, String memberName)
    {
        super(context, formula);
        this.memberName = memberName;
    }

    @Override
    void buildMeasure(QueryContext ctx, QueryDimension dim)
    {
        if (hasProcessedMetricLevel) {
            addAggregateMember(ctx , dim);
            return;
        }

        // Levels are matched by name. If the metric level is this dimension's leaf level, the
        // dimension still gets a context entry below. If it is a higher level, the dimension adds
        // nothing.
        for ( QueryHierarchyLevel level : dim.getLevelsByOrdinal() ) {
                   
            if ( level.getName().equals(metricLevel.getName()) ) {
                hasProcessedMetricLevel = true;
                if ( dim.getLeafLevelByOrdinal().getName().equals(metricLevel.getName()) ) {
                     break;
                }
                return;
            }
        }

        if ( dim.hasFilterMembers() ) {
            addChildContextMembers(ctx, dim , dim.getLowestDisplayedLevelByOrdinal());
            return;
        }
        measureContext.add(MDXParseUtil.makeCurrentMember(dim));
    }

    /**
     * Registers one child context member for each member of the level. It then adds a reference to
     * that child under the current member's ancestor at this level: for dimension D and level L,
     * this gives Ancestor(D.CurrentMember,L).CalculatedChild("name"), where the name comes from
     * makeContextMemberName.
     */
    void addChildContextMembers(QueryContext ctx, QueryDimension dim , QueryHierarchyLevel level)
    {
        for (QueryMember member : level.getMembers()) {
            MDXContextMemberBuilder.addChildContextMember(ctx, dim, level, member, useNonVisual, aggTypeEnum);
        }

        StringBuffer currentMember = new StringBuffer();

        currentMember.append("Ancestor(");
        currentMember.append(dim.getName());
        currentMember.append(".CurrentMember,");
        currentMember.append(level.getName());
        currentMember.append(")");

        currentMember.append(".CalculatedChild(\"");
        currentMember.append(MDXParseUtil.makeContextMemberName(useNonVisual, aggTypeEnum));
        currentMember.append("\")");

        measureContext.add(currentMember.toString());
    }

    @Override
    String endBuild(QueryContext ctx)
    {
       StringBuffer metricMDX = new StringBuffer();
       
       metricMDX.append("(");
       metricMDX.append(formula);
       metricMDX.append(")");
       
       // The same name is registered and returned, so callers refer to the member by it. Through
       // MDXSolveOrderType.getSolveOrder, METRIC_CONDITION_MEASURE maps to 100*(5-2)=300.
       String metricName = MDXParseUtil.makeMeasureMember(memberName, useNonVisual, aggTypeEnum);
       ctx.addCalculatedMember(metricName, metricMDX.toString(), null,  MDXSolveOrderType.MDXSolveOrderTypeEnum.METRIC_CONDITION_MEASURE);
       
       return metricName;
    }
}

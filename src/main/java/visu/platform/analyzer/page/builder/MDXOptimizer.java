/*
 * Builds the MDX set of leaf-level members under one member of a dimension. It uses a plain
 * Descendants call or a Filter over generated members, depending on the query's level filters.
 */
package visu.platform.analyzer.page.builder;

import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMember;
import visu.platform.analyzer.page.meta.Filter;

public class MDXOptimizer
{
    /**
     * Example: member M with leaf level L gives Descendants(M,L). If any deeper filtered level has
     * a filter with predicates, the result is instead Filter(generated members of the dimension, a
     * condition linking leaf members to M).
     */
    static String makeLeafChildSet(QueryMember member, QueryHierarchyLevel memberLevel, QueryDimension dim, QueryContext ctx)
    {
        boolean useDescendantsMDX = true;

        for ( QueryHierarchyLevel level : dim.getLevelsByOrdinal() ) {

            // Levels at or above the member's level by token index, and unfiltered levels, are
            // skipped, so only filtered levels below the member can switch the result to Filter.
            if (level.getTokenIndex() <= memberLevel.getTokenIndex() || !level.isFiltered() ) {
                continue;
            }

            Filter filter = ctx.getQueryFilter().getFilter(level.getName());
            if ( RequestAdapter.hasPredicates(filter) ) {
                useDescendantsMDX = false;
                break;
            }
        }

        StringBuffer buffer = new StringBuffer();

        if ( useDescendantsMDX ) {
           buffer.append("Descendants(");
           buffer.append(member.getName());
           buffer.append(",");
           buffer.append(dim.getLeafLevelByOrdinal().getName());
           buffer.append(")");
        }
        else {
           buffer.append("Filter(");
           boolean useMetricCJContext = false;
           buffer.append(MDXParseUtil.makeGeneratedMembers(dim , useMetricCJContext));
           buffer.append(",");
           QueryHierarchyLevel leafLevel = dim.getLeafLevelByOrdinal();
           buffer.append(MDXParseUtil.generateParentMemberFilterUsingChild(memberLevel, leafLevel, member.getName()));
           buffer.append(")");
        }
        return buffer.toString();
    }
}

/*
 * Base for builders that turn one measure into MDX. The constructor stores the measure, break
 * level and query context, and resolves the measure's formula through the context. Subclasses then
 * add their parts in buildMeasure and finish in endBuild.
 */
package visu.platform.analyzer.page.builder;

import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.Measure;

public abstract class MetricBuilder
{
    String baseFormula;
    Measure measure;
    QueryHierarchyLevel breakLevel;
    QueryContext ctx;

    MetricBuilder(QueryContext ctx, Measure field, QueryHierarchyLevel breakLevel)
    {
        this.measure = field;
        // baseFormula holds the formula as resolved by the context, not the measure's raw formula
        // text.
        this.baseFormula = ctx.resolveMeasure(field.getFormula());
        this.breakLevel = breakLevel;
        this.ctx = ctx;     
    }

    abstract void buildMeasure(QueryAxis axes);

    abstract String endBuild(String formula);
}

/*
 * Subclass of MetricBuilder whose constructor forwards the query context, measure and break level;
 * buildMeasure leaves all state unchanged and endBuild returns null.
 */
package visu.platform.analyzer.page.builder;

import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.Measure;

public class MetricRankBuilder extends MetricBuilder {
	
	MetricRankBuilder(QueryContext ctx, Measure field,
			QueryHierarchyLevel breakLevel) {
		super(ctx, field, breakLevel);
	}

	//TODO 针对每个轴生成一个公式项
	
	@Override
	void buildMeasure(QueryAxis ax) {
		
	}
	
	@Override	
	String endBuild(String formatString) {
		
		return null;
	}

}

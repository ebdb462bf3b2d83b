/*
 * Holds the state shared by the builders that turn one query axis into an MDX set expression: the
 * query context that collects calculated sets and members, the axis, its dimensions, and a list
 * that subclasses fill with the dimensions they build. Subclasses implement buildAxis to return
 * the axis expression.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;

public abstract class AxisBuilder {
	QueryContext ctx;
	QueryAxis axis;
	List<QueryDimension> dimsInAxis = new ArrayList<QueryDimension>();
	List<QueryDimension> generateDims = new ArrayList<QueryDimension>();
	public abstract String buildAxis();
	AxisBuilder(QueryContext ctx, QueryAxis axis){
		this.ctx = ctx;
		// The axis must not be null, and its own dimension list replaces the empty list from the
		// field initializer.
		this.dimsInAxis = axis.getDimensions();
		this.axis = axis;
	}
	public QueryContext getCtx() {
		return ctx;
	}
	public void setCtx(QueryContext ctx) {
		this.ctx = ctx;
	}
	public QueryAxis getAxis() {
		return axis;
	}
	public void setAxis(QueryAxis axis) {
		this.axis = axis;
	}
	public List<QueryDimension> getDimsInAxis() {
		return dimsInAxis;
	}
	public void setDimsInAxis(List<QueryDimension> dimsInAxis) {
		this.dimsInAxis = dimsInAxis;
	}
	public List<QueryDimension> getGenerateDims() {
		return generateDims;
	}
	public void setGenerateDims(List<QueryDimension> generateDims) {
		this.generateDims = generateDims;
	}

}

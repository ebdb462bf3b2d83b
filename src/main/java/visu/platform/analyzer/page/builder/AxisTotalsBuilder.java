/*
 * Builds the MDX for a subtotal or grand-total axis. buildTotal places each non-measure dimension
 * by its query index relative to the total level's dimension. Earlier dimensions keep their real
 * members, as does the total dimension itself when the total level is its lowest displayed level.
 * The dimension at or just after the total point gets subtotal calculated members, and later
 * dimensions get a default member. endBuild crosses these groups in that order.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;

public class AxisTotalsBuilder extends AxisBuilder {
	
	boolean hasProcessedTotalDim = false;
	boolean isGrandTotal = false;
	QueryHierarchyLevel totalLevel;
	GrandEnum subTotalEnum;
	boolean useNonVisualTotals;
	
	List<QueryDimension> subtotalDims = new ArrayList<QueryDimension>();

	List<QueryDimension> existsTupleDims = new ArrayList<QueryDimension>();

	// non-measure dimensions of the axis
	List<QueryDimension> generateTupleDims = new ArrayList<QueryDimension>();

	List<String> subtotalCalcMemberList = new ArrayList<String>();

	List<String> defaultCalcMemberList = new ArrayList<String>();
	List<QueryDimension> defaultTupleDims = new ArrayList<QueryDimension>();
	
	/**
	 * Field initializers run after super(ctx, axis) has set ctx, so this comparator receives the
	 * constructor's context.
	 */
	QueryDimension.QueryDimensionIndexComparator dimComp = new QueryDimension.QueryDimensionIndexComparator(this.ctx);

	
	AxisTotalsBuilder(QueryContext ctx, QueryAxis axis, GrandEnum subTotalEnum, QueryHierarchyLevel totalLevel, boolean useNonVisualSubtotal) {
		super(ctx, axis);
		this.totalLevel = totalLevel;
		// A null total level marks a grand total.
		if (this.totalLevel == null) {
			this.isGrandTotal = true;
		}
		this.subTotalEnum = subTotalEnum;
		this.useNonVisualTotals = useNonVisualSubtotal;
	}
	
	@Override
	public String buildAxis() {
		buildTotal();
		return endBuild();
	}
	
	void buildTotal() {
		for(QueryDimension dim : dimsInAxis) {
			if (dim.isMeasures()) continue;
			generateTupleDims.add(dim);
		}
		
		QueryDimension totalDim;
		int totalDimDistance;
		boolean totalLevelIsLeaf;
		// For a grand total the distance starts at 0 and becomes 1 at the first dimension with
		// totalLevelIsLeaf true, so the first non-measure dimension gets subtotal members and
		// every later one gets a default member.
		if (totalLevel == null) { //可以看做是null，那么就相当于总统ALL数据
			totalDim = null;
			totalDimDistance = 0;
			totalLevelIsLeaf = true; //top 1 is leaf, if leaf hier is all level.
		} else {
			totalDim = totalLevel.getDimension();
			totalDimDistance = -1;
			totalLevelIsLeaf = false;
		}
		
		for(QueryDimension dim : generateTupleDims) {
			//根据totalDim的位置
			if (totalDim == null) { 
				totalDimDistance ++;
			}else {
				// Example with the total dimension at query index 2: index 1 gives -1 and keeps
				// real members; index 2 gives 0; index 3 gives 1 and gets subtotal members only if
				// index 2 set totalLevelIsLeaf, otherwise it and later indexes take default
				// members.
				totalDimDistance = dim.getDimensionIndexInQuery(ctx) - totalDim.getDimensionIndexInQuery(ctx);
			}
			
			if (totalDimDistance < 0) { //形成小计
				subtotalDims.add(dim);
				existsTupleDims.add(dim);
			} else if (totalDimDistance == 0){
				if (totalLevel == dim.getLowestDisplayedLevelByOrdinal()) { //leaf层就是当前维度定义的层，是叶子节点
					totalLevelIsLeaf = true;
					subtotalDims.add(dim);
					existsTupleDims.add(dim);
				}else { //形成小计成员
					// existsTupleDims holds only the dimensions already passed, so subtotal
					// members are built against the preceding dimensions.
					this.subtotalCalcMemberList.addAll(MDXContextMemberBuilder.addSubtotalMember(ctx, dim, totalLevel, existsTupleDims, generateTupleDims, useNonVisualTotals, subTotalEnum));
				}
			} else if (totalDimDistance == 1 && totalLevelIsLeaf){ //上一层是叶子节点 
				subtotalCalcMemberList.addAll(MDXContextMemberBuilder.addSubtotalMember(ctx, dim, totalLevel, existsTupleDims, generateTupleDims, useNonVisualTotals, subTotalEnum));
			} else {
				defaultTupleDims.add(dim);
				defaultCalcMemberList.add(MDXContextMemberBuilder.addDefaultMember(ctx, dim));		
			}	
		}
	}
	
	String generateSubtotalSet(QueryContext ctx) {
		return MDXParseUtil.buildGeneratedSet(ctx, subtotalDims, false);
	}
	
	String generateSubtotalCalcSet() { //形成tuple
		// E.g. members s1 and s2 give {s1, s2}; an empty list gives {}.
		String subtotalCalcSet = "{";
		boolean first = true;
		for(String subtotalCalcMember : subtotalCalcMemberList) {
			if (first != true) subtotalCalcSet = subtotalCalcSet + ", ";
			else first = false;
			subtotalCalcSet = subtotalCalcSet + subtotalCalcMember;
		}
		subtotalCalcSet = subtotalCalcSet + "}";
		return subtotalCalcSet;
	}
	
	String generateDefaultTupleSet() {
		return MDXParseUtil.buildTupleSet(defaultCalcMemberList);
	}

	public void buildDimension(QueryDimension dim) {
	}
	/**
	 * Crosses the real-member set of subtotalDims with the subtotal member set, or uses the
	 * subtotal set alone when no dimension keeps real members. The result is then crossed with the
	 * default-member tuple set when later dimensions exist.
	 */
	String endBuild() {
		String subtotalCalcSet = generateSubtotalCalcSet();
		String subtotalCJ;
		if (subtotalDims.isEmpty()) {
			subtotalCJ = subtotalCalcSet;
		} else {
			List<String> cjSets = new ArrayList<String>();
			cjSets.add(generateSubtotalSet(ctx));
			cjSets.add(subtotalCalcSet);
			
			subtotalCJ = MDXParseUtil.crossJoinSets(cjSets, false);
		}
		
		if (defaultTupleDims.isEmpty()) {
			return subtotalCJ;
		} else {
			String defaultTupleSet = generateDefaultTupleSet();
		
			List<String> finalCJSets = new ArrayList<String>();
			finalCJSets.add(subtotalCJ);
			finalCJSets.add(defaultTupleSet);
			return MDXParseUtil.crossJoinSets(finalCJSets, false);
		}
	}
}

/*
 * Builds a percent-of-total calculated measure: the base measure divided by the base measure taken
 * at a tuple of subtotal members. Each buildMeasure call first records the axis's non-measure
 * dimensions, then classifies every one by its position relative to the break level's dimension.
 * Dimensions to the left stay as current members, the break dimension gets an
 * Ancestor(...).CalculatedChild subtotal, and the next dimension gets a subtotal member when the
 * total level is the leaf. endBuild joins the collected slicers into base/(base, slicers...) and
 * registers it with a "0.##%" format, so every axis must be built before it is called.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.support.FormulaHelper;

/**
 * 根据情况，构造合适的百分比表达式
 */
public class MetricPctBuilder extends MetricBuilder {

	boolean useNonVisualTotal;
	
	///处理过程维护，存在于TUPLE中的所有维度
	List<QueryDimension> existsTupleDims = new ArrayList();
	
	///处理过程维护，存在于汇总成员中的所有维度
	List<QueryDimension> generateTupleDims = new ArrayList();
	
	GrandEnum aggTypeEnum;
	
	/**
	 * True when there is no break level or the break level is the dimension's lowest displayed
	 * level; only then does the dimension right after the break dimension get a subtotal slicer.
	 */
	boolean totalLevelIsLeaf;

	/**
	 * Slicer expressions collected in processing order and appended after the base measure in
	 * endBuild.
	 */
	List<String> measureSlicer = new ArrayList();
	
	boolean addedTopLevel = false;
	
	MetricPctBuilder(QueryContext ctx, Measure field,
			QueryHierarchyLevel breakLevel, boolean useNonVisualTotal) {
		super(ctx, field, breakLevel);
		
		this.useNonVisualTotal = useNonVisualTotal;
		
		// Subtotal type for the base formula, passed on to every subtotal member and name made
		// here.
		aggTypeEnum = ctx.getSubtotalEnum(baseFormula);

		/*
		 * breakLevel非空值，表示回退到相应的level
		 * level空值，表示回退到最顶级，也就是只有一个小计
		 */
		if(breakLevel == null) {
			//没有顶级
			totalLevelIsLeaf = true;
		}
		else {
			totalLevelIsLeaf = false;
		}
	}

	void buildMeasure(QueryAxis qaxis) {
		
		// Filled completely before the second loop so that addSubtotalMember sees every dimension
		// of the axis, including those to the right of the current one.
		generateTupleDims.clear();
		
		for(QueryDimension dim : qaxis.getDimensions()) {
			
			if(dim.isMeasures()) {
				continue;
			}
			
			/*
			 * 将可能在TUPLE中出现的维度放入备用容器，后面在交叉度量成员的创建可能使用到该临时
			 * 的容器。这里放入的是当前轴中除度量维度外的所有维度。
			 */
			generateTupleDims.add(dim);
		}

		for(QueryDimension dim : qaxis.getDimensions()) {
			
			if(dim.isMeasures()) {
				continue;
			}

			this.buildMeasures(dim);
		}
	}
	
	/**
	 * 构造一个Tupple
	 * 
	 * @param sb
	 * @param qlevel
	 * @param full 是否完全向上展开，以包含最顶级节点；否则只添加到父层级成员
	 */
	private void addTuple(StringBuffer sb, QueryHierarchyLevel qlevel, boolean full) {
		
		if(full) {
			Level level = qlevel.getMonLevel();
			Level topLevel = level.getParentLevel();
			
			sb.append(qlevel.getName()).append(".currentMember");
			while(topLevel != null) {
				sb.append(".parent");
				topLevel = topLevel.getParentLevel();
			}
		}
		else {
			sb.append(qlevel.getName()).append(".currentMember").append(".parent");
		}
	}
	
	private void buildMeasures(QueryDimension dim) {

		int topDimIndexDiff;
		
		// Without a break level every dimension counts as the next one (difference 1) and, since
		// totalLevelIsLeaf is then true, each gets a subtotal slicer.
		if(breakLevel == null) { /* 无顶级，全部合并 */
			QueryDimension topDim = null;
			//当成下一级维度处理
			topDimIndexDiff = 1;
		}
		else {
			QueryDimension topDim = breakLevel.getDimension();
			
			// Position difference in the query, e.g. break dimension at index 1: index 0 gives -1
			// (tuple), 1 the break dimension, 2 the next one; larger differences add nothing.
			topDimIndexDiff = dim.getDimensionIndexInQuery(ctx) - 
					topDim.getDimensionIndexInQuery(ctx);
			
		}
		
		//位于汇总维度左边的维度，当成TUPLE处理
		if(topDimIndexDiff < 0) {
			/*
			 * 引用现有的成员即可，如
			 * ([H代码].[H代码].currentmember,[H名称].[H名称].currentMember,[业务类型].[业务类型].currentMember,[客户类型].[客户类型].currentMember,[开户营业部].[开户营业部].currentMember,[金额].currentmember)
			 */
			existsTupleDims.add(dim);
		}
		//处理当前维度
		else if(topDimIndexDiff == 0) {
			// Identity comparison; a break at the lowest displayed level needs no subtotal, so the
			// dimension stays a tuple member and the next dimension is handled instead.
			if(breakLevel == dim.getLowestDisplayedLevelByOrdinal()) {
				//汇总级别在底层，直接当成Tuple处理，不需要考虑汇总
				totalLevelIsLeaf = true;
				
				existsTupleDims.add(dim);
			}
			else {
				//汇总级别不在底层，需要构造虚拟成员
				MDXContextMemberBuilder.addSubtotalMember(ctx, dim, breakLevel, 
						existsTupleDims, generateTupleDims, useNonVisualTotal, aggTypeEnum);

				StringBuffer sb = new StringBuffer();
				
				sb.append("Ancestor(");

				sb.append(dim.getName()); //维度成员
				sb.append(".CurrentMember");
				sb.append(",");
				sb.append(breakLevel.getName());
				sb.append(").CalculatedChild(\"");
				sb.append(MDXParseUtil.makeSubtotalMemberName(useNonVisualTotal, aggTypeEnum));
				sb.append("\")");
				
				measureSlicer.add(sb.toString());
			}
		}
		//处理下一级维度
		else if(topDimIndexDiff == 1 && totalLevelIsLeaf) {
			List<String> measure = MDXContextMemberBuilder.addSubtotalMember(ctx, dim, breakLevel, 
					existsTupleDims, generateTupleDims, useNonVisualTotal, aggTypeEnum);
			
			// The assertion runs only with assertions enabled; the first returned member is used
			// either way.
			assert(measure.size() == 1);

			measureSlicer.add(measure.get(0));
		}
	}

	/**
	 * Produces base/(base, s1, s2, ...), e.g. [Measures].[c2]/([Measures].[c2],S1); the returned
	 * name comes from getPercentMeasureFormula on the measure and is the name registered in the
	 * context.
	 */
	public final String endBuild(String bindMeasureId) {
		
		String percentFormatString = "0.##%";
		
		//[Measures].c = [Measures].c2/
		StringBuffer numerator = new StringBuffer();
		
		numerator.append(baseFormula);
		
		/*
		 * 	[Measures].[c2]/(Ancestor([M].currentmember,[M]).parent, 
			([H代码].[H代码].currentmember,[H名称].[H名称].currentMember,[业务类型].[业务类型].currentMember,
			[客户类型].[客户类型].currentMember,[开户营业部].[开户营业部]
			.currentMember.parent,[指标].currentmember,[日期].[日期].currentmember))
			
		 
		 */
		
		numerator.append("/(");
		
		numerator.append(baseFormula);
		
		for(String slicerMap : measureSlicer) {
			numerator.append(",");
			numerator.append(slicerMap);
		}
		
		numerator.append(")");

		StringBuffer pctMdx = new StringBuffer();
		
		pctMdx.append("[Measures].[");
		pctMdx.append("*SUMMARY_MEASURE_");
		pctMdx.append(ctx.getNextCalcMeasureCounter());
		pctMdx.append("]");
		
		//构造度量名称
		String calcName = FormulaHelper.getPercentMeasureFormula(measure);			
		
		ctx.addCalculatedMember(calcName, numerator.toString(), percentFormatString,
				MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);
		
		//需要将用户自定义名称当成度量
		return calcName;
	}

	
	public static void main(String args[]) {
		for(int i=0; i<10; i++) {
			for(int j=0; j<4; j++ ) {
				if(j==2) {
					System.out.println(j);
					break;
				}
			}
		}
	}
}

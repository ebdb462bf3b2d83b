/*
 * Builds a percent measure, base/(base, slicers...), picking slicers by walking an axis's
 * dimensions until the break level is found. Dimensions before the break dimension add nothing. At
 * the break dimension, a level above the leaf gets child context members and an
 * Ancestor(...).CalculatedChild reference, and every later dimension gets a plain context member.
 * The found flag carries over between buildMeasure calls, so axis order matters. endBuild
 * registers the expression under a generated [Measures].[*SUMMARY_MEASURE_n] name and returns that
 * name.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMember;
import visu.platform.analyzer.page.meta.Measure;

public  class MetricPctPushDownBudilder extends MetricBuilder {

	boolean useNonVisualTotal;
	
	/**
	 * Once set it stays set, so every dimension on axes built later gets a context member; a null
	 * break level sets it from the start.
	 */
	boolean hasProcessedBreakLevel = false;
	
	List<String> measureSlicers = new ArrayList<String>();
	
	MetricPctPushDownBudilder(QueryContext ctx, Measure field,
			QueryHierarchyLevel breakLevel, boolean useNonVisualTotal) {
		super(ctx, field, breakLevel);
		
		this.useNonVisualTotal = useNonVisualTotal;

		if(breakLevel == null) { 
			
			//没有指定分析层级，则当成指定到了叶子层级（跳过级别分析）
			hasProcessedBreakLevel = true;
		}
	}

	void buildMeasure(QueryAxis qaxis) {
		
		for(QueryDimension dim : qaxis.getDimensions()) {
			
			if(dim.isMeasures()) {
				continue;
			}
			
			if(hasProcessedBreakLevel) {
				addFilteredMember(dim);
				
			}
			else {
				
				//在当前维度的层级中查找breakLevel，可能会找到或者找不到
				for(QueryHierarchyLevel level : dim.getLevelsByOrdinal()) {
					// Identity comparison against the break level object; a dimension without it
					// leaves the flag false and adds no slicer.
					if(level == this.breakLevel) {
						hasProcessedBreakLevel = true;
						
						// A break at the leaf level adds no slicer, leaving that dimension at its
						// current member.
						if(level != dim.getLeafLevelByOrdinal()) {
							//level层级不在叶子层级时，引用该层级下的汇总成员
							addFilteredMemberAboveLeafLevel(dim, level);
						}
						break;
					}
				}
			}
		}
	}
	
	public final String endBuild(String bindMeasureId) {
		
		//[Measures].c = [Measures].c2/
		StringBuffer numerator = new StringBuffer();
		
		numerator.append(baseFormula);

		numerator.append("/(");
		numerator.append(baseFormula);
		
		for(String slicer : measureSlicers) {
			numerator.append(",");
			numerator.append(slicer);
		}
		
		numerator.append(")");

		StringBuffer calculatedMember = new StringBuffer();
		
		calculatedMember.append("[Measures].[");
		calculatedMember.append("*SUMMARY_MEASURE_");
		calculatedMember.append(ctx.getNextCalcMeasureCounter());
		calculatedMember.append("]");
		
		//构造度量名称
		String measureName = calculatedMember.toString();
		
		// Registers the text under the generated name and passes bindMeasureId along; the same
		// generated name is returned.
		ctx.addCalculatedMember(measureName, numerator.toString(), 
					bindMeasureId, MDXSolveOrderType.MDXSolveOrderTypeEnum.SUMMARY_MEASURE);
		
		return measureName;
	}

	/**
	 * Adds a child context member under each member of the break level, then refers to them
	 * through Ancestor(dim.CurrentMember, level).CalculatedChild("subtotal name").
	 */
	void addFilteredMemberAboveLeafLevel(QueryDimension dim, QueryHierarchyLevel filtedLevel) {
		
		GrandEnum aggTypeEnum = ctx.getSubtotalEnum(this.baseFormula);
		
		for(QueryMember contextMember : filtedLevel.getMembers()) {
			MDXContextMemberBuilder.addChildContextMember(ctx, dim, filtedLevel, 
					contextMember, useNonVisualTotal, aggTypeEnum);
		}
		
		//Ancestor([产品分析].[客户类型].currentMember,[产品分析].[一级分类]).CalculatedChild("[SUBTOTAL_SUM]")
		
		StringBuffer sb = new StringBuffer();
		
		//构造一个Tuple
		sb.append("Ancestor(");

		sb.append(dim.getName()); //维度成员
		sb.append(".CurrentMember");
		sb.append(",");
		sb.append(filtedLevel.getName());
		sb.append(").CalculatedChild(\"");
		sb.append(MDXParseUtil.makeSubtotalMemberName(useNonVisualTotal, aggTypeEnum));
		sb.append("\")");
		
		measureSlicers.add(sb.toString());
	}
	
	void addFilteredMember(QueryDimension dim) {
		
		// The subtotal type is re-read from the context on each call and passed to the context
		// member builder.
		GrandEnum aggTypeEnum = ctx.getSubtotalEnum(this.baseFormula);
		
		String member = MDXContextMemberBuilder.addContextMember(ctx, dim, 
				useNonVisualTotal, aggTypeEnum);
		
		measureSlicers.add(member);
	}


}

/*
 * Builds MDX text that filters a set by measure values: Filter(set, conditions) from value
 * conditions, Filter(set, measure <= n) for top/bottom, and TopCount/BottomCount calls. The
 * instance part is a base for builders that walk an axis and, for each non-measure dimension,
 * gather a context member from MDXContextMemberBuilder into measureContext; subclasses supply the
 * per-dimension step and endBuild. The constructor copies the non-visual flag, the formula's
 * subtotal type, the filter level and the evaluator out of the QueryContext once. The static
 * helpers need no instance: they take the set expression and return the wrapped string.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryFilter;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.meta.ValueEvaluator;
import visu.platform.analyzer.page.meta.filter.Condition;
import visu.platform.analyzer.page.meta.filter.ConditionOpEnum;
import visu.platform.analyzer.page.meta.filter.TopBottom;
import visu.platform.analyzer.page.support.FormulaHelper;

/**
 * 用于生成过滤度量相关的MDX
 *
 * 用于处理TopBottom、ValueFilter这些对度量的的过滤所需要的MDX表达式，
 * 其本质是确定一个度量过滤相关维度属性为当前成员的一个MDX子集或者表达式。
 */
public abstract class MetricFilterBuilder {
	
	///原始度量（原始的不带分析的，用于参与计算，而非展示）
	String          formula;
	
	///分析范围
	QueryHierarchyLevel metricLevel; 

	///度量上下文，主要用于TopBottom和ValueFilter两个区域将结果度量过滤出来，其表达式
	///应该参考表达时Filter中的度量上下文
	List<String>         measureContext = new ArrayList<String>(); //TODO 应该只需要一个就可以
	
	String               contextMember;

	/**
	 * Default subtotal type for context members; addAggregateMember replaces it with
	 * GrandEnum.None for dimensions that also sit on the slicer axis.
	 */
	GrandEnum aggTypeEnum;
	
	///非可视化空间
	boolean useNonVisual = false;

	///处理分析范围成员标记
	boolean hasProcessedMetricLevel = false;											     
	
	ValueEvaluator  evaluator;
	
	/**
	 * Settings are read once here, so later changes to the context's query filter do not reach an
	 * existing builder.
	 */
	MetricFilterBuilder(QueryContext ctx, String formula) {
		this.formula = formula;
		useNonVisual = ctx.getQueryFilter().useMetricNonVisualTotal();
		aggTypeEnum = ctx.getSubtotalEnum(formula);
		metricLevel = ctx.getQueryFilter().getMetricFilterLevel();
		evaluator = ctx.getEvaluator();
	}
	
	/**
	 * Subclass hook called once per non-measure dimension of an axis, in axis order.
	 */
	abstract void buildMeasure(QueryContext ctx, QueryDimension dim);
	
	/**
	 * A null axis is a no-op; the measures dimension is skipped so only real dimensions reach the
	 * subclass hook.
	 */
	void buildMeasure(QueryContext ctx, QueryAxis axis) {
		
		if(axis == null) return;
		
		for(QueryDimension dim : axis.getDimensions()) {
			
			if(dim.isMeasures()) {
				continue;
			}
			
			this.buildMeasure(ctx, dim);
		}
	}

	/**
	 * 
	 * <p>Title: addAggregateMember</p>
	 * <p>Description: 添加度量值限制信息</p>
	 * @param ctx
	 * @param dim
	 */
	void addAggregateMember(QueryContext ctx, QueryDimension dim) {
		
		// Starts from the formula's subtotal type; a dimension that also appears in the slicer
		// gets None instead, and the resulting member is appended to measureContext in call order.
		GrandEnum aggType = aggTypeEnum;
		QueryAxis slicer = ctx.getSlicerAxis();
		
		if(slicer != null) {
			if(slicer.getDimension(dim.getName()) != null) {
				aggType = GrandEnum.None;
			}
		}
		
		String member = MDXContextMemberBuilder.addContextMember(ctx, dim, useNonVisual, aggType);
		measureContext.add(member);
	}
	
	abstract String endBuild(QueryContext ctx);

	/**
	 * Uses the query filter's metric conditions and always builds filter measures
	 * (makeFilterMeasure true).
	 */
	static String applyConditionsMDX(
					String set, 
					QueryContext ctx, 
					IFilterHelper filterHelper,
					ValueEvaluator evaluator) {
		return applyConditions(set, ctx, ctx.getQueryFilter().getMetricConditions(), 
				filterHelper, true, evaluator);
	}
	
	/**
	 * Joins one MDX clause per condition with " And " inside Filter(set, ...). When the query
	 * filter has two compound conditions, the caller's conditions list is changed in place so they
	 * come last, and they are merged into one OR of two ranges; more than two throws a
	 * RuntimeException. An empty conditions list yields "Filter(set,)".
	 */
	public static String applyConditions(String set, QueryContext ctx, 
			List<Condition> conditions, IFilterHelper filterHelper, 
			boolean makeFilterMeasure, ValueEvaluator evaluator) {

		QueryFilter filter = ctx.getQueryFilter();
		
		List<Condition> compoundCon =
				filter.getFromCompoundGroupsSelect();
		int conditionMode = 0;
		
		if(compoundCon != null && compoundCon.size() > 0) {
			conditionMode = compoundCon.size();
			switch(conditionMode) {
			case 1:
				break;
			case 2:
				//把两个compound条件移到条件列表的末尾
				conditions.removeAll(compoundCon);
				conditions.add(compoundCon.get(0));
				conditions.add(compoundCon.get(1));
				break;
			default:
				throw new RuntimeException("暂时不支持多个度量的CompoundGroupsSelect");
			}
		}
		
		StringBuffer filterText = new StringBuffer();		
		filterText.append("Filter(");
		filterText.append(set);
		filterText.append(",");
		
		boolean first = true;
		
		for(int j=0; j<conditions.size(); j++) {
			
			Condition condition = conditions.get(j);
			
			if(!first) filterText.append(" And ");
			
			String formula =  condition.getFormula();
			
			//TODO 这里应该要先从缓存中查找
			String measureId = ctx.resolveMeasure(formula);
			
			GrandEnum aggTypeEnum = ctx.getSubtotalEnum(formula);
			
			//FIXME measureId是对应的id值或者是'[Measures].[id]'这样的表达式
			
			String filterMember = null;
			
			// Only with a filter helper: an id that is neither a dimension nor already under
			// [Measures] has its brackets stripped and is wrapped in the condition's aggregation
			// formula.
			if(filterHelper != null && !filterHelper.isDimension(measureId) && !measureId.startsWith("[Measures]")) {
				/*
				 * 既不是维度也不是已经确认的度量时，去掉括号后按条件的聚合方式生成度量表达式
				 */
				measureId = MDXParseUtil.stripBrackets(measureId);
				
				String calcExp = condition.getAggType().
						getFormula(measureId);
				
				measureId = calcExp;
			}
			
			// OriginalValue conditions skip the filter-measure path and their clause is later
			// wrapped in originalValueFilter(...).
			boolean originalValueFilter = condition.getAggType() == AggreationEnum.OriginalValue;
			
			if(makeFilterMeasure && !originalValueFilter) {
				String filterMeasure =
						MDXParseUtil.makeMeasureMember(measureId, 
								filter.useMetricNonVisualTotal(), aggTypeEnum);
				
				filterMember = filterMeasure;
			}
			else {
				//过滤空间则必须是[Measures].[xxxx]这种或者计算度量的
				
				String qualifiedName = measureId;
				// Takes the second token of the measure id, strips its brackets, applies the
				// aggregation formula and re-qualifies the result under [Measures].
				qualifiedName = MDXParseUtil.getTokenAtIndex(qualifiedName, 1);

				qualifiedName = MDXParseUtil.stripBrackets(qualifiedName);
				String calcName = condition.getAggType().
						getFormula(qualifiedName);	
				
				qualifiedName = "[Measures]." + calcName;
				
				filterMember = qualifiedName;
			}
			
			ConditionOpEnum op = condition.getOperator();
			Double op1Value = condition.getOp1().evaluatorDouble(evaluator);
			// A condition without a second operand uses 0 for it.
			Double op2Value = condition.getOp2() == null ? 0 :
				condition.getOp2().evaluatorDouble(evaluator);
			
			if (isPercentage(ctx, condition.getFormula())) {
				op1Value = (op1Value == null) ? null : op1Value / 100.0;
				op2Value = (op2Value == null) ? null : op2Value / 100.0;
			}
			
			StringBuffer condText = new StringBuffer();
			
			
			// True only in two-compound mode at the second-to-last condition. That condition's
			// operands and the last one's form two inclusive ranges, e.g. 10–20 and 50–60 give ((M
			// >= 10.0 and M <= 20.0) OR (M >= 50.0 and M <= 60.0)); the loop then breaks so the
			// last condition is not emitted again.
			boolean relation = ((conditionMode == 2) && (j == conditions.size() - 2));
			
			if(relation) {
				Condition op2Condition = condition;
				Double op2op1 = op1Value;
				Double op2op2 = op2Value;
				
				condition = conditions.get(j+1);
				
				op1Value = condition.getOp1().evaluatorDouble(evaluator);
				op2Value = condition.getOp2().evaluatorDouble(evaluator);
				
				if (isPercentage(ctx, op2Condition.getFormula())) {
					op1Value = (op1Value == null) ? null : op1Value / 100.0;
					op2Value = (op2Value == null) ? null : op2Value / 100.0;
				}
				
				condText.append("((").
					append(filterMember).append(" >= ").append(op2op1).
					append(" and ").append(filterMember).append(" <= ").append(op2op2).
					append(")").append(" OR ").append("(").
					append(filterMember).append(" >= ").append(op1Value).
					append(" and ").append(filterMember).append(" <= ").append(op2Value).
					append("))");
				
				//处理compound之后需要退出循环
				filterText.append(condText);
				
				break;
			}
			
			// IS_NOT_EMPTY and IS_EMPTY test emptiness, BETWEEN keeps op1 <= M <= op2, BothEnds
			// keeps values outside, M < op1 or M > op2; any other operator compares M against op1
			// only.
			if(op == ConditionOpEnum.IS_NOT_EMPTY) {
				condText.append("Not IsEmpty(");
				condText.append(filterMember);
				condText.append(")");
			}
			else if (op == ConditionOpEnum.BETWEEN) {
				condText.append(filterMember);
				condText.append(" >= ");
				condText.append(op1Value);
				condText.append(" and ");
				condText.append(filterMember);
				condText.append(" <= ");
				condText.append(op2Value);
			}
			else if(op == ConditionOpEnum.IS_EMPTY) {
				condText.append(" IsEmpty(");
				condText.append(filterMember);
				condText.append(")");
			}
			else if(op == ConditionOpEnum.BothEnds) {
				condText.append("(");
				condText.append(filterMember);
				condText.append(" < ");
				condText.append(op1Value);
				condText.append(" or ");
				condText.append(filterMember);
				condText.append(" > ");
				condText.append(op2Value);
				condText.append(")");
			} else {
				condText.append(filterMember);
				
				switch(op) {
				case EQUAL:
					condText.append(" = ");
					break;
				case GREATER_THAN:
					condText.append(" > ");
					break;
				case GREATER_THAN_EQUAL:
					condText.append(" >= ");
					break;
				case LESS_THAN:
					condText.append(" < ");
					break;
				case LESS_THAN_EQUAL:
					condText.append(" <= ");
					break;
				case NOT_EQUAL:
					condText.append(" <> ");
					break;
				default:
					break;
				}
				
				condText.append(op1Value);
			}
			
			if (originalValueFilter) {
				filterText.append("originalValueFilter(").append(
						condText.toString()).append(")");
			} else {
				filterText.append(condText.toString());
			}
			
			first = false;
		}
		
		// Closes the Filter( opened before the loop.
		filterText.append(")");

		return filterText.toString();
	}
	
	//不判断度量类型，仅替换【】表达式
	public static String applyConditions(String set, String filterFormula) {
		
		StringBuffer filterText = new StringBuffer();		
		filterText.append("Filter(");
		filterText.append(set);
		filterText.append(",");
		String filter = FormulaHelper.resolveCalExp(filterFormula);
		filterText.append(filter);
		filterText.append(")");
		
		return filterText.toString();
	}
	
	/**
	 * 判断百分点或百分比格式的度量，目前总是返回false
	 */
	static boolean isPercentage(QueryContext ctx, String formula) {
		String format;
		if (MDXParseUtil.isMeasureRef(formula)) {
			String mdx = ctx.getMeasureMDXById(formula);
			
			format = ctx.getFormatString(mdx);
		}
		else {
			
			format = ctx.getFormatString(formula);
		}
		
		return false;
	} 
	
	/**
	 * Takes the top/bottom settings from the query filter and builds the ranking measure from the
	 * whole filter.
	 */
	public static String applyTopBottomMDX(
			String set,
			QueryContext ctx,
			IFilterHelper filterHelper,
			ValueEvaluator evaluator) {
		return applyTopBottom(set, ctx, filterHelper, null, true, evaluator);
	}
	
	/**
	 * A null topBottom falls back to the filter's own. makeFilterMeasure picks whether the ranking
	 * measure comes from the filter or from the given topBottom. TOP and BOTTOM both emit "<=
	 * count", e.g. a count of 5 gives Filter(set,<measure> <= 5).
	 */
	public static String applyTopBottom(String set, QueryContext ctx, 
			IFilterHelper filterHelper, TopBottom topBottom, 
			boolean makeFilterMeasure, ValueEvaluator evaluator) {
		
		
		QueryFilter filter = ctx.getQueryFilter();
		if (topBottom == null) {
			topBottom = filter.getMetricTopBottom();
		}
		StringBuffer filterText = new StringBuffer();		
		
		filterText.append("Filter(");
		filterText.append(set);
		filterText.append(",");
		
		if (makeFilterMeasure) {
			filterText.append(MDXParseUtil.makeTopBottomMeasure(ctx, filter));
		}
		else {
			filterText.append(MDXParseUtil.makeTopBottomMeasure(ctx, topBottom));
		}
		
		switch(topBottom.getByField().getType()) {
		case TOP:
		case BOTTOM:
			filterText.append(" <= ");
			break;
		default:
			break;
		}
		
		filterText.append(topBottom.getByField().getCount(evaluator));
		filterText.append(")");
		
		return filterText.toString();
	}
	
	
	/*
	 * 生成如下形式的MDX
	 * 
	 * TopCount([Dim],n,Measures.[M1])
	 */
	public static String applyTopBottom(String set, QueryContext ctx, 
			TopBottom topBottom, ValueEvaluator evaluator) {
		
		
		StringBuffer filterText = new StringBuffer();		
		
		//生成Top/Bottom的函数调用串
		switch(topBottom.getByField().getType()) {
		case TOP:
			filterText.append("TopCount(");
			break;
		case BOTTOM:
			filterText.append("BottomCount(");
			break;
		default:
			break;
		}

		filterText.append(set);
		filterText.append(",");
		
		filterText.append(topBottom.getByField().getCount(evaluator));
		
		//生成TopBottom的度量成员参数
		filterText.append(",");
		String formula = topBottom.getFormula();
		formula = ctx.resolveMeasure(formula);
		boolean filterMember = true;
		
		//度量成员参数必须是度量名称或者计算度量，缺少[Measures]前缀时补上
		if(!filterMember) {
			formula += ".currentMember";
		}
		else if(!formula.startsWith("[Measures]")) {
			formula = "[Measures]." + formula;
		}

		filterText.append(formula);
		filterText.append(")");
		
		return filterText.toString();
	}
	
	
}

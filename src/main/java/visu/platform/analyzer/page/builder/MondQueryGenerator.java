/*
 * Turns a report request into one MDX query string against a cube. preGenerator must run first: it
 * registers measures, metric filters, detail sets and total sets in the shared QueryContext.
 * generateQueryMDX then reads that accumulated state to write the With clause (cross-join sets,
 * sorted sets, calculated sets and members), the Select clause with column and row axes, the From
 * clause and an optional Where slicer. The slicer is generated before anything is appended,
 * because it adds calculated members that must appear in the member definitions emitted further
 * down the With clause. The two non-empty flags are written while the With clause is generated.
 */
package visu.platform.analyzer.page.builder;

import com.techstar.framework.core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.CommonDimension;
import visu.platform.analyzer.model.CommonDimensionGroup;
import visu.platform.analyzer.model.CommonGroup;
import visu.platform.analyzer.model.CommonGroupMeta;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.model.NumberFormat;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.model.service.IDimensionService;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryFilter;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMeasure;
import visu.platform.analyzer.page.builder.axis.QueryMember;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;
import visu.platform.analyzer.page.meta.SortByEnum;
import visu.platform.analyzer.page.meta.SortOrder;
import visu.platform.analyzer.page.meta.SortOrderEnum;
import visu.platform.analyzer.page.meta.filter.Condition;
import visu.platform.analyzer.page.meta.filter.TopBottomSelectionEnum;
import visu.platform.analyzer.page.meta.runningplugin.PercentEnum;

/**
 * State lives in instance fields: ctx is mutated by both phases, and useNonEmpty and
 * useFilterForNonEmpty are only assigned inside generateCJSets.
 */
public class MondQueryGenerator
{
	/**
	 * Platform line separator plus one space, so each clause written after a break starts indented
	 * by a single space.
	 */
	public static final String nl = System.getProperty("line.separator")
			+ " ";

	QueryContext ctx;
	RequestAdapter adapter;

	DataCube cube;
	IDataCubeManager manager;
	/**
	 * True unless the native cross-join set holds exactly one entry and the report has no visible
	 * measures; passed to MDXParseUtil.crossJoinSets and gating applyNonEmptyFilter.
	 */
	boolean useNonEmpty;
	/**
	 * True when the report contains a rank-based summary measure; empty tuples are then also
	 * removed with an explicit Filter over the base measures.
	 */
	boolean useFilterForNonEmpty;
	
	/**
	 * Only stores references; no MDX or context state is produced until preGenerator runs.
	 */
	public MondQueryGenerator(QueryContext context,
			RequestAdapter adapter, IDataCubeManager manager, DataCube cube)
	{
		this.ctx = context;
		this.adapter = adapter;
		this.manager = manager;
		this.cube = cube;

	}

	/**
	 * Measures come first because later steps read the measure names and lookup that
	 * generateMeasures registers in ctx. Detail sets are registered before total sets, which fixes
	 * their order in the axis member sets that generateColumnAxis and generateRowAxis later union
	 * together.
	 */
	public void preGenerator()
	{
		generateMeasures();
		generateMetricFilter();
		generateDetail();
		generateTotal();
		generateSortColGrandTotal();
	}

	/**
	 * 生成度量,更新查询上下文qc中的有关度量的信息
	 */
	private void generateMeasures()
	{
		QueryAxis columnAxis = ctx.getColumnAxis();
		List<Measure> measures = adapter.getVisibleMeasures();// 收集可视度量列表
		int measureCount = measures.size();

		/*
		 * 在MDX语句中生成所有的度量
		 */
		for (Measure measure : measures)
		{
			generateMeasure(measure);// 添加计算成员并更新qc中的度量查找字典
		}

		/*
		 * 更新qc中的列轴上的所有度量信息
		 */
		measures = adapter.getVisibleMeasures();
		for (Measure measure : measures)
		{
			String measureMDX = ctx.getMeasureMDXById(measure.getId());
			columnAxis.addLeafMember(new QueryMeasure(measureMDX));
		}

		/*
		 * 如果报告没有定义任何度量，那么在列轴上添加*ZERO的度量，并添加相应的计算成员
		 */
		if (measureCount == 0)
		{
			columnAxis.addLeafMember(new QueryMember("[Measures].[*ZERO]"));
			ctx.addCalculatedMember("[Measures].[*ZERO]", "0", null,
					MDXSolveOrderType.MDXSolveOrderTypeEnum.SCHEMA_MEASURE);
		}
	}

	/**
	 * 根据baseFormula完成具体类型的表达式（前半部分）
	 * 
	 * @param measure
	 *            未使用
	 * @param baseFormula
	 *            度量的基本公式(AGG)
	 * @param type
	 *            为2时按行元组截取排序后的行轴，否则使用整个排序后的行轴
	 * @return
	 */
	private String buildCalcFormula(Measure measure, String baseFormula,
			int type)
	{
		// 默认的汇聚公式
		String formula = AggreationEnum.Sum.getFormula();
		// Type 2 builds a running aggregate. For two row dimensions [A] and [B] the tuple is
		// "([A].currentmember,[B].currentmember)", and the formula aggregates baseFormula over
		// Head([*SORTED_ROW_AXIS], Rank(tuple, [*SORTED_ROW_AXIS])), i.e. every sorted row up to
		// and including the current one.
		if (type == 2)
		{
			List<QueryDimension> dimensions = ctx.getRowAxis()
					.getDimensions();
			StringBuilder rowtuple = new StringBuilder("(");
			for (int i = 0; i < dimensions.size(); i++)
			{
				QueryHierarchyLevel highestLevelUsed = dimensions.get(i)
						.getHighestLevelUsed();
				String memberName = highestLevelUsed.getDimension()
						.getName();
				rowtuple.append(memberName);
				rowtuple.append(".currentmember");

				// A comma is placed between entries but not after the last one.
				if (i + 1 != dimensions.size())
				{
					rowtuple.append(",");
				}
			}
			rowtuple.append(")");

			/*
			 * {函数} + (head(*SORTED_ROW_AXIS,rank(维度中成员行元组,*SORTED_ROW_AXIS),AGG)
			 */
			formula = formula + "(head(" + "[*SORTED_ROW_AXIS]" + ","
					+ "rank(" + rowtuple + "," + "[*SORTED_ROW_AXIS]"
					+ ")" + ")" + "," + baseFormula + ")";
		} else
		{
			/*
			 * {函数} +( *SORTED_ROW_AXIS ,AGG)
			 */
			formula = formula + "(" + "[*SORTED_ROW_AXIS]" + ","
					+ baseFormula + ")";
		}

		return formula;
	}

	/**
	 * 生成度量过滤
	 */
	private void generateMetricFilter()
	{
		/*
		 * 该解析器解析度量之间的依赖关系
		 */
		MDXMeasureDependencyResolver resolver = new MDXMeasureDependencyResolver(
				adapter);

		QueryFilter queryFilter = ctx.getQueryFilter();

		/*
		 * 得到查询过滤qf中所有的参与度量过滤的度量，如果存在，则用MetricFilterBuilder对象包括所有的度量之间的条件为真的集合，更新到查询上下文qc中。
		 */
		if (queryFilter.getMetricConditions() != null)
		{
			// Each condition is normalised into an aggregated expression. Non-measure formulas get
			// ".currentMember" and are wrapped by the aggregation's outer form. Measures are
			// reduced to their bare name and rewritten as "[Measures]." plus the aggregation
			// formula.
			for (Condition condition : queryFilter.getMetricConditions())
			{
				String formula = condition.getFormula();
				formula = ctx.resolveMeasure(formula);
				boolean isMeasure = manager.isMeasure(formula, cube);
				// Keeps the resolved formula before any wrapping, so the builder receives both the
				// raw member and the aggregated expression.
				String member = formula;
				if (!isMeasure)
				{
					formula = formula + ".currentMember";
					formula = " " + condition.getAggType().genOuter(formula);
				} else
				{
					if (!formula.startsWith("[Measures]"))
					{
						formula = MDXParseUtil.stripBrackets(formula);
						formula = "[Measures]."
								+ condition.getAggType().getFormula(formula);
					} else
					{
						// For an already qualified name, the second token (the part after
						// [Measures]) is kept before the aggregation is applied.
						formula = MDXParseUtil.getTokenAtIndex(formula, 1);
						formula = MDXParseUtil.stripBrackets(formula);
						formula = "[Measures]."
								+ condition.getAggType().getFormula(formula);
					}
				}
				generateMetricFilter(new MetricConditionBuilder(ctx, formula,
						member));
			}
		}

		/*
		 * 如果存在Top或者Bottom过滤，添加到qc中
		 */
		if (queryFilter.getMetricTopBottom() != null
				&& queryFilter.getMetricTopBottom().getSelectionEnum() != TopBottomSelectionEnum.None)
		{
			/*
			 * 如果度量的公式为空则不处理
			 */
			String formula = ctx.getQueryFilter().getMetricTopBottom()
					.getFormula();
			// An empty top/bottom formula ends the method, and this is the last step, so only the
			// top/bottom part is skipped.
			if (StringUtils.isEmpty(formula))
				return;

			/*
			 * 公式依赖汇总度量时，抛出异常
			 */
			if (resolver.formulaDependsOnSummaryMeasure(formula))
			{
				throw new RuntimeException("");
			}

			formula = ctx.resolveMeasure(formula);
			boolean isMeasure = manager.isMeasure(formula, cube);
			// Unlike conditions, the top/bottom formula is not wrapped in an aggregation. A
			// non-measure only gets ".currentMember", and a measure only gets a "[Measures]."
			// qualifier if it lacks one.
			if (!isMeasure)
			{
				formula = formula + ".currentMember";
			} else
			{
				if (!formula.startsWith("[Measures]"))
				{
					formula = "[Measures]." + formula;
				}
			}
			generateMetricFilterMDX(new MetricTopBottomBuilder(ctx, formula));
		}
	}

	/**
	 * 生成度量过滤的MDX，综合行列和切片器
	 * 
	 * @param builder
	 * @return
	 */
	private String generateMetricFilterMDX(MetricFilterBuilder builder)
	{
		QueryFilter queryFilter = ctx.getQueryFilter();
		QueryHierarchyLevel level = queryFilter.getMetricFilterLevel();
		QueryAxis rowAxis = ctx.getRowAxis();
		QueryAxis columnAxis = ctx.getColumnAxis();

		/*
		 * 如果属性在行轴上则先处理行,否则先处理列
		 */
		if (isAttributeOnRows(level.getName()))
		{
			builder.buildMeasure(ctx, rowAxis);
			builder.buildMeasure(ctx, columnAxis);// 组装bean对象的条件
		} else
		{
			builder.buildMeasure(ctx, columnAxis);
			builder.buildMeasure(ctx, rowAxis);
		}

		/*
		 * 最后处理切片器，然后完成组装
		 */
		builder.buildMeasure(ctx, ctx.getSlicerAxis());
		return builder.endBuild(ctx);
	}

	/**
	 * 生成明细行,并更新qc
	 */
	private void generateDetail()
	{
		QueryAxis columnAxis = ctx.getColumnAxis();
		QueryAxis rowAxis = ctx.getRowAxis();
		QueryAxis slicerAxis = ctx.getSlicerAxis();

		/*
		 * 先处理需要优先交叉连接的轴
		 */
		if (ctx.getAxisToCrossJoinFirst() == QueryAxis.AxisEnum.ROW)
		{
			generateDetail(rowAxis);
			generateDetail(columnAxis);
		} else
		{
			generateDetail(columnAxis);
			generateDetail(rowAxis);
		}
		generateDetail(slicerAxis);
	}

	/**
	 * 生成小计
	 */
	private void generateTotal()
	{
		QueryAxis columnAxis = ctx.getColumnAxis();
		QueryAxis rowAxis = ctx.getRowAxis();
		// Column totals are registered before row totals.
		generateTotal(columnAxis);
		generateTotal(rowAxis);
	}

	/**
	 * Create grand total tuple on arbitrary axis order by measures.
	 */
	private void generateSortColGrandTotal()
	{
		/*
		 * 1、 If show row totals ,just skip this function.
		 */
		if (ctx.isShowRowGrandTotal())
		{
			int size = adapter.getAllSubtotalEnums().size();
			if (size > 0)
				return;
		}

		QueryAxis axis = ctx.getColumnAxis();
		// Assumes the column axis has at least one dimension; get(0) throws on an empty list.
		QueryDimension dim = axis.getDimensions().get(0);

		/*
		 * 2、Just Measures,not need topN
		 */
		if (axis.getDimensions().size() == 1 && dim.isMeasures())
		{
			return;
		}

		// Without a metric sort there is no measure to rank by, so no grand total is built.
		String measureMDX = ctx.getSortedMetricMDXName();

		if (measureMDX == null)
			return;

		Measure measure = ctx.getMeasureLookup().get(measureMDX);
		// The subtotal kind is taken from the sort measure, found through the lookup filled in
		// generateMeasure.
		GrandEnum aggTypeEnum = RequestAdapter.getSubtotalEnum(measure);

		// A null level asks the builder for the whole-axis grand total, the same convention
		// processTotalAxis uses when it appends null.
		AxisBuilder grandBuilder = new AxisTotalsBuilder(ctx, axis,
				aggTypeEnum, null, false);
		grandBuilder.buildAxis();
	}

	/**
	 * 生成mdx查询
	 * 
	 * @return
	 */
	public String generateQueryMDX()
	{
		// Must run before the member definitions are appended, because it registers the slicer
		// calculated members through ctx.addCalculatedMember.
		String slicerMDX = generateSlicerMDX();

		/*
		 * 下面就是一般的手动MDX拼写过程
		 */
		StringBuffer buffer = new StringBuffer();

		buffer.append("With");
		buffer.append(nl);

		// generate the calculate set and cross join set and calculate mem
		buffer.append(generateCJSets());
		buffer.append(generateSortedCJSets());
		buffer.append(ctx.generateCalculatedSetDefintionsMDX());

		buffer.append(ctx.generateCalculatedMemberDefintionsMDX());

		buffer.append("Select");
		buffer.append(nl);

		// The row axis text starts with its own comma, so the two axes join as "cols on
		// columns,rows on rows", or columns alone when there are no row sets.
		buffer.append(generateColumnAxis());
		buffer.append(generateRowAxis());

		buffer.append(nl);
		buffer.append("From ");
		// Assumes the cube is a RolapDataCube; any other DataCube causes a ClassCastException. The
		// cube name is "CUBE" followed directly by the data source id.
		buffer.append("CUBE"
				+ ((RolapDataCube) cube).getDataSourceId());

		if (slicerMDX != null)
		{
			buffer.append(slicerMDX);
		}
		return buffer.toString();
	}

	/**
	 * Each slicer dimension becomes one calculated member aggregating its generated members, and
	 * the Where tuple lists those members. Two dimensions produce "Where (m1, m2)", where m1 and
	 * m2 are the names from makeSlicerMember. Null means no Where clause: there is no slicer axis
	 * or it has no dimensions.
	 */
	private String generateSlicerMDX()
	{
		if (ctx.getSlicerAxis() == null)
		{
			return null;
		}

		List<QueryDimension> dimensions = ctx.getSlicerAxis()
				.getDimensions();
		if (dimensions.isEmpty())
		{
			return null;
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append(nl);
		buffer.append("Where (");
		boolean first = true;

		for (int i = 0; i < dimensions.size(); i++)
		{
			if (!first)
			{
				buffer.append(", ");
			}
			String calcFilterMemberName = MDXParseUtil.makeSlicerMember(dimensions
					.get(i).getName());

			StringBuffer filterBuffer = new StringBuffer();

			filterBuffer.append(MDXConstants
					.aggTypeEnumToMDX(GrandEnum.None));
			filterBuffer.append(" (");
			filterBuffer.append(MDXParseUtil.makeGeneratedMembers(
					dimensions.get(i), ctx.isUseMetricFilteredCrossJoinSet()));
			filterBuffer.append(")");

			// The member is defined at slicer-filter solve order and added to ctx, so it is
			// written by generateCalculatedMemberDefintionsMDX later in generateQueryMDX.
			ctx.addCalculatedMember(calcFilterMemberName,
					filterBuffer.toString(), null,
					MDXSolveOrderType.MDXSolveOrderTypeEnum.SLICER_FILTER_CALC_MEMBER);

			buffer.append(calcFilterMemberName);
			first = false;
		}
		buffer.append(")");

		return buffer.toString();
	}

	private String generateCJSets()
	{
		StringBuffer buffer = new StringBuffer();

		QueryFilter queryFilter = ctx.getQueryFilter();

		// determine if we have a metric filter or not.
		boolean useMetricFilter = false;// 是否度量过滤
		// A metric filter is in effect exactly when a metric filter dimension is set; this decides
		// whether [*METRIC_CJ_SET] is emitted.
		if (queryFilter.getMetricFilterDimension() != null)
		{
			useMetricFilter = true;
		} else
		{
			useMetricFilter = false;
		}
		
		// if only one dimension on the query, then check for measures
		// if we should
		// include NonEmpty filters.
		boolean singleDimensionInCJ = false;
		if(ctx.getNativeCrossJoinSet().size() == 1){
			singleDimensionInCJ = true;
		}
		// A single cross-joined dimension with no visible measures turns NonEmpty off; every other
		// case turns it on.
		if (singleDimensionInCJ
				&& adapter.getVisibleMeasures().size() == 0)
		{			
			useNonEmpty = false;
		}else{
			useNonEmpty = true;
		}

		//get displayed level count
		int numDisplayedLevels = ctx.getRowDisplayedLevelCount()
				+ ctx.getColumnDisplayedLevelCount();

		MDXMeasureDependencyResolver resolver = new MDXMeasureDependencyResolver(
				adapter);

		// When the report contains rank based summary measures, empty cells
		// are removed with Filter.
		if (resolver.reportContainsRankBasedSummaryMeasure()) 
		{
			useFilterForNonEmpty = true;
		} else 
		{
			useFilterForNonEmpty = false;
		}
		
		buffer.append("Set ");
		buffer.append("[*NATIVE_CJ_SET]");
		buffer.append(" as ");
		buffer.append("'");
		String crossJoinSet = MDXParseUtil.crossJoinSets(
				ctx.getNativeCrossJoinSet(), useNonEmpty);
		// Without a metric filter the explicit empty-tuple Filter wraps the native set. With a
		// metric filter it wraps the filtered set further down instead, so it is applied once.
		if (useNonEmpty && useFilterForNonEmpty && !useMetricFilter)
		{
			crossJoinSet = applyNonEmptyFilter(crossJoinSet);
		}
		buffer.append(crossJoinSet);
		buffer.append("'");
		buffer.append(nl);

		if (useMetricFilter)
		{

			// Starts from the native set name. Conditions wrap it first and top/bottom wraps the
			// result, so top/bottom ranks only members that passed the conditions.
			String filteredSet = "[*NATIVE_CJ_SET]";
			// Lets the filter builders ask the cube manager whether a formula refers to something
			// with the Dimension role in this cube.
			IFilterHelper helper = new IFilterHelper()
			{
				public boolean isDimension(String formula)
				{
					return manager.indicateDimensionFromCube(
							cube, formula, RoleEnum.Dimension);
				}
			};
			if (queryFilter.getMetricConditions() != null)
			{
				filteredSet = MetricFilterBuilder
						.applyConditionsMDX(filteredSet, ctx, helper,
								ctx.getEvaluator());// 使用Filter()过滤集合
			}
			// keeps the members ranked within the top/bottom count
			if (queryFilter.getMetricTopBottom() != null
					&& queryFilter.getMetricTopBottom().getSelectionEnum() != TopBottomSelectionEnum.None)
			{
				filteredSet = MetricFilterBuilder.applyTopBottomMDX(filteredSet, ctx, helper, ctx.getEvaluator());
			}

			// just to make sure we have a measure that will work if non empty
			if (useNonEmpty && useFilterForNonEmpty)
			{
				filteredSet = applyNonEmptyFilter(filteredSet);
			}

			buffer.append("Set ");
			buffer.append("[*METRIC_CJ_SET]");
			buffer.append(" as ");
			buffer.append("'");
			buffer.append(filteredSet);
			buffer.append("'");
			buffer.append(nl);
		}

		return buffer.toString();
	}

	/**
	 * Keeps tuples where at least one base measure is non-empty. For base formulas f1 and f2 it
	 * returns "Filter(S, Not IsEmpty (f1) OR Not IsEmpty (f2))". If no measure qualifies, S is
	 * returned unchanged.
	 */
	private String applyNonEmptyFilter(String set)
	{
		StringBuffer queryBuffer = new StringBuffer();
		
		List<Measure> measuresToCheck = new ArrayList<Measure>();
		
		// Collect the sort measure and all measures of the lookup.
		
		String sortMeasureMdx = ctx.getSortedMetricMDXName();
		if (sortMeasureMdx != null) 
		{
			Measure sortMeasure = ctx.getMeasureLookup().get(sortMeasureMdx);		
			measuresToCheck.add(sortMeasure);
		}
		// The sort measure is normally also among these values; the LinkedHashSet below drops the
		// repeat while keeping the sort measure's formula first.
		measuresToCheck.addAll(ctx.getMeasureLookup().values());			
			
		// put the base measures unique in an insertion ordered set
		// to be OR'd together
		Set<String> baseMeasureSet = new LinkedHashSet<String>();

		// Apply for 1 or more measures (take union of all measures)
		for (Measure measure: measuresToCheck)
		{
			// skip measures that are treated as constants
			if (measure.getType() == MeasureTypeEnum.Expression)
				continue;
			if (measure.getType() == MeasureTypeEnum.TotalColumn)
				continue;
			if (MDXParseUtil.isMeasureRef(measure.warpFormula()))
				continue;
	
			String formula = measure.warpFormula();
			if (measure.isConverted())
				continue;
		
			
			baseMeasureSet.add(formula);
		}
		
		if (baseMeasureSet.size() == 0)
			return set;
		
		queryBuffer.append("Filter(");
		queryBuffer.append(set);
		queryBuffer.append(", ");
		
		boolean isFirstOr = true;
		for (String baseMeasure: baseMeasureSet)
		{
			if (!isFirstOr)
				queryBuffer.append(" OR ");
			queryBuffer.append("Not IsEmpty (");
			queryBuffer.append(baseMeasure);
			queryBuffer.append(")");
			isFirstOr = false;			
		}
		queryBuffer.append(")");

		return queryBuffer.toString();
	}

	/**
	 * order by assign(span) <br/>
	 * order by assign(list)
	 * 
	 * @param levelList
	 * @param axixEnum
	 * @return
	 */
	private String generateAxisSortedCJSets(
			List<QueryHierarchyLevel> levelList, QueryAxis.AxisEnum axixEnum)
	{
		StringBuffer sbSortedAxis = new StringBuffer("Set ");
		String whichSet;

		if (axixEnum == QueryAxis.AxisEnum.COLUMN)
		{
			sbSortedAxis.append("[*SORTED_COL_AXIS]");
			whichSet = "[*CJ_COL_AXIS]";
		} else
		{
			sbSortedAxis.append("[*SORTED_ROW_AXIS]");
			whichSet = "[*CJ_ROW_AXIS]";
		}
		sbSortedAxis.append(" as ").append("'").append("Order(")
				.append(whichSet);

		/*
		 * If has metric sort, it not allowed set assign sort with it. so, just
		 * generator the metric sort at first time, and the return other level
		 * sort.
		 */
		int count = 1;
		for (QueryHierarchyLevel level : levelList)
		{
			sbSortedAxis.append(",");

			/*
			 * Generator metic sort, when it is rows axis.
			 */
			if (count == 1 && ctx.getSortedMetricMDXName() != null
					&& axixEnum == QueryAxis.AxisEnum.ROW)
			{
				Measure measure = ctx.getSortedMetric();
				// With a sorted subtotal member, the metric is evaluated in the tuple (subtotal
				// member, metric) rather than on the metric alone.
				if (ctx.getSortedSubtotalMemberMDXName() != null)
				{
					sbSortedAxis
							.append("(")
							.append(ctx.getSortedSubtotalMemberMDXName())
							.append(",").append(ctx.getSortedMetricMDXName())
							.append(")")
							.append(",")
							.append(sortEnumToMDX(measure.getSortOrder()
									.getSortOrder()));
				} else
				{
					sbSortedAxis
							.append(ctx.getSortedMetricMDXName())
							.append(",")
							.append(sortEnumToMDX(measure.getSortOrder()
									.getSortOrder()));
				}
			} else
			{
				SortOrder sortOrder = level.getSortOrder();
				if (sortOrder != null)
				{
					// NONE still orders, by the member's OrderKey in the level's direction,
					// exactly like the Word case and the missing sort order case.
					if (sortOrder.getSortOrder() == SortOrderEnum.NONE)
					{
						sbSortedAxis
								.append(
										MDXParseUtil
												.getParentCurrentMember(level))
								.append(".OrderKey")
								.append(",")
								.append(
										sortEnumToMDX(level.getSortOrderEnum()));
					} else
					{
						AggreationEnum aggreationEnum = sortOrder
								.getFieldAggRule();
						SortByEnum sortByEnum = sortOrder.getSortBy();

						if (sortByEnum == SortByEnum.Word)
						{
							// generate the sort by word MDX language
							sbSortedAxis
									.append(
											MDXParseUtil
													.getParentCurrentMember(level))
									.append(".OrderKey")
									.append(",")
									.append(
											sortEnumToMDX(level
													.getSortOrderEnum()));
						} else if (sortByEnum == SortByEnum.Field)
						{

							// use order(a,b,asc) which a refer to the specific
							// memA and b refer to the set of memA(*)
							String measureName = sortOrder.getFieldName();

							sbSortedAxis
									.append("[Measures].")
									.append(
											aggreationEnum
													.getFormula(measureName
															.substring(
																	1,
																	measureName
																			.length() - 1)))
									// substring for []
									.append(",")
									.append(
											sortEnumToMDX(level
													.getSortOrderEnum()));
						} else if (sortByEnum == SortByEnum.Assign)
						{
							// generate the sort by assign MDX language
							List<String> assignValues = sortOrder
									.getAssignValues();
							StringBuffer sbf = new StringBuffer("{");
							for (String s : assignValues)
							{
								sbf.append(s).append(',');
							}
							sbf.deleteCharAt(sbf.length() - 1).append('}');
							sbSortedAxis
									.append(
											MDXParseUtil
													.getParentCurrentMember(level))
									.append(",").append("OrderAssign(").append(
											sbf).append(")");
						} else if (sortByEnum == SortByEnum.Group)
						{
							// generate the sort by group MDX language
							String groupExpr = sortOrder.getGroupExpr();
							String currentDimensionName = level
									.getDimension().getName();
							StringBuffer sbf = new StringBuffer("{");

							IDimensionService iDimensionService = (IDimensionService) ServiceLocator
									.getInstance().getService(
											"iDimensionService");
							CommonGroupMeta groupMeta = iDimensionService
									.loadGroupMeta(groupExpr, "");
							Set<CommonGroup> commonGroups = groupMeta
									.getCommonGroups();
							for (CommonGroup commonGroup : commonGroups)

							{
								List<CommonDimensionGroup> dimensionGroups = commonGroup
										.getDimensionGroups();
								for (CommonDimensionGroup dimensionGroup : dimensionGroups)
								{
									CommonDimension cd = dimensionGroup
											.getCommonDimension();
									cd.getDimensionMeta()
											.getDimensionName();
									String dimensionValue = cd.getDataValue();
									sbf.append(currentDimensionName).append('.')
											.append('[').append(dimensionValue)
											.append(']').append(',');
								}
							}
							sbf.deleteCharAt(sbf.length() - 1).append('}');
							sbSortedAxis
									.append(
											MDXParseUtil
													.getParentCurrentMember(level))
									.append(",").append("OrderAssign(").append(
											sbf).append(")");
						}
					}
				} else
				{
					sbSortedAxis.append(MDXParseUtil
							.getParentCurrentMember(level)).append(".OrderKey")
							.append(",").append(
									sortEnumToMDX(level.getSortOrderEnum()));
				}

				/*
				 * Add the ancestor order key when the parent level is not
				 * displayed.
				 */
				Level parentLevel = level.getMonLevel().getParentLevel();
				if (parentLevel != null)
				{
					QueryHierarchyLevel parentHierarchyLevel = ctx
							.getHierarchyLevel(parentLevel.getUniqueName());
					if (!(parentLevel.isAll())
							&& (null == parentHierarchyLevel || !parentHierarchyLevel
									.isDisplayed()))
					{
						sbSortedAxis
								.append(",")
								.append("Ancestor(")
								.append(level.getDimension().getName())
								.append(".CurrentMember").append(",")
								.append(parentLevel.getUniqueName()).append(
										").OrderKey").append(",")
								.append(
										sortEnumToMDX(level.getSortOrderEnum()));
					}
				}

			}
			// Counts every level, so only the first iteration can take the metric-sort branch.
			count++;
		}

		sbSortedAxis.append(")'");
		sbSortedAxis.append(nl);

		return sbSortedAxis.toString();
	}

	/**
	 * 生成排序的集合
	 * 
	 * @return
	 */
	private String generateSortedCJSets()
	{
		StringBuffer sb = new StringBuffer();

		// Each axis gets a sorted set only when it has displayed levels; the row set is written
		// before the column set.
		if (ctx.getRowDisplayedLevelCount() > 0)
		{
			// 行排序
			sb.append(generateAxisSortedCJSets(ctx.getRowAxis()
					.getDisplayedLevels(), QueryAxis.AxisEnum.ROW));
		}

		if (ctx.getColumnDisplayedLevelCount() > 0)
		{
			// 列排序
			sb.append(generateAxisSortedCJSets(ctx.getColumnAxis()
					.getDisplayedLevels(), QueryAxis.AxisEnum.COLUMN));
		}

		return sb.toString();
	}

	private void generateCalculatedSetDefintions()
	{

		MDXParseUtil.makeCalculatedMeasure(ctx);
	}

	private void generateCalculatedMemberDefintions()
	{
	}

	/**
	 * creates the column axis set.
	 * 
	 * @return String version of MDX column axis
	 */
	private String generateColumnAxis()
	{
		StringBuffer colBuffer = new StringBuffer();
		boolean first = true;
		for (String set : ctx.getColumnAxisMemberSet())
		{
			set = crossJoinMeasures(set);

			if (first)
			{
				colBuffer.append(set);
				first = false;
			} else
			{
				StringBuffer temp = new StringBuffer();
				temp.append("Union(");
				temp.append(set);
				temp.append(",");
				temp.append(colBuffer);
				temp.append(")");
				colBuffer = temp;
			}
		}
		colBuffer.append(" on columns");
		return colBuffer.toString();
	}

	private String crossJoinMeasures(String set)
	{
		QueryDimension dimension = ctx.getColumnAxis().getDimension(
				"[Measures]");
		// when only have one dimension(measure dimension)
		// just add all measures.
		if (ctx.getColumnAxis().getDimensionCount() == 1)
		{
			// just add all measures
			return MDXParseUtil.makeBaseMembers(dimension);
		}

		StringBuffer buffer = new StringBuffer();
		buffer.append("CrossJoin(");
		buffer.append(set);
		buffer.append(",");

		Map<String, String> cjColumnAxisMemberMap = ctx
				.getCjColumnAxisMemberMap();

		// A set registered by a TotalColumn measure is crossed with its mapped
		// "[Measures].formula" member; any other set is crossed with all base measure members.
		String right = cjColumnAxisMemberMap.get(set);
		if (right != null)
		{
			buffer.append(right);
		} else
		{
			buffer.append(MDXParseUtil.makeBaseMembers(dimension));
		}

		buffer.append(")");

		return buffer.toString();
	}

	/**
	 * creates the row axis set.
	 * 
	 * @return String version of MDX row axis
	 */
	private String generateRowAxis()
	{
		StringBuffer buffer = new StringBuffer();
		// Same prepend-union pattern as the column axis, prefixed with a comma. An empty row
		// member set gives an empty string, so no rows clause is produced.
		if (ctx.getRowAxisMemberSet().size() > 0)
		{
			buffer.append(',');
			StringBuffer rowBuffer = new StringBuffer();
			boolean first = true;
			for (String set : ctx.getRowAxisMemberSet())
			{
				if (first)
				{
					rowBuffer.append(set);
					first = false;
				} else
				{
					StringBuffer temp = new StringBuffer();
					temp.append("Union(");
					temp.append(set);
					temp.append(",");
					temp.append(rowBuffer);
					temp.append(")");
					rowBuffer = temp;
				}
			}
			buffer.append(rowBuffer);
			buffer.append(" on rows");
		}

		return buffer.toString();
	}

	private void generateTotal(QueryAxis axis)
	{
		if (!hasAxis(axis))
			return;

		QueryAxis.AxisEnum axisEnum = axis.getAxisEnum();

		// Totals are only built for rows and columns, never for the slicer.
		assert axisEnum != QueryAxis.AxisEnum.SLICER;

		// need not create total tuple while only have "measure" hierarchy.
		if (axis.getDimensions().size() == 1
				&& axis.getDimensions().get(0).isMeasures())
			return;

		EnumSet<GrandEnum> subtotals = adapter.getTotalEnums(axisEnum);

		boolean showGrandTotal = false;
		if (axisEnum == QueryAxis.AxisEnum.COLUMN && ctx.isShowColumnGrandTotal())
		{
			showGrandTotal = true;
		}

		if (axisEnum == QueryAxis.AxisEnum.ROW && ctx.isShowRowGrandTotal())
		{
			showGrandTotal = true;
		}

		// The visual pass always runs. A second, non-visual pass is added when the adapter asks
		// for it, so both variants are registered on the axis.
		boolean useNonVisualTotal = false;
		processTotalAxis(axis, subtotals, showGrandTotal, useNonVisualTotal);

		if (adapter.useNonVisualTotals())
		{
			useNonVisualTotal = true;
			processTotalAxis(axis, subtotals, showGrandTotal, useNonVisualTotal);
		}
	}

	/**
	 * One total set is built and registered for every pair of subtotal kind and total level,
	 * iterating kind by kind. Two kinds, one subtotal level plus a grand total give 2 × 2 = 4
	 * registered sets.
	 */
	private void processTotalAxis(QueryAxis axis, EnumSet<GrandEnum> subtotals,
			boolean showGrandTotal, boolean useNonVisualTotals)
	{
		// A null kind set produces nothing, not even a requested grand total.
		if (subtotals == null)
			return;

		QueryAxis.AxisEnum axisEnum = axis.getAxisEnum();
		List<QueryHierarchyLevel> totalLevels = new ArrayList<QueryHierarchyLevel>();

		List<QueryHierarchyLevel> displayedLevels = axis
				.getDisplayedLevels();
		for (QueryHierarchyLevel level : displayedLevels)
		{
			if (level.showSubtotal())
			{
				totalLevels.add(level);
			}
		}
		if (showGrandTotal)
		{
			// Null stands for the grand total and is placed after all subtotal levels.
			totalLevels.add(null);
		}

		String axisMemberSet;
		for (GrandEnum subTotalEnum : subtotals)
		{

			for (QueryHierarchyLevel level : totalLevels)
			{
				AxisBuilder subtotalBuilder = new AxisTotalsBuilder(ctx, axis,
						subTotalEnum, level, useNonVisualTotals);
				axisMemberSet = subtotalBuilder.buildAxis();

				ctx.addAxisMemberSet(axisMemberSet, axisEnum);
			}
		}
	}

	/**
	 * 判断坐标轴axis是否为空
	 * 
	 * @param axis
	 * @return
	 */
	private boolean hasAxis(QueryAxis axis)
	{
		// An axis counts as present only when it exists and has at least one dimension.
		if (axis == null || axis.getDimensions().isEmpty())
			return false;
		return true;
	}

	/**
	 * 生成该坐标轴的detail选项
	 * 
	 * @param axis
	 */
	private void generateDetail(QueryAxis axis)
	{
		if (!hasAxis(axis))
			return;

		QueryAxis.AxisEnum axisEnum = axis.getAxisEnum();
		// The detail set from AxisBuilderSelection is registered on the axis's own member list in
		// ctx.
		AxisBuilder builder = new AxisBuilderSelection(ctx, axis);
		ctx.addAxisMemberSet(builder.buildAxis(), axisEnum);
	}

	/**
	 * 为报告中定义的度量生成MDX公式，并登记到查询上下文中
	 * 
	 * @param measure
	 * @return
	 */
	private String generateMeasure(Measure measure)
	{
		String formula = measure.warpFormula();
		NumberFormat format = measure.getFormat();

		if (format != null)
		{
			// The format string is filled for the Number data type before it is read, so a
			// NumberFormat always yields its string here.
			format.fillFormatStr(DataTypeEnum.Number);
		}

		String formatString = format == null ? null : format.getFormatStr();

		/*
		 * Support formuat and QuickCalc of Cacl Table
		 */

		String formatMeasureMember = null;

		switch (measure.getType())
		{
		case Value:

			//为普通度量格式化之后生成mdx
			String formattedMember = measure.getFormatMeasureMember(ctx);
			formatMeasureMember = measure.getFormatMeasureMember(ctx);

			// A percent display (any value other than null or None) replaces the formula with the
			// percentage formula before the formatted member is defined.
			if (adapter.getPercentEnum() != PercentEnum.None && adapter.getPercentEnum() != null)
			{
				formula = processSummaryMetric(measure, formatString);
			}

			ctx.addCalculatedMember(formattedMember, formula, formatString,
					MDXSolveOrderType.MDXSolveOrderTypeEnum.FORMATTED_MEASURE);

			// Create Quick Calc of Table if there is one on this measure
			if (measure.ifQuickCalcOfTable())
			{
				// Quick calc only replaces the format member registered at the end; the formatted
				// calculated member above keeps the earlier name.
				formatMeasureMember = QuickCalcOfTableBuilder
						.generateCalcFormula(ctx, measure);
			}

			break;

		case Expression:
			// Expression measures get a fresh calculated measure name. The returned and registered
			// formula becomes that name, and no format member is recorded.
			String calcMeasure = MDXParseUtil.makeCalculatedMeasure(ctx);
			MDXSolveOrderType.MDXSolveOrderTypeEnum solveOrder = decideSmartNonSmartSolveOrder(measure);
			ctx
					.addCalculatedMember(calcMeasure, formula, formatString,
							solveOrder);
			formula = calcMeasure;
			break;
		case TotalColumn:

			// TotalColumn aggregates the measure over the whole cross-join set and defines a
			// member named "<first column dimension or [Measures]>.[*TOTAL_COLUMN_<aggregation
			// value>(<original formula>)]". It is added to the column axis sets and mapped to be
			// cross-joined with "[Measures].<original formula>".
			formula = measure.getAggreation().getFormula();

			List<QueryDimension> dimensions = ctx.getColumnAxis()
					.getDimensions();
			String memberName = "[Measures]";
			if (dimensions.size() > 0)
			{
				QueryHierarchyLevel highestLevelUsed = dimensions.get(0)
						.getHighestLevelUsed();
				memberName = highestLevelUsed.getDimension().getName();
			}

			if (measure.getAggreation() == AggreationEnum.None)
			{
				/*
				 * Use sum when the measure has no aggregation
				 */
				formula = AggreationEnum.Sum.getFormula();
			}
			// The metric-filtered set is used when ctx says so; otherwise Generate collects the
			// distinct current members of memberName across the native cross-join set.
			if (ctx.isUseMetricFilteredCrossJoinSet())
			{
				formula = formula + "(" + "[*METRIC_CJ_SET]" + ")";
			} else
				formula = formula + "(Generate(" + "[*NATIVE_CJ_SET]" + ",{"
						+ memberName + ".currentMember}))";

			// Assumes an original formula is present; only its first "&" is removed.
			String orignalFormula = measure.getOrignalFormula();
			// remove the first "&"
			orignalFormula = orignalFormula.replaceFirst("&", "");

			StringBuffer total = new StringBuffer();
			total.append(memberName + ".[");
			// stripBrackets to avoid diff on formula with [\ttt] even formula
			// are the same
			// use measure aggreation for unique in rare case Aggreation.Avg and
			// Sum has same orignalFormula
			total.append("*TOTAL_COLUMN_" + measure.getAggreation().value() + "("
					+ Util.stripBrackets(orignalFormula) + ")]");

			ctx.addCalculatedMember(total.toString(), formula, formatString,
					MDXSolveOrderType.MDXSolveOrderTypeEnum.FORMATTED_MEASURE);
			ctx.addAxisMemberSet(total.toString(), QueryAxis.AxisEnum.COLUMN);
			ctx.addColumnCJAxisMemberSet(total.toString(), "[Measures]."
					+ orignalFormula);

			break;

		default:
			throw new IllegalStateException("未知度量类型: " + measure.getType());
		}

		// For TotalColumn the registered formula is the aggregation expression, not the generated
		// member name.
		ctx.addMeasureMDXById(measure, formula);
		ctx.addMeasureLookup(formula, measure);
		ctx.addFormatStringLookup(formula, formatMeasureMember);
		ctx.addFormat2Measure(formatMeasureMember, measure);

		return formula;
	}

	private String processSummaryMetric(Measure field, String formatString)
	{
		QueryHierarchyLevel breakLevel = null;
		QueryAxis breakAxis = null;
		MetricBuilder builder = null;
		QueryAxis.AxisEnum queryAxisForMetric = null;

		PercentEnum percentEnum = ctx.getRequestAdapter().getPercentEnum();
		// Column percent works along the row axis and Row percent along the column axis. CellOfRow
		// and CellOfColumn also pass the first top level of the other axis as the break level.
		if (percentEnum == PercentEnum.Column)
		{
			queryAxisForMetric = QueryAxis.AxisEnum.ROW;
		}
		else if (percentEnum == PercentEnum.Row)
		{
			queryAxisForMetric = QueryAxis.AxisEnum.COLUMN;
		}
		else if (percentEnum == PercentEnum.CellOfRow)
		{
			// Requires the column axis to have at least one top level; index 0 is read directly.
			breakLevel = ctx.getColumnAxis().getTopLevels()[0];
			queryAxisForMetric = QueryAxis.AxisEnum.COLUMN;
			assert breakLevel != null;
		}
		else if (percentEnum == PercentEnum.CellOfColumn)
		{
			if (ctx.getRowAxis() != null)
			{
				breakLevel = ctx.getRowAxis().getTopLevels()[0];
			}
			queryAxisForMetric = QueryAxis.AxisEnum.ROW;
		}
		else if (percentEnum == PercentEnum.Cell)
		{
			queryAxisForMetric = QueryAxis.AxisEnum.SLICER;
		}

		builder = new MetricPctBuilder(ctx, field, breakLevel, adapter
				.useNonVisualTotals());

		// Cell maps to SLICER, which matches neither test, so no axis is visited and only endBuild
		// runs. A percent kind matched by none of the branches leaves null and visits both axes.
		if (queryAxisForMetric == QueryAxis.AxisEnum.COLUMN
				|| queryAxisForMetric == null)
		{
			builder.buildMeasure(ctx.getColumnAxis());
		}

		if (ctx.getRowAxis() != null)
		{
			if (queryAxisForMetric == QueryAxis.AxisEnum.ROW
					|| queryAxisForMetric == null)
			{
				builder.buildMeasure(ctx.getRowAxis());
			}
		}

		return builder.endBuild(formatString);
	}

	/**
	 * 始终使用上下文派生度量的求解顺序
	 * 
	 * @param measure
	 * @return
	 */
	private MDXSolveOrderType.MDXSolveOrderTypeEnum decideSmartNonSmartSolveOrder(Measure measure)
	{
		MDXSolveOrderType.MDXSolveOrderTypeEnum solveOrder = MDXSolveOrderType.MDXSolveOrderTypeEnum.CONTEXTUAL_DERIVED_MEASURE;
		return solveOrder;
	}

	private String generateMetricFilter(MetricFilterBuilder builder)
	{
		QueryFilter queryFilter = ctx.getQueryFilter();
		QueryHierarchyLevel level = queryFilter.getMetricFilterLevel();
		QueryAxis rowAxis = ctx.getRowAxis();
		QueryAxis columnAxis = ctx.getColumnAxis();

		// The axis holding the metric filter level's attribute is visited first and the slicer
		// last. The filter level must be set, as its name is read directly.
		if (isAttributeOnRows(level.getName()))
		{
			builder.buildMeasure(ctx, rowAxis);
			builder.buildMeasure(ctx, columnAxis);
		} else
		{
			builder.buildMeasure(ctx, columnAxis);
			builder.buildMeasure(ctx, rowAxis);
		}

		builder.buildMeasure(ctx, ctx.getSlicerAxis());

		return builder.endBuild(ctx);
	}

	//判断formula是否在行轴属性中
	private boolean isAttributeOnRows(String formula)
	{
		for (Attribute attribute : adapter.getRowAttributes())
		{
			if (attribute.getFormula().equals(formula))
				return true;
		}
		return false;
	}
	
	/**
	 * DESC maps to BDESC; every other value, including NONE and null, maps to BASC. The B forms
	 * order without keeping hierarchy.
	 */
	public static String sortEnumToMDX(SortOrderEnum orderEnum)
	{
		if (orderEnum == SortOrderEnum.DESC)
		{
			return "BDESC";
		} else
		{
			return "BASC";
		}
	}

	/**
	 * Same mapping, but with the hierarchy-preserving DESC and ASC keywords.
	 */
	public static String sortEnumToMDXWithoutBreak(SortOrderEnum orderEnum)
	{
		if (orderEnum == SortOrderEnum.DESC)
		{
			return "DESC";
		} else
		{
			return "ASC";
		}
	}

}

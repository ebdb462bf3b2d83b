/*
 * Turns a visualization request into an MDX query string and then reshapes the query result for
 * display. buildMdx first runs setupQueryAxis, which stores column, row and slicer axes and the
 * query filter in the shared QueryContext, adds the Measures level to the columns and loads leaf
 * members for dimensions that need subtotals; the MDX generator then reads that context.
 * processQueryResult later rewrites positions for totals, inserts ancestor members for cascade
 * levels from the axes kept in the context, and fixes measure captions. Its finally block sets
 * date level unique names. processMinnerResult appends each miner plugin's output to the response.
 */
package visu.platform.analyzer.page.builder;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.builder.axis.QueryAxis;
import visu.platform.analyzer.page.builder.axis.QueryAxisBuilder;
import visu.platform.analyzer.page.builder.axis.QueryContext;
import visu.platform.analyzer.page.builder.axis.QueryDimension;
import visu.platform.analyzer.page.builder.axis.QueryFilter;
import visu.platform.analyzer.page.builder.axis.QueryHierarchyLevel;
import visu.platform.analyzer.page.builder.axis.QueryMember;
import visu.platform.analyzer.page.meta.DateAttribute;
import visu.platform.analyzer.page.meta.IMinnerPlugin;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;
import visu.platform.analyzer.page.meta.ValueEvaluator;
import visu.platform.analyzer.page.response.ExtraAnalyzerResult;
import visu.platform.analyzer.page.response.VSAxis;
import visu.platform.analyzer.page.response.VSAxisMember;
import visu.platform.analyzer.page.response.VSAxisPosition;
import visu.platform.analyzer.page.response.VSDataResult;
import visu.platform.analyzer.page.response.VSResponse;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;
import visu.platform.analyzer.page.response.output.OutputPosition;
import visu.platform.analyzer.page.response.output.OutputPositionBuilder;
import visu.platform.analyzer.page.response.output.ResultAxis;
import visu.platform.analyzer.page.rminner.MinnerServiceUtils;

/**
 * One instance carries one request: the context built in the constructor is filled by buildMdx and
 * read again by processQueryResult, so both calls must use the same instance.
 */
public class RequestManager {
	
	private IDataCubeManager manager;	
	private DataCube cube;	
	private RequestAdapter requestAdapter;
	/**
	 * Shared between query building and result processing; it holds the axes, filter and
	 * evaluator.
	 */
	private QueryContext ctx;
	public RequestManager(RequestAdapter request,IDataCubeManager manager,DataCube cube,ValueEvaluator evaluator){
		this.manager = manager;
		this.cube = cube;
		this.requestAdapter = request;
		this.ctx = new QueryContext(request);	
		ctx.setEvaluator(evaluator);
	}
	
	public boolean isCascadeLevel(QueryAxis.AxisEnum axisEnum){
		if(axisEnum==QueryAxis.AxisEnum.COLUMN||axisEnum==QueryAxis.AxisEnum.ROW){
			
		}
		return false;
	}
	/**
	 * 生成mdx表达式
	 * @return
	 */
	public String buildMdx(){
		// The axes must be in ctx before the generator is created, because the generator builds
		// the query from the context.
		setupQueryAxis();
		MondQueryGenerator generator = new MondQueryGenerator(ctx,requestAdapter,manager,cube);
		generator.preGenerator();
		String mdx = generator.generateQueryMDX();
		System.out.println("[mdx]=\n"+mdx);
		return mdx;
	}
	
	
	/**
	 * 处理计算出结果后的返回
	 * @param result
	 * @return
	 */
	public VSDataResult processQueryResult(VSDataResult result){
		try{
			boolean showColumnGrandTotal = requestAdapter.isShowColumnGrandTotal();			
			boolean showRowGrandTotal = requestAdapter.isShowRowGrandTotal();
			// Total and subtotal positions are rebuilt only when at least one of the three display
			// flags is on.
			if(showColumnGrandTotal||showRowGrandTotal||requestAdapter.isShowSubTotal()){
				processQueryResult(result,showColumnGrandTotal,showRowGrandTotal);
			}
				
				// Cascade levels are known only if setupQueryAxis stored this axis, so this
				// depends on buildMdx having run on the same instance.
				if(ctx.getColumnAxis()!=null&&ctx.getColumnAxis().isExistCascadeLevel()){
					processCascadeLevel(ctx.getColumnAxis(),result.getColumnPositions());
				}
				if(ctx.getRowAxis()!=null&&ctx.getRowAxis().isExistCascadeLevel()){
					processCascadeLevel(ctx.getRowAxis(),result.getRowPositions());
				}
			
	
			// An axis that reports a zero measure gets an empty data list and the fill flag, and
			// measure captions are left unprocessed; the finally block still runs on this early
			// return.
			if(result.getColumnAxis()!=null&&result.getColumnAxis().isExistZeroMeasure()){
				result.setFillData(true);
				result.setRowDatas(new ArrayList<>());
				return result;
			}
			if(result.getRowAxis()!=null&&result.getRowAxis().isExistZeroMeasure()){
				result.setFillData(true);
				result.setRowDatas(new ArrayList<>());
				return result;
			}
			processMeasureDisplayNameAndId(result.getColumnAxis());
		}finally{
			
			// Runs on every exit, including the early returns above, so date members always
			// receive their original formula as level unique name.
			if(CollectionUtils.isNotEmpty(requestAdapter.getColumnDatePosition())){
				Map<Integer,DateAttribute> map = requestAdapter.getDateAttribute(requestAdapter.getColumnDatePosition(), true);
				this.processDateLevelUniqueName(map, result.getColumnAxis());				
			}
			if(CollectionUtils.isNotEmpty(requestAdapter.getRowDatePosition())){
				Map<Integer,DateAttribute> map = requestAdapter.getDateAttribute(requestAdapter.getRowDatePosition(), false);
				this.processDateLevelUniqueName(map, result.getRowAxis());				
			}
		}
		return result;
	}	

	
	/**
	 * 处理结果,小计与总计等
	 * 
	 * @param result
	 * @param showColumnGrandTotal
	 * @param showRowGrandTotal
	 * @return
	 */
	public VSDataResult processQueryResult(VSDataResult result, boolean showColumnGrandTotal, boolean showRowGrandTotal) {
		OutputPositionBuilder positionBuilder = null;		
		ResultAxis columnAxis = new ResultAxis(ResultAxis.AxisEnum.COLUMN, requestAdapter,manager,cube);
		ResultAxis rowAxis = new ResultAxis(ResultAxis.AxisEnum.ROW, requestAdapter,manager,cube);
		
		// With no subtotal kinds configured, the row grand total is switched off whatever the
		// request flag says.
		if (requestAdapter.getAllSubtotalEnums().size() == 0) {
			showRowGrandTotal = false;
		}

		
		// column
		positionBuilder = new OutputPositionBuilder(columnAxis, result.getColumnAxis().getPositions(), showColumnGrandTotal);
		// The column builder is created even when the zero-measure check skips processing, because
		// the measure MDX names below are read from it.
		OutputPosition[] outputPositionCols = null;
		if(!result.getColumnAxis().isExistZeroMeasure()){
			outputPositionCols = positionBuilder.processPositions();
			if (outputPositionCols != null && outputPositionCols.length > 0) {
				result.getColumnAxis().setPositions(convert(outputPositionCols));
			}
		}
		
		
		// Read before positionBuilder is replaced by the row builder, so these names always come
		// from the column axis.
		List<String> measureMDXNames = positionBuilder.getMeasureMDXNames();
		
		// row
		if (requestAdapter.hasRowAttributes()) {
			positionBuilder = new OutputPositionBuilder(rowAxis, result.getRowAxis().getPositions(), showRowGrandTotal);
			OutputPosition[] outputPositionRows = null;
			if(!result.getRowAxis().isExistZeroMeasure()){
				outputPositionRows = positionBuilder.processPositions();
				if (outputPositionRows != null && outputPositionRows.length > 0) {
					result.getRowAxis().setPositions(convert(outputPositionRows));
				}
				
			}
		}

		// 设置Measure
		Map<String, Measure> measureLookup = new HashMap<String, Measure>();
		List<Measure> reportMeasures = this.requestAdapter.getVisibleMeasures();		
		// Visible measures are paired with MDX names by index, and pairing stops at the shorter
		// list; for example, three measures and two names give two entries.
		for (int i = 0; i < reportMeasures.size() && i < measureMDXNames.size(); i++) {
			measureLookup.put(measureMDXNames.get(i), reportMeasures.get(i));
		}
		
		return result;
	}
	
	/**
	 * 处理级联层次结构的数据格式,主要是要填补主层次的层次,以便于前台进行过滤展现
	 * 
	 * @param axis
	 * @param positions
	 */
	public void processCascadeLevel(QueryAxis axis,
			List<IPosition> positions){
			// Each cascade level's index is looked up in the first position, and all positions are
			// assumed to share that layout.
			List<String> levels = axis.getCascadeLevels();	
			// A TreeMap keeps the cascade levels in ascending order of their index.
			Map<Integer,String> indexMap = new TreeMap<Integer,String>();
			// An empty or null result has nothing to pad, so the method returns before the levels
			// are looked up.
			if(CollectionUtils.isEmpty(positions)){
				return;
			}
			IPosition position = positions.get(0);
			for(String level : levels){
				int index = position.getIndexOfLevel(level);
				indexMap.put(index,level);
			};		
			// For each position, ancestor members are spliced in directly before each cascade
			// level's member. For example, members [A, B, C] with a cascade level at index 1 and
			// ancestors [p1, p2] become [A, p1, p2, B, C].
			for(IPosition posi : positions){
				for(String name : indexMap.values()){
					IMember member = posi.getMemberByLevel(name);
					// A position without a member on this level is left unchanged for that level.
					if(null==member){
						continue;
					}
					List<Integer> depths = axis.getAncertorDepths(name);					
					List<IMember> ancertorMembers = buildAncertorMembers(member,depths);
					int size = ancertorMembers.size();
					int posiSize = posi.getMembers().size();
					Object[] obj  = new Object[size+posiSize];
					// The index is looked up again on the current position, because an earlier
					// splice in this loop may have shifted it.
					int src = posi.getIndexOfLevel(name);					

					// At index 0 the ancestors simply go in front. The other two branches copy the
					// same three ranges: members before src, then the ancestors, then the members
					// from src on.
					if(src==0){ //第一个
						System.arraycopy(ancertorMembers.toArray(), 0, obj, 0 , size);
						System.arraycopy(posi.getMembers().toArray(), 0, obj, size, posiSize);
					}else if(src==posiSize-1){//最后一个
						System.arraycopy(posi.getMembers().toArray(), 0, obj, 0 , src);
						System.arraycopy(ancertorMembers.toArray(), 0, obj, src, ancertorMembers.size());
						System.arraycopy(posi.getMembers().toArray(), src, obj, src + ancertorMembers.size(), posiSize-src);
					}else{
						System.arraycopy(posi.getMembers().toArray(), 0, obj, 0 , src);
						System.arraycopy(ancertorMembers.toArray(), 0, obj, src, ancertorMembers.size());
						System.arraycopy(posi.getMembers().toArray(), src, obj, src + ancertorMembers.size(), posiSize-src);
					}
					((VSAxisPosition)posi).setMembers(Arrays.asList(obj));
				}
			}
			
	}
	/**
	 * 设置度量成员的显示名称、聚合方式、公式与度量id.
	 */
	public void processMeasureDisplayNameAndId(VSAxis axis){
		// Without visible measures or axis positions there is nothing to label, so the method
		// returns early.
		List<Measure> measures = this.requestAdapter.getVisibleMeasures();
		if(CollectionUtils.isEmpty(measures)){
			return;
		}
		if(axis==null||axis.getPositions()==null){
			return;
		}
		for(IPosition position :axis.getPositions()){
			VSAxisPosition vsPosition = (VSAxisPosition)position;
			// The first member is checked below for the column-total marker prefix.
			VSAxisMember topMember = (VSAxisMember)vsPosition.getMembers().get(0);
			
			//vsPosition.getMembers()中的最后一个就应该是度量了.
			VSAxisMember measureMember = (VSAxisMember)vsPosition.getMembers().get(vsPosition.getMembers().size()-1);
			
			
			AggreationEnum aggEnum = null;	
			// An All member has no usable caption, so its dimension unique name without brackets
			// is used instead.
			String caption = measureMember.getCaption();
			if(measureMember.isAllMember()){
				caption = Util.stripBrackets(measureMember.getDimensionUniqueName());
			}
			// The aggregation is the text before the first "(", so "Agg(Sales)" gives
			// fromValue("Agg"); a caption without "(" gives None.
			aggEnum = (caption.indexOf("(") == -1) ? AggreationEnum.None : AggreationEnum.fromValue(caption.substring(0, caption.indexOf("(", 0)));			
			//判断measureMember的name是否是_PRECENT字符串
			if(measureMember.getCaption().endsWith("_PRECENT")){
					measureMember.setCaption(measureMember.getCaption().replace("_PRECENT", ""));
					caption = measureMember.getCaption();
					aggEnum = (caption.indexOf("_") == -1) ? AggreationEnum.None : AggreationEnum.fromLiteral(caption.substring(0, caption.indexOf("_")));					
					String measureName = caption.substring(caption.indexOf("_")+1);
					measureMember.setCaption(aggEnum.genDisplay(requestAdapter.getCaptionForMeasure("["+measureName+"]")));
					Measure measure = this.ctx.getMeasureByFormatString(measureMember.getUniqueName());
					measureMember.setLevelFormula(measure.getOrignalFormula());
			}else
			{				
				// Formatted measures are matched in the context by unique name; if none matches,
				// the caption and the aggregation taken from the caption are kept.
				if(measureMember.getUniqueName().startsWith("[Measures].[*FORMATTED_MEASURE")){
					Measure measure = this.ctx.getMeasureByFormatString(measureMember.getUniqueName());
					if(measure!=null){
						measureMember.setCaption(measure.getDisplayName());
						aggEnum = measure.getAggreation();
						measureMember.setLevelFormula(measure.getOrignalFormula());
						measureMember.setMeasureId(measure.getId());
					}
				}else{
					String levelFormula = measureMember.getLevelFormula();
					// The placeholder formula is replaced with the measure's own identifier. For
					// example, "[Measures].[Agg(Sales)]" is stripped to "Agg(Sales)", and the text
					// between the first "(" and the last character gives "[Sales]".
					if(levelFormula.equals("[MeasuresLevel]")){
						String uniqueName = measureMember.getUniqueName();
						if(uniqueName.startsWith("[Measures].")){
			                uniqueName = uniqueName.replace("[Measures].", "");
						}
						uniqueName = Util.stripBrackets(uniqueName);
						if(aggEnum==AggreationEnum.None){
							levelFormula = Util.quoteMdxIdentifier(uniqueName);
						}else{
							levelFormula = "["+uniqueName.substring(uniqueName.indexOf("(",0)+1,uniqueName.length()-1)+"]";
						}
						
					}									
					// A column-total marker is removed from the top member and from the measure
					// caption. The aggregation is then taken from the top caption, and the formula
					// gets a leading "&".
					if(topMember.getCaption().startsWith("*TOTAL_COLUMN_")){
						String topCaption = topMember.getCaption();
						topCaption = topCaption.replace("*TOTAL_COLUMN_", "");
						aggEnum = (topCaption.indexOf("(") == -1) ? AggreationEnum.None : AggreationEnum.fromValue(topCaption.substring(0, topCaption.indexOf("(", 0)));						
						topMember.setCaption(topCaption);
						measureMember.setCaption(measureMember.getCaption().replace("*TOTAL_COLUMN_", ""));
						levelFormula = "&"+levelFormula;
						measureMember.setLevelFormula(levelFormula);
					}else{
						measureMember.setLevelFormula(levelFormula);
						// Otherwise the caption is the aggregation's display form of the request
						// caption that matches the formula.
						measureMember.setCaption(aggEnum.genDisplay(requestAdapter.getCaptionForMeasure(levelFormula)));						
					}
				}
			}
			// Set on every position, so each measure member leaves with an aggregation, None
			// included.
			measureMember.setAggEnum(aggEnum);
		}
		
	}
	/**
	 * 获取对应的日期字段放入到axis
	 */
	public void processDateLevelUniqueName(Map<Integer,DateAttribute> map,VSAxis axis){
		// Map keys are member indexes within a position, so the same date attribute applies to
		// that index in every position.
		for(IPosition posi  :axis.getPositions()){
			for(int i=0;i<posi.getMembers().size();i++){
				if(map.containsKey(i)){
					DateAttribute da = map.get(i);
					VSAxisMember member = (VSAxisMember)posi.getMembers().get(i); 				
					member.setLevelUniqueName(da.getOrignalFormula());				
				}
			}
		}
	}
	
	public List<IMember> buildAncertorMembers(IMember member,List<Integer> depths){
		return member.getAncerstorMember(depths);
	}
	
	/**
	 * Null entries are skipped, so the returned list can be shorter than the array.
	 */
	public List convert(OutputPosition[] positions){
		List<IPosition> ls = new ArrayList<IPosition>();
		for(OutputPosition output : positions){
			if(output!=null)
			ls.add(convert(output));
		}
		return ls;
	}
	
	/**
	 * The ordinal comes from the output cell index, and the member list is a fixed-size view over
	 * the position's array.
	 */
	public IPosition convert(OutputPosition position){
		IPosition axisPosition = new VSAxisPosition();
		axisPosition.setOrdinal(position.getCellIndex());
		List<VSAxisMember> members = Arrays.asList(position.getMembers());
		((VSAxisPosition)axisPosition).setMembers(members);
		return axisPosition;
	}
	
	/**
	 * Each member whose unique name is recognised as a subtotal gets the caption "合计" (total);
	 * other members keep their captions.
	 */
	public void processGrandTotal(List<IPosition> positions){
		for (int i = 0; i < positions.size(); i++) {
			IPosition tuple = positions.get(i);
			List<IMember> memberList = tuple.getMembers();
			for (IMember member : memberList) {				
				if (MDXParseUtil.isSubtotalMember(member.getUniqueName())) {
					member.setCaption("合计");
				}
			}
		}
	}

	//处理每个Minner插件的结果,该结果中会有多个Minner插件
	public void processMinnerResult(VSResponse response) {
		// Only plugins that implement IMinnerPlugin run. Each one's service works on the response
		// result, and its output is appended in plugin order.
		List<VSWorkCellRunningPlugin> plugins = requestAdapter.getMinnerPlugins();
		if(CollectionUtils.isNotEmpty(plugins)){
			for(VSWorkCellRunningPlugin plugin : plugins){
				if(plugin instanceof IMinnerPlugin){
					ExtraAnalyzerResult result = MinnerServiceUtils.getMinnerService(((IMinnerPlugin)plugin).getMinnerType(),plugin).doMinner(response.getResult());
					// The extra result list is created when the first miner result arrives.
					if(response.getExtraResult()==null){
						response.setExtraResult(new ArrayList<ExtraAnalyzerResult>());
					}
					response.getExtraResult().add(result);
				}
			}
		}
		
	}
		
	
	//通过查询axis一起处理位置的求前缀，以及指标.和层次为"子类"的判断,这里应该只需要生成对应的表达式
	private void setupQueryAxis() {
		QueryAxisBuilder reportAxisBuilder = new QueryAxisBuilder(ctx,manager,requestAdapter);		
		QueryAxis columnAxis = null;
		QueryAxis rowAxis = null;
		// Column and row axes are built only when the request has attributes for them.
		if (requestAdapter.hasColumnAttributes()) {
			columnAxis = reportAxisBuilder.createQueryAxis(QueryAxis.AxisEnum.COLUMN, cube,ctx.isShowSubtotals(),requestAdapter.getColumnAttributes());
			ctx.setColumnAxis(columnAxis);
		}
		QueryAxis slicerAxis = null;
		if (requestAdapter.hasRowAttributes()) {
			rowAxis = reportAxisBuilder.createQueryAxis(QueryAxis.AxisEnum.ROW, cube,ctx.isShowSubtotals(),requestAdapter.getRowAttributes());
			ctx.setRowAxis(rowAxis);
		}
		
		// A column axis always exists after this point, even with no column attributes, so the
		// Measures dimension is always added to it below.
		if (columnAxis == null){
			columnAxis = new QueryAxis(QueryAxis.AxisEnum.COLUMN);
			ctx.setColumnAxis(columnAxis);
		}
		// The filter is created after the axes are stored, and its slicer dimensions become the
		// slicer axis when there are any.
		QueryFilter queryFilter = new QueryFilter(ctx,requestAdapter,manager,cube);
		ctx.setQueryFilter(queryFilter);
		// create the slicer axis from the set from slicer dimensions
		if (!queryFilter.getSlicerDimensions().isEmpty()) {
			slicerAxis = reportAxisBuilder.createSlicerAxis(queryFilter.getSlicerDimensions());
			ctx.setSlicerAxis(slicerAxis);
		}
		if (columnAxis != null) {
			Level metricLevel = manager.getHierarchyLevel(cube,"[Measures].[MeasuresLevel]");		
			//add metricLevel level to the columns axis
			QueryDimension dim = new QueryDimension(columnAxis, "[Measures]", "foobar");
			dim.setContainsAllMembers(false);			
			QueryHierarchyLevel measureLevel = new QueryHierarchyLevel("[Measures].[MeasuresLevel]", dim,metricLevel);				
			measureLevel.setDisplayed(true);			
			measureLevel.setShowSubtotal(ctx.isShowSubtotals());
			dim.addLevel(measureLevel, true);			
			columnAxis.addDimension(dim);
		}
		
		//合计/小计 
		// determine Dimensions that need to be materialized in order to produce subtotals
		Map<String,QueryDimension> dimensionsToMaterialize = determineDimensionsToMaterialize();
		for (QueryDimension dimension : dimensionsToMaterialize.values()) {
			// A leaf level that already has members is not loaded again.
			if (dimension.getLeafLevelByOrdinal().getMembers().size() != 0) {
				// the level must have been materialized already.
				continue;
			}
			materializeMembers(dimension);
		}
			
	}

	private void materializeMembers(QueryDimension dimension) {
		String mdxName = dimension.getName();
		// A dimension whose name matches no hierarchy level gets no members.
		Level level = manager.getHierarchyLevel(cube,mdxName);
		if (level == null) {
			return;
		}
		// Every member of the level, as returned by the cube reader, becomes a leaf member of the
		// query dimension.
		List<Member> members =  cube.getCubeReader().getLevelMembers(level, true);		
		for (Member member : members) {
			dimension.addLeafMember(new QueryMember(member.getUniqueName()));
		}
	}

	private Map<String,QueryDimension> determineDimensionsToMaterialize() {
		Map<String,QueryDimension> dimensionsToMaterialize = new HashMap<String,QueryDimension>();
		Map<String,QueryDimension> queryDimensions = new HashMap<String,QueryDimension>();
		// The column axis is set by setupQueryAxis before this runs, so it is not checked for null
		// here.
		for (QueryDimension dimension : ctx.getColumnAxis().getDimensions()) {
			queryDimensions.put(dimension.getName(), dimension);
		}
		if (ctx.getRowAxis() != null) {
			for (QueryDimension dimension : ctx.getRowAxis().getDimensions()) {
				// Dimensions are keyed by name, so a row dimension replaces a column dimension of
				// the same name.
				queryDimensions.put(dimension.getName(), dimension);
			}
		}
		for (QueryDimension dimension : queryDimensions.values()) {
			for (QueryHierarchyLevel level : dimension.getLevelsByDisplay()) {
				// A dimension needs its members loaded once any displayed level above the lowest
				// displayed level shows subtotals.
				if (level.showSubtotal() && level != dimension.getLowestDisplayedLevelByOrdinal()) {
						dimensionsToMaterialize.put(dimension.getName(), dimension);
						// dimension needs to be materialized so go on to next dimension
						break;
				}
			}
		}
		QueryDimension metricFilterDimension = ctx.getQueryFilter().getMetricFilterDimension();
		if (metricFilterDimension != null) {
			QueryHierarchyLevel metricFilterLevel = ctx.getQueryFilter().getMetricFilterLevel();
			// The metric filter's dimension is added as well, when the filter level belongs to it
			// and is not its lowest displayed level.
			if ((metricFilterDimension.getLevel(metricFilterLevel.getName()) != null) && (metricFilterLevel != metricFilterDimension.getLowestDisplayedLevelByOrdinal())) {
				dimensionsToMaterialize.put(metricFilterDimension.getName(), metricFilterDimension);
			}
		}
		return dimensionsToMaterialize;
	}
}

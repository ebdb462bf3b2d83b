/*
 * Holds the shared state for building one MDX query from a request. It keeps the axes, the filter
 * and the total flags, plus registries that builders fill through the add methods: calculated
 * sets, calculated members, measures keyed by MDX and by id, and format strings. The generate
 * methods later read these registries to emit the Set and Member definitions. Measures must be
 * registered by id before resolveMeasure or getMeasureMDXById looks them up, or those calls throw.
 * The axes must be set before getHierarchyLevel, getSortedSubtotalMemberMDXName and
 * getSubtotalSolveOrderType read columnAxis directly.
 */
package visu.platform.analyzer.page.builder.axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.model.GrandEnum;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.builder.MDXSolveOrderType;
import visu.platform.analyzer.page.builder.MDXSolveOrderType.MDXSolveOrderTypeEnum;
import visu.platform.analyzer.page.builder.MondQueryGenerator;
import visu.platform.analyzer.page.builder.RequestAdapter;
import visu.platform.analyzer.page.builder.axis.QueryAxis.AxisEnum;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.SortOrderEnum;
import visu.platform.analyzer.page.meta.ValueEvaluator;
import visu.platform.analyzer.page.meta.runningplugin.PercentEnum;

public class QueryContext {

  private RequestAdapter requestAdapter;

  private QueryAxis columnAxis;

  private QueryAxis rowAxis;

  private QueryAxis slicerAxis;

  private QueryFilter queryFilter;

  private boolean showColumnGrandTotal;

  private boolean showRowGrandTotal;

  private boolean showSubtotals;

  /**
   * Numbers calculated measures. getNextCalcMeasureCounter hands out the current value and then
   * increments it. getCurrentCalcMeasureCounter shows the value the next call will return.
   */
  private int calcMeasureCounter = 0;

  /**
   * Maps a set name to its definition with single quotes already escaped. The first definition
   * stored for a name is kept.
   */
  private Map<String, String> calculatedSetMap = new HashMap<String, String>();

  private Map<String, QueryCalculatedMember> calculatedMemberMap =
    new HashMap<String, QueryCalculatedMember>();

  /**
   * Maps a measure id to its MDX. It is filled by addMeasureMDXById and read by getMeasureMDXById
   * and resolveMeasure.
   */
  private Map<String, String> measureIdToMDX = new HashMap<String, String>();

  private List<String> rowAxisMemberSet = new ArrayList<String>();

  private List<String> columnAxisMemberSet = new ArrayList<String>();

  /**
   * Pairs each left set with a right set. Adding the same left set again replaces its right set.
   */
  private Map<String, String> cjColumnAxisMemberMap = new HashMap<String, String>();

  private List<String> slicerAxisMemberSet = new ArrayList<String>();

  private List<String> nativeCrossJoinSet = new ArrayList<String>();

  /**
   * Maps a measure's MDX to the Measure. This map also resolves the sorted metric and the fallback
   * path of getMeasureByFormatString.
   */
  private Map<String, Measure> measureLookup = new HashMap<String, Measure>();

  /**
   * Both addFormatStringLookup and addFromatMeasureIdStringLookup write here, so keys may be MDX
   * strings or measure ids.
   */
  private Map<String, String> formatStringLookup = new HashMap<String, String>();

  
  /**
   * For each format string, keeps the last measure added. formatMesureStr below keeps every format
   * string in insertion order, duplicates included.
   */
  private Map<String,Measure> format2Measure = new HashMap<String,Measure>();
  
  private List<String> formatMesureStr = new ArrayList<String>();
  
  private String rsumSpecialMetricMDX;

  private AxisEnum axisToCrossJoinFirst = AxisEnum.COLUMN;

  private String sortedMetricMDXName;
  
  Integer rightmostWithTrend = null;
  
  Integer bottommostWithTrend = null;
  
  ValueEvaluator evaluator;
  
  /**
   * The three total flags are copied once here. A later setRequestAdapter does not refresh them.
   */
  public QueryContext(RequestAdapter adapter) {
    requestAdapter = adapter;
    showColumnGrandTotal = adapter.isShowColumnGrandTotal();
    showRowGrandTotal = adapter.isShowRowGrandTotal();
    showSubtotals = adapter.isShowSubTotal();
  }

  public QueryAxis getColumnAxis() {
    return columnAxis;
  }

  public void setColumnAxis(QueryAxis columnAxis) {
    this.columnAxis = columnAxis;
  }

  public QueryAxis getRowAxis() {
    return rowAxis;
  }

  public void setRowAxis(QueryAxis rowAxis) {
    this.rowAxis = rowAxis;
  }

  public QueryAxis getSlicerAxis() {
    return slicerAxis;
  }

  public void setSlicerAxis(QueryAxis slicerAxis) {
    this.slicerAxis = slicerAxis;
  }

  public QueryFilter getQueryFilter() {
    return queryFilter;
  }

  public void setQueryFilter(QueryFilter queryFilter) {
    this.queryFilter = queryFilter;
  }

  public boolean isShowColumnGrandTotal() {
    return showColumnGrandTotal;
  }

  public boolean isShowRowGrandTotal() {
    return showRowGrandTotal;
  }

  public boolean isShowSubtotals() {
    return showSubtotals;
  }

  public Map<String, String> getCjColumnAxisMemberMap() {
    return cjColumnAxisMemberMap;
  }

  public boolean isUseMetricFilteredCrossJoinSet() {
    // Requires queryFilter to have been set, since it is called without a null check.
    if (queryFilter.hasMetricFilter()) {
      return true;
    }
    return false;
  }

  /**
   * Returns the count of dimensions being displayed on this report, ignoring the special measures
   * dimension.
   */
  public int getReportDimCount() {
    // The column and row axes skip the measures dimension, but every slicer dimension counts. For
    // example, a column axis with Measures plus Region, two row dimensions and one slicer
    // dimension give 1 + 2 + 1 = 4.
    int dimCount = 0;

    if (columnAxis != null) {
      dimCount += columnAxis.getNonMeasureDimensionCount();
    }

    if (rowAxis != null) {
      dimCount += rowAxis.getNonMeasureDimensionCount();
    }

    if (slicerAxis != null) {
      dimCount += slicerAxis.getDimensionCount();
    }
    return dimCount;
  }

  public int getRowDisplayedLevelCount() {
    int levelCount = 0;

    // Gives 0 when the row axis or its displayed-level list is absent.
    if (rowAxis != null && rowAxis.getDisplayedLevels() != null) {
      levelCount = rowAxis.getDisplayedLevels().size();
    }
    return levelCount;
  }

  public int getColumnDisplayedLevelCount() {
    int levelCount = 0;

    if (columnAxis != null && columnAxis.getDisplayedLevels() != null) {
      levelCount = columnAxis.getDisplayedLevels().size();
    }
    return levelCount;
  }

  public void addMeasureLookup(String mdx, Measure measure) {
    // A measure with a sort order other than NONE becomes the sorted metric. With assertions
    // enabled, a second such measure trips the assert in setSortedMetricMDXName. The measure is
    // registered either way.
    if (measure.getSortOrder() != null && 
        measure.getSortOrder().getSortOrder() != SortOrderEnum.NONE) {
      setSortedMetricMDXName(mdx);
    }
    measureLookup.put(mdx, measure);
  }

  public String getCurrentCalcMeasureCounter() {
    return String.valueOf(calcMeasureCounter);
  }

  public String getNextCalcMeasureCounter() {
    // Post-increment: the first call returns "0" and leaves the counter at 1.
    return String.valueOf(calcMeasureCounter++);
  }

  public void addAxisMemberSet(String set, AxisEnum e) {
    switch (e) {
      case COLUMN:
        columnAxisMemberSet.add(set);
        break;
      case ROW:
        rowAxisMemberSet.add(set);
        break;
      case SLICER:
        slicerAxisMemberSet.add(set);
        break;
      default:
        // Only reached by an AxisEnum constant not listed above. Without assertions enabled, the
        // set is simply not stored.
        assert false;
    }
  }

  public void addColumnCJAxisMemberSet(String left, String right) {
    cjColumnAxisMemberMap.put(left, right);
  }

  public void addNativeCrossJoinSet(String MDX) {
    nativeCrossJoinSet.add(MDX);
  }

  public List<String> getNativeCrossJoinSet() {
    return nativeCrossJoinSet;
  }

  public void addCalculatedSet(String setName, String setDefinitionMDX) {
    // The definition is escaped before the duplicate check, so the assert compares the escaped
    // forms. A conflicting redefinition keeps the first definition when assertions are off.
    String escapedMdx = MDXParseUtil.escapeSingleQuotes(setDefinitionMDX);

    if (calculatedSetMap.containsKey(setName)) {
      assert calculatedSetMap.get(setName).equals(escapedMdx);
    } else {
      calculatedSetMap.put(setName, escapedMdx);
    }
  }

  public String generateCalculatedSetDefintionsMDX() {
    String mdx = "";
    // Iterates a HashMap, so the order of the emitted sets is unspecified. Each set becomes one
    // line, Set name as 'definition', and the escaping done in addCalculatedSet keeps quotes
    // inside the definition from closing that wrapper.
    for (String setName : calculatedSetMap.keySet()) {
      mdx = mdx + "Set " + setName + " as '" + calculatedSetMap.get(setName) + "'" + "";
      mdx = mdx + MondQueryGenerator.nl;
    }

    return mdx;
  }

  /**
   * Adds a new calculated member definition - passing in a default solve order.
   */
  public void addCalculatedMember(String memberName, String MDX, String format,
      MDXSolveOrderTypeEnum solveOrderTypeEnum) {

    // A name that already exists is skipped silently, without the equality assert the overload
    // below performs.
    if (calculatedMemberMap.containsKey(memberName)) {
      return;
    }
    int solveOrder = MDXSolveOrderType.getSolveOrder(solveOrderTypeEnum);

    // perform some very basic escaping
    QueryCalculatedMember memberDef =
      new QueryCalculatedMember(MDXParseUtil.escapeSingleQuotes(MDX), format, solveOrder);

    calculatedMemberMap.put(memberName, memberDef);
  }

  public void addCalculatedMember(String memberName, String MDX, String format,
      MDXSolveOrderTypeEnum solveOrderTypeEnum, int dimIndex) {
    // The base solve order is lowered by dimIndex. For example, a base of 100 with dimIndex 2
    // gives 98, so members for later dimensions get lower solve orders than earlier ones.
    int solveOrder = MDXSolveOrderType.getSolveOrder(solveOrderTypeEnum);

    // perform some very basic escaping
    QueryCalculatedMember memberDef =
      new QueryCalculatedMember(MDXParseUtil.escapeSingleQuotes(MDX), format, solveOrder
          - dimIndex);
    // The definition is built before this check so that the assert can compare it with the stored
    // one through equals. The first definition stored is kept.
    if (calculatedMemberMap.containsKey(memberName)) {
      assert calculatedMemberMap.get(memberName).equals(memberDef);
    } else {
      calculatedMemberMap.put(memberName, memberDef);
    }
  }

  public QueryCalculatedMember getCalculatedMemberDefinition(String memberName) {
    return calculatedMemberMap.get(memberName);
  }

  public String generateCalculatedMemberDefintionsMDX() {
    StringBuffer mdx = new StringBuffer();
    // Each member line is written as Member name as followed by the member's string form, one per
    // line. The order is unspecified because a HashMap is iterated.
    for (String memberName : calculatedMemberMap.keySet()) {
      mdx.append("Member ").append(memberName).append(" as ").append(calculatedMemberMap.get(memberName)).append("").append(MondQueryGenerator.nl);
    }

    return mdx.toString();
  }

  public List<String> getRowAxisMemberSet() {
    return rowAxisMemberSet;
  }

  public List<String> getSlicerAxisMemberSet() {
    // With assertions enabled, every call fails here. Without them, the slicer list is returned.
    assert false;
    return slicerAxisMemberSet;
  }

  public List<String> getColumnAxisMemberSet() {
    return columnAxisMemberSet;
  }

  public Map<String, Measure> getMeasureLookup() {
    return measureLookup;
  }

  public String getRsumSpecialMetricMDX() {
    return rsumSpecialMetricMDX;
  }

  public void setRsumSpecialMetricMDX(String rsumSpecialMetricMDX) {
    this.rsumSpecialMetricMDX = rsumSpecialMetricMDX;
  }

  public AxisEnum getAxisToCrossJoinFirst() {
    return axisToCrossJoinFirst;
  }

  public void setAxisToCrossJoinFirst(AxisEnum axisToCrossJoinFirst) {
    this.axisToCrossJoinFirst = axisToCrossJoinFirst;
  }

  public String getMeasureMDXById(String measureId) {
    // Unknown ids throw here. The null check in resolveMeasure is therefore only reached when null
    // was stored for an id.
    if (!measureIdToMDX.containsKey(measureId)) {
      throw new IllegalStateException(
          "An MDX generation error occurred while resolving a measure reference with ID: "
              + measureId);
    }
    return measureIdToMDX.get(measureId);
  }

  public void addMeasureMDXById(Measure measure, String mdx) {
    measureIdToMDX.put(measure.getId(), mdx);
  }

  public void addFormatStringLookup(String mdx, String formatString) {
    formatStringLookup.put(mdx, formatString);
  }
  
  public void addFromatMeasureIdStringLookup(String measureId, String formatString) {
    // Shares formatStringLookup with addFormatStringLookup, keyed by measure id instead of MDX.
    formatStringLookup.put(measureId, formatString);
  }

  public void addFormat2Measure(String formatStr, Measure measure) {
    format2Measure.put(formatStr, measure);
    formatMesureStr.add(formatStr);
  }
  
  public String getFormatString(String mdx) {
    return formatStringLookup.get(mdx);
  }

  public Measure getMeasureByFormatString(String formatStr) {
    // Tries an exact match in format2Measure first. Otherwise it scans formatStringLookup for a
    // case-insensitive match and looks the matching key up in measureLookup, which is keyed by
    // MDX. The first match in the unspecified HashMap order wins.
    Measure measure = format2Measure.get(formatStr);
    if (measure != null) {
      return measure; 
    }
    for (String s : formatStringLookup.keySet()) { 
      if (formatStringLookup.containsKey(s) 
          && formatStringLookup.get(s).equalsIgnoreCase(formatStr)) {
        return getMeasureLookup().get(s);
      }
    }
    return null;
  }
  
  public String getSortedMetricMDXName() {
    return sortedMetricMDXName;
  }

  public Measure getSortedMetric() {
    // When no sorted metric was registered, the name is null and this normally yields null.
    return measureLookup.get(sortedMetricMDXName);
  }

  public void setSortedMetricMDXName(String sortedMetricMDXName) {
    assert this.sortedMetricMDXName == null;
    this.sortedMetricMDXName = sortedMetricMDXName;
  }

  public String resolveMeasure(String formula) {
    // Measure references are replaced by their registered MDX. Any other formula is returned
    // unchanged.
    if (MDXParseUtil.isMeasureRef(formula)) {
      String mdx = getMeasureMDXById(formula);
      if (mdx == null) {
        throw new IllegalStateException("Unable to resolve measure reference: " + formula);
      }
      return mdx;
    } else {
      return formula;
    }
  }

  public QueryDimension getDimension(String name, boolean includeSlicer) {
    // A missing column axis returns null even if the row or slicer axis holds the dimension. After
    // that, the search order is column, row, then slicer only when includeSlicer is true.
    if (columnAxis == null) {
      return null;
    }

    QueryDimension dimension = columnAxis.getDimension(name);
    if (dimension != null) {
      return dimension;
    }

    if (rowAxis != null) {
      dimension = rowAxis.getDimension(name);
      if (dimension != null) {
        return dimension;
      }
    }

    if (includeSlicer && slicerAxis != null) {
      dimension = slicerAxis.getDimension(name);
      if (dimension != null) {
        return dimension;
      }
    }

    return null;
  }

  public QueryHierarchyLevel getHierarchyLevel(String levelMDX) {
    // Searches the column axis and then the row axis, never the slicer. Both axes must be set.
    String dimName = MDXParseUtil.extractDimension(levelMDX);

    QueryDimension dimension = columnAxis.getDimension(dimName);
    if (dimension == null) {
      dimension = rowAxis.getDimension(dimName);
    }

    if (dimension != null) {
      return dimension.getLevel(levelMDX);
    } else {
      return null;
    }
  }

  public String getSortedSubtotalMemberMDXName() {
    assert sortedMetricMDXName != null;
    QueryDimension firstDim = null;

    // The subtotal member is named after the first non-measures dimension on the column axis. It
    // gets null when that axis holds only measures.
    for (QueryDimension dim : columnAxis.getDimensions()) {
      if (!dim.isMeasures()) {
        firstDim = dim;
        break;
      }
    }

    if (firstDim == null) {
      return null;
    }

    GrandEnum aggTypeEnum = RequestAdapter.getSubtotalEnum(measureLookup.get(sortedMetricMDXName));
    return MDXParseUtil.makeSubtotalMember(firstDim.getName(), false, aggTypeEnum);
  }

  public MDXSolveOrderTypeEnum getSubtotalSolveOrderType(GrandEnum aggTypeEnum, QueryDimension dim) {
    MDXSolveOrderTypeEnum solveOrderType = null;

    // Sum and None share the SUMAGG solve order, and every other aggregation uses MINMAXCNTAVG.
    if (aggTypeEnum == GrandEnum.Sum || aggTypeEnum == GrandEnum.None) {
      solveOrderType = MDXSolveOrderTypeEnum.SUMAGG_CALC_MEMBER;
    } else {
      solveOrderType = MDXSolveOrderTypeEnum.MINMAXCNTAVG_CALC_MEMBER;
    }

    if (dim == null) {
      return solveOrderType;
    }

    // columnGrand is true when the dimension is not on the column axis. For example, with
    // PercentEnum Row, a row-axis dimension keeps the base type, while a column-axis dimension
    // gets TOTAL_PERCENT_MEMBER.
    boolean columnGrand = columnAxis.findDimension(dim.getName()) == null;

    // The None case inside the switch is never reached, because this condition excludes it. Table
    // and Cell always use TOTAL_PERCENT_MEMBER.
    if (requestAdapter.getPercentEnum() != null && requestAdapter.getPercentEnum() != PercentEnum.None) {
      PercentEnum perEnum = requestAdapter.getPercentEnum();
      switch (perEnum) {
        case None:
          return solveOrderType;
        case Table:
          return MDXSolveOrderTypeEnum.TOTAL_PERCENT_MEMBER;
        case Row:
          return columnGrand ? solveOrderType : MDXSolveOrderTypeEnum.TOTAL_PERCENT_MEMBER;
        case Column:
          return !columnGrand ? solveOrderType : MDXSolveOrderTypeEnum.TOTAL_PERCENT_MEMBER;
        case Cell:
          return MDXSolveOrderTypeEnum.TOTAL_PERCENT_MEMBER;
        case CellOfRow:
          return columnGrand ? solveOrderType : MDXSolveOrderTypeEnum.TOTAL_PERCENT_MEMBER;
        case CellOfColumn:
          return !columnGrand ? solveOrderType : MDXSolveOrderTypeEnum.TOTAL_PERCENT_MEMBER;
        default:
          break;
      }
    }
    return solveOrderType;
  }

  public GrandEnum getSubtotalEnum(String formula) {
    // the formula is not evaluated; always Sum
    return GrandEnum.Sum;
  }


  /**
   * @return the requestAdapter
   */
  public RequestAdapter getRequestAdapter() {
    return requestAdapter;
  }

  /**
   * @param requestAdapter the requestAdapter to set
   */
  public void setRequestAdapter(RequestAdapter requestAdapter) {
    // Replacing the adapter leaves the total flags copied in the constructor unchanged.
    this.requestAdapter = requestAdapter;
  }

  public ValueEvaluator getEvaluator() {
    return evaluator;
  }

  public void setEvaluator(ValueEvaluator evaluator) {
    this.evaluator = evaluator;
  }

  public Map<String, String> getCalculatedSetMap() {
    return calculatedSetMap;
  }

  public List<String> getFormatMeasureMember() {
    // Returns every format string passed to addFormat2Measure in insertion order, including
    // repeats.
    return formatMesureStr;
  }

}

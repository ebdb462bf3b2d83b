/*
 * Builds the row or column layout of a query result from the request's fields. The constructor
 * runs init, which reads the row or column attributes and passes each formula to processLevel.
 * processLevel groups levels by the dimension name parsed from the MDX and also records each level
 * in request order. The column axis then adds the measures level after the attributes. Last,
 * subtotals are switched off for the deepest level of the last dimension. All lists and maps are
 * filled inside the constructor, so the lookups are complete once it returns.
 */
package visu.platform.analyzer.page.response.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.page.builder.IDataCubeManager;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.builder.RequestAdapter;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.SortOrderEnum;

public class ResultAxis {
  private RequestAdapter requestAdapter;
  private IDataCubeManager aaManager;
  private DataCube cube;
  private AxisEnum axis;
  /**
   * Dimensions in order of first appearance; the value stored in dimensionIndex for a name is
   * always its position in this list.
   */
  private List<ResultDimension> dimensions = new ArrayList<ResultDimension>();
  private Map<String, Integer> dimensionIndex = new HashMap<String, Integer>();
  private Map<String, ResultDimension> dimensionLookup = new HashMap<String, ResultDimension>();
  /**
   * Keyed by level MDX name; a repeated formula replaces the earlier entry here, while both copies
   * stay in levels.
   */
  private Map<String, ResultHierarchyLevel> levelLookup = new HashMap<String, ResultHierarchyLevel>();
  /**
   * Levels in request order, unlike each dimension's own list, which is sorted by depth.
   */
  private List<ResultHierarchyLevel> levels = new ArrayList<ResultHierarchyLevel>();

  public enum AxisEnum {
    ROW, COLUMN
  };

  public ResultAxis(AxisEnum axis, RequestAdapter requestAdapter, IDataCubeManager manager, DataCube cube){
    this.requestAdapter = requestAdapter;
    this.aaManager = manager;
    this.axis = axis;
    this.cube = cube;
    init();
  }

  /**
   * Returns the field itself, so callers see and can change the axis state, unlike getDimensions.
   */
  public List<ResultHierarchyLevel> getLevels() {
    return levels;
  }

  public List<ResultDimension> getDimensions() {
    return Collections.unmodifiableList(dimensions);
  }

  /**
   * Example: Time has Year (depth 1) and Month (depth 2), Product has Category. This collects
   * [Year, Month, Category] and returns [Year, Month]. Measures are skipped, and a single level is
   * kept as is.
   */
  public List<ResultHierarchyLevel> getLevelsByOrdinal() {
    List<ResultHierarchyLevel> levels = new ArrayList<ResultHierarchyLevel>();
    for (ResultDimension dimension : dimensions) {
      if (dimension.isMeasures()) {
        continue;
      }
      for (ResultHierarchyLevel level : dimension.getLevelsByOrdinal()) {
        levels.add(level);
      }
    }

    // do not request subtotals for the last level
    if (levels.size() > 1) {
      // subList is a view backed by the local list, so the caller gets a list bounded to the first
      // size-1 entries.
      levels = levels.subList(0, levels.size() - 1);
    }

    return levels;
  }

  public boolean isContainsMeasureDimension() {
    boolean isContainsMeasureDimension = false;
    for (ResultDimension dim : dimensions) {
      if (dim.isMeasures()) {
        isContainsMeasureDimension = true;
        break;
      }
    }
    return isContainsMeasureDimension;
  }

  /**
   * Null when the dimension never appeared on this axis.
   */
  public Integer getDimensionIndex(String dimension) {
    return dimensionIndex.get(dimension);
  }

  /**
   * Null when no level with that MDX name was added.
   */
  public ResultHierarchyLevel getLevel(String levelMDX) {
    return levelLookup.get(levelMDX);
  }

  private void init(){
    List<Attribute> fields = null;
    if(axis == AxisEnum.ROW){
      fields = requestAdapter.getRowAttributes();
    } else {
      fields = requestAdapter.getColumnAttributes();
    }

    // Attribute order decides dimension order and the order of the levels list.
    for(Attribute field: fields){
      String levelMDX = field.getFormula();
      processLevel(levelMDX, field.getSortOrderEnum(), isShowSubtotal(field));
    }

    if (axis == AxisEnum.COLUMN) {
      // the column axis always carries the measures level
      String levelMDX = aaManager.getHierarchyLevel(cube, "[Measures].[MeasuresLevel]").getUniqueName();
      // Added with ascending order and no subtotal, after every requested field.
      processLevel(levelMDX, SortOrderEnum.ASC, false);
    }

    // The guard avoids an index error on an empty axis; every dimension in the list has at least
    // one level, because processLevel adds one right after creating it.
    if (dimensions.size() > 0) {
      ResultDimension dimension = dimensions.get(dimensions.size() - 1);
      dimension.getLowestDisplayedLevelByOrdinal().setShowSubtotal(false);
    }

  }

  public AxisEnum getAxisEnum() {
    return axis;
  }

  private void processLevel(String levelMDX, SortOrderEnum sortOrderEnum, boolean showSubtotal) {

    String dimensionName = MDXParseUtil.extractDimension(levelMDX);

    ResultDimension dim = dimensionLookup.get(dimensionName);
    if (dim == null) {
      dim = new ResultDimension(dimensionName);
      // The index is taken before the add, so it equals the new dimension's position.
      dimensionIndex.put(dimensionName, dimensions.size());
      dimensions.add(dim);
      dimensionLookup.put(dimensionName, dim);
    }

    // The cube manager must resolve this MDX to a Level, since the level's constructor reads its
    // depth to sort it within the dimension.
    ResultHierarchyLevel level = new ResultHierarchyLevel(levelMDX, dim,getMonLevel(levelMDX));
    level.setSortOrderEnum(sortOrderEnum);
    levels.add(level);
    levelLookup.put(level.getName(), level);
    dim.addLevel(level);
    level.setShowSubtotal(showSubtotal);
  }

  private Level getMonLevel(String levelMDX) {
    Level monLevel = aaManager.getHierarchyLevel(cube, levelMDX);
    return monLevel;
  }

  private boolean isShowSubtotal(Attribute attribute) {
    // only the global subtotal flag is taken into account
    boolean showSubtotal = requestAdapter.isShowSubTotal();
    return showSubtotal;
  }
}

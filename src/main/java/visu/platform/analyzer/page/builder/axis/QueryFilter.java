/*
 * Turns the request's measure, date-time and dimension filters into per-dimension filter
 * expression trees and lookup tables that the query builders read afterwards. The constructor does
 * all the work, in three passes: measure filters, then date-time filters, then non-empty dimension
 * filters. Each pass resolves the filter's level formula to a QueryDimension and a
 * QueryHierarchyLevel. It takes the dimension from the query context when present, and otherwise
 * reuses or creates a detached one. Filter trees build up in filterExpNodeMap, keyed by dimension
 * name, and the metric-filter fields keep the level of the last filter that set them.
 */
package visu.platform.analyzer.page.builder.axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.page.builder.IDataCubeManager;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.builder.RequestAdapter;
import visu.platform.analyzer.page.builder.filter.FilterExpNode;
import visu.platform.analyzer.page.builder.filter.FilterExpNodeAnd;
import visu.platform.analyzer.page.builder.filter.FilterExpNodeContain;
import visu.platform.analyzer.page.builder.filter.FilterExpNodeEqual;
import visu.platform.analyzer.page.builder.filter.FilterExpNodeOr;
import visu.platform.analyzer.page.builder.filter.FilterExpNodeTimeRange;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;
import visu.platform.analyzer.page.meta.filter.Condition;
import visu.platform.analyzer.page.meta.filter.ConditionFilter;
import visu.platform.analyzer.page.meta.filter.ConditionSelectionEnum;
import visu.platform.analyzer.page.meta.filter.DateTimeFilter;
import visu.platform.analyzer.page.meta.filter.DimensionFilter;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;
import visu.platform.analyzer.page.meta.filter.MeasureOpEnum;
import visu.platform.analyzer.page.meta.filter.Predicate;
import visu.platform.analyzer.page.meta.filter.PredicateOpEnum;
import visu.platform.analyzer.page.meta.filter.TopBottom;
import visu.platform.analyzer.page.support.FormulaHelper;

public class QueryFilter
{

    /**
     * Keys are QueryDimension names, not level formulas. Returns null when no date-time filter or
     * dimension predicate touched that dimension.
     */
    public FilterExpNode getFilterExpNode(String dimension)
    {
        return filterExpNodeMap.get(dimension);
    }


    /**
     * The pass order matters. Dimension filters run after measure filters, so a dimension filter
     * with top/bottom or conditions overwrites the metric level they set. Date-time filters run
     * before dimension predicates, so predicates on the same dimension are ANDed onto the
     * time-range node.
     */
    public QueryFilter(QueryContext ctx, RequestAdapter adapter, IDataCubeManager manager, DataCube dataCube)
    {
        this.dataCube = dataCube;
        cubeManager = manager;
        this.adapter = adapter;
        filters = adapter.getFilters();
        if (filters == null)
        {
            filters = new ArrayList();
        }

        dimFilters = adapter.getDimensionFilters();
        measureFilters = adapter.getMeasureFilters();
        dateTimeFilters = adapter.getDateTimeFilters();

        // Each measure filter becomes a Condition via FormulaHelper.convert and is appended to
        // metricConditions in request order.
        if (CollectionUtils.isNotEmpty(measureFilters))
        {
            metricConditions = new ArrayList();
            MeasureFilter mFilter=null;
            Condition con=null;
            Iterator it = measureFilters.iterator();
            do
            {
                if (!it.hasNext())
                {
                    break;
                }

                mFilter = (MeasureFilter)it.next();
                con = FormulaHelper.convert(mFilter);

                // BETWEEN conditions that came from a range predicate are also collected
                // separately. That list is created lazily, so getFromCompoundGroupsSelect returns
                // null when there are none.
                if (mFilter.isFromRangePredicate() && mFilter.getOperEnum()==MeasureOpEnum.BETWEEN) 
                {
                    if (fromCompoundGroupsSelect == null)
                    {
                    	fromCompoundGroupsSelect = new ArrayList<Condition>();
                    }

                    fromCompoundGroupsSelect.add(con);
                }
                metricConditions.add(con);

                String levelMDX = mFilter.getFormula();
                Level monLevel = cubeManager.getHierarchyLevel(this.dataCube, levelMDX);
                String dimName = MDXParseUtil.extractDimension(levelMDX);
                // The dimension is looked up in the context first, then in slicerDimensions.
                // Failing both, a new one is built whose all-member name comes from the cube
                // level; this loop does not store the new dimension in slicerDimensions.
                QueryDimension dimension = ctx.getDimension(dimName, false);
                if (dimension == null)
                {
                    dimension = slicerDimensions.get(dimName);
                    if (dimension == null)
                    {
                        String allMember = MDXParseUtil.getAllMemberName(monLevel);
                        dimension = new QueryDimension(null, dimName, allMember);
                    }
                }
                // An existing level on the dimension is reused, so repeated filters on one level
                // share a single QueryHierarchyLevel. A new level takes the context's subtotal
                // setting.
                QueryHierarchyLevel hierLevel = dimension.getLevel(levelMDX);
                if (hierLevel == null)
                {
                    hierLevel = new QueryHierarchyLevel(levelMDX, dimension, monLevel);
                    hierLevel.setShowSubtotal(ctx.isShowSubtotals());
                    dimension.addLevel(hierLevel, false);
                }
                // These are overwritten on every pass, so after the loop the metric fields point
                // at the last measure filter's level.
                metricFilterDimension = hierLevel.getDimension();
                metricDimensionMDX = dimension.getName();
                metricFilterLevel = hierLevel;
            } while (true);
        }

        if (CollectionUtils.isNotEmpty(dateTimeFilters)) 
        {
            for (Iterator it = dateTimeFilters.iterator(); it.hasNext();)
            {
                DateTimeFilter filter = (DateTimeFilter)it.next();
                processDateDimensionFilters(filter, ctx);
            }
        }

        // Filters with no top/bottom, no predicates and no conditions are skipped entirely. They
        // leave no level marked filtered and add no map entries.
        for (Iterator it = dimFilters.iterator(); it.hasNext();)
        {
            DimensionFilter filter = (DimensionFilter)it.next();
            if (isEmptyFilter(filter))
            {
                continue;
            }
            // Both maps are keyed by the filter's level formula, which is also the name given to a
            // newly created level. A later filter on the same formula replaces the entry.
            dimensionFilter.put(filter.getFormula(), filter.getConditions());
            dimensionTopBottom.put(filter.getFormula(), filter.getTopBottom());
            processDimensionFilters(filter, ctx, false);
        }

    }

     /**
      * A dimension missing from the context is always created anew, with a null all-member name
      * and without consulting slicerDimensions. The time-range node is stored with put, so it
      * replaces any node already held for that dimension rather than being ANDed with it.
      */
     private void processDateDimensionFilters(DateTimeFilter filter, QueryContext ctx)
    {
        String levelMDX = filter.getFormula();
        Level monLevel = cubeManager.getHierarchyLevel(dataCube, levelMDX);
        boolean isSlicer = false;
        String dimName = MDXParseUtil.extractDimension(levelMDX);
        QueryDimension dimension = ctx.getDimension(dimName, false);
        if (dimension == null)
        {
            isSlicer = true;
            dimension = new QueryDimension(null, dimName, null);
        }
        QueryHierarchyLevel hierLevel = dimension.getLevel(levelMDX);
        if (hierLevel == null)
        {
            hierLevel = new QueryHierarchyLevel(levelMDX, dimension, monLevel);
            hierLevel.setShowSubtotal(ctx.isShowSubtotals());
            dimension.addLevel(hierLevel, false);
        }
        // Every date-filtered dimension is recorded here, whether it came from the context or was
        // just created.
        filteredDimensions.put(dimName, dimension);
        hierLevel.setFiltered(true);
        levelFilterLookup.put(hierLevel.getName(), filter);
        FilterExpNode node = new FilterExpNodeTimeRange(hierLevel, filter.getDateExpression(), filter.includeNullValue());
        filterExpNodeMap.put(dimension.getName(), node);
        if (isSlicer)
        {
            slicerDimensions.put(dimName, dimension);
        }
    }

    
    
    /**
     * Returns true exactly when the cube manager resolves the formula to a non-null Level.
     */
    public boolean isDateFilter(String formula){
        Level monLevel = cubeManager.getHierarchyLevel(dataCube, formula);
        return  monLevel!=null;
    }
    
    
    /**
     * A dimension not in the context marks the filter as a slicer. That dimension is reused from
     * slicerDimensions or created with its all-member name, but it is kept in slicerDimensions
     * only when the filter has predicates. With isProcessMeasure true, the measure conditions and
     * their axis are also classified.
     */
    private void processDimensionFilters(DimensionFilter filter, QueryContext ctx, boolean isProcessMeasure)
    {
        String levelMDX = filter.getFormula();
        Level monLevel = cubeManager.getHierarchyLevel(dataCube, levelMDX);
        boolean isSlicer = false;
        String dimName = MDXParseUtil.extractDimension(levelMDX);
        QueryDimension dimension = ctx.getDimension(dimName, false);
        if (dimension == null)
        {
            isSlicer = true;
            dimension = slicerDimensions.get(dimName);
            if (dimension == null)
            {
                String allMember = MDXParseUtil.getAllMemberName(monLevel);
                dimension = new QueryDimension(null, dimName, allMember);
            }
        }
        QueryHierarchyLevel hierLevel = dimension.getLevel(levelMDX);
        if (hierLevel == null)
        {
            hierLevel = new QueryHierarchyLevel(levelMDX, dimension, monLevel);
            hierLevel.setShowSubtotal(ctx.isShowSubtotals());
            dimension.addLevel(hierLevel, false);
        }
        List<Predicate> predicates = filter.getPredicates();
        filteredDimensions.put(dimName, dimension);
        // The level is flagged filtered and the filter is recorded even without predicates, for
        // example for a pure top/bottom filter.
        hierLevel.setFiltered(true);
        levelFilterLookup.put(hierLevel.getName(), filter);
        processPredicates(predicates, dimension, hierLevel);
        // Having any predicate means the dimension no longer spans all of its members.
        if (predicates != null && predicates.size() > 0)
        {
            dimension.setContainsAllMembers(false);
            if (isSlicer)
            {
                slicerDimensions.put(dimName, dimension);
            }
        }
        // Plain null checks here decide whether this level becomes the metric filter level, so a
        // non-null but empty condition filter still counts.
        if (filter.getTopBottom() != null || filter.getConditions() != null)
        {
            metricFilterDimension = hierLevel.getDimension();
            metricDimensionMDX = dimension.getName();
            metricFilterLevel = hierLevel;
            metricTopBottom = filter.getTopBottom();
        }
        if (isProcessMeasure)
        {
            processMeasureFilters(adapter, filter, dimension, hierLevel);
        }
    }

    private boolean isEmptyFilter(DimensionFilter filter)
    {
        // A filter is empty only if all three parts are absent; any one of top/bottom, predicates
        // or conditions keeps it.
        if (filter.getTopBottom() == null && RequestAdapter.getPredicates(filter).isEmpty() && RequestAdapter.getConditions(filter).isEmpty())
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Builds one node per predicate on the level and folds the nodes together. Every branch
     * appends to excludeNodes, so predicates combine with AND. For example, EQUAL {A,B} plus
     * NOT_CONTAIN "x" gives And(Equal(A,B), Contain(false,"x")). An empty or null list returns at
     * once and leaves filterExpNodeMap untouched.
     */
    private void processPredicates(List<Predicate> predicates, QueryDimension dimension, QueryHierarchyLevel hierLevel)
    {
        FilterExpNode node = null;
        if (CollectionUtils.isEmpty(predicates))
        {
            return;
        }
        LinkedList<FilterExpNode> includeNodes = new LinkedList<FilterExpNode>();
        LinkedList<FilterExpNode> excludeNodes = new LinkedList<FilterExpNode>();
        for (Iterator it = predicates.iterator(); it.hasNext();)
        {
            Predicate predicate = (Predicate)it.next();
            // isEqual separates EQUAL from NOT_EQUAL. With a contains expression set, a Contain
            // node is made only if the member list is empty and the expression is non-empty, and
            // otherwise no node is made. Without an expression, an Equal node over the member list
            // is used.
            if (predicate.getOperatorEnum() == PredicateOpEnum.EQUAL || predicate.getOperatorEnum() == PredicateOpEnum.NOT_EQUAL)
            {
                boolean isEqual = predicate.getOperatorEnum() == PredicateOpEnum.EQUAL;
                if (predicate.getMember().size() < 0 || predicate.getContainsExpression() != null)
                {
                    if (predicate.getMember().size() == 0 && predicate.getContainsExpression() != null && !predicate.getContainsExpression().equals(""))
                    {
                        excludeNodes.add(new FilterExpNodeContain(hierLevel, isEqual, predicate.getContainsExpression(), predicate.getOperatorEnum()));
                    }
                } else
                {
                    excludeNodes.add(new FilterExpNodeEqual(hierLevel, isEqual, predicate.getMember()));
                }
                continue;
            }
            // Each remaining operator yields a Contain node that receives the operator itself.
            // Positive forms pass true and negated forms pass false. An operator matching none of
            // the branches adds nothing.
            if (predicate.getOperatorEnum() == PredicateOpEnum.CONTAIN)
            {
                node = new FilterExpNodeContain(hierLevel, true, predicate.getContainsExpression(),PredicateOpEnum.CONTAIN);
                excludeNodes.add(node);
                continue;
            }
            if (predicate.getOperatorEnum() == PredicateOpEnum.NOT_CONTAIN)
            {
                node = new FilterExpNodeContain(hierLevel, false, predicate.getContainsExpression(),PredicateOpEnum.NOT_CONTAIN);
                excludeNodes.add(node);
                continue;
            }
            if (predicate.getOperatorEnum() == PredicateOpEnum.BEGIN_WITH)
            {
                node = new FilterExpNodeContain(hierLevel, true, predicate.getContainsExpression(),PredicateOpEnum.BEGIN_WITH);
                excludeNodes.add(node);
                continue;
            }
            if (predicate.getOperatorEnum() == PredicateOpEnum.NOT_BEGIN_WITH)
            {
                node = new FilterExpNodeContain(hierLevel, false, predicate.getContainsExpression(),PredicateOpEnum.NOT_BEGIN_WITH);
                excludeNodes.add(node);
                continue;
            }
            if (predicate.getOperatorEnum() == PredicateOpEnum.END_WITH)
            {
                node = new FilterExpNodeContain(hierLevel, true, predicate.getContainsExpression(),PredicateOpEnum.END_WITH);
                excludeNodes.add(node);
                continue;
            }
            if (predicate.getOperatorEnum() == PredicateOpEnum.NOT_END_WITH)
            {
                node = new FilterExpNodeContain(hierLevel, false, predicate.getContainsExpression(),PredicateOpEnum.NOT_END_WITH);
                excludeNodes.add(node);
            }
        }

        // Inclusive nodes are OR-ed together, exclusive nodes AND-ed
        FilterExpNode inclusiveNodes=null,exclusiveNodes=null;
        // Folding is left-nested. Three nodes n1, n2, n3 give Or(Or(n1,n2),n3), and the AND fold
        // below has the same shape.
        for (Iterator it = includeNodes.iterator(); it.hasNext();)
        {
            FilterExpNode currentNode = (FilterExpNode)it.next();
            if (inclusiveNodes != null)
            {
                inclusiveNodes = new FilterExpNodeOr(inclusiveNodes, currentNode);
            } else
            {
                inclusiveNodes = currentNode;
            }
        }

        for (Iterator it = excludeNodes.iterator(); it.hasNext();)
        {
            FilterExpNode currentNode = (FilterExpNode)it.next();
            if (exclusiveNodes != null)
            {
                exclusiveNodes = new FilterExpNodeAnd(exclusiveNodes, currentNode);
            } else
            {
                exclusiveNodes = currentNode;
            }
        }

        // When both groups exist they are ANDed; otherwise whichever single group exists is used.
        if (inclusiveNodes != null && exclusiveNodes != null)
        {
            node = new FilterExpNodeAnd(inclusiveNodes, exclusiveNodes);
        } else
        if (inclusiveNodes != null)
        {
            node = inclusiveNodes;
        } else
        if (exclusiveNodes != null)
        {
            node = exclusiveNodes;
        }
        assert node != null;
        // A node already stored for this dimension, such as a time range, is kept and ANDed with
        // the new one.
        FilterExpNode existingNode = filterExpNodeMap.get(dimension.getName());
        if (existingNode != null)
        {
            node = new FilterExpNodeAnd(existingNode, node);
        }
        filterExpNodeMap.put(dimension.getName(), node);
    }

    /**
     * Sets the metric fields when the filter has conditions or top/bottom, and replaces
     * metricConditions with this filter's conditions. Column attributes are checked first for a
     * dimension matching metricDimensionMDX, giving COLUMN. Row attributes are checked only while
     * axisEnum is still null, giving ROW. If nothing matches, axisEnum keeps its earlier value.
     */
    private void processMeasureFilters(RequestAdapter adapter, DimensionFilter filter, QueryDimension dimension, QueryHierarchyLevel hierLevel)
    {
        List<Condition> filterConditions = RequestAdapter.getConditions(filter);
        if (filterConditions.size() != 0 || filter.getTopBottom() != null)
        {
            metricFilterDimension = hierLevel.getDimension();
            metricDimensionMDX = dimension.getName();
            metricFilterLevel = hierLevel;
            metricTopBottom = filter.getTopBottom();
        }
        if (filterConditions.size() == 0)
        {
            return;
        }
        metricConditions = filterConditions;
        for (Iterator it = adapter.getColumnAttributes().iterator(); it.hasNext();)
        {
            Attribute attribute = (Attribute)it.next();
            String dimName = MDXParseUtil.extractDimension(attribute.getFormula());
            if (dimName.equals(metricDimensionMDX))
            {
                axisEnum = QueryAxis.AxisEnum.COLUMN;
                break;
            }
        }

        if (axisEnum == null)
        {
            for (Iterator it = adapter.getRowAttributes().iterator(); it.hasNext();)
            {
                Attribute attribute = (Attribute)it.next();
                String dimName = MDXParseUtil.extractDimension(attribute.getFormula());
                if (dimName.equals(metricDimensionMDX))
                {
                    axisEnum = QueryAxis.AxisEnum.ROW;
                    break;
                }
            }

        }
        // One condition on an Expression-type measure is enough to set the flag, so the loop stops
        // there.
        if (metricConditions != null)
        {
            for (Iterator it = metricConditions.iterator(); it.hasNext();)
            {
                Condition condition = (Condition)it.next();
                Measure measure = adapter.getMeasureById(condition.getFormula());
                if (measure != null && measure.getType() == MeasureTypeEnum.Expression)
                {
                    containsMetricFilterOnCalculatedMeasure = true;
                    break;
                }
            }

        }
        // The flag only ever goes from false to true, and the top/bottom measure is checked only
        // while it is still false.
        if (metricTopBottom != null && !containsMetricFilterOnCalculatedMeasure)
        {
            Measure measure = adapter.getMeasureById(metricTopBottom.getFormula());
            if (measure != null && measure.getType() == MeasureTypeEnum.Expression)
            {
                containsMetricFilterOnCalculatedMeasure = true;
            }
        }
    }

    /**
     * Keyed by level name, with the last filter on a level winning. Returns null for levels that
     * no filter touched.
     */
    public Filter getFilter(String level)
    {
        return levelFilterLookup.get(level);
    }

    /**
     * True once any measure filter, or any dimension filter with top/bottom or conditions, has set
     * metricDimensionMDX.
     */
    public boolean hasMetricFilter()
    {
        return metricDimensionMDX != null;
    }

    public QueryHierarchyLevel getMetricFilterLevel()
    {
        return metricFilterLevel;
    }

    public QueryDimension getMetricFilterDimension()
    {
        return metricFilterDimension;
    }

    /**
     * Null when no measure filters were given and no conditions were assigned later.
     */
    public List<Condition> getMetricConditions()
    {
        return metricConditions;
    }

    /**
     * Returns the condition list only when the filter's selection is Field; otherwise it returns a
     * new empty list.
     */
    public List<Condition> getDimensionConditions(String levelName)
    {
        List<Condition> conditions = new ArrayList<Condition>();
        ConditionFilter filter = dimensionFilter.get(levelName);
        if (filter != null && filter.getSelectionEnum() == ConditionSelectionEnum.Field)
        {
            return filter.getCondition();
        } else
        {
            return conditions;
        }
    }

    public String getDimensionFormulaCondition(String levelName)
    {
        ConditionFilter filter = dimensionFilter.get(levelName);
        // Gives the expression only for Expression selection. The Field and Expression getters
        // therefore never both return data for one filter.
        if (filter != null && filter.getSelectionEnum() == ConditionSelectionEnum.Expression)
        {
            return filter.getExpression();
        } else
        {
            return null;
        }
    }

    /**
     * Null when the level was not filtered or its filter had no top/bottom.
     */
    public TopBottom getDimensionTopBottom(String levelName)
    {
        TopBottom topBottom = dimensionTopBottom.get(levelName);
        return topBottom;
    }

    public TopBottom getMetricTopBottom()
    {
        return metricTopBottom;
    }

    public boolean useMetricNonVisualTotal()
    {
        return false;
    }

    public QueryAxis.AxisEnum getAxisEnum()
    {
        return axisEnum;
    }

    /**
     * Returns the internal map itself, so changes made by callers affect this object.
     */
    public Map<String, QueryDimension> getSlicerDimensions()
    {
        return slicerDimensions;
    }

    public Map<String, QueryDimension> getFilteredDimensions()
    {
        return filteredDimensions;
    }

    public boolean isContainsMetricFilterOnCalculatedMeasure()
    {
        return containsMetricFilterOnCalculatedMeasure;
    }

    /**
     * Null unless at least one measure filter was a range-derived BETWEEN.
     */
    public List<Condition> getFromCompoundGroupsSelect()
    {
        return fromCompoundGroupsSelect;
    }

    private DataCube dataCube;
    private IDataCubeManager cubeManager;
    private List<Filter> filters;
    private RequestAdapter adapter;
    /**
     * Keyed by the dimension name extracted from the filter formula.
     */
    private Map<String,QueryDimension> filteredDimensions = new HashMap<String,QueryDimension>();
    /**
     * Holds dimensions that were not in the query context, so later filters on the same dimension
     * reuse one object.
     */
    private Map<String,QueryDimension> slicerDimensions = new HashMap<String,QueryDimension>();
    private Map<String,Filter> levelFilterLookup = new HashMap<String,Filter>();
    private String metricDimensionMDX;
    private QueryDimension metricFilterDimension;
    private QueryHierarchyLevel metricFilterLevel;
    private QueryAxis.AxisEnum axisEnum;
    private TopBottom metricTopBottom;
    private List<Condition> metricConditions;
    /**
     * Package-visible and keyed by QueryDimension.getName(); each value is the AND of all filter
     * nodes built for that dimension.
     */
    Map<String,FilterExpNode> filterExpNodeMap = new HashMap<String,FilterExpNode>();
    private boolean containsMetricFilterOnCalculatedMeasure = false;
    private List<DimensionFilter> dimFilters;
    private List<MeasureFilter> measureFilters;
    private List<DateTimeFilter> dateTimeFilters;
    private List<Condition> fromCompoundGroupsSelect;
    private Map<String,ConditionFilter> dimensionFilter = new HashMap<String,ConditionFilter>();
    private Map<String,TopBottom> dimensionTopBottom = new HashMap<String,TopBottom>();
}

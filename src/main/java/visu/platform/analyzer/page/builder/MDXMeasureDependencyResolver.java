/*
 * Orders a report's measures so that each measure comes after the measures its formula references,
 * and answers questions about those references. The constructor indexes the measures by id and
 * gives each one an entry in dependencyMap listing the measures it directly uses. resolveOrder
 * then runs a topological sort: it repeatedly takes a measure with no remaining dependees and
 * removes it from every other entry. resolveOrder removes entries from dependencyMap as it goes,
 * and checkForMeasureTypes and findMeasureDependency read that same map.
 */
package visu.platform.analyzer.page.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.MeasureTypeEnum;

/**
 * 度量的相关依赖处理，如果公式中用的度量涉及到其它度量，需要先计算出依赖的度量
 *
 */
public class MDXMeasureDependencyResolver
{
    /**
     * 执行MDXBuild的相关request上下文
     */
    private RequestAdapter report;

    /**
     * ID到Measure的映射
     */
    private Map<String, Measure> idToMeasureMap = new HashMap<>();

    /**
     * 记录measure计算依赖信息：格式为:{A,B} --- > [[A依赖于B],.....]
     */
    private Map<String, Map<String, Measure>> dependencyMap = new HashMap<>();

    LinkedList<String> path = new LinkedList<>();

    /**
     * All dependency data is built here, so a duplicate id, a reference to an unknown id or an
     * unknown measure type throws IllegalStateException from the constructor.
     */
    public MDXMeasureDependencyResolver(RequestAdapter report)
    {
        this.report = report;
        buildDependencies();
    }

    /**
     * Creates the dependant's entry even when dependee is null, which is how measures that
     * reference nothing get an empty entry that getNextMeasure can pick. Dependees are keyed by
     * id, so a measure referenced twice is stored once.
     */
    private void addDependency(String dependant, Measure dependee)
    {
        Map<String, Measure> dependees = dependencyMap.get(dependant);
        if (dependees == null) {
            dependees = new HashMap<String, Measure>();
            dependencyMap.put(dependant, dependees);
        }

        if ( dependee != null ) {
        	dependees.put(dependee.getId() , dependee);
        }
    }

    /**
     * Once a measure is placed, clearing it from every entry may leave other entries empty, and
     * those measures become eligible next.
     */
    private void removeDependanciesOn(String measureId)
    {
        for (Map<String, Measure> dependees : dependencyMap.values()) {
        	dependees.remove(measureId);
        }
    }

    /**
     * When several measures are eligible, the one returned depends on HashMap iteration order, so
     * independent measures have no fixed relative order. Null means every remaining measure still
     * waits on another.
     */
    private String getNextMeasure()
    {
        for ( Map.Entry<String, Map<String, Measure>> entry : dependencyMap.entrySet() ) {
            if (entry.getValue().isEmpty()) {
            	return entry.getKey();
            }
        }
        return null;
    }

    private Measure getMeasureByFormula(String formula)
    {
        Measure refMeasure = idToMeasureMap.get(formula);
        if (refMeasure == null) {
            throw new IllegalStateException("引用一个不存在的度量: " +  formula );
        }
        return refMeasure;
    }

    /**
     * 建立ID映射，并记录每个度量所引用的其它度量
     */
    private void buildDependencies()
    {
        List<Measure> measures = report.getAllMeasures();

        for (Measure measure : measures ) {
            // All ids are indexed before any references are resolved, so a formula may reference a
            // measure that appears later in the list.
            if ( idToMeasureMap.containsKey(measure.getId()) ) {
        		throw new IllegalStateException("不合理的错误请求. 度量出现重复: " + measure.getId());
            }
        	idToMeasureMap.put(measure.getId(), measure);
        }

        for (Measure measure : measures )
        {
            // TotalColumn measures, and Value measures whose formula is not a measure reference,
            // keep only this empty entry.
            addDependency(measure.getId(), null);
            switch ( measure.getType() )
            {
                 case Value:
                 {
                    String formula = measure.getFormula();
                    // For a Value measure the whole formula string is the referenced id and is
                    // looked up unchanged.
                    if ( MDXParseUtil.isMeasureRef(formula) ) {
                        addDependency(measure.getId() , getMeasureByFormula(formula));
                    }
                    break;
                 }

                 case Expression:
                 {
                    List<String> measureIds = MDXParseUtil.parseExpressionForMeasureReferences(measure.getFormula());
                    for ( String measureId : measureIds ) {
                        addDependency(measure.getId() , getMeasureByFormula(measureId));
                    }
                    break;
                }
                case TotalColumn:
                	break;
                default:
                    throw new IllegalStateException("未知度量类型: " + measure.getType() );
            }
        }
    }

    /**
     * Example: if A references B and B references nothing, B is taken first, which empties A's
     * entry, and the result is [B, A]. If A and B reference each other, or a measure references
     * itself, no entry ever empties and the loop throws.
     */
    List<Measure> resolveOrder()
    {
        List<Measure> measures = report.getAllMeasures();
        List<Measure> results = new ArrayList<Measure>();

        if (measures.size() == 0) {
            return measures;
        }

        do {
            String measureId = getNextMeasure();
            if ( measureId == null ) {
                throw new IllegalStateException("度量出现循环依...." + measureId);
            }
            dependencyMap.remove(measureId);
            removeDependanciesOn(measureId);
            results.add(idToMeasureMap.get(measureId));
        }
        while (results.size() != idToMeasureMap.size());
        return results;
    }

    /**
     * Depth-first search that returns true if the measure, or any measure reachable from it
     * through dependencyMap, has one of the given types. The measure's map is read without a null
     * check, so its entry must still be present.
     */
    private boolean checkForMeasureTypes(Measure measure, Set<MeasureTypeEnum> measureTypes)
    {
        if (measureTypes.contains(measure.getType())) {
        	return true;
        }
        Map<String, Measure> dependencies = dependencyMap.get(measure.getId());
        for (Measure dependentMeasure :  dependencies.values() ) {
            if (checkForMeasureTypes(dependentMeasure, measureTypes)) {
                return true;
            }
        }
        return false;
    }

    public boolean reportContainsRankBasedSummaryMeasure()
    {
        Set<MeasureTypeEnum> summaryMeasureTypes = new HashSet<MeasureTypeEnum>();

        boolean reportContainsRankBasedSummaryMetrics = false;
        for ( Measure measure : report.getVisibleMeasures() ) {
            if (checkForMeasureTypes(measure, summaryMeasureTypes)) {
                reportContainsRankBasedSummaryMetrics = true;
                break;
            }
        }

        return reportContainsRankBasedSummaryMetrics;
    }

    /**
     * Returns true if some visible measure is an Expression, or depends on one directly or through
     * other measures.
     */
    public boolean reportContainsCalculatedMeasure()
    {
        Set<MeasureTypeEnum> measureTypes = new HashSet<MeasureTypeEnum>();

        measureTypes.add(MeasureTypeEnum.Expression);

        boolean reportContainsCalculatedMeasures = false;
        for ( Measure measure : report.getVisibleMeasures() ) {
            if (checkForMeasureTypes(measure, measureTypes)) {
            	reportContainsCalculatedMeasures = true;
                break;
            }
        }

        return reportContainsCalculatedMeasures;
   }

    /**
     * 判断此度量的公式是否依赖汇总相关度量。
     * @param formula 被判断的公式
     * @return 如果依赖则为TRUE，否则为FALSE
     */
    public boolean formulaDependsOnSummaryMeasure(String formula)
    {
        // Only a formula that is a plain measure reference is looked up; any other formula returns
        // false immediately.
        if ( !MDXParseUtil.isMeasureRef(formula) ) {
            return false;
        }

        Set<MeasureTypeEnum> summaryMeasureTypes = new HashSet<MeasureTypeEnum>();

        Measure measure = idToMeasureMap.get(formula);
        if (checkForMeasureTypes(measure , summaryMeasureTypes )) {
            return true;
        }
        return false;
    }

    public boolean measureDependsOnTrend(Measure measure)
    {
        Set<MeasureTypeEnum> trendMeasureTypes = new HashSet<MeasureTypeEnum>();
        if (checkForMeasureTypes(measure, trendMeasureTypes)) {
            return true;
        }
        return false;
    }

    public boolean measureDependsOnRSUM(Measure measure)
    {
        Set<MeasureTypeEnum> trendMeasureTypes = new HashSet<MeasureTypeEnum>();
        if (checkForMeasureTypes(measure, trendMeasureTypes)) {
            return true;
        }
        return false;
    }

    public List<Measure> findMeasuresToCheckTotalSupport(Measure measure)
    {
        List<Measure> results =  new ArrayList<Measure>();
        return results;
    }

    /**
     * With trace false, returns the direct dependees. With trace true, it recurses down to
     * measures that reference nothing and returns those. A measure with no dependees, or with no
     * entry, yields a list holding only itself. Example: if A uses B and C, and B uses C, trace
     * true returns C twice.
     */
    public List<Measure> findMeasureDependency(Measure measure, boolean trace)
    {
        Map<String,Measure> map = dependencyMap.get(measure.getId());
        List<Measure> rtList = new ArrayList<Measure>();
        if ( map == null || map.size() == 0) {
            rtList.add(measure);
        }
        else {
            if ( !trace ) {
                for ( Measure m : map.values() ) {
                    rtList.add(m);
                }
            }
            else {
                for ( Measure m : map.values() ) {
                    rtList.addAll(findMeasureDependency(m,true)) ;
                }
            }
        }
        return rtList;
    }
}

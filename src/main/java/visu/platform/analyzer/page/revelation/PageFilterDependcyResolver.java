/*
 * Records, for each work cell and filter, which other work cells share that cell's main data
 * source. The constructor first maps every cell id to its data source and then walks each cell's
 * filters. CustomerWorkSheet filters are checked against their control cell ids, and OneInScreen
 * filters against every known cell. Results are stored under the cell id joined with the filter
 * formula and are read back with findDependcyByFilter.
 */
package visu.platform.analyzer.page.revelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.VSWorkCell;

public class PageFilterDependcyResolver {
    /**
     * Maps cell id to main data source id. It is filled before any dependency is computed, because
     * every lookup reads it.
     */
    private Map<String, String> workcells = new HashMap<>();
    private Map<String, List<String>> filters = new HashMap<>();

    public PageFilterDependcyResolver(List<VSWorkCell> workCells) {
        for (VSWorkCell workCell : workCells) {
            workcells.put(workCell.getCellID(), workCell.getMainDatasourceId());
        }
        addDependency(workCells);
    }

    public void addDependency(List<VSWorkCell> workCells) {
        for (VSWorkCell workCell : workCells) {
            if (workCell.getFilters() != null) {
                for (Filter filter : workCell.getFilters()) {
                    switch (filter.getFilterScope()) {
                        case OnlyCurrent:
                        case OnlySession:
                            continue;
                        case CustomerWorkSheet:
                            addDependency(workCell.getCellID(), filter.getFormula(), filter.getControlCellIds());
                            break;
                        case OneInScreen:

                            // Every cell known from the constructor is a candidate, and the
                            // same-data-source check removes the rest.
                            List<String> ids = new ArrayList<>(workcells.keySet());
                            addDependency(workCell.getCellID(), filter.getFormula(), ids);
                            continue;
                        default:
                            throw new RuntimeException("");
                    }

                }
            }

        }
    }

    public void addDependency(String cellId, String formual, List<String> cellIds) {
        String filterId = cellId + formual;

        // Only the first call for a given cell and formula is stored, and later calls with the
        // same pair are ignored.
        if (filters.get(filterId) == null) {
            List<String> filterDependencies = new ArrayList<>();

            List<String> depend = getWorkCellOnSameDataSource(cellId, cellIds);

            filterDependencies.addAll(depend);
            filters.put(filterId, filterDependencies);
        }
    }

    /**
     * Keeps the ids in dependOn whose data source is non-empty and equal to that of workCellId,
     * leaving out workCellId itself. For example, with a and b on ds1 and c on ds2, workCellId a
     * and dependOn [a, b, c] give [b]. An unknown id maps to null and is skipped.
     */
    public List<String> getWorkCellOnSameDataSource(String workCellId, List<String> dependOn) {
        List<String> ls = new ArrayList<>();
        for (String depend : dependOn) {
            if (depend.compareTo(workCellId) == 0) {
                continue;
            }
            String ds = workcells.get(workCellId);
            String targetds = workcells.get(depend);
            if (StringUtils.isEmpty(ds)) {
                continue;
            }
            if (StringUtils.isEmpty(targetds)) {
                continue;
            }
            if (ds.compareTo(targetds) == 0) {
                ls.add(depend);
            }
        }
        return ls;
    }

    public List<String> findDependcyByFilter(String cellId, String formula) {
        String filterId = cellId + formula;
        List<String> ls = new ArrayList<>();
        // Returns a new list, which is empty when the pair was never recorded, so changing it
        // leaves the stored list untouched.
        if (filters.containsKey(filterId)) {
            List<String> ret = filters.get(filterId);

            ls.addAll(ret);
        }
        return ls;
    }

}

/*
 * Builds a dependency graph from a screen's Filter operations. The constructor first indexes each
 * source and target DTO by data source id. It then records, for each source cell, its target cells
 * and, when fields are assigned, its data relations grouped by the cell that owns each relation's
 * target data source. The index must be complete before relations are grouped, which is why the
 * two passes run in this order. Lookups return direct dependents, dependents filtered by id, the
 * transitive closure, or the relations between two cells.
 */
package visu.platform.analyzer.page.revelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

import visu.platform.analyzer.page.meta.VSDataRelation;
import visu.platform.analyzer.page.meta.VSDataRelations;
import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.VSOperationType;
import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.meta.VSWorkCellDto;
import visu.platform.analyzer.page.meta.operation.VSDataFilterOperation;

public class PageOperationDependcyResolver {
    /**
     * Maps data source id to the DTO last seen using it, so a later DTO with the same data source
     * replaces an earlier one.
     */
    Map<String, VSWorkCellDto> datasource2workCellMap = new HashMap<>(32);
    /**
     * Maps source cell id to its target DTOs, keyed by cell id.
     */
    Map<String, Map<String, VSWorkCellDto>> dependencyMap = new HashMap<>(32);
    /**
     * Maps source cell id to target cell id to the relations between them.
     */
    Map<String, Map<String, VSDataRelations>> dataRelations = new HashMap<>(32);

    PageOperationDependcyResolver(VSScreen screen) {
        recordAllWorkCell(screen.getOperations());
        buildDependcy(screen.getOperations());
    }

    public void recordAllWorkCell(List<VSOperation> operations) {
        if (CollectionUtils.isNotEmpty(operations)) {
            for (VSOperation operation : operations) {
                if (operation.getVSOperationType() == VSOperationType.Filter) {
                    // Every operation typed Filter is cast to VSDataFilterOperation, and one of
                    // another class throws ClassCastException.
                    VSDataFilterOperation filterOperation = (VSDataFilterOperation) operation;

                    VSWorkCellDto sourceDto = filterOperation.getSourceCell();
                    datasource2workCellMap.put(sourceDto.getDataSourceId(), sourceDto);
                    for (VSWorkCellDto dto : filterOperation.getTargetCells()) {
                        datasource2workCellMap.put(dto.getDataSourceId(), dto);
                    }
                }
            }
        }
    }

    public void buildDependcy(List<VSOperation> operations) {
        if (CollectionUtils.isNotEmpty(operations)) {
            for (VSOperation operation : operations) {
                if (operation.getVSOperationType() == VSOperationType.Filter) {
                    VSDataFilterOperation filterOperation = (VSDataFilterOperation) operation;

                    VSWorkCellDto sourceDto = filterOperation.getSourceCell();
                    addDependency(sourceDto.getCellID(), filterOperation.getTargetCells());
                    if (filterOperation.isAssignFields()) {
                        VSDataRelations vs=new VSDataRelations();
                        vs.setRels(filterOperation.getRels());
                        addDataRelation(sourceDto.getCellID(),vs);
                    }
                }
            }
        }
    }

    private void addDependency(String workCell, List<VSWorkCellDto> celldtos) {
        Map<String, VSWorkCellDto> dependees = dependencyMap.get(workCell);
        // A source gets an entry even when it has no targets, so containsKey is true for every
        // recorded source.
        if (dependees == null) {
            dependees = new HashMap<>();
            dependencyMap.put(workCell, dependees);
        }
        if (CollectionUtils.isNotEmpty(celldtos)) {
            for (VSWorkCellDto dto : celldtos) {
                // A target cell id seen again replaces the earlier DTO.
                dependees.put(dto.getCellID(), dto);
            }
        }
    }

    private void addDataRelation(String workCell, VSDataRelations relations) {
        Map<String, VSDataRelations> dependees = dataRelations.get(workCell);
        if (dependees == null) {
            dependees = new HashMap<>();
            dataRelations.put(workCell, dependees);
        }

        // group the relations by the work cell that owns their target data source
        Map<String, List<VSDataRelation>> map = new HashMap<>();
        if (relations != null && relations.getRels() != null) {
            for (VSDataRelation rel : relations.getRels()) {
                String dscid = rel.getTargetDataSourceId();

                // Each relation's target data source must belong to a recorded DTO, otherwise dto
                // is null and getCellID throws. For example, relations to d1, d2 and d1, with d1
                // on cell X and d2 on cell Y, group as X with two relations and Y with one.
                VSWorkCellDto dto = datasource2workCellMap.get(dscid);
                String workCellId = dto.getCellID();
                List<VSDataRelation> rels = map.get(workCellId);
                if (rels == null) {
                    rels = new ArrayList<>();
                    map.put(workCellId, rels);
                }
                rels.add(rel);
            }
        }
        if (MapUtils.isNotEmpty(map)) {
            for (String key : map.keySet()) {
                VSDataRelations relats = dependees.get(key);
                if (relats == null) {
                    relats = new VSDataRelations();
                    dependees.put(key, relats);

                }
                // Relations already stored for the same source and target are kept, and the new
                // ones are appended after them.
                relats.getRels().addAll(map.get(key));
            }
        }
    }

    public List<VSWorkCellDto> findDependencyByWorkCell(String workCell) {
        List<VSWorkCellDto> workcellDtos = new ArrayList<>();
        Map<String, Integer> recyleMap = new HashMap<>();
        // Only direct dependents are returned, in map order, and an unknown cell yields an empty
        // list.
        if (dependencyMap.containsKey(workCell)) {
            recyleMap.put(workCell, 1);
            Map<String, VSWorkCellDto> workmap = dependencyMap.get(workCell);
            for (VSWorkCellDto dto : workmap.values()) {
                workcellDtos.add(dto);
            }
        }
        return workcellDtos;
    }

    public List<VSWorkCellDto> findDependencyByWorkCell(String workCell,List<String> targetElements) {
        List<VSWorkCellDto> workcellDtos = new ArrayList<>();
        Map<String, Integer> recyleMap = new HashMap<>();
        if (dependencyMap.containsKey(workCell)) {
            recyleMap.put(workCell, 1);
            Map<String, VSWorkCellDto> workmap = dependencyMap.get(workCell);
            for (VSWorkCellDto dto : workmap.values()) {
                // Keeps a direct dependent only when its cell id is in targetElements.
                if(targetElements.contains(dto.getCellID())){
                    workcellDtos.add(dto);
                }

            }
        }
        return workcellDtos;
    }

    // map records the cells already visited so that cyclic dependencies end the recursion
    public List<VSWorkCellDto> findDependencyByWorkCell(String workCell, Map<String, Integer> map) {
        List<VSWorkCellDto> workcellDtos = new ArrayList<>();
        if (map.containsKey(workCell)) {
            // An already visited cell yields null rather than an empty list, and the recursive
            // call below skips null.
            return null;
        }
        if (dependencyMap.containsKey(workCell)) {
            // The map is changed in place, so each independent query needs a fresh map.
            map.put(workCell, 1);
            Map<String, VSWorkCellDto> workmap = dependencyMap.get(workCell);
            // Works depth-first: each unvisited dependent is added, then its own dependents follow
            // it. For example, with edges A to B, B to C and C to A, starting from A with an empty
            // map gives [B, C], and C's edge back to A is skipped because A is already marked.
            for (VSWorkCellDto dto : workmap.values()) {
                if (map.containsKey(dto.getCellID())) {
                    continue;
                }
                workcellDtos.add(dto);

                List<VSWorkCellDto> dependcy = findDependencyByWorkCell(dto.getCellID(), map);
                if (dependcy != null) {
                    workcellDtos.addAll(dependcy);
                }

            }

        }
        return workcellDtos;
    }

    public VSDataRelations findDataRelation(String source,String target){
        // Returns null when nothing was recorded for the source or for the pair.
        Map<String, VSDataRelations> dependees = dataRelations.get(source);
        if(dependees!=null){
            return dependees.get(target);
        }
        return null;
    }
}

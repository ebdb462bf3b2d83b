/*
 * Turns a screen's work cell filters into general filter operations. resolverFilterOperation
 * indexes the screen's cells by id. Each CustomerWorkSheet filter targets its control cells, and
 * each OneInScreen filter targets every cell with the same main data source. addFilterOperation
 * resolves those ids to DTOs and appends one VSGeneralFilterOperation per filter. The screen id
 * and caption captured in the constructor are stamped on every DTO.
 */
package visu.platform.analyzer.page.revelation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.VSDataRelation;
import visu.platform.analyzer.page.meta.VSDataRelations;
import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.VSWorkCellDto;
import visu.platform.analyzer.page.meta.operation.VSGeneralFilterOperation;

public class PageFilterOperationResolver {
    /**
     * Filled by resolverFilterOperation, and needed by addFilterOperation to turn target ids back
     * into cells.
     */
    private Map<String, VSWorkCell> workcells = new HashMap<>();
    /**
     * resolverFilterOperation returns this list itself, so each further call appends to the same
     * list.
     */
    private List<VSOperation> operations = new ArrayList<>();

    private String screenId;
    private String screenName;
    private List<VSWorkCell> workCells;

    public PageFilterOperationResolver(VSScreen screen) {
        this.screenId = screen.getScreenId();
        this.screenName = screen.getCaption();
        this.workCells = screen.getWorkCells();
    }

    public List<VSOperation> resolverFilterOperation() {
        for (VSWorkCell workCell : workCells) {
            workcells.put(workCell.getCellID(), workCell);
        }

        for (VSWorkCell workCell : workCells) {
            if (CollectionUtils.isNotEmpty(workCell.getFilters())) {
                for (Filter filter : workCell.getFilters()) {
                    switch (filter.getFilterScope()) {
                        case OnlyCurrent:
                        case OnlySession:
                            // Any scope not listed here falls through to the default and throws.
                            continue;
                        case CustomerWorkSheet:
                            addFilterOperation(workCell, filter.getControlCellIds());
                            break;
                        case OneInScreen:
                            // The returned ids include this cell itself, because
                            // findCellIdUnderSameDS does not skip it.
                            addFilterOperation(workCell, findCellIdUnderSameDS(workCell.getMainDatasourceId()));
                            continue;
                        default:
                            throw new RuntimeException("");
                    }

                }
            }
        }
        return operations;
    }

    private void addFilterOperation(VSWorkCell workCell, List<String> controlCells) {
        if (CollectionUtils.isNotEmpty(controlCells)) {
            List<VSWorkCellDto> targetDtos = new ArrayList<>();
            for (String controlCell : controlCells) {
                VSWorkCell findcell = workcells.get(controlCell);
                // Ids that are not among this screen's cells are dropped, and if none resolve, no
                // operation is added.
                if (findcell == null) {
                    continue;
                }
                VSWorkCellDto dto = buildWorkCellDto(findcell);
                targetDtos.add(dto);
            }
            if (CollectionUtils.isNotEmpty(targetDtos)) {
                VSWorkCellDto sourceDto = buildWorkCellDto(workCell);
                VSDataRelations rels = new VSDataRelations();

                // The relations hold a single VSDataRelation that has no values set here.
                List<VSDataRelation> vsls=new ArrayList<>();
                VSDataRelation rel = new VSDataRelation();
                vsls.add(rel);
                rels.setRels(vsls);

                // The source is the filtering cell, the targets are the resolved control cells,
                // and assign is set to true.
                VSGeneralFilterOperation filterOperation = new VSGeneralFilterOperation().
                        buildSource(sourceDto)
                        .buildTarget(targetDtos)
                        .assign(true)
                        .buildDataRelations(rels);
                operations.add(filterOperation);
            }

        }
    }

    private VSWorkCellDto buildWorkCellDto(VSWorkCell workCell) {
        VSWorkCellDto dto = new VSWorkCellDto();
        // Every DTO gets this fixed caption. The id and data source come from the cell, and the
        // screen fields come from the constructor.
        dto.setCaption("GeneralFilter");
        dto.setCellID(workCell.getCellID());
        dto.setDataSourceId(workCell.getMainDatasourceId());
        dto.setScreenId(this.screenId);
        dto.setScreenName(this.screenName);
        return dto;
    }

    public List<String> findCellIdUnderSameDS(String dataSourceId) {
        List<String> ls = new ArrayList<>();
        for (VSWorkCell cell : workCells) {
            // The ids are compared by string content. A cell whose main data source id is null
            // throws NullPointerException here, and so does a null dataSourceId.
            if (cell.getMainDatasourceId().compareTo(dataSourceId) == 0) {
                ls.add(cell.getCellID());
            }
        }

        return ls;
    }
}

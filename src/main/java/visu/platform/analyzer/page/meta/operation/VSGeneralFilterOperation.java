/*
 * Builder-style variant of the data filter operation. Each build method sets a field inherited
 * from VSDataFilterOperation and returns this, so calls can be chained.
 */
package visu.platform.analyzer.page.meta.operation;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.meta.VSDataRelations;
import visu.platform.analyzer.page.meta.VSWorkCellDto;

@SerializableClass
public class VSGeneralFilterOperation extends VSDataFilterOperation {

    private static final long serialVersionUID = 1L;

    public VSGeneralFilterOperation buildSource(VSWorkCellDto workCellDto) {
        this.sourceCell = workCellDto;
        return this;
    }

    public VSGeneralFilterOperation buildTarget(List<VSWorkCellDto> targets) {
        this.targetCells = targets;
        return this;
    }

    public VSGeneralFilterOperation assign(boolean ass) {
        this.isAssignFields = ass;
        return this;
    }

    public VSGeneralFilterOperation buildDataRelations(VSDataRelations vs) {
        return this;
    }

    @Override
    public boolean isSameDataSource(String targetDataSource) {
        // Matches every data source id, so no source cell is needed for this check, unlike the
        // parent version.
        return true;
    }
}

/*
 * Filter operation that links one source cell to a list of target cells. It records how the
 * targets treat the filter, whether fields are assigned, and a list of data relations. It reports
 * its type as Filter and counts as the same data source only when the ids are equal. Fields other
 * than rels are package-private so the subclass in this package can fill them through its builder
 * methods.
 */
package visu.platform.analyzer.page.meta.operation;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.meta.VSDataRelation;
import visu.platform.analyzer.page.meta.VSOperation;
import visu.platform.analyzer.page.meta.VSOperationType;
import visu.platform.analyzer.page.meta.VSWorkCellDto;

@SerializableClass
public class VSDataFilterOperation extends VSOperation {

	private static final long serialVersionUID = 1L;
	/**
	 * Must be set before isSameDataSource or getSourceCellId is called, since both dereference it.
	 */
	VSWorkCellDto sourceCell;
	List<VSWorkCellDto> targetCells;
	VSDataFilterEnum targetFilterType;
	boolean isAssignFields;
	private List<VSDataRelation> rels;
	public boolean isAssignFields() {
		return isAssignFields;
	}

	public void setAssignFields(boolean isAssignFields) {
		this.isAssignFields = isAssignFields;
	}

	public VSWorkCellDto getSourceCell() {
		return sourceCell;
	}

	public void setSourceCell(VSWorkCellDto sourceCell) {
		this.sourceCell = sourceCell;
	}

	public List<VSWorkCellDto> getTargetCells() {
		return targetCells;
	}

	public void setTargetCells(List<VSWorkCellDto> targetCells) {
		this.targetCells = targetCells;
	}

	public VSDataFilterEnum getTargetFilterType() {
		return targetFilterType;
	}

	public void setTargetFilterType(VSDataFilterEnum targetFilterType) {
		this.targetFilterType = targetFilterType;
	}

	@Override
	public VSOperationType getVSOperationType() {
		return VSOperationType.Filter;
	}

	@Override
	public boolean isSameDataSource(String targetDataSource) {
		// compareTo returns 0 only for equal strings, so this is an exact id match; neither the
		// argument nor the source cell's id may be null.
		return targetDataSource.compareTo( this.sourceCell.getDataSourceId()) == 0;
	}

	public List<VSDataRelation> getRels() {
		return rels;
	}

	public void setRels(List<VSDataRelation> rels) {
		this.rels = rels;
	}

	public String getSourceCellId() {
		return this.sourceCell.getCellID();
	}
}

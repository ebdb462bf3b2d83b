/*
 * Turns an existing VSDataset into a query result of exactly one MetaAndRows. Each row is reused
 * as a RowValue, and each column becomes a MetaColumn carrying its name, type, precision and
 * ordinal. previewCount is ignored, so every row of the dataset is returned.
 */
package visu.platform.analyzer.model.query;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;
import visu.platform.core.VSColumn;
import visu.platform.core.VSDataset;
import visu.platform.core.VSRow;

/**
 * 内部查询，关联已经存在的dataset
 */
@SerializableClass
public class EmbeddedQuery extends AbstractDataQuery{
	private static final long serialVersionUID = 1L;
	private VSDataset dataset;

	public VSDataset getDataset() {
		return dataset;
	}

	public void setDataset(VSDataset dataset) {
		this.dataset = dataset;
	}

	@Override
	public List<MetaAndRows> query(final int previewCount) {
		List<MetaAndRows> metarowList = new ArrayList<MetaAndRows>();
		MetaAndRows metaRows = new MetaAndRows();
		List<MetaColumn> columnList = new ArrayList<MetaColumn>();
		List<RowValue> rowList = new ArrayList<RowValue>();

		// The dataset must be set, and every VSRow must also be a RowValue, or the cast fails.
		for (VSRow row : dataset.getRows()) {
			rowList.add((RowValue)row);
		}
		MetaColumn metaColumn = null;
		for (VSColumn column : dataset.getColumns()) {
			metaColumn = new MetaColumn();
			metaColumn.setRemoteName(column.getName());
			// The column type must match a DataTypeEnum constant for valueOf to succeed.
			metaColumn.setRemoteType(DataTypeEnum.valueOf(column.getColumnType()));
			metaColumn.setPrecision(column.getPrecision());
			metaColumn.setOrdinal(column.getColumnNum());
			columnList.add(metaColumn);
		}
		metaRows.setColumns(columnList);
		metaRows.setRows(rowList);
		// The one entity of the source's relation names this result, so doRelation finds it.
		if (getDataSource() != null && getDataSource().getConnection().getRelation() != null) {
			// Uses only the first entity, so the relation's entity list must not be empty.
			metaRows.setEntityIndex(getDataSource().getConnection().getRelation().getEntities().get(0).getDataQueryEntityIndex());
		}
		metarowList.add(metaRows);
		return metarowList;
	}

	@Override
	public List<MetaColumn> loadMetaColumn(String predicate) {
		return null;
	}

}

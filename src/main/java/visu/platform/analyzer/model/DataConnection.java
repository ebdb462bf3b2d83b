/*
 * Loads the rows for one data connection. It first settles on a single query, wrapping several
 * queries in a JoinQuery. It then runs that query, filters each result, merges the results through
 * relation, applies the extract rule and cuts the rows to a requested count. loadMetaData returns
 * that result, while processIncrementData separates it and pushes the pieces to a DataSource
 * through DataProcessHelper.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.model.query.AbstractDataQuery;
import visu.platform.analyzer.model.query.AbstractPullQuery;
import visu.platform.analyzer.model.query.DataMartQuery;
import visu.platform.analyzer.model.query.EmbeddedQuery;
import visu.platform.analyzer.model.query.JoinQuery;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.query.support.CollectionOperateUtils;
import visu.platform.analyzer.model.support.DataProcessHelper;
import visu.platform.analyzer.model.support.MetaDataConvertUtils;
import visu.platform.analyzer.model.support.QueryConstants;

@SerializableClass
public class DataConnection implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private DataQueryRelation relation;
	private DataExtractFilters filters;
	private DataExtractRule rule;
	private List<DataQuery> querys;
	private DataQuery query;

	public DataQueryRelation getRelation() {
		return relation;
	}

	public void setRelation(DataQueryRelation relation) {
		this.relation = relation;
	}

	public DataExtractFilters getFilters() {
		return filters;
	}

	public void setFilters(DataExtractFilters filters) {
		this.filters = filters;
	}

	public DataExtractRule getRule() {
		return rule;
	}

	public void setRule(DataExtractRule rule) {
		this.rule = rule;
	}

	/**
	 * Resolves the query once and caches it. Two or more querys become one JoinQuery, and exactly
	 * one is used as it is. After that, later changes to querys are ignored. If both query and
	 * querys are empty, the result is null.
	 */
	public DataQuery getQuery() {
		if(null == query && CollectionUtils.isNotEmpty(querys)){
			if(querys.size() > 1){
				JoinQuery joinQuery = new JoinQuery();
				joinQuery.setQueryList(querys);
				query = joinQuery;
			} else if(querys.size() == 1)
				query = querys.get(0);
		}
		return query;
	}

	public void setQuery(DataQuery query) {
		this.query = query;
	}

	public MetaAndRows loadMetaData(int size) {
		if (getQuery() instanceof AbstractPullQuery) {
			((AbstractPullQuery) getQuery()).setConnection(this);
		}
		MetaAndRows metaRow = loadAndProcessData(size);
		return metaRow;
	}

	/** 推送增量数据 **/
	public void processIncrementData(DataSource ds) {
		if (getQuery() instanceof DataMartQuery || getQuery() instanceof EmbeddedQuery) {
			/** 数据集市及嵌入式无需同步 **/
			return;
		}
		if (getQuery() instanceof AbstractDataQuery) {
			((AbstractDataQuery) getQuery()).setDataSource(ds);
		}
		if (getQuery() instanceof AbstractPullQuery) {
			((AbstractPullQuery) getQuery()).setConnection(this);
		}
		// Requests QueryConstants.PUTDATA_SIZE rows. An empty separated list means there is
		// nothing to push.
		MetaAndRows metaAndRows = loadAndProcessData(QueryConstants.PUTDATA_SIZE);
		List<MetaAndRows> metaAndRowsList = MetaDataConvertUtils.separateMetaAndRows(metaAndRows);
		if(metaAndRowsList.size() == 0){
			return;
		}
		try {
			DataProcessHelper.getInstance().processData(ds , metaAndRowsList , false);
		} catch (CDMPException e) {
			throw new RuntimeException(e);
		}

	}

	public MetaAndRows loadAndProcessData(int size) {
		// getQuery() runs first and caches the query, which is why the checks below can read the
		// query field directly.
		List<MetaAndRows> list = getQuery().query(size);
		// Join and SQL queries return one combined result, so only its first element is used.
		// Filters, relation, rule and the row limit are all skipped.
		if (query instanceof JoinQuery || query instanceof SQLQuery) {
			if(CollectionUtils.isNotEmpty(list))
				return list.get(0);
			return new MetaAndRows();
		}
		if (filters != null && CollectionUtils.isNotEmpty(list)) {
			for (MetaAndRows metadata : list) {
				filters.doFilter(metadata);
			}
		}
		// relation must be non-null on this path. It merges the filtered results into a single
		// MetaAndRows.
		MetaAndRows metaRow = relation.doRelation(list);
		/** 数据抽取处理 **/
		CollectionOperateUtils.doExtract(metaRow, rule, getQuery());
		return subMetaAndRows(size, metaRow);
	}

	private MetaAndRows subMetaAndRows(int size, MetaAndRows metaAndRows) {
		// A negative size means no limit. For example, 10 rows with size 3 keep the first 3, 2
		// rows with size 5 keep both, and size 0 leaves an empty list.
		if (null == metaAndRows || size < 0
				|| CollectionUtils.isEmpty(metaAndRows.getRows())) {
			return metaAndRows;
		}
		List<RowValue> list = metaAndRows.getRows();
		size = list.size() > size ? size : list.size();
		List<RowValue> newlist = list.subList(0, size);
		metaAndRows.setRows(newlist);
		return metaAndRows;
	}

	

}

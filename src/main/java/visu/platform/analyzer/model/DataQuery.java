/*
 * Contract for a data source that returns result sets as MetaAndRows and column metadata, with a
 * shared FETCH_SIZE of 5000.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * 数据查询,可从多种数据源获取数据
 * 
 */
@SerializableClass
public interface DataQuery extends Serializable {
	long serialVersionUID = 1L;
	int FETCH_SIZE = 5000;

	List<MetaAndRows> query(int queryCode);

	List<MetaColumn> loadMetaColumn(String parentName);

	String getQueryName();

	Set<String> getReferenceResource();
}

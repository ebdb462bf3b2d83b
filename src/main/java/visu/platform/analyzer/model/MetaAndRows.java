/*
 * Holds one query result: its columns, its rows, a size and the entity it came from. setColumns
 * fills a name-to-position map keyed by each column's remote name, and getColumnIndex reads that
 * map. The map is transient and filled only by setColumns. After deserialization it starts empty,
 * so every lookup returns -1 until setColumns is called again.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SerializableClass
public class MetaAndRows implements Serializable{
	private static final long serialVersionUID = 1L;
	private String parentName;
	private DataQueryEntityIndex entityIndex;
	public List<MetaColumn> columns;
	public List<RowValue> rows;
	private int size;
	/**
	 * Not serialized, so this is null after deserialization; always reach it through
	 * name2IndexMapping(), which recreates it.
	 */
	private transient Map<String,Integer> name2IndexMapping = new HashMap<String,Integer>();
	public List<MetaColumn> getColumns() {
		return columns;
	}
	public void setColumns(List<MetaColumn> columns) {
		this.columns = columns;
		// Positions follow list order: columns [A, B] map A to 0 and B to 1. A duplicate remote
		// name keeps the later position. A null list leaves the map unchanged.
		if(this.columns!=null){
			int i=0;
			for(MetaColumn column:this.columns){
				name2IndexMapping().put(column.getRemoteName(), i++);
			}
		}
	}
	public List<RowValue> getRows() {
		return rows;
	}
	public void setRows(List<RowValue> rows) {
		this.rows = rows;
	}
	public DataQueryEntityIndex getEntityIndex() {
		return entityIndex;
	}
	public void setEntityIndex(DataQueryEntityIndex entityIndex) {
		this.entityIndex = entityIndex;
	}
	public String getParentName() {
		// A set entity index takes priority, and its table name is returned instead of parentName.
		if(entityIndex!=null){
			return entityIndex.getTable();
		}
		return parentName;
	}
	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	
	/**
	 * 
	 *<pre>
	 * 获取列名对应于数据内部存放的数据位置
	 *</pre>
	 *
	 * @param columnName 元数据的名字
	 * @return 列的位置，未找到时为 -1
	 */
	public int getColumnIndex(String columnName) {
		Integer i = name2IndexMapping().get(columnName);
		if(i == null){
			return -1;
		}
		return i;
	}

	/**
	 * Lazily recreates the map, so callers never see null.
	 */
	private Map<String,Integer> name2IndexMapping() {
		if(name2IndexMapping == null){
			name2IndexMapping = new HashMap<String,Integer>();
		}
		return name2IndexMapping;
	}
}

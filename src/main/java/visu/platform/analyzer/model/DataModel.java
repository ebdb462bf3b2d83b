/*
 * Serializable bean that holds a model's caption, its logic columns, its drill paths and a
 * per-field lookup from code to member; the two lists are public fields and are also reachable
 * through getters and setters.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SerializableClass
public class DataModel implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String caption;
	public List<LogicColumn> logicColumns;
	
	public List<DrillPath> drillPaths;
	
	//存储对应关系{'字段1':{'编码1':'成员','编码2':'成员2'...},'字段2':{'编码1':'成员','编码2':'成员2'...}
	private Map<String,HashMap <String,String>> memberMap;
	public List<LogicColumn> getLogicColumns() {
		return logicColumns;
	}
	public void setLogicColumns(List<LogicColumn> logicColumns) {
		this.logicColumns = logicColumns;
	}
	
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public List<DrillPath> getDrillPaths() {
		return drillPaths;
	}
	public void setDrillPaths(List<DrillPath> drillPaths) {
		this.drillPaths = drillPaths;
	}
	/**
	 * Returns the stored map itself, so entries a caller adds become part of this model; no method
	 * in this class assigns it.
	 */
	public Map<String, HashMap<String, String>> getMemberMap() {
		return memberMap;
	}
	
	
	
}

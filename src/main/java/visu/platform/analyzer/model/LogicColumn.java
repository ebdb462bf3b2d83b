/*
 * Describes one column of a logic model: its names, role, kind, data type, default settings,
 * formula or expression provider, column group and join logic. Identity rests on the unique name
 * alone, which both equals and hashCode use. clone builds a hidden dimension copy under a prefixed
 * name; the copy shares the original's nested objects and keeps its unique name.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import visu.platform.analyzer.engineer.util.Util;

/**
 *
 * 功能描述：</br>逻辑模型列定义
 * 包含了字段的所有信息：（物理、计算、简单聚合）
 *
 */
@SerializableClass
public class LogicColumn implements Serializable{
	private static final long serialVersionUID = 1L;
	
	//显示名称
	private String caption;
	
	//调用名称
	private String name;
	
	//唯一名称
	private String uniqueName;
	
	//父层级名称
	private String parentName;
	
	//维度和度量
	private RoleEnum role;
	
	//字段类型：物理型，计算型，简单条件型
	private LogicColumnType type;
	
	//字段数据类型
	private DataTypeEnum dataType;
	
	//字段默认属性配置
	private DefaultPropertiesConfig defaultPropertiesConfig;
	
	//是否支持隐藏
	private boolean hidden = false;
	
	private String formula;
	
	private ExpProvider expProvider;
	
	/**
	 * DataSource.doAfter and initDictionary swap this group's default meta object for its id and
	 * back when the model is stored and loaded.
	 */
	private ColumnGroup columnGroup;
	
	private String joinLogic;
	
	/**
	 * Defaults to true; clone copies it unchanged.
	 */
	private boolean enable = true;
	

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	

	/**
	 * @return the caption
	 */
	public String getCaption() {
		// Falls back to the raw stored name, not the bracket-stripped result of getName().
		if (caption == null) {
			return this.name;
		}
		return caption;
	}

	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getName() {
		// The stored name is kept as it was set; stripping happens on every read.
		return Util.stripBrackets(this.name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public DefaultPropertiesConfig getDefaultPropertiesConfig() {
		return defaultPropertiesConfig;
	}

	public void setDefaultPropertiesConfig(
			DefaultPropertiesConfig defaultPropertiesConfig) {
		this.defaultPropertiesConfig = defaultPropertiesConfig;
	}

	public DataTypeEnum getDataType() {
		return dataType;
	}

	public void setDataType(DataTypeEnum dataType) {
		this.dataType = dataType;
	}

	public RoleEnum getRole() {
		return role;
	}

	public void setRole(RoleEnum role) {
		this.role = role;
	}

	public LogicColumnType getType() {
		return type;
	}

	public void setType(LogicColumnType type) {
		this.type = type;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public ExpProvider getExpProvider() {
		return expProvider;
	}

	public void setExpProvider(ExpProvider expProvider) {
		this.expProvider = expProvider;
	}
	
	public ColumnGroup getColumnGroup() {
		return columnGroup;
	}

	public void setColumnGroup(ColumnGroup columnGroup) {
		this.columnGroup = columnGroup;
	}

	public String getJoinLogic() {
		return joinLogic;
	}

	public void setJoinLogic(String joinLogic) {
		this.joinLogic = joinLogic;
	}
	

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	@Override
	public boolean equals(Object object) {
		if(object == null){
			return false;
		}
		if(!(object instanceof LogicColumn)){
			return false;
		}
		LogicColumn column = (LogicColumn)object;
		if(getUniqueName().equals(column.getUniqueName())){
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Agrees with equals by hashing only uniqueName, with 0 for null.
		return uniqueName == null ? 0 : uniqueName.hashCode();
	}
	/**
	 * 克隆对象
	 * @param renamePrefix ,新对象名称前缀
	 * @return
	 */
	public LogicColumn clone(String renamePrefix){
		LogicColumn column = new LogicColumn();
		column.setCaption(this.getCaption());
		column.setDataType(this.getDataType());
		column.setDefaultPropertiesConfig(this.getDefaultPropertiesConfig());
		column.setExpProvider(this.getExpProvider());
		column.setFormula(this.getFormula());
		column.setHidden(true);
		column.setName(renamePrefix+this.name);
		column.setParentName(this.getParentName());
		column.setRole(RoleEnum.Dimension);
		column.setType(this.getType());
		column.setUniqueName(this.getUniqueName());
		column.setColumnGroup(this.getColumnGroup());
		column.setJoinLogic(this.getJoinLogic());
		column.setEnable(this.isEnable());
		return column;
	}
	
}

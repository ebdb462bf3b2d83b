/*
 * Common contract for dimension and measure columns: report a role, expose the raw formula and
 * accept a role visitor for double dispatch, plus the row or column axis position enum.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import visu.platform.analyzer.model.RoleEnum;

/**
 * 列信息（维度或度量的集合）
 * 
 * 
 *
 */
@SerializableClass
public interface Column extends Serializable {
	RoleEnum getRoleType();

	/**
	 * 获取原始表达式，由用户UI上配置的表达式，不会被系统追加修改
	 * 
	 * @return
	 */
	String getOrignalFormula();

	/**
	 * 角色访问者
	 * 
	 * @param typeVisitor
	 */
	void accept(ColumnRoleVisitor typeVisitor);
	
	 /**
     * 行轴，列轴
     */
    public enum ColumnPosition {
        Column, Row
    }
}

/*
 * Two ways a fact table is joined in: as a table or as a join.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 
 * 功能描述：</br>事实表关联方式
 *
 */
@SerializableClass
public enum JoinCategoryEnum {
    Table,
    Join ; 
}

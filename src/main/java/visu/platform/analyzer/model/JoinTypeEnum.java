/*
 * Join rules with Chinese labels, convertible to SQL join keywords.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 
 * 功能描述：</br>事实表关联规则
 *
 */
@SerializableClass
public enum JoinTypeEnum {
    Inner("内连接"),
    LeftJoin("左连接"),
    RightJoin("右连接"),
    Outer("外连接"); 
	
    JoinTypeEnum(java.lang.String v) {
        value = v;
    }
    
    private java.lang.String value;

    public java.lang.String value() {
        return value;
    }

    /**
     * Lookup is by label, e.g. "左连接" gives LeftJoin.
     */
    public static JoinTypeEnum fromValue(java.lang.String v) {
        for (JoinTypeEnum c: JoinTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
    
    /**
     * Outer maps to "full join". The default branch cannot be reached while all four constants
     * have cases.
     */
    public String toSqlWords(){
    	switch(this){
    		case Inner:return "inner join";
    		case LeftJoin:return "left join";
    		case RightJoin:return "right join";
    		case Outer:return "full join";
    		default:
    			throw new RuntimeException("no such enum exception");
    	}
    }
}

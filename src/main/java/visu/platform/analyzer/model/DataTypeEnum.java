/*
 * Enumerates the column data types, each with a Chinese display label, a numeric flag and a
 * per-constant convertValue that delegates to DataTypeConvertUtil. fromValue and fromValueMeta map
 * a label or a ValueMeta type name to a constant, and toVSColumnType and toValueMetaType map a
 * constant back to integer type codes.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.DataTypeConvertUtil;
import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 
 * 功能描述：</br>数据类型：日期、数字、字符串、布尔
 *
 */
@SerializableClass
public enum DataTypeEnum {
	 	Date("日期"){
	 		
	 		@Override
	 		public boolean isNumeric(){
	 			return false;
	 		}
	 		
	 		@Override
	 		public Object convertValue(Object value){
	 			return DataTypeConvertUtil.getDate(value);
	 		}
	 	},
		DateTime("日期和时间"){
	    	
	    	@Override
	 		public boolean isNumeric(){
	 			return false;
	 		}
	    	
	    	@Override
	 		public Object convertValue(Object value){
	 			return DataTypeConvertUtil.getDate(value);
	 		}
	    },
	    Number("数字(大数据)"){
	 		@Override
	 		public boolean isNumeric(){
	 			return true;
	 		}
	 		
	 		@Override
	 		public Object convertValue(Object value){
	 			return DataTypeConvertUtil.getBigNumber(value);
	 		}
	 	},
	    Integer("数字(整型)"){
	 		@Override
	 		public boolean isNumeric(){
	 			return true;
	 		}
	 		
	 		@Override
	 		public Object convertValue(Object value){
	 			return DataTypeConvertUtil.getInteger(value);
	 		}
	 	},
	 	Double("数字(小数)"){
	 		@Override
	 		public boolean isNumeric(){
	 			return true;
	 		}
	 		
	 		@Override
	 		public Object convertValue(Object value){
	 			return DataTypeConvertUtil.getNumber(value);
	 		}
	 	},
	 	String("字符串"){
	 		@Override
	 		public boolean isNumeric(){
	 			return false;
	 		}
	 		
	 		@Override
	 		public Object convertValue(Object value){
	 			return DataTypeConvertUtil.getString(value);
	 		}
	 	},
	 	Boolean("布尔"){
	 		@Override
	 		public boolean isNumeric(){
	 			return false;
	 		}
	 		
	 		@Override
	 		public Object convertValue(Object value){
	 			return DataTypeConvertUtil.getBoolean(value);
	 		}
	 	};
	    /**
	     * Parameter types are written as java.lang.String because the constant named String hides
	     * that class inside this enum.
	     */
	    DataTypeEnum(java.lang.String v) {
	        value = v;
	    }
	    private java.lang.String value;

	    public java.lang.String value() {
	        return value;
	    }

	    /**
	     * Matches the Chinese label exactly, not the constant name: fromValue("数字(整型)") gives
	     * Integer, while fromValue("Integer") throws IllegalArgumentException, as does null.
	     */
	    public static DataTypeEnum fromValue(java.lang.String v) {
	        for (DataTypeEnum c: DataTypeEnum.values()) {
	            if (c.value.equals(v)) {
	                return c;
	            }
	        }
	        throw new IllegalArgumentException(v);
	    }
	    
	    /**
	     * Compares the type name case-insensitively. Both BIGNUMBER and NUMBER give Number, Double
	     * is never returned, and any unrecognised name such as "FLOAT" falls back to String.
	     */
	    public static DataTypeEnum fromValueMeta(ValueMeta meta) {
	    	if (meta.getTypeEn().equalsIgnoreCase("INTEGER")) {
	    		return Integer;
	    	} else if (meta.getTypeEn().equalsIgnoreCase("STRING")) {
	    		return String;
	    	} else if (meta.getTypeEn().equalsIgnoreCase("DATE")) {
	    		return Date;
	    	} else if (meta.getTypeEn().equalsIgnoreCase("TIMESTAMP")) {
	    		return DateTime;
	    	} else if(meta.getTypeEn().equalsIgnoreCase("BIGNUMBER")){
	    		return Number;
	    	} else if(meta.getTypeEn().equalsIgnoreCase("BOOLEAN")){
	    		return Boolean;
	    	} else if(meta.getTypeEn().equalsIgnoreCase("NUMBER")){
	    		return Number;
	    	}else {
	    		return String;
	    	}
		}
	    
	    /**
	     * Date and DateTime share one code here, though toValueMetaType keeps them apart. The
	     * default branch is never reached because every constant has a case.
	     */
	    public int toVSColumnType(){
	    	switch(this){
	    		case Date:return 3;
	    		case DateTime:return 3;
	    		case String:return 2;
	    		case Integer:return 5;
	    		case Double:return 11;
	    		case Boolean:return 4;
	    		case Number:return 1;
	    		default:return 0;
	    	}
	    }
	    
	    /**
	     * Here Double and Number both map to 1.
	     */
	    public int toValueMetaType(){
	    	switch(this){
	    		case Date:return 3;
	    		case DateTime:return 4;
	    		case String:return 2;
	    		case Integer:return 6;
	    		case Double:return 1;
	    		case Boolean:return 5;
	    		case Number:return 1;
	    		default:return 0;
	    	}
	    }
	    
	    /**
	     * Every constant overrides this and isNumeric, so these throwing bodies are never reached
	     * through a constant.
	     */
	    public Object convertValue(Object value){
	    	throw new UnsupportedOperationException();
	    }
	    
	    public boolean isNumeric(){
	    	throw new UnsupportedOperationException();
	    }
}

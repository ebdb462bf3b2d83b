/*
 * Contract a SQL dialect offers the query builder: a function registry keyed by SQLFunctionEnum,
 * conversion of expression text between data types, and wrapping of a dimension join expression by
 * its data type.
 */
package visu.platform.analyzer.engineer.rolap.dialect;

import java.util.Map;

import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.model.DataTypeEnum;

public interface Dialect {
    public String getDimensionJoinExpress(String leftExpress, DataTypeEnum targetDataType);

    public String convertDataType(String express,DataTypeEnum source, DataTypeEnum target);

    public Map<SQLFunctionEnum, SQLFunction> getFunctions();

}

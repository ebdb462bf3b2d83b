/*
 * Base class for SQL dialects. The constructor fills a per-instance map from SQLFunctionEnum keys
 * to SQLFunction renderers with the functions shared by all dialects, and subclasses add or
 * replace entries by calling registerFunction after super(). Callers read that registry through
 * getFunctions. They translate a column expression between data types through convertDataType,
 * which picks one of five abstract converters by target type, so each subclass supplies the
 * database-specific casting text.
 */
package visu.platform.analyzer.engineer.rolap.dialect;

import java.util.HashMap;
import java.util.Map;

import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.ScalarType;
import visu.platform.analyzer.engineer.rolap.dialect.function.CaseSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.DISCountFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.IfSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.InfixSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.PostfixSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.PrefixSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionTemplate;
import visu.platform.analyzer.engineer.rolap.dialect.function.StandardSQLFunction;
import visu.platform.analyzer.model.DataTypeEnum;

public abstract class AbstractDialect implements Dialect{
    /**
     * 注册sqlFunction
     */
    protected AbstractDialect() {
        // These calls run after the sqlFunctions initializer even though the field is declared
        // further down, because Java runs field initializers before the rest of a constructor
        // body. A key registered here and again by a subclass ends up mapped to the subclass's
        // function, since the map keeps the last put.
        this.registerFunction(SQLFunctionEnum.CASE_LOGIC, new CaseSQLFunction("case", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.IF_LOGIC, new IfSQLFunction("if", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.IIF_LOGIC, new IfSQLFunction("iif", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.SUM,new StandardSQLFunction("sum", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.ABS, new StandardSQLFunction("abs"));
        this.registerFunction(SQLFunctionEnum.SGN, new StandardSQLFunction("sign", new NumericType()));
        this.registerFunction(SQLFunctionEnum.AVG, new StandardSQLFunction("avg", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.COUNT,new StandardSQLFunction("count", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.DISCOUNT, new DISCountFunction());
        this.registerFunction(SQLFunctionEnum.MAX, new StandardSQLFunction("max", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.MIN, new StandardSQLFunction("min", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.MEDIAN, new StandardSQLFunction("median", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.LCASE, new StandardSQLFunction("lower", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.ROUND, new StandardSQLFunction("round"));
        this.registerFunction(SQLFunctionEnum.PLUS_Infix, new InfixSQLFunction("+" , new ScalarType()));
        this.registerFunction(SQLFunctionEnum.SUB_Infix, new InfixSQLFunction("-" , new ScalarType()));
        // Multiplication is a template that parenthesises each operand and the whole product, so
        // operands that are themselves sums keep their grouping.
        this.registerFunction(SQLFunctionEnum.MUL_Infix, new SQLFunctionTemplate(new ScalarType(), " ((?1)*(?2)) "));
        this.registerFunction(SQLFunctionEnum.PLUS_Prefix, new PrefixSQLFunction("+" , new ScalarType()));
        this.registerFunction(SQLFunctionEnum.SUB_Prefix, new PrefixSQLFunction("-" , new ScalarType()));
        this.registerFunction(SQLFunctionEnum.MUL_Prefix, new PrefixSQLFunction("*" , new ScalarType()));
        // No DIV_Infix entry is registered in this constructor, so a dialect has one only if its
        // subclass registers it, as MysqlDialect does.
        this.registerFunction(SQLFunctionEnum.DIV_Prefix, new PrefixSQLFunction("/" , new ScalarType()));
        this.registerFunction(SQLFunctionEnum.AND_INFIX, new InfixSQLFunction("and", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.OR_INFIX, new InfixSQLFunction("or", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.XOR_INFIX, new InfixSQLFunction("xor", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.NOT_PERIFX, new PrefixSQLFunction("not", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.EQUAL_INFIX, new InfixSQLFunction("=", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.GREATER_INFIX, new InfixSQLFunction(">", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.GREATER_EQUAL_INFIX, new InfixSQLFunction(">=", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.LESS_INFIX, new InfixSQLFunction("<", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.LESS_EQUAL_INFIX, new InfixSQLFunction("<=", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.NOT_EQUAL_INFIX, new InfixSQLFunction("!=", new ScalarType()));
        this.registerFunction(SQLFunctionEnum.ISEMPTY, new PostfixSQLFunction(" is null ",new ScalarType()));
        this.registerFunction(SQLFunctionEnum.PARENTHESIS, new SQLFunctionTemplate(new ScalarType(), "(?1)"));
    }

    /**
     * Holds one SQLFunction per enum key for this dialect instance; it is filled during
     * construction and read through getFunctions.
     */
    private final Map<SQLFunctionEnum, SQLFunction> sqlFunctions = new HashMap<>();

    /**
     * Returns SQL text that yields the target type. For example, ("t.amt", Integer, String) goes
     * to convertString, which in MysqlDialect returns "CONCAT(t.amt, '')".
     */
    @Override
    public String convertDataType(String express,DataTypeEnum source, DataTypeEnum target) {
        String targetExpress = express;
        // Equal types, or a null target, return the expression untouched. A null source with a
        // non-null target still reaches a converter.
        if(source != target && target != null){
            switch(target){
                case DateTime:
                    targetExpress = convertDateTime(express, source);
                    break;
                case Boolean:
                case String:
                    targetExpress = convertString(express, source);
                    break;
                case Date:
                    targetExpress = convertDate(express, source);
                    break;
                case Double:
                case Number:
                    targetExpress = convertNumber(express, source);
                    break;
                case Integer:
                    targetExpress = convertInteger(express, source);
                    break;
                default:
                    break;
            }
            // Target types outside the listed cases hit default and keep the original expression.
            // Whatever a converter returns, including null, is passed straight back.
            return targetExpress;
        }else{
            return express;
        }
    }

    /**
     * When reached through convertDataType, a converter never sees a source equal to its own
     * target type.
     */
    abstract protected String convertNumber(String express, DataTypeEnum source);

    abstract protected String convertInteger(String express, DataTypeEnum source);

    abstract protected String convertDateTime(String express, DataTypeEnum source);

    abstract protected String convertDate(String express, DataTypeEnum source);

    abstract protected String convertString(String express,DataTypeEnum source);

    /**
     * A later put for the same key replaces the earlier function.
     */
    protected void registerFunction(SQLFunctionEnum name, SQLFunction function) {
        sqlFunctions.put(name, function);
    }

    /**
     * Returns the registry map itself, so changes made through it alter this dialect.
     * DialectFactory hands out one shared instance per database type.
     */
    @Override
    public Map<SQLFunctionEnum, SQLFunction> getFunctions() {
        return sqlFunctions;
    }

}

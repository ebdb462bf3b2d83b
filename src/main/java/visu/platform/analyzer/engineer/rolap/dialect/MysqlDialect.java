/*
 * MySQL dialect. The constructor extends the shared registry with date, time and cast functions
 * written in MySQL syntax. The five converters wrap an expression in CONVERT, DATE_FORMAT,
 * STR_TO_DATE or CONCAT depending on the source type, and return null for source types they leave
 * unhandled. getDimensionJoinExpress turns a join column into text, with null mapped to the string
 * 'NULL'.
 */
package visu.platform.analyzer.engineer.rolap.dialect;

import visu.platform.analyzer.engineer.base.type.DateTimeType;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.StringType;
import visu.platform.analyzer.engineer.rolap.dialect.function.DateAddForMysql;
import visu.platform.analyzer.engineer.rolap.dialect.function.DateDiffForMysql;
import visu.platform.analyzer.engineer.rolap.dialect.function.NoArgSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionTemplate;
import visu.platform.analyzer.model.DataTypeEnum;

public class MysqlDialect extends AbstractDialect {

    public MysqlDialect() {
        // super() registers the shared functions first. None of the keys below are registered
        // there, so these calls add entries rather than replace them.
        super();
        this.registerFunction(SQLFunctionEnum.DIV_Infix,new SQLFunctionTemplate(new NumericType(),"(?1)/(?2)"));
        this.registerFunction(SQLFunctionEnum.TODAY, new NoArgSQLFunction(" CURDATE() " , new DateTimeType(),false));
        this.registerFunction(SQLFunctionEnum.NOW, new NoArgSQLFunction(" NOW() ", new DateTimeType(),false));
        this.registerFunction(SQLFunctionEnum.YEAR, new SQLFunctionTemplate(new NumericType(), "YEAR(?1)",false));
        this.registerFunction(SQLFunctionEnum.QUARTER,new SQLFunctionTemplate(new NumericType(), " QUARTER(?1)",false));
        this.registerFunction(SQLFunctionEnum.MONTH, new SQLFunctionTemplate(new NumericType(), " MONTH(?1)",false));
        this.registerFunction(SQLFunctionEnum.DAY, new SQLFunctionTemplate(new NumericType()," DAY(?1) ",false));
        this.registerFunction(SQLFunctionEnum.HOUR, new SQLFunctionTemplate(new NumericType(), " HOUR(?1)",false));
        this.registerFunction(SQLFunctionEnum.MINUTE, new SQLFunctionTemplate(new NumericType(), " MINUTE(?1)",false));
        this.registerFunction(SQLFunctionEnum.SECOND, new SQLFunctionTemplate(new NumericType()," SECOND(?1)",false));
        this.registerFunction(SQLFunctionEnum.DATE, new SQLFunctionTemplate(new DateTimeType()," DATE(?1)",false));
        // Parses a string argument as a full date-time. Lowercase %i is minutes, and %S, like %s,
        // is seconds in MySQL.
        this.registerFunction(SQLFunctionEnum.DATETIME, new SQLFunctionTemplate(new DateTimeType()," STR_TO_DATE(?1,'%Y-%m-%d %H:%i:%S')"));
        this.registerFunction(SQLFunctionEnum.DATEDIFF, new DateDiffForMysql(new DateTimeType()));
        this.registerFunction(SQLFunctionEnum.DATEADD, new DateAddForMysql(new DateTimeType()));
        // All three arguments sit inside one quoted string, which is then parsed as
        // year-month-day.
        this.registerFunction(SQLFunctionEnum.DATESERIAL, new SQLFunctionTemplate(new DateTimeType()," STR_TO_DATE('?1-?2-?3','%Y-%m-%d')"));
        this.registerFunction(SQLFunctionEnum.STR, new SQLFunctionTemplate(new StringType()," CONVERT(?1,CHAR) "));
        this.registerFunction(SQLFunctionEnum.INT, new SQLFunctionTemplate(new NumericType()," CONVERT(?1,SIGNED) "));
        // TRUNCATE cuts to three decimals without rounding, so 2.71828 becomes 2.718.
        this.registerFunction(SQLFunctionEnum.FLOAT, new SQLFunctionTemplate(new NumericType(),"truncate(?1,3)"));
    }

    @Override
    protected String convertNumber(String express, DataTypeEnum source) {
        // Stays null for Date and DateTime sources and for any unlisted type, and that null is
        // what convertDataType returns.
        String targetExpress = null;

        switch(source){
            case Date:
                break;
            case DateTime:
                break;
            case Double:
            case Number:
            case Integer:
                targetExpress = "CONVERT(" + express + ",DECIMAL)";
                break;
            case Boolean:
            case String:
                // Adding 0 makes MySQL convert the text to a number, so '42'+0 yields 42.
                targetExpress = "" + express + "+0";
                break;
            default:
                break;
        }
        return targetExpress;
    }

    @Override
    protected String convertDateTime(String express, DataTypeEnum source) {
        // The source must be non-null, since the switch dereferences it.
        String targetExpress = null;

        switch(source){
            case Date:
            case DateTime:
                targetExpress = express;
                break;
            case Double:
            case Number:
            case Integer:
                // Numeric sources ignore express and return this fixed text.
                targetExpress = "1900-01-01";
                break;
            case Boolean:
            case String:

                // '%H' is the 24-hour field, as used for DATETIME above.
                targetExpress = "str_to_date("+express+",'%Y-%m-%d %H:%i:%s')";
                break;
            default:
                break;
        }
        return targetExpress;
    }

    @Override
    protected String convertDate(String express, DataTypeEnum source) {
        String targetExpress = null;

        switch(source){
            case Date:
            case DateTime:
                targetExpress = express;
                break;
            case Double:
            case Number:
            case Integer:
                targetExpress = "1900-01-01 00:00:00";
                break;
            case Boolean:
            case String:

                // Parses a string with a date-only format; Date and DateTime sources are returned
                // as they are.
                targetExpress = "str_to_date("+express+",'%Y-%m-%d')";
                break;
            default:
                break;
        }
        return targetExpress;

    }

    @Override
    protected String convertString(String express,DataTypeEnum source) {
        String targetExpress = null;

        switch(source){
            case Date:
                // Renders a date as year-month-day text.
                targetExpress = "DATE_FORMAT(" + express + ",'%Y-%m-%d')";
                break;
            case DateTime:
                // '%H' formats a 24-hour value, so 14:30 renders as '14:30'.
                targetExpress = "DATE_FORMAT(" + express + ",'%Y-%m-%d %H:%i:%s')";
                break;
            case Double:
            case Number:
            case Integer:
                // Concatenating an empty string turns the number into its text form, so 12.5
                // becomes '12.5'.
                targetExpress = "CONCAT(" + express + ", '')";
                break;
            case Boolean:
            case String:
                targetExpress = express;
                break;

            default:
                break;
        }
        return targetExpress;
    }

    @Override
    protected String convertInteger(String express, DataTypeEnum source) {
        String targetExpress = null;

        switch(source){
            case Date:
                break;
            case DateTime:
                break;
            case Double:
            case Number:
                // Numeric, Boolean and String sources all cast to UNSIGNED, while Date and
                // DateTime sources return null.
                targetExpress = "CONVERT(" + express + ",UNSIGNED)";
                break;
            case Integer:
                targetExpress = express;
                break;

            case Boolean:
            case String:
                targetExpress = "CONVERT(" + express + ",UNSIGNED)";
                break;
            default:
                break;
        }
        return targetExpress;
    }

    /**
     * Wraps the column so its value is handled as text and a null becomes the literal 'NULL'. The
     * expression uses decode, to_char and nvl. dataTypeEnum must be non-null, because it is
     * switched on.
     */
    @Override
    public String getDimensionJoinExpress(String leftExpress,
            DataTypeEnum dataTypeEnum) {

        switch(dataTypeEnum){
            case Date:
                // 设置一个null值的占位符
                leftExpress = "decode(" + leftExpress
                        + ", NULL,'NULL',to_char(" + leftExpress
                        + ",'yyyy-MM-dd'))";
                break;
            case DateTime:
                // 设置一个null值的占位符
                leftExpress = "decode(" + leftExpress
                        + ", NULL,'NULL',to_char(" + leftExpress
                        + ",'yyyy-MM-dd HH24:mi:ss'))";
                break;
            case Double:
            case Number:
            case Integer:
                // 设置一个null值的占位符
                leftExpress = "decode("
                        + leftExpress
                        + ",NULL,'NULL',"
                        // 去掉小数点后末位为零的小数位
                        + "rtrim(" + "to_char(" + leftExpress
                        + ",'fm99999999999999999990.999999999999999999'),'.'"
                        + ")" + ")";
                break;
            case Boolean:
                // Boolean and String values pass through as they are; only a null is replaced by
                // 'NULL'.
                leftExpress = "nvl(" + leftExpress + ",'NULL')";
                break;
            case String:
                leftExpress = "nvl(" + leftExpress + ",'NULL')";
                break;
            default:
                break;
        }

        // Types not listed in the switch are returned unchanged.
        return leftExpress;
    }

}

/*
 * Maps the platform's abstract SQL function keys and type conversions onto Oracle SQL text. The
 * constructor fills the function registry inherited from AbstractDialect, pairing each
 * SQLFunctionEnum key with an object that renders Oracle syntax: plain named calls, or templates
 * whose ?1, ?2, ?3 placeholders stand for the arguments in order. The convertString, convertDate,
 * convertDateTime, convertNumber and convertInteger overrides wrap an already rendered expression
 * so that a value of the source type becomes the target type, and they return null for source
 * types they do not list. getDimensionJoinExpress turns a column expression into non-null text so
 * that dimension values can be matched.
 */
package visu.platform.analyzer.engineer.rolap.dialect;

import visu.platform.analyzer.engineer.base.type.DateTimeType;
import visu.platform.analyzer.engineer.base.type.NumericType;
import visu.platform.analyzer.engineer.base.type.ScalarType;
import visu.platform.analyzer.engineer.base.type.StringType;
import visu.platform.analyzer.engineer.rolap.dialect.function.DateAddFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.DateDiffFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.NoArgSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.NvlFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionEnum;
import visu.platform.analyzer.engineer.rolap.dialect.function.SQLFunctionTemplate;
import visu.platform.analyzer.engineer.rolap.dialect.function.StandardSQLFunction;
import visu.platform.analyzer.engineer.rolap.dialect.function.VarArgsSQLFunction;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.DataTypeEnum;

public class OracleDialect extends AbstractDialect {

    /**
     * Registration runs during construction, so a new instance can answer function lookups without
     * any further setup call.
     */
    public OracleDialect() {
        registerFunctions();
    }

    /**
     * Division is rendered through decode so that a zero divisor is replaced by Util.MAX_VALUE.
     * With b = 0, a/b becomes a divided by that constant instead of raising Oracle's
     * divisor-is-zero error, and any other b is used unchanged. Each call pairs a key with an
     * Oracle name or template and, where one is given, the result type reported for the rendered
     * expression.
     */
    protected void registerFunctions() {

        //数学函数
        registerFunction(SQLFunctionEnum.DIV_Infix, new SQLFunctionTemplate(
                new ScalarType(), "(?1)/decode(?2,0," + Util.MAX_VALUE + ",?2) "));
        registerFunction(SQLFunctionEnum.ACOS, new StandardSQLFunction(
                "acos", new NumericType()));
        registerFunction(SQLFunctionEnum.ASIN, new StandardSQLFunction(
                "asin", new NumericType()));
        registerFunction(SQLFunctionEnum.ATAN, new StandardSQLFunction(
                "atan", new NumericType()));
        registerFunction(SQLFunctionEnum.COS, new StandardSQLFunction("cos",
                new NumericType()));
        registerFunction(SQLFunctionEnum.COSH, new StandardSQLFunction(
                "cosh", new NumericType()));
        registerFunction(SQLFunctionEnum.EXP, new StandardSQLFunction("exp",
                new NumericType()));
        registerFunction(SQLFunctionEnum.LN, new StandardSQLFunction("ln",
                new NumericType()));
        registerFunction(SQLFunctionEnum.SIN, new StandardSQLFunction("sin",
                new NumericType()));
        registerFunction(SQLFunctionEnum.SINH, new StandardSQLFunction(
                "sinh", new NumericType()));
        registerFunction(SQLFunctionEnum.STDDEV, new StandardSQLFunction(
                "stddev", new NumericType()));
        registerFunction(SQLFunctionEnum.SQRT, new StandardSQLFunction(
                "sqrt", new NumericType()));
        registerFunction(SQLFunctionEnum.TAN, new StandardSQLFunction("tan",
                new NumericType()));
        registerFunction(SQLFunctionEnum.TANH, new StandardSQLFunction(
                "tanh", new NumericType()));
        registerFunction(SQLFunctionEnum.VARIANCE, new StandardSQLFunction(
                "variance", new NumericType()));

        registerFunction(SQLFunctionEnum.TRUNC, new StandardSQLFunction("trunc"));
        registerFunction(SQLFunctionEnum.CEIL, new StandardSQLFunction("ceil"));
        registerFunction(SQLFunctionEnum.FLOOR, new StandardSQLFunction(
                "floor"));
        // INT renders as trunc, which cuts toward zero, so INT(-2.7) gives -2, not -3 as floor
        // would.
        registerFunction(SQLFunctionEnum.INT, new SQLFunctionTemplate(new NumericType(), "trunc(?1)"));

        //字符函数
        registerFunction(SQLFunctionEnum.CHR, new StandardSQLFunction("chr",
                new StringType()));
        registerFunction(SQLFunctionEnum.INITCAP, new StandardSQLFunction(
                "initcap"));
        registerFunction(SQLFunctionEnum.LOWER, new StandardSQLFunction(
                "lower"));
        registerFunction(SQLFunctionEnum.LTRIM, new StandardSQLFunction(
                "ltrim"));
        registerFunction(SQLFunctionEnum.RTRIM, new StandardSQLFunction(
                "rtrim"));
        registerFunction(SQLFunctionEnum.SOUNDEX, new StandardSQLFunction(
                "soundex"));
        registerFunction(SQLFunctionEnum.UPPER, new StandardSQLFunction(
                "upper"));

        // ascii and length take text but return numbers, which is why these two carry NumericType
        // rather than StringType.
        registerFunction(SQLFunctionEnum.ASCII, new StandardSQLFunction(
                "ascii", new NumericType()));
        registerFunction(SQLFunctionEnum.LENGTH, new StandardSQLFunction(
                "length", new NumericType()));
        registerFunction(SQLFunctionEnum.TO_CHAR, new StandardSQLFunction(
                "to_char", new StringType()));

        //时间函数
        registerFunction(SQLFunctionEnum.DATE, new SQLFunctionTemplate(new DateTimeType(), "to_date(?1,'YYYY-MM-DD')"));
        // DATETIME parses text with a 24-hour mask that includes seconds, while DATE above accepts
        // only the year-month-day part.
        registerFunction(SQLFunctionEnum.DATETIME, new SQLFunctionTemplate(new DateTimeType(), "to_date(?1,'YYYY-MM-DD HH24:MI:SS')"));
        // The three arguments are substituted inside a single quoted literal, so year, month and
        // day must each render as bare digits for the literal to parse.
        registerFunction(SQLFunctionEnum.DATESERIAL, new SQLFunctionTemplate(new DateTimeType(), "to_date('?1-?2-?3','YYYY-MM-DD')"));

        registerFunction(SQLFunctionEnum.CURRENT_DATE, new NoArgSQLFunction(
                "current_date", new DateTimeType(), false));
        // No separate Oracle time-only function is used, so CURRENT_TIME renders the same
        // current_timestamp as CURRENT_TIMESTAMP.
        registerFunction(SQLFunctionEnum.CURRENT_TIME, new NoArgSQLFunction(
                "current_timestamp", new DateTimeType(), false));
        registerFunction(SQLFunctionEnum.CURRENT_TIMESTAMP, new NoArgSQLFunction(
                "current_timestamp", new DateTimeType(), false));
        registerFunction(SQLFunctionEnum.LAST_DAY, new StandardSQLFunction(
                "last_day", new DateTimeType()));
        registerFunction(SQLFunctionEnum.SYSDATE, new NoArgSQLFunction(
                "sysdate", new DateTimeType(), false));
        registerFunction(SQLFunctionEnum.SYSTIMESTAMP, new NoArgSQLFunction(
                "systimestamp", new DateTimeType(), false));
        registerFunction(SQLFunctionEnum.UID, new NoArgSQLFunction("uid",
                new NumericType(), false));
        registerFunction(SQLFunctionEnum.USER, new NoArgSQLFunction("user",
                new StringType(), false));

        registerFunction(SQLFunctionEnum.ROWID, new NoArgSQLFunction
                ("rowid", new NumericType(), false));
        registerFunction(SQLFunctionEnum.ROWNUM, new NoArgSQLFunction
                ("rownum", new NumericType(), false));

        // Concatenation places Oracle's || operator between the arguments, so arguments a, b and c
        // render as a||b||c.
        registerFunction(SQLFunctionEnum.CONCAT_INFIX, new VarArgsSQLFunction(
                new StringType(), "", "||", ""));

        registerFunction(SQLFunctionEnum.INSTR, new StandardSQLFunction(
                "instr", new NumericType()));
        registerFunction(SQLFunctionEnum.INSTRB, new StandardSQLFunction(
                "instrb", new NumericType()));
        registerFunction(SQLFunctionEnum.LPAD, new StandardSQLFunction("lpad",
                new StringType()));
        registerFunction(SQLFunctionEnum.REPLACE, new StandardSQLFunction(
                "replace", new StringType()));
        registerFunction(SQLFunctionEnum.RPAD, new StandardSQLFunction("rpad",
                new StringType()));
        registerFunction(SQLFunctionEnum.SUBSTR, new StandardSQLFunction(
                "substr", new StringType()));
        registerFunction(SQLFunctionEnum.SUBSTRB, new StandardSQLFunction(
                "substrb", new StringType()));
        registerFunction(SQLFunctionEnum.TRANSLATE, new StandardSQLFunction(
                "translate", new StringType()));


        // SUBSTRING is an alias that renders exactly like SUBSTR.
        registerFunction(SQLFunctionEnum.SUBSTRING, new StandardSQLFunction(
                "substr", new StringType()));

        // LOCATE takes the searched-for text first and instr takes it second, so the template
        // swaps them: LOCATE(x, col) becomes instr(col, x).
        registerFunction(SQLFunctionEnum.LOCATE, new SQLFunctionTemplate(new NumericType(), "instr(?2,?1)"));
        // vsize gives the stored size in bytes and is multiplied by eight to get bits, so a 4-byte
        // value yields 32.
        registerFunction(SQLFunctionEnum.BIT_LENGTH,   new SQLFunctionTemplate(new NumericType(), "vsize(?1)*8"));

        // COALESCE is delegated to NvlFunction rather than to a plain name mapping like NVL below.
        registerFunction(SQLFunctionEnum.COALESCE, new NvlFunction());

        //其他函数
        // Atan2 takes x first, Oracle's atan2 takes y first.
        registerFunction(SQLFunctionEnum.ATAN2, new SQLFunctionTemplate(
                new NumericType(), "atan2(?2,?1)"));
        registerFunction(SQLFunctionEnum.LOG, new StandardSQLFunction("log",
                new NumericType()));
        registerFunction(SQLFunctionEnum.MOD, new StandardSQLFunction("mod",
                new NumericType()));
        registerFunction(SQLFunctionEnum.NVL, new StandardSQLFunction("nvl"));
        registerFunction(SQLFunctionEnum.NVL2, new StandardSQLFunction("nvl2"));
        registerFunction(SQLFunctionEnum.POWER, new StandardSQLFunction(
                "power", new NumericType()));

        registerFunction(SQLFunctionEnum.ADD_MONTHS, new StandardSQLFunction("add_months", new DateTimeType()));

        registerFunction(SQLFunctionEnum.MONTHS_BETWEEN, new StandardSQLFunction("months_between", new NumericType()));

        registerFunction(SQLFunctionEnum.NEXT_DAY, new StandardSQLFunction(
                "next_day", new DateTimeType()));
        // STR renders the same to_char call as TO_CHAR.
        registerFunction(SQLFunctionEnum.STR, new StandardSQLFunction(
                "to_char", new StringType()));

        // The text is parsed as a number and three decimals are kept by truncation, not rounding,
        // so '2.71828' yields 2.718 and -1.2345 yields -1.234.
        registerFunction(SQLFunctionEnum.FLOAT, new SQLFunctionTemplate(new NumericType(), " trunc(to_number(?1),3)"));

        registerFunction(SQLFunctionEnum.YEAR, new SQLFunctionTemplate(new NumericType(), " extract(year from ?1 )"));
        // The quarter is the month divided by three and rounded up. Month 5 gives 5/3 ≈ 1.67, so
        // ceil yields 2, and month 3 gives exactly 1.
        registerFunction(SQLFunctionEnum.QUARTER, new SQLFunctionTemplate(new NumericType(), " ceil(extract(month from ?1 )/3)"));
        registerFunction(SQLFunctionEnum.MONTH, new SQLFunctionTemplate(new NumericType(), "extract(month from ?1 )"));
        registerFunction(SQLFunctionEnum.DAY, new SQLFunctionTemplate(new NumericType(), "extract(day from ?1)"));

        // Hour, minute and second are formatted with to_char and parsed back. At 14:05:09 the
        // minute mask gives '05', which to_number turns into 5.
        registerFunction(SQLFunctionEnum.HOUR, new SQLFunctionTemplate(new NumericType(), "to_number(to_char( ?1, 'hh24'))"));
        registerFunction(SQLFunctionEnum.MINUTE, new SQLFunctionTemplate(new NumericType(), "to_number(to_char( ?1, 'mi'))"));
        registerFunction(SQLFunctionEnum.SECOND, new SQLFunctionTemplate(new NumericType(), "to_number(to_char( ?1 , 'ss'))"));


        registerFunction(SQLFunctionEnum.DATEDIFF, new DateDiffFunction("trunc", new NumericType()));
        registerFunction(SQLFunctionEnum.DATEADD, new DateAddFunction(new DateTimeType()));


        // NOW renders sysdate, which reads the database server's clock, not the application's.
        registerFunction(SQLFunctionEnum.NOW, new NoArgSQLFunction(" sysdate ", new DateTimeType(), false));

        // Truncating sysdate to the day sets the time part to midnight, so TODAY differs from NOW
        // for the whole day except at exactly midnight.
        registerFunction(SQLFunctionEnum.TODAY, new NoArgSQLFunction(" trunc(sysdate,'DD') ", new DateTimeType(), false));

    }



    /**
     * Dates keep only the year-month-day part, so any time part is dropped. Numbers go through
     * to_char without a mask. Boolean and String pass through unchanged.
     */
    @Override
    protected String convertString(String express, DataTypeEnum source) {

        String targetExpress = null;

        switch (source) {
            case Date:
                targetExpress = "to_char(" + express + ",'yyyy-MM-dd')";
                break;
            case DateTime:
                // The hh24 mask is a 24-hour clock, so 14:30 renders as
                // '14:30'.
                targetExpress = "to_char(" + express + ",'yyyy-MM-dd hh24:mi:ss')";
                break;
            // Double, Number and Integer fall through to one shared branch.
            case Double:
            case Number:
            case Integer:
                targetExpress = "to_char(" + express + ")";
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

    /**
     * Date and DateTime sources are returned as they are, so a DateTime keeps its time part even
     * though the target is Date.
     */
    @Override
    protected String convertDate(String express, DataTypeEnum source) {

        String targetExpress = null;

        switch (source) {
            case Date:
                targetExpress = express;
                break;
            case DateTime:
                targetExpress = express;
                break;
            case Boolean:
            // Text is stripped of every non-digit character, so dashes, slashes and spaces all
            // vanish before parsing. substr starting at position 0 is treated by Oracle as
            // position 1, so the first eight digits are kept.
            case String:
                // keep only the digits and parse the first eight as yyyymmdd
                targetExpress = "to_date(substr(REGEXP_REPLACE("+ express +",'[^0-9]',''),0,8), 'yyyymmdd')";
                break;
            default:
                break;

        }

        return targetExpress;
    }

    /**
     * Date sources are returned unchanged, so no time part is added to them.
     */
    @Override
    protected String convertDateTime(String express, DataTypeEnum source) {

        String targetExpress = null;

        switch (source) {
            case Date:
                targetExpress = express;
                break;
            case DateTime:
                targetExpress = express;
                break;
            case Boolean:
            case String:
                // As in convertDate, non-digits are removed, but fourteen digits are kept so that
                // hours, minutes and seconds in 24-hour form follow the date digits.
                targetExpress = "to_date(substr(REGEXP_REPLACE("+ express +",'[^0-9]',''),0,14), 'yyyymmddhh24miss')";
                break;
            default:
                break;
        }

        return targetExpress;
    }

    /**
     * Numeric sources are returned unchanged, and text or Boolean sources are parsed with
     * to_number.
     */
    @Override
    protected String convertNumber(String express, DataTypeEnum source) {

        String targetExpress = null;

        switch (source) {
            case Double:
            case Number:
            case Integer:
                targetExpress = express;
                break;
            case Boolean:
            case String:
                targetExpress = "to_number(" + express + ")";
                break;
            default:
                break;

        }

        return targetExpress;
    }

    /**
     * Integer conversion delegates to convertNumber, so a Double source comes back without
     * rounding or truncation.
     */
    @Override
    protected String convertInteger(String express, DataTypeEnum source) {
        return convertNumber(express, source);
    }

    /**
     * The input expression appears twice in each decode form, once as the test and once as the
     * value. decode treats two NULLs as equal, which is why decode(x, NULL, ...) catches null
     * values where a comparison x = NULL would not.
     */
    @Override
    public  String getDimensionJoinExpress( String leftExpress , DataTypeEnum dataTypeEnum ) {

        // render the value as text and map nulls to the literal 'NULL' so they can be joined on
        switch ( dataTypeEnum ) {
            case Date:
                leftExpress = "decode(" + leftExpress + ", NULL,'NULL',to_char(" + leftExpress + ",'yyyy-MM-dd'))";
                    break;
            case DateTime:
                leftExpress = "decode(" + leftExpress + ", NULL,'NULL',to_char(" + leftExpress + ",'yyyy-MM-dd HH24:mi:ss'))";
                break;
            case Double:
            case Number:
            case Integer:
                // The fm mask drops padding and leaves a bare trailing point for whole numbers: 5
                // renders as '5.', and rtrim then gives '5', while 2.50 renders as '2.5'. The 0
                // before the point makes 0.25 render as '0.25' instead of '.25'.
                leftExpress = "decode("+leftExpress+",NULL,'NULL',rtrim(to_char(" + leftExpress + ",'fm99999999999999999990.999999999999999999'),'.'))";
                break;
            case Boolean:
                // Boolean and String values are already text, so nvl alone maps null to the
                // literal 'NULL'.
                leftExpress = "nvl(" + leftExpress + ",'NULL')";
                break;
            case String:
                leftExpress = "nvl(" + leftExpress + ",'NULL')";
                break;
            // For any other type the expression is returned as it was passed in.
            default:
                break;
        }

        return leftExpress;
    }

}

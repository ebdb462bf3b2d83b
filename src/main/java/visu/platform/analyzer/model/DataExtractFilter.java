/*
 * Decides whether a row passes one filter condition and, separately, renders the same condition as
 * an SQL fragment. In memory, doFilter finds the named column and turns formatted text into a
 * number or Date through getActualValue. It then evaluates the right-hand ValueCalculator through
 * getValue and picks a comparison by the number ConditionOperation.getOperInteger gives for oper.
 * For SQL, getSQLCondition maps the column's local type to String, Number or Date, and getOpString
 * writes the text: string and numeric values are inlined, and date values go into the caller's
 * params list behind a ? placeholder. Both paths share the same operator numbering, 0 to 15.
 */
package visu.platform.analyzer.model;

import com.google.common.collect.Lists;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.components.cdmp.resource.database.DatabaseUtil;
import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.math.Fraction;
import org.junit.Test;

import visu.platform.analyzer.model.query.support.DataExtractFiltersHelper;
import visu.platform.analyzer.model.query.support.DataQueryUtil;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.meta.cal.ConstantCalculator;
import visu.platform.analyzer.page.meta.cal.DateExpressionCalculator;
import visu.platform.core.ComparatorUtils;
import visu.platform.core.condition.ConditionOperation;
import visu.platform.support.DataTypeConvertUtils;
import visu.platform.support.DateHelper;

@SerializableClass
public class DataExtractFilter implements Serializable
{
    private static final long	serialVersionUID	= 1L;
    /**
     * Part of the grouping key built by getFilterUniqueName; the comparisons here do not read it.
     */
    private String				filterName;
    private String				tableName;
    private String				columnName;
    /**
     * Operator name; ConditionOperation.getOperInteger turns it into the number that both doFilter
     * and getOpString switch on.
     */
    private String				oper;
    /**
     * Either "and" or "or": DataExtractFilters uses it to join this filter's result with the
     * previous one in its group; the SQL built here ignores it.
     */
    private String				conn;
    /**
     * Supplies the comparison value, which may be a constant, a list of values or a date range;
     * when null, getValue returns null.
     */
    private ValueCalculator		right;
    private ValueCalculator		rightValue;
    /**
     * Written by every getOpString call; doFilter keeps its own local number instead.
     */
    private int					operInt;

    public String getOper()
    {
        return oper;
    }

    public void setOper(String oper)
    {
        this.oper = oper;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public void setColumnName(String columnName)
    {
        this.columnName = columnName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    public String getConn()
    {
        return conn;
    }

    public void setConn(String conn)
    {
        this.conn = conn;
    }

    public ValueCalculator getRight()
    {
        return right;
    }

    public void setRight(ValueCalculator right)
    {
        this.right = right;
    }

    public ValueCalculator getRightValue()
    {
        return rightValue;
    }

    public void setRightValue(ValueCalculator rightValue)
    {
        this.rightValue = rightValue;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    /**
     * Looks only at the first row of metaAndRows; DataExtractFilters calls the two-argument form
     * once per row instead.
     */
    public boolean doFilter(MetaAndRows metaAndRows)
    {
        return doFilter(metaAndRows.getColumns(), metaAndRows.getRows().get(0));
    }

    public boolean doFilter(List<MetaColumn> columns, RowValue row)
    {
        String column = columnName;

        int indexOfColumn = DataQueryUtil.indexOfValue(columns, column);

        // A column missing from the metadata makes this filter pass every row instead of rejecting
        // it.
        if (indexOfColumn < 0) { return true; }
        MetaColumn mc = DataQueryUtil.getMetaColumnByName(columns, column);
        Object obj = row.getValueAt(indexOfColumn);
        if (obj != null)
        {
            // Only numeric and date columns are converted, so a formatted text such as "1,234.50"
            // can be compared as a number; a null value is compared as it is.
            if (mc.getRemoteType().isNumeric() || mc.getRemoteType() == DataTypeEnum.Date)
            {
                obj = getActualValue(mc, obj);
            }
        }
        // This type code tells ComparatorUtils and DataTypeConvertUtils how to read both operands.
        int type = mc.getRemoteType().toVSColumnType();

        // Evaluated once for the comparisons; the string operators below call getValue again to
        // build their target text.
        Object right = getValue();
        boolean ret = false;
        // An operator number outside the cases below leaves ret false, so the row is rejected.
        int operint = ConditionOperation.getOperInteger(oper);

        // 操作符编号由 ConditionOperation.getOperInteger 给出；preCompare 返回 2 表示可按字符串比较
        switch (operint)
        {
            // Equality passes the right value first, while cases 2 to 5 pass the row value first,
            // so case 2 holds when the row value is greater than the right value, e.g. row 5
            // against right 3.
            case 0:
                ret = ComparatorUtils.compare(right, type, obj) == 0;
                break;
            case 1:
                ret = ComparatorUtils.compare(right, type, obj) != 0;

                break;

            case 2:
                ret = ComparatorUtils.compare(obj, type, right) > 0;

                break;
            case 3:
                ret = ComparatorUtils.compare(obj, type, right) >= 0;
                break;
            case 4:
                ret = ComparatorUtils.compare(obj, type, right) < 0;
                break;
            case 5:
                ret = ComparatorUtils.compare(obj, type, right) <= 0;
                break;

            // Cases 6 to 11 test prefix, suffix and substring on the string forms of both values;
            // when preCompare does not return 2, the positive operators fail and their negated
            // partners 7, 9 and 11 pass.
            case 6:
                int pre = ComparatorUtils.preCompare(right, type, obj);
                if (pre == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    // A row value "GH000014" passes with target "GH"; an empty target passes every
                    // non-null source, since startsWith("") is true.
                    ret = source.startsWith(target);
                }
                else
                {
                    ret = false;
                }
                break;

            case 7:
                if (ComparatorUtils.preCompare(right, type, obj) == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    ret = !source.startsWith(target);
                }
                else
                {
                    ret = true;
                }
                break;

            case 8:
                if (ComparatorUtils.preCompare(right, type, obj) == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    ret = source.endsWith(target);
                }
                else
                {
                    ret = false;
                }
                break;

            case 9:
                if (ComparatorUtils.preCompare(right, type, obj) == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    ret = !source.endsWith(target);
                }
                else
                {
                    ret = true;
                }
                break;

            case 10:
                if (ComparatorUtils.preCompare(right, type, obj) == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    // StringUtils.indexOf gives -1 when either string is null, so a null operand
                    // counts as not containing the target.
                    ret = StringUtils.indexOf(source, target) != -1;
                }
                else
                {
                    ret = false;
                }
                break;

            case 11:
                if (ComparatorUtils.preCompare(right, type, obj) == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    ret = StringUtils.indexOf(source, target) == -1;
                }
                else
                {
                    ret = true;
                }
                break;
            case 12:
                if (ComparatorUtils.preCompare(right, type, obj) == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    // A list result is copied and sorted because Arrays.binarySearch needs sorted
                    // input; the match is exact and case-sensitive.
                    if (this.right != null && this.right.evaluator() instanceof List) {
                        List<String> ls = (List<String>) this.right.evaluator();
                        String[] s = new String[ls.size()];
                        ls.toArray(s);
                        Arrays.sort(s);
                        ret = Arrays.binarySearch(s, source) >= 0;
                    }
                    else if(this.right instanceof DateExpressionCalculator)
                    {
                        // A date expression yields a start and an end Date; the row date must lie
                        // between them, both ends included, and the method returns at once.
                        Date[] dateScope = (Date[]) this.right.evaluator(null);
                        return dateScope[0].compareTo((Date)obj) <= 0 && dateScope[1].compareTo((Date)obj) >=0;
                    }else {
                        // Otherwise the right value is comma-separated text with no trimming:
                        // "b,a,c" sorts to [a, b, c] and "c" is found, but "a, b" yields " b",
                        // which does not match "b".
                        String target = DataTypeConvertUtils.getString(getValue(), type);
                        String[] targetArray = target.split(",");
                        Arrays.sort(targetArray);
                        ret = Arrays.binarySearch(targetArray, source) >= 0;
                    }

                }
                else
                {
                    ret = false;
                }
                break;
            case 13:
                if (ComparatorUtils.preCompare(right, type, obj) == 2)
                {
                    String source = DataTypeConvertUtils.getString(obj, type);
                    // Mirrors case 12 for lists and comma-separated text, with the result negated;
                    // there is no date-range branch here.
                    if (this.right != null && this.right.evaluator() instanceof List) {
                        List<String> ls = (List<String>) this.right.evaluator();
                        String[] s = new String[ls.size()];
                        ls.toArray(s);
                        Arrays.sort(s);
                        ret = Arrays.binarySearch(s, source) < 0;
                    }else {
                        String target = DataTypeConvertUtils.getString(getValue(), type);
                        String[] targetArray = target.split(",");
                        Arrays.sort(targetArray);
                        ret = Arrays.binarySearch(targetArray, source) < 0;
                    }

                }
                else
                {
                    ret = true;
                }
                break;
            case 14:
                // Case 14 needs no right value; case 15 passes only when the value's text is not
                // blank, so an empty or whitespace-only string fails just like null.
                ret = obj == null;
                break;
            case 15:
                ret = StringUtils.isNotBlank(obj == null ? null : obj.toString());
                break;
        }
        return ret;
    }

    /**
     * Returns null when no right calculator is set, so such a filter compares against null.
     */
    public Object getValue()
    {
        return this.right== null ? null : this.right.evaluator();
    }

    /**
     * Unlike getValue, this needs right to be set before it is called.
     */
    public Object getRValue()
    {
        return this.right.evaluator();
    }

    /**
     * Turns a formatted text value back into a number or Date using the column's format string;
     * values that are not text, and columns without a format, go to column.getActualObject. A
     * ParseException is printed and leaves the result null.
     */
    public Object getActualValue(MetaColumn column, Object obj)
    {
        Object object = null;
        if (column == null || column.getFormatString() == null || !(obj instanceof String))
        {
            return column.getActualObject(obj);
        }

        if (column.getRemoteType().isNumeric() && obj != null)
        {
            String fmt = column.getFormatString();
            // "General" keeps the text unconverted, so it is returned as a String.
            if ("General".equals(fmt)) { return obj; }
            // Currency is checked first, then scientific notation, then fractions, and only then
            // is the format used as a DecimalFormat pattern, so a currency format that also
            // contains "/" still takes the currency path.
            if (fmt != null && (fmt.contains("¥") || fmt.contains("$") || fmt.contains("US$")))
            {
                Number num = null;
                try
                {
                    // Gives null when the text starts with none of the recognised symbols, even
                    // though the format has one.
                    num = operateCurrencyData(obj.toString());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                return num;
            }
            // 科学计数法格式
            if (fmt != null && (fmt.contains("E+") || fmt.contains("E-")))
            {
                Number num = null;
                // BigDecimal reads exponent text directly: "1.5E+3" has the value 1500.
                num = new BigDecimal(obj.toString());
                return num;
            }
            // 分数数据类型格式：??/??
            if (fmt != null && fmt.contains("/"))
            {
                Number num = null;
                try
                {
                    num = operateFractionData(obj.toString());
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                return num;
            }
            // A plain pattern: with "#,##0.00" the text "1,234.50" becomes the Double 1234.5.
            // DecimalFormat.parse stops at the first character it cannot use, so trailing text is
            // ignored.
            DecimalFormat df = new DecimalFormat(fmt);
            try
            {
                object = df.parse(obj.toString()).doubleValue();
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        if (column.getRemoteType() == DataTypeEnum.Date && obj != null)
        {
            // The format string is the SimpleDateFormat pattern; text that does not match is
            // printed as an error and null is returned.
            SimpleDateFormat formatter = new SimpleDateFormat(column.getFormatString());
            try
            {
                Date date = formatter.parse(obj.toString());
                long num = date == null ? 0 : date.getTime();
                // When the seconds part of the epoch time is non-zero, one millisecond is taken
                // off: 10:00:30 becomes 10:00:29.999, while 10:00:00 is kept.
                num = ((((num / 1000) % 60) > 0) ? num - 1 : num);
                object = new Date(num);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        // Numeric results also end here; any other remote type with a format string and a text
        // value returns null.
        return object;
    }

    /**
     * The half-width yen sign is swapped for the full-width one before the China currency format
     * parses, and "US$" is cut to "$" for the US format, so "US$12.50" gives 12.5.
     * NumberFormat.parse throws ParseException if no number starts the text.
     */
    private Number operateCurrencyData(String text) throws ParseException
    {
        if (text.startsWith("¥"))
        {
            String temp = text.replace("¥", "￥");
            java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance(Locale.CHINA);
            return nf.parse(temp);
        }
        else if (text.startsWith("$") || text.startsWith("US$"))
        {
            String temp = text;
            if (text.startsWith("US$"))
            {
                temp = text.replace("US$", "$");
            }
            java.text.NumberFormat nf = java.text.NumberFormat.getCurrencyInstance(Locale.US);
            return nf.parse(temp);
        }
        return null;
    }

    /**
     * Fraction.getFraction reads forms such as "3/4" or "1 3/4"; "3/4" returns 0.75, and null text
     * returns null.
     */
    private Number operateFractionData(String text) throws ParseException
    {
        if (text != null)
        {
            Fraction fraction = Fraction.getFraction(text);
            return fraction.doubleValue();
        }
        return null;
    }

    /**
     * 生成该过滤条件对应的SQL片段
     */
    public String getSQLCondition(List<MetaColumn> columns, String queryEntityName,List<Object> params)
    {
        // Only the local type picks the SQL form: the three numeric types share the Number path,
        // Date and DateTime share the Date path, and any other type throws.
        MetaColumn mc = DataQueryUtil.getMetaColumnByName(columns, columnName);
        if (DataTypeEnum.String == mc.getLocalType())
        {
            return getOpString(mc, getValue(), DataTypeEnum.String, params);
        }
        else if (DataTypeEnum.Number == mc.getLocalType() || DataTypeEnum.Double == mc.getLocalType()
                || DataTypeEnum.Integer == mc.getLocalType())
        {
            return getOpString(mc, getValue(), DataTypeEnum.Number, params);
        }
        else if (DataTypeEnum.Date == mc.getLocalType() || DataTypeEnum.DateTime == mc.getLocalType())
        {
            return getOpString(mc, getValue(), DataTypeEnum.Date, params);
        }
        throw new RuntimeException("获取SQL过滤条件，未知类型错误！");
    }

    /**
     * Writes "parent.remoteName" plus operator text. Operators 0 to 5 have the value appended at
     * the end, while the others put the whole clause into op and set isAttachValue so nothing more
     * is added.
     */
    private String getOpString(MetaColumn column, Object value, DataTypeEnum datatype, List<Object> params)
    {
        String columnname = column.getParentName() + "." + column.getRemoteName();
        String op = "";
        // 转义单引号，防止拼接进SQL时被注入
        if (value instanceof String)
        {
            value = ((String) value).replace("'", "''");
        }
        // Set on every call, so the field holds the operator of the last SQL built.
        operInt = ConditionOperation.getOperInteger(oper);
        boolean isAttachValue = false;
        switch (operInt)
        {
            case 0:
                op = "=";
                break;
            case 1:
                op = "!=";

                break;
            case 2:
                op = ">";

                break;
            case 3:
                op = ">=";
                break;
            case 4:
                op = "<";
                break;
            case 5:
                op = "<=";
                break;

            // Cases 6 to 11 write the value into a LIKE pattern, with % after it for starts-with,
            // before it for ends-with and on both sides for contains; for value "ab", case 10
            // gives "T.COL like '%ab%' ".
            case 6:

                op = " like '" + value + "%' ";
                isAttachValue = true;
                break;

            case 7:

                op = " not like '" + value + "%' ";
                isAttachValue = true;
                break;

            case 8:

                op = " like '%" + value + "' ";
                isAttachValue = true;
                break;

            case 9:

                op = " not like '%" + value + "' ";
                isAttachValue = true;
                break;

            case 10:

                op = " like '%" + value + "%' ";
                isAttachValue = true;
                break;

            case 11:

                op = " not like '%" + value + "%' ";
                isAttachValue = true;
                break;
            case 12:
                op = " in ";
                // A list becomes an IN list through getExpOfScope, which quotes and escapes each
                // item by data type.
                if (right != null && right.evaluator() instanceof List) {
                    List<String> ls = (List<String>) right.evaluator();
                    op = op + getExpOfScope(ls,datatype);
                }else if(right instanceof DateExpressionCalculator){
                    // A date expression becomes a BETWEEN over two Oracle to_date calls, with both
                    // bounds formatted to the second and included, replacing the " in " text.
                    Date[] dateScope = (Date[]) right.evaluator();
                    String start =DateHelper.formatDate(dateScope[0], "yyyy-MM-dd HH:mm:ss");
                    String end = DateHelper.formatDate(dateScope[1],"yyyy-MM-dd HH:mm:ss");
                    op = " between to_date(\'"+start+"\',"+"'yyyy-MM-dd HH24:mi:ss')"+" and "+"to_date(\'"+end+"\',"+"'yyyy-MM-dd HH24:mi:ss')";
                }
                else {
                    // Otherwise the value's text is split on commas without trimming; for a String
                    // column, "x,y" gives " in ('x','y')".
                    int type = column.getRemoteType().toVSColumnType();
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    String[] targetArray = target.split(",");
                    op = op + getExpOfScope(Arrays.asList(targetArray),datatype);
                }
                isAttachValue = true;
                break;
            case 13:
                // Same as case 12 but negated and without the date-range branch.
                op = " not in ";
                if (right != null && right.evaluator() instanceof List) {
                    List<String> ls = (List<String>) right.evaluator();
                    op = op + getExpOfScope(ls, datatype);
                }else {
                    int type = column.getRemoteType().toVSColumnType();
                    String target = DataTypeConvertUtils.getString(getValue(), type);
                    String[] targetArray = target.split(",");
                    op = op + getExpOfScope(Arrays.asList(targetArray), datatype);
                }
                isAttachValue = true;
                break;
            case 14:
                op = " is NULL ";
                isAttachValue = true;
                break;
            case 15:
                op = " is not NULL ";
                isAttachValue = true;
                break;
            default:
                throw new RuntimeException("未知操作符...");
        }
        // A null value becomes empty text: a string comparison then compares with '', and a
        // numeric one appends nothing after the operator.
        if (null == value)
        {
            value = "";
        }
        if (isAttachValue)
        {
            return columnname + op;
        }
        else
        {
            if (DataTypeEnum.String == datatype)
            {
                return columnname + op + "'" + value + "'";
            }
            else if (DataTypeEnum.Number == datatype)
            {
                // toNumericLiteral reprints the value through BigDecimal, so only numeric text
                // reaches the SQL; other text throws NumberFormatException.
                return columnname + op + toNumericLiteral(value);
            }
            else
            {
                // 日期值作为参数绑定
                params.add(value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
                // Each date is added to params just as its ? is written, so params stays in step
                // only if fragments are joined in call order; a Date is sent as a Timestamp so its
                // time of day is kept.
                return columnname + op + "?";
            }
        }

    }

    /**
     * Renders items in parentheses: strings are quoted with inner quotes doubled, numbers are
     * reprinted by toNumericLiteral, and date items stay unquoted with only inner quotes doubled.
     * ["a","o'b"] as String gives ('a','o''b'), and [" 2","3.50"] as Number gives (2,3.50).
     */
    private String getExpOfScope(List<String> ls,DataTypeEnum datatype)
    {
        String quotation="";
        if(DataTypeEnum.String==datatype){
            quotation="'";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("(");
        for (String item : ls)
        {
            // Before the first item the builder holds only "(", so a length above 1 means a comma
            // is needed.
            if (builder.length() > 1)
            {
                builder.append(",");
            }
            builder.append(quotation);
            if (DataTypeEnum.Number == datatype)
            {
                builder.append(toNumericLiteral(item));
            }
            else
            {
                builder.append(StringUtils.replace(item, "'", "''"));
            }
            builder.append(quotation);
        }
        builder.append(")");
        return builder.toString();
    }

    /**
     * Trims the value and prints it through BigDecimal with no exponent: " 1e3 " becomes "1000",
     * and null or blank gives an empty string.
     */
    private static String toNumericLiteral(Object value)
    {
        String text = value == null ? "" : value.toString().trim();
        if (text.isEmpty())
        {
            return "";
        }
        return new BigDecimal(text).toPlainString();
    }

    /**
     * Connects to a configured Oracle database, reads column metadata from one row, and prints the
     * WHERE text that DataExtractFiltersHelper builds for two filters on schemaid.
     */
    public void test1()
    {
        String sql = "select * from visu_gather_value_temp t where rownum<=1";
        DatabaseMeta dbmeta = new DatabaseMeta("test", "Oracle", "Native", "203.0.113.10", "orcl", "1521", "db_user",
                "db_password");
        Database database = new Database(dbmeta);
        ResultSet rs = null;
        List<MetaColumn> columns = null;
        try
        {
            database.connect();
            rs = database.getResultSet(sql, null, null, 1);
            columns = DataQueryUtil.getMetaColumn(rs.getMetaData(), dbmeta, null);
            DataExtractFilters dataExtractFilters = new DataExtractFilters();
            DataExtractFilter dataExtractFilter = new DataExtractFilter();
            dataExtractFilter.setTableName("queryTableName");
            dataExtractFilter.setColumnName("schemaid");
            dataExtractFilter.setConn("and");
            dataExtractFilter.setOper("不止于");
            ConstantCalculator calculator = new ConstantCalculator();
            calculator.setValue("GH000014");
            dataExtractFilter.setRight(calculator);
            DataExtractFilter dataExtractFilter1 = new DataExtractFilter();
            dataExtractFilter1.setTableName("queryTableName");
            dataExtractFilter1.setColumnName("schemaid");
            dataExtractFilter1.setOper("等于");
            ConstantCalculator calculator2 = new ConstantCalculator();
            calculator2.setValue("GH000014");
            dataExtractFilter1.setRight(calculator2);
            dataExtractFilters.addFilter(dataExtractFilter);
            dataExtractFilters.addFilter(dataExtractFilter1);
            String whereSql = DataExtractFiltersHelper.doFilterSQL(dataExtractFilters, "queryTableName", columns, null);
            System.out.println(whereSql);
        }
        catch (DatabaseException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Disconnects and closes the result set whether or not the query succeeded; each test
            // does the same.
            try
            {
                database.disconnect();
            }
            catch (DatabaseException e)
            {
                e.printStackTrace();
            }
            DatabaseUtil.closeResultSet(rs);
        }
    }

    /**
     * Evaluates an equality filter on schemaid once per fetched row, printing the column index,
     * the row value and the result.
     */
    public void test()
    {
        String sql = "select * from visu_gather_value_temp t ";
        DatabaseMeta dbmeta = new DatabaseMeta("test", "Oracle", "Native", "203.0.113.10", "orcl", "1521", "db_user",
                "db_password");
        Database database = new Database(dbmeta);
        ResultSet rs = null;
        List<MetaColumn> columns = null;
        try
        {
            database.connect();
            rs = database.getResultSet(sql, null, null, 1000);

            while (rs.next())
            {
                // Metadata is read once, on the first row, and reused for the rest.
                if (columns == null)
                {
                    columns = DataQueryUtil.getMetaColumn(rs.getMetaData(), dbmeta, null);
                }
                MetaAndRows metaAndRows = DataQueryUtil.getMetaAndRow(rs, columns, dbmeta);
                DataExtractFilter dataExtractFilter = new DataExtractFilter();
                dataExtractFilter.setColumnName("schemaid");
                dataExtractFilter.setOper("等于");
                ConstantCalculator calculator2 = new ConstantCalculator();
                calculator2.setValue("GH000014");
                dataExtractFilter.setRight(calculator2);
                int indexOfColumn = DataQueryUtil.indexOfValue(metaAndRows.getColumns(),
                        dataExtractFilter.getColumnName());

                System.out.println(">>>>>>>>>>>>>>>:::" + indexOfColumn);
                RowValue rowValue = metaAndRows.getRows().get(0);
                Object obj = rowValue.getValueAt(indexOfColumn);
                boolean ret = dataExtractFilter.doFilter(metaAndRows);
                System.out.println("schemaid: value:" + obj + "=GH000014:" + ret);
            }
        }
        catch (DatabaseException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                database.disconnect();
            }
            catch (DatabaseException e)
            {
                e.printStackTrace();
            }
            DatabaseUtil.closeResultSet(rs);
        }
    }
    /**
     * Prints the SQL condition for recordtime built with no right calculator, so the value passed
     * to getOpString is null; any date parameter lands in params.
     */
    @Test
    public void test2()
    {
        String sql = "select * from visu_gather_value_temp t ";
        DatabaseMeta dbmeta = new DatabaseMeta("test", "Oracle", "Native", "203.0.113.10", "orcl", "1521", "db_user",
                "db_password");
        Database database = new Database(dbmeta);
        ResultSet rs = null;
        List<MetaColumn> columns = null;
        try
        {
            database.connect();
            rs = database.getResultSet(sql, null, null, 1000);
            if (columns == null)
            {
                columns = DataQueryUtil.getMetaColumn(rs.getMetaData(), dbmeta, null);
            }
            DataExtractFilter dataExtractFilter = new DataExtractFilter();
            dataExtractFilter.setColumnName("recordtime");
            dataExtractFilter.setOper("大于等于");
            List<Object> params = Lists.newArrayList();
            String filterSql = dataExtractFilter.getSQLCondition(columns, "", params);

            System.out.println(">>>>>>>>>>>>>>>:::" + filterSql);
        }
        catch (DatabaseException e)
        {
            e.printStackTrace();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }catch (Exception e ){
            e.printStackTrace();
        }
        finally
        {
            try
            {
                database.disconnect();
            }
            catch (DatabaseException e)
            {
                e.printStackTrace();
            }
            DatabaseUtil.closeResultSet(rs);
        }
    }
    /**
     * Grouping key for DataExtractFilters: filters with the same name, table and column are joined
     * by their conn values. Plain concatenation writes a null part as "null", e.g. name null,
     * table "T" and column "c" give "nullTc".
     */
    public String getFilterUniqueName()
    {
        return filterName + tableName + columnName;
    }
}

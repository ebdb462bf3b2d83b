/*
 * A filter on a date field holding the field formula, a date expression and a null-inclusion flag.
 * breakDownExpression turns an "=" date expression into three DimensionFilters at year, month and
 * day level, taking each level formula from FormulaHelper, and visitors reach the filter through
 * accept.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.components.cdmp.support.DateConvertUtils;
import com.techstar.framework.core.annotation.SerializableClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.meta.DateAttributeEnum;
import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.revelation.MetaVisitor;
import visu.platform.analyzer.page.support.FormulaHelper;

@SerializableClass
public class DateTimeFilter extends Filter {
    private static final long serialVersionUID = 1L;
    private String dateExpression;
    private String formula;

    private boolean includeNullValue;

    public String getId() {
        // With no id set, the raw stored formula serves as the id, without the "_T" rewrite that
        // getFormula applies.
        if (super.getId() == null) {
            return formula;
        }
        return super.getId();
    }

    public String getDateExpression() {
        return dateExpression;
    }

    public void setDateExpression(String dateExpression) {
        this.dateExpression = dateExpression;
    }

    /**
     * Same effect as setFormula.
     */
    public void setFormala(String formula) {
        this.formula = formula;
    }

    // the formula is returned with a "_T" suffix inside its closing bracket
    public String getFormula() {
        // Expects a non-null formula. Text already ending in "_T]" comes back unchanged, so
        // storing the result and reading again gives the same text; the field itself is not
        // rewritten.
        if (!formula.endsWith("_T]")) {
            return "[" + MDXParseUtil.stripBrackets(formula) + "_T]";
        }
        return formula;
    }

    public boolean isIncludeNullValue() {
        return includeNullValue;
    }

    public void setIncludeNullValue(boolean includeNullValue) {
        this.includeNullValue = includeNullValue;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public void accept(MetaVisitor visitor, String workCellId, String dataSourcdId) {
        // Double dispatch: the visit overload chosen for this type receives the work cell and data
        // source ids.
        visitor.visit(this, workCellId, dataSourcdId);

    }

    public int includeNullValue() {
        // Integer form of the flag: 1 when null values are included, 0 otherwise.
        return this.includeNullValue ? 1 : 0;
    }

    @Override
    public void applyParam(String paramName, ValueCalculator value) {

    }

    // splits an "=date" expression into year, month and day dimension filters
    public List<DimensionFilter> breakDownExpression() {
        List<DimensionFilter> filters = new ArrayList<DimensionFilter>();
        String operator = null;
        // Only an expression starting with "=" is handled; the expression must be non-null, and
        // any other prefix yields an empty list.
        if (dateExpression.startsWith("="))
            operator = "=";
        if (operator != null) {
            Date d = DateConvertUtils.string2Date(dateExpression.substring(operator.length()), false);
            // java.util.Date keeps years since 1900 and zero-based months, so a parsed 9 Oct 2015
            // gives 115 and 9, corrected here to 2015 and 10.
            int year = d.getYear() + 1900;
            int month = d.getMonth() + 1;
            int day = d.getDate();
            int hour = d.getHours();
            int minute = d.getMinutes();
            int second = d.getSeconds();

            String yearStr = FormulaHelper.getSingleDateHierarchyFormual(formula, DateAttributeEnum.YEAR);
            String monthStr = FormulaHelper.getSingleDateHierarchyFormual(formula, DateAttributeEnum.MONTH);
            String dayStr = FormulaHelper.getSingleDateHierarchyFormual(formula, DateAttributeEnum.DAY);
            // Each filter uses its level formula as id and matches one member, e.g. the year
            // formula followed by ".[2015]".
            filters.add(new DimensionFilter(yearStr, yearStr + ".[" + year + "]"));
            filters.add(new DimensionFilter(monthStr, monthStr + ".[" + month + "]"));
            filters.add(new DimensionFilter(dayStr, dayStr + ".[" + day + "]"));
        }
        return filters;
    }

    public static void main(String[] args) {
        // Prints the raw Date fields of a fixed timestamp, so year and month appear without the
        // corrections above, then the month-level formula for a sample field.
        Date d = DateConvertUtils.string2Date("2015-10-9 12:23:44", false);
        int year = d.getYear();
        int month = d.getMonth();
        int day = d.getDate();
        int hour = d.getHours();
        int minute = d.getMinutes();
        int second = d.getSeconds();
        System.out.println(year + " " + month + "  " + day + "  " + hour + "  " + minute + "  " + second);
        System.out.println(FormulaHelper.getSingleDateHierarchyFormual("[项目经理任命时间]", DateAttributeEnum.MONTH));
    }

}

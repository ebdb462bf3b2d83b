/*
 * Holds one selected member: the formula it belongs to, the member expression, and whether it is
 * an exact date. SelectItemFilter.buildFilters reads the flag to choose the filter type and passes
 * the formula into the filter it builds.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public class SelectionMember implements Serializable{
    private static final long serialVersionUID = 1L;
    private String formula;
    private String member;
    /**
     * When true, buildFilters makes a DateTimeFilter whose expression is derived from member;
     * otherwise member becomes a dimension predicate.
     */
    private boolean isAccurateDate;
    public String getFormula() {
        return formula;
    }
    public void setFormula(String formula) {
        this.formula = formula;
    }
    public String getMember() {
        return member;
    }
    public void setMember(String member) {
        this.member = member;
    }
    public boolean isAccurateDate() {
        return isAccurateDate;
    }
    public void setAccurateDate(boolean isAccurateDate) {
        this.isAccurateDate = isAccurateDate;
    }
}

/*
 * A filter on a measure: a measure formula, an operator, an aggregation and two operand
 * calculators, plus flags marking whether it is an original filter and whether it came from a
 * range predicate. Visitors reach it through accept.
 */
package visu.platform.analyzer.page.meta.filter;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.meta.Filter;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.revelation.MetaVisitor;

@SerializableClass
public class MeasureFilter extends Filter {
    private static final long serialVersionUID = 1L;

    private String formula;// 度量引用
    private MeasureOpEnum operEnum;

    private AggreationEnum aggreation;

    private ValueCalculator d1;
    private ValueCalculator d2;

    private boolean isOrginalFilter = false;

    /**
     * Transient, so Java serialization drops it and a deserialized filter reads false.
     */
    private transient boolean isFromRangePredicate;

    public String getFormula() {
        // Expects a non-null formula. Adds the measures prefix and writes the result back to the
        // field, e.g. "[Sales]" becomes "[Measures].[Sales]"; later calls see the prefix and
        // return the text unchanged.
        if (!formula.startsWith("[Measures]")) {
            formula = "[Measures]." + formula;
        }
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public MeasureOpEnum getOperEnum() {
        return operEnum;
    }

    public void setOperEnum(MeasureOpEnum operEnum) {
        this.operEnum = operEnum;
    }

    public ValueCalculator getD1() {
        return d1;
    }

    public void setD1(ValueCalculator d1) {
        this.d1 = d1;
    }

    public ValueCalculator getD2() {
        return d2;
    }

    public void setD2(ValueCalculator d2) {
        this.d2 = d2;
    }

    public AggreationEnum getAggreation() {
        return aggreation;
    }

    public void setAggreation(AggreationEnum aggreation) {
        this.aggreation = aggreation;
    }

    public boolean isOrginalFilter() {
        return isOrginalFilter;
    }

    public void setOrginalFilter(boolean isOrginalFilter) {
        this.isOrginalFilter = isOrginalFilter;
    }

    public void accept(MetaVisitor visitor, String cellId, String dsId) {
        // Double dispatch to the visitor's overload for this type, passing the cell and data
        // source ids.
        visitor.visit(this, cellId, dsId);

    }

    @Override
    public void applyParam(String paramName, ValueCalculator value) {
        
    }

    public void setIsFromRangePredicate(boolean isFromRangePredicate) {
        this.isFromRangePredicate = isFromRangePredicate;
    }

    public boolean isFromRangePredicate() {
        return isFromRangePredicate;
    }

}

/*
 * Abstract quick calculation configuration held by a Measure: a calculation rule, a formula, a
 * comparison rule and an aggregation rule, all plain settable properties. Measure treats itself as
 * taking part in quick calculation only when this object and a quick type are both present.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

import visu.platform.analyzer.page.meta.quickcal.QuickCalAggRule;
import visu.platform.analyzer.page.meta.quickcal.QuickCalRule;
import visu.platform.analyzer.page.meta.quickcal.QuickComparisonRule;

/**
 * 快速计算配置
 * 
 * 
 *
 */
@SerializableClass
public abstract class QuickCalucatedMeta implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 快速计算规则
     */
    QuickCalRule quickRule;

    /**
     * 计算表达式
     */
    String formula;

    /**
     * 比较规则
     */
    QuickComparisonRule compRule;

    /**
     * 聚合规则
     */
    QuickCalAggRule aggRule;

    public QuickCalRule getQuickRule() {
        return quickRule;
    }

    public void setQuickRule(QuickCalRule quickRule) {
        this.quickRule = quickRule;
    }

    /**
     * Returns the stored formula as is, unlike Measure and Attribute, whose getFormula builds it
     * through FormulaHelper.
     */
    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public QuickComparisonRule getCompRule() {
        return compRule;
    }

    public void setCompRule(QuickComparisonRule compRule) {
        this.compRule = compRule;
    }

    public QuickCalAggRule getAggRule() {
        return aggRule;
    }

    public void setAggRule(QuickCalAggRule aggRule) {
        this.aggRule = aggRule;
    }
}

/*
 * Holds grand-total settings: three switches for row totals, column totals and subtotals, and a
 * GrandEnum rule for each. Visiting passes the object to the visitor, which copies all six values
 * at once.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.model.GrandEnum;

/**
 * 汇总行/列配置<br>
 * 类名：GrandConfig<br>
 */
@SerializableClass
public class GrandConfig extends AbstractRunningPlugin {

	private static final long serialVersionUID = 1L;

	// 行汇总
	private boolean showRowGrandTotal;

	private boolean showColumnGrandTotal;

	private boolean showSubTotal;

	/**
	 * All three rules start null, and nothing in this class fills them in, so they stay null until
	 * their setters are called.
	 */
	private GrandEnum rowGrandRule;

	private GrandEnum columnGrandRule;

	private GrandEnum subTotalGrandRule;

	public boolean isShowRowGrandTotal() {
		return showRowGrandTotal;
	}

	public void setShowRowGrandTotal(boolean showRowGrandTotal) {
		this.showRowGrandTotal = showRowGrandTotal;
	}

	public boolean isShowColumnGrandTotal() {
		return showColumnGrandTotal;
	}

	public void setShowColumnGrandTotal(boolean showColumnGrandTotal) {
		this.showColumnGrandTotal = showColumnGrandTotal;
	}

	public boolean isShowSubTotal() {
		return showSubTotal;
	}

	public void setShowSubTotal(boolean showSubTotal) {
		this.showSubTotal = showSubTotal;
	}

	public GrandEnum getRowGrandRule() {
		return rowGrandRule;
	}

	public void setRowGrandRule(GrandEnum rowGrandRule) {
		this.rowGrandRule = rowGrandRule;
	}

	public GrandEnum getColumnGrandRule() {
		return columnGrandRule;
	}

	public void setColumnGrandRule(GrandEnum columnGrandRule) {
		this.columnGrandRule = columnGrandRule;
	}

	public GrandEnum getSubTotalGrandRule() {
		return subTotalGrandRule;
	}

	public void setSubTotalGrandRule(GrandEnum subTotalGrandRule) {
		this.subTotalGrandRule = subTotalGrandRule;
	}
	
	/**
	 * Hands itself to visitor(GrandConfig); there the subtotal rule is read back through
	 * getGrandRule, not under a subtotal name.
	 */
	@Override
	public void accpet(RunningPluginVisitor visitor) {
		visitor.visitor(this);
	}
}

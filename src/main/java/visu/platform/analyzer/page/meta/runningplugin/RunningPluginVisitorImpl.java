/*
 * Collects running-plugin settings by being visited: each overload copies values from one plugin
 * kind into fields here, and the getters read them back. A later visit of the same kind overwrites
 * an earlier one, so the last visited wins. Kinds never visited keep the defaults below.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import visu.platform.analyzer.model.GrandEnum;

public class RunningPluginVisitorImpl implements RunningPluginVisitor {

	/**
	 * Defaults when no matching plugin is visited: no totals, no percentage, replace-style drill,
	 * a null ShowConfig, and Sum for every grand rule.
	 */
	private boolean showRowGrandTotal = false;
	private boolean showColumnGrandTotal = false;
	private boolean showSubTotal = false;
	private PercentEnum percent = PercentEnum.None;
	private DrillConfigEnum drill = DrillConfigEnum.drillReplace;
	private ShowConfig showConfig;
	private GrandEnum grandRule = GrandEnum.Sum;
	private GrandEnum rowGrandRule = GrandEnum.Sum;
	private GrandEnum columnGrandRule = GrandEnum.Sum;

	@Override
	public void visitor(DrillConfig config) {
		drill = config.getConfigEnum();
	}

	/**
	 * Copies all six values together, so a GrandConfig with unset rules writes null over the Sum
	 * defaults; its subtotal rule is stored as grandRule.
	 */
	@Override
	public void visitor(GrandConfig config) {
		showColumnGrandTotal = config.isShowColumnGrandTotal();
		showRowGrandTotal = config.isShowRowGrandTotal();
		showSubTotal = config.isShowSubTotal();
		grandRule = config.getSubTotalGrandRule();
		rowGrandRule = config.getRowGrandRule();
		columnGrandRule = config.getColumnGrandRule();
	}

	@Override
	public void visitor(PercentConfig config) {
		percent = config.getPercentEnum();
	}

	@Override
	public void visitor(ShowConfig config) {
		// Keeps a reference to the plugin itself rather than copying its flags, so later changes
		// to that ShowConfig show through getShowConfig.
		showConfig = config;
	}

	@Override
	public boolean isShowRowGrandTotal() {
		return showRowGrandTotal;
	}

	@Override
	public boolean isShowColumnGrandTotal() {
		return showColumnGrandTotal;
	}

	@Override
	public boolean isShowSubTotal() {
		return showSubTotal;
	}

	@Override
	public PercentEnum getPercentEnum() {
		return percent;
	}

	@Override
	public DrillConfigEnum getDrillConfigEnum() {
		return drill;
	}

	@Override
	public ShowConfig getShowConfig() {
		return showConfig;
	}

	@Override
	public GrandEnum getGrandRule() {
		return grandRule;
	}

	@Override
	public GrandEnum getRowGrandRule() {
		return rowGrandRule;
	}

	@Override
	public GrandEnum getColumnGrandRule() {
		return columnGrandRule;
	}

}

/*
 * Defines a double-dispatch visitor with one overload per visited plugin kind, plus getters that
 * read back the settings the visits collected. A plugin's accpet picks the overload by its own
 * static type.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import visu.platform.analyzer.model.GrandEnum;

public interface RunningPluginVisitor {

	void visitor(DrillConfig drillConfig);
	void visitor(GrandConfig grandConfig);
	void visitor(PercentConfig percentConfig);
	void visitor(ShowConfig showConfig);

	boolean isShowRowGrandTotal();
	boolean isShowColumnGrandTotal();
	boolean isShowSubTotal();
	PercentEnum getPercentEnum();
	DrillConfigEnum getDrillConfigEnum();
	ShowConfig getShowConfig();
	GrandEnum getGrandRule();
	GrandEnum getRowGrandRule();
	GrandEnum getColumnGrandRule();
}

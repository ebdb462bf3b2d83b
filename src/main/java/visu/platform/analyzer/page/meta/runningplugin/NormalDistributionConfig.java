/*
 * Configures a normal-distribution analysis as a running plugin that is also an IMinnerPlugin
 * reporting MinnerType.NormalDist, holding a list of per-formula items.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.meta.IMinnerPlugin;

/**
 * 正态分布<br>
 * 
 */
@SerializableClass
public class NormalDistributionConfig extends AbstractRunningPlugin implements IMinnerPlugin {

	private static final long serialVersionUID = 1L;

	/**
	 * Public and also exposed by accessors; setItems keeps the caller's list itself rather than a
	 * copy, and the field stays null until set.
	 */
	public List<NormalDistributionItem> items;

	@Override
	public void accpet(RunningPluginVisitor visitor) {

	}

	@Override
	public MinnerType getMinnerType() {
		return MinnerType.NormalDist;
	}

	public List<NormalDistributionItem> getItems() {
		return items;
	}

	public void setItems(List<NormalDistributionItem> items) {
		this.items = items;
	}
}

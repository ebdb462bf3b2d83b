/*
 * Holds the chosen drill mode as a running plugin that hands itself to a visitor, which copies the
 * mode out.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 下钻表项<br>
 * 类名：DrillConfig<br>
 */
@SerializableClass
public class DrillConfig extends AbstractRunningPlugin {

	private static final long serialVersionUID = 1L;

	// 下钻方式配置
	private DrillConfigEnum configEnum;

	public DrillConfigEnum getConfigEnum() {
		return configEnum;
	}

	public void setConfigEnum(DrillConfigEnum configEnum) {
		this.configEnum = configEnum;
	}
	
	/**
	 * Dispatches to visitor(DrillConfig), so an unset mode reaches the visitor as null and
	 * replaces its drillReplace default.
	 */
	@Override
	public void accpet(RunningPluginVisitor visitor) {
		visitor.visitor(this);
	}

}

/*
 * Holds the chosen percentage mode as a running plugin that hands itself to a visitor, which
 * copies the mode out.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 百分比显示项<br>
 * 类名：PercentConfig<br>
 */
@SerializableClass
public class PercentConfig extends AbstractRunningPlugin {

	private static final long serialVersionUID = 1L;

	// 百分比方式配置
	private PercentEnum percentEnum;

	public PercentEnum getPercentEnum() {
		return percentEnum;
	}

	public void setPercentEnum(PercentEnum percentEnum) {
		this.percentEnum = percentEnum;
	}
	
	/**
	 * Dispatches to visitor(PercentConfig), so an unset percentEnum reaches the visitor as null
	 * and replaces its None default.
	 */
	@Override
	public void accpet(RunningPluginVisitor visitor) {
		visitor.visitor(this);
	}
}

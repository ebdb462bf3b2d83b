/*
 * Forecast setting as a running plugin that declares no fields of its own, only a version id.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 预测增加配置<br>
 * 类名：ForecastConfig<br>
 * 
 */
@SerializableClass
public class ForecastConfig extends AbstractRunningPlugin {

	private static final long serialVersionUID = 1L;
	
	@Override
	public void accpet(RunningPluginVisitor visitor) {
		
	}

}

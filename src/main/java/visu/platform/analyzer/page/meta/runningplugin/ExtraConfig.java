/*
 * Stores one integer setting, row2Column, as a running plugin. It starts at 0, and neither the
 * getter nor the setter checks or converts it.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 转置层函数功能增加<br>
 * 类名：ExtraConfig<br>
 * 
 */
@SerializableClass
public class ExtraConfig extends AbstractRunningPlugin {

	private static final long serialVersionUID = 1L;

	// 总表数据区维度指标是否转置
	private int row2Column;

	public int getRow2Column() {
		return row2Column;
	}

	public void setRow2Column(int row2Column) {
		this.row2Column = row2Column;
	}

	@Override
	public void accpet(RunningPluginVisitor visitor) {
		
	}
}

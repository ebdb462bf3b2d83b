/*
 * Serializable QuickCalucatedMeta subtype whose class alone tells this calculation kind apart,
 * since it declares no members besides the version id.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.QuickCalucatedMeta;

/**
 * 上一个/当前 增加配置<br>
 * 类名：PercentDiffQuickCalMeta<br>
 * 
 */
@SerializableClass
public class PercentDiffQuickCalMeta extends QuickCalucatedMeta  {

	private static final long serialVersionUID = 1L;
	

}

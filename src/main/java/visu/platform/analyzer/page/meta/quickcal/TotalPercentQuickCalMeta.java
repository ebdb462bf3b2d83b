/*
 * Gives the percentage quick calculation its own serializable QuickCalucatedMeta subtype, carrying
 * no members besides the version id.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.QuickCalucatedMeta;

/**
 * 百分比增加配置<br>
 * 类名：TotalPercentQuickCalMeta<br>
 * 
 */
@SerializableClass
public class TotalPercentQuickCalMeta extends QuickCalucatedMeta {
	
	private static final long serialVersionUID = 1L;

}

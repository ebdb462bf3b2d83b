/*
 * Gives the difference quick calculation its own serializable QuickCalucatedMeta subtype, with no
 * fields or methods beyond the version id.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.QuickCalucatedMeta;

/**
 * 增加配置<br>
 * 类名：DifferenceQuickCalMeta<br>
 * 
 */
@SerializableClass
public class DifferenceQuickCalMeta extends QuickCalucatedMeta {

	private static final long serialVersionUID = 1L;
	
}

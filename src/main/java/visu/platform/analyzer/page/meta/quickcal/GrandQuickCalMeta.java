/*
 * Gives the grand quick calculation its own serializable QuickCalucatedMeta subtype, adding
 * nothing beyond the version id.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.QuickCalucatedMeta;

/**
 * 增加配置<br>
 * 类名：GrandQuickCalMeta<br>
 * 
 */
@SerializableClass
public class GrandQuickCalMeta extends QuickCalucatedMeta {

	private static final long serialVersionUID = 1L;
}

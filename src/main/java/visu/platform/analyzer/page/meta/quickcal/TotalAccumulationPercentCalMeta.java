/*
 * Gives the accumulated-percentage quick calculation its own serializable QuickCalucatedMeta
 * subtype, declaring nothing but a fixed version id.
 */
package visu.platform.analyzer.page.meta.quickcal;

import com.techstar.framework.core.annotation.SerializableClass;

import visu.platform.analyzer.page.meta.QuickCalucatedMeta;

/**
 * 累计占比增加配置<br>
 * 类名：TotalAccumulationPercentCalMeta<br>
 * 
 */

@SerializableClass
public class TotalAccumulationPercentCalMeta extends QuickCalucatedMeta {
	
	private static final long serialVersionUID = 1L;
}

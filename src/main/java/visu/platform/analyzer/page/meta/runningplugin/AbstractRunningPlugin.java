/*
 * Common superclass through which the running-plugin settings implement VSWorkCellRunningPlugin,
 * adding only a version id.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import visu.platform.analyzer.page.meta.VSWorkCellRunningPlugin;

public abstract class AbstractRunningPlugin implements VSWorkCellRunningPlugin {
	private static final long serialVersionUID = 1L;
}

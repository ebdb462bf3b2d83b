/*
 * Declares a serializable plugin of a work cell that accepts a RunningPluginVisitor;
 * VSWorkCell.accpet calls it once for each plugin.
 */
package visu.platform.analyzer.page.meta;

import java.io.Serializable;

import visu.platform.analyzer.page.meta.runningplugin.RunningPluginVisitor;

public interface VSWorkCellRunningPlugin extends Serializable {

    /**
     * 针对 VSWorkCell 访问
     * 
     * @param visitor
     */
    public void accpet(RunningPluginVisitor visitor);
}

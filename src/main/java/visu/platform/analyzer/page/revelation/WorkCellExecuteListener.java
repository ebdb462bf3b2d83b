/*
 * Callback interface with one method that receives a VSResponse on a finish event.
 */
package visu.platform.analyzer.page.revelation;

import visu.platform.analyzer.page.response.VSResponse;

public interface WorkCellExecuteListener {
    void processFinishEvent(VSResponse response);
}

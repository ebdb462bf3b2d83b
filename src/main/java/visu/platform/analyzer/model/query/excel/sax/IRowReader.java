/*
 * Callbacks a streaming reader makes for each sheet and each row; a false from getRows ends the
 * read.
 */
package visu.platform.analyzer.model.query.excel.sax;

import java.util.List;
import java.util.Map;

import visu.platform.analyzer.model.MetaAndRows;

public interface IRowReader {

    public boolean getRows(int curRow,List<CellObject> rowlist);
    public boolean getSheet(String name);
    public Map<String,MetaAndRows> getResult();
}

/*
 * Lazily created singleton function table built on BuiltinFunTable, with init() run once before
 * the instance is first returned.
 */
package visu.platform.analyzer.engineer.function;

public class PhyExpressFunTable extends BuiltinFunTable {

    private static PhyExpressFunTable instance = null;

    public static PhyExpressFunTable instance() {
        if (instance == null) {
            instance = new PhyExpressFunTable();
            instance.init();
        }
        return instance;
    }

    protected PhyExpressFunTable() {

    }
}

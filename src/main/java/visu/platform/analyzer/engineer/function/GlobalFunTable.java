package visu.platform.analyzer.engineer.function;

/**
 * The function table MDX statements are parsed and validated against.
 */
public class GlobalFunTable extends BuiltinFunTable {
	private static GlobalFunTable instance;

	private GlobalFunTable() {
	}

	/**
	 * Synchronized, and instance is set only after init completes, so no caller sees a half-filled
	 * table.
	 */
	public static synchronized GlobalFunTable instance() {
		if (instance == null) {
			GlobalFunTable table = new GlobalFunTable();
			table.init();
			instance = table;
		}
		return instance;
	}
}

/*
 * Turns a raw cell value into the string shown for that cell.
 */
package visu.platform.analyzer.engineer.base;

public interface CellFormatter {
	public String formatCell(Object value);
}

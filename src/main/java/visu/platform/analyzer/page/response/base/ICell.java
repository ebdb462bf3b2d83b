/*
 * Read-only view of one result cell: its raw and formatted value, plus flags for percent, null and
 * error states.
 */
package visu.platform.analyzer.page.response.base;

import java.io.Serializable;

public interface ICell extends Serializable {

	public String getFormatValue();

	public Object getValue();

	public boolean isPercent();
	
	public boolean isNull();
	public boolean isError();
}

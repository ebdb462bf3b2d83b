/*
 * Holds switches for showing empty rows and columns and a text tag for each axis. When visited it
 * gives the visitor the object itself, not copies of its values.
 */
package visu.platform.analyzer.page.meta.runningplugin;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * 显示配置<br>
 * 类名：ShowConfig<br>
 */
@SerializableClass
public class ShowConfig extends AbstractRunningPlugin {

	private static final long serialVersionUID = 1L;

	/**
	 * Both switches start false and both tags start null; the setters accept any value, null
	 * included, without checks.
	 */
	private boolean showEmptyColumn;
	private boolean showEmptyRow;
	private String showColumnTag;
	private String showRowTag;

	public boolean isShowEmptyColumn() {
		return showEmptyColumn;
	}

	public void setShowEmptyColumn(boolean showEmptyColumn) {
		this.showEmptyColumn = showEmptyColumn;
	}

	public boolean isShowEmptyRow() {
		return showEmptyRow;
	}

	public void setShowEmptyRow(boolean showEmptyRow) {
		this.showEmptyRow = showEmptyRow;
	}

	public String getShowColumnTag() {
		return showColumnTag;
	}

	public void setShowColumnTag(String showColumnTag) {
		this.showColumnTag = showColumnTag;
	}

	public String getShowRowTag() {
		return showRowTag;
	}

	public void setShowRowTag(String showRowTag) {
		this.showRowTag = showRowTag;
	}

	@Override
	public void accpet(RunningPluginVisitor visitor) {
		visitor.visitor(this);
	}

}

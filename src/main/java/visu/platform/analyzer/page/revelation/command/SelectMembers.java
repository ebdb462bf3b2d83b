/*
 * Serializable command that selects members on the cell named by its runtime id, with command type
 * Select_Members. It carries both a list of member formulas and a single select item. The selected
 * flag tells which of the two the handler should use.
 */
package visu.platform.analyzer.page.revelation.command;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.List;

import visu.platform.analyzer.page.meta.filter.SelectItemFilter;

/**
 * Command selecting members on a cell: all members of the given formulas when selected is set,
 * else the one selected item.
 */
@SerializableClass
public class SelectMembers implements ICommand {

	private static final long serialVersionUID = 1L;

	@Override
	public CommandType getCommandType() {
		return CommandType.Select_Members;
	}

	/**
	 * True means use formulas and false means use selectItem; the field defaults to false.
	 */
	private boolean selected;

	private List<String> formulas;

	private SelectItemFilter selectItem;

	/**
	 * Names the target cell by its runtime id.
	 */
	private String cellRuntimeId;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public List<String> getFormulas() {
		return formulas;
	}

	public void setFormulas(List<String> formulas) {
		this.formulas = formulas;
	}

	public SelectItemFilter getSelectItem() {
		return selectItem;
	}

	public void setSelectItem(SelectItemFilter selectItem) {
		this.selectItem = selectItem;
	}

	public String getCellRuntimeId() {
		return cellRuntimeId;
	}

	public void setCellRuntimeId(String cellRuntimeId) {
		this.cellRuntimeId = cellRuntimeId;
	}
}

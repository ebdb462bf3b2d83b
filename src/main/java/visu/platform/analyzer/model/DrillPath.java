/*
 * A serializable drill hierarchy with a name, a caption and an ordered list of column unique
 * names.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A drill hierarchy: the unique names of its logic columns, top level first.
 */
@SerializableClass
public class DrillPath implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String caption;
	/**
	 * Starts empty; setColumns stores the caller's list itself, so later edits to that list change
	 * this path's levels.
	 */
	private List<String> columns = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public List<String> getColumns() {
		return columns;
	}

	public void setColumns(List<String> columns) {
		this.columns = columns;
	}
}

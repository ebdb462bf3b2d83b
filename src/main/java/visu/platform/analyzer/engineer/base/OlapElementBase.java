package visu.platform.analyzer.engineer.base;

import org.apache.log4j.Logger;

/**
 * Holds the caption and visibility shared by all OLAP elements.
 */
public abstract class OlapElementBase implements OlapElement {

	/**
	 * Null means getCaption falls back to the name.
	 */
	protected String caption = null;

	/**
	 * Elements are visible unless set otherwise.
	 */
	protected boolean visible = true;

	/** Transient, so a cube sent over Hessian does not drag the log4j hierarchy along. */
	protected transient Logger logger = Logger.getLogger(getClass());

	protected OlapElementBase() {
	}

	protected abstract Logger getLogger();

	public OlapElementBase caption(String caption) {
		this.caption = caption;
		return this;
	}

	public OlapElementBase visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/** The caption, or the name when none is set. */
	public String getCaption() {
		return caption != null ? caption : getName();
	}

	public boolean isVisible() {
		return visible;
	}

	public void print(StringBuffer sb) {
		sb.append(getUniqueName()).append(" \n");
	}

	public String toString() {
		return getUniqueName();
	}
}

package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * An operation between the work cells of a screen (filter, UI or URL), identified by its uuid.
 */
@SerializableClass
public abstract class VSOperation implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identifies the operation among the screen's operations; null until setUuid is called.
	 */
	private String uuid;

	/**
	 * Each subclass reports its own kind: filter, UI or URL.
	 */
	public abstract VSOperationType getVSOperationType();

	/**
	 * Whether this operation is driven by the given data source.
	 */
	public abstract boolean isSameDataSource(String targetDataSource);

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}


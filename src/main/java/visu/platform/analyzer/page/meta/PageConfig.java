package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * The screen's own display settings, held for the client as it sent them.
 */
@SerializableClass
public class PageConfig implements Serializable {

	/**
	 * Has no fields, so its serialized form carries only the type.
	 */
	private static final long serialVersionUID = 1L;
}


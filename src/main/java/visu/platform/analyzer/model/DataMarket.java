package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * A connection resource whose tables live in the warehouse (biDataSource); the id is that of its
 * ConnResourceMetaInfo.
 */
@SerializableClass
public class DataMarket implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Must equal its ConnResourceMetaInfo's id; nothing here checks it.
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

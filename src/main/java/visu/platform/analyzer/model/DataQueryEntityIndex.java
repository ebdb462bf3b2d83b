/*
 * A key for one relation entity, built from its name and table. equals and hashCode both use those
 * two fields through Objects, so nulls are handled, and it works as a map key or set element.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.Objects;

/**
 * Identifies one entity of a relation by its name and table; equal when both are equal.
 */
@SerializableClass
public class DataQueryEntityIndex implements Serializable {
	/**
	 * The fields have no setters, so a key's hash stays fixed once constructed.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String table;

	public DataQueryEntityIndex() {
	}

	public DataQueryEntityIndex(String name, String table) {
		this.name = name;
		this.table = table;
	}

	public String getName() {
		return name;
	}

	public String getTable() {
		return table;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also rejects null; two keys whose name and table are both null are equal.
		if (!(obj instanceof DataQueryEntityIndex)) {
			return false;
		}
		DataQueryEntityIndex other = (DataQueryEntityIndex) obj;
		return Objects.equals(name, other.name) && Objects.equals(table, other.table);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, table);
	}
}

package visu.platform.analyzer.model;

import com.techstar.framework.core.instance.IAfterInstanced;
import com.techstar.framework.core.instance.IDictionaryManager;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.Hibernate;

/**
 * A dimension template: its values (CommonDimension) and the group metas built on them.
 */
@Entity
@Table(name = "BI_DIMENSION_META")
public class CommonDimensionMeta implements Serializable, IAfterInstanced, IDictionaryManager {

	private static final long serialVersionUID = 1L;

	private String metaId;

	private String dimensionName;

	/**
	 * Cascaded for every operation: saving or deleting the meta saves or deletes its values too.
	 */
	private Set<CommonDimension> commonDimensions = new HashSet<CommonDimension>();

	private Set<CommonGroupMeta> groupMetas = new HashSet<CommonGroupMeta>();

	@Id
	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public String getDimensionName() {
		return dimensionName;
	}

	public void setDimensionName(String dimensionName) {
		this.dimensionName = dimensionName;
	}

	/**
	 * The inverse side: a value's metaId comes from its own dimensionMeta, so each value must
	 * point back here.
	 */
	@OneToMany(mappedBy = "dimensionMeta", cascade = CascadeType.ALL)
	public Set<CommonDimension> getCommonDimensions() {
		return commonDimensions;
	}

	public void setCommonDimensions(Set<CommonDimension> commonDimensions) {
		this.commonDimensions = commonDimensions;
	}

	/** Saved on their own by the services, so not cascaded. */
	@OneToMany(mappedBy = "dimensionMeta")
	public Set<CommonGroupMeta> getGroupMetas() {
		return groupMetas;
	}

	public void setGroupMetas(Set<CommonGroupMeta> groupMetas) {
		this.groupMetas = groupMetas;
	}

	/** Before saving: links the values and group metas to this meta and ids new values. */
	@Override
	public void doAfter() {
		// Either set may have been replaced with null through its setter, so both are checked.
		if (commonDimensions != null) {
			for (CommonDimension dimension : commonDimensions) {
				// Only new values get an id; existing ids are kept so an update writes the same
				// rows.
				if (dimension.getDimensionId() == null) {
					dimension.setDimensionId(UUID.randomUUID().toString().replace("-", ""));
				}
				dimension.setDimensionMeta(this);
			}
		}
		if (groupMetas != null) {
			for (CommonGroupMeta groupMeta : groupMetas) {
				// The link is set even though the group metas are saved elsewhere, since their
				// metaId comes from this reference.
				groupMeta.setDimensionMeta(this);
			}
		}
	}

	/** After loading: reads the lazy collections so they stay usable once the session is closed. */
	@Override
	public void initDictionary() {
		// Must run while the loading session is still open, or Hibernate cannot fetch the lazy
		// sets.
		Hibernate.initialize(commonDimensions);
		Hibernate.initialize(groupMetas);
	}
}

/*
 * Holds the field mappings between data sources and answers which target field a source field maps
 * to.
 */
package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据源间关系
 * 
 * 
 *
 */
@SerializableClass
public class VSDataRelations implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<VSDataRelation> rels = new ArrayList<VSDataRelation>();

	public List<VSDataRelation> getRels() {
		return rels;
	}

	public void setRels(List<VSDataRelation> rels) {
		this.rels = rels;
	}

	/**
	 *
	 * 获取映射字段
	 * 
	 * @param sourceCell
	 *            源ID
	 * @param sourceField
	 *            源字段
	 * @param targetField
	 *            目标数据源ID
	 * @return
	 */
	public String getRelField(String sourceCell, String sourceField, String targetField) {
		// Returns the target field of the first relation whose source field, source data source id
		// and target data source id all match, with the third argument compared to the target data
		// source id. For example, a relation from ds1.region to ds2.area answers
		// getRelField("ds1","region","ds2") with "area". Returns null when none matches.
		for (VSDataRelation rel : rels) {
			if (rel.getSourceField().equals(sourceField) && rel.getSourceDataSourceId().equals(sourceCell)
					&& rel.getTargetDataSourceId().equals(targetField)) {
				return rel.getTargetField();
			}
		}

		return null;
	}
}

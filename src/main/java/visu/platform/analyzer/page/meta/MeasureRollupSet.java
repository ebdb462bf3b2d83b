package visu.platform.analyzer.page.meta;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The attributes a measure is rolled up by: the analysis adds them to the cell's row attributes.
 */
@SerializableClass
public class MeasureRollupSet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, never null, until setAttrs replaces it with the list as passed.
	 */
	private List<Attribute> attrs = new ArrayList<Attribute>();

	public List<Attribute> getAttrs() {
		return attrs;
	}

	public void setAttrs(List<Attribute> attrs) {
		this.attrs = attrs;
	}
}

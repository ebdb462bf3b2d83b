package visu.platform.analyzer.model.query;

import com.techstar.framework.core.annotation.SerializableClass;

/**
 * A query on a data market: its resource is a DataMarket, so it reads the market's tables in the
 * warehouse (biDataSource). The data already lives there, so such sources are never synced.
 */
@SerializableClass
public class DataMartQuery extends SQLQuery {
	/**
	 * Adds no fields and differs from SQLQuery only by its type.
	 */
	private static final long serialVersionUID = 1L;
}

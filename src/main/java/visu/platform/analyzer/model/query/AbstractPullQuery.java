/*
 * Base for pull queries, which take their relation, filters and extraction rule from an attached
 * DataConnection. doExecute runs the query, then tells the DataProcessHelper singleton that
 * processing has finished. putSingalData hands a batch of rows for this query's data source to
 * that helper.
 */
package visu.platform.analyzer.model.query;

import com.techstar.framework.components.cdmp.core.CDMPException;

import java.util.List;

import visu.platform.analyzer.model.DataConnection;
import visu.platform.analyzer.model.DataExtractFilters;
import visu.platform.analyzer.model.DataExtractRule;
import visu.platform.analyzer.model.DataQueryRelation;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.support.DataProcessHelper;

public abstract class AbstractPullQuery extends AbstractDataQuery{
	private static final long serialVersionUID = 1L;
	private DataConnection connection;

	public void setConnection(DataConnection connection) {
		this.connection = connection;
	}

	/**
	 * These three getters throw NullPointerException if no connection was set; check hasConnection
	 * first.
	 */
	public DataQueryRelation getRelation() {
		return connection.getRelation();
	}

	public DataExtractFilters getFilters() {
		return connection.getFilters();
	}

	public DataExtractRule getRule() {
		return connection.getRule();
	}


	public boolean hasConnection(){
		return connection!=null;
	}

	public void doExecute(int previewCount) {
		// The returned rows are discarded here; doFinished runs only after query returns.
		query(previewCount);
		DataProcessHelper.getInstance().doFinished();
	}

	public void putSingalData(List<MetaAndRows> list) {
		try {
			DataProcessHelper.getInstance().processData(ds, list ,true);
		} catch (CDMPException e) {
			// A processing failure is printed and swallowed, so the caller never sees it.
			e.printStackTrace();
		}
	}
}

/*
 * Base for data queries that holds the data source, a display flag and a name prefixed with the
 * concrete class name. It binds parameter lists to JDBC prepared statements. Its defaults are no
 * meta columns (null) and an empty set of referenced resources, which subclasses may override.
 */
package visu.platform.analyzer.model.query;

import com.techstar.framework.components.cdmp.support.DateUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.support.DateHelper;

public abstract class AbstractDataQuery implements DataQuery{
	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so Java serialization skips it and it is null after deserializing until
	 * setDataSource is called again.
	 */
	transient DataSource ds;
	boolean isDisplay;
	String queryName;



	public void setDataSource(DataSource dataSource) {
		this.ds = dataSource;
	}

	public DataSource getDataSource(){
		return this.ds;
	}

	@Override
	public String getQueryName(){
		return queryName;
	}

	public void setQueryName(String name){
		// For example, "sales" on an EmbeddedQuery becomes "EmbeddedQuery#sales".
		this.queryName = getClass().getSimpleName() + "#" +name;
	}

	public boolean isDisplay() {
		return isDisplay;
	}

	public void setDisplay(boolean isDisplay) {
		this.isDisplay = isDisplay;
	}

	@Override
	public List<MetaColumn> loadMetaColumn(String predicate) {
		return null;
	}

	/**
	 * Binds each parameter at JDBC index i + 1 because PreparedStatement indexes start at 1: Date
	 * and Timestamp values as such, values of other types as plain objects.
	 */
	public void setValues(PreparedStatement pstmt, List<Object> params) {
		try {
			Timestamp timestamp = null;
			if (params != null && params.size() > 0) {
				for (int i = 0; i < params.size(); i++) {
					Object value = params.get(i);
					// A plain java.util.Date is rendered to whole seconds, parsed back and bound
					// as java.sql.Date.
					if (value instanceof Date && !(value instanceof Timestamp)) {
						// 格式转换
						String str = DateHelper.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss");
						Date date = DateUtil.formatStrToDate(str,"yyyy-MM-dd HH:mm:ss");
						java.sql.Date dete = new java.sql.Date(date.getTime());
						pstmt.setDate(i + 1, dete);
					} else if (value instanceof Timestamp) {
						// Copied from its milliseconds, so any precision finer than a millisecond
						// is dropped.
						timestamp = new Timestamp(((Timestamp) value).getTime());
						pstmt.setTimestamp(i + 1, timestamp);
					} else {
						pstmt.setObject(i + 1, value);
					}
				}
			}
		} catch (SQLException e) {
			// The error is printed and swallowed, and the loop stops, so parameters after the
			// failing one stay unbound.
			e.printStackTrace();
		}
	}


	@Override
	public Set<String> getReferenceResource(){
        return new HashSet<String>();
    }


}

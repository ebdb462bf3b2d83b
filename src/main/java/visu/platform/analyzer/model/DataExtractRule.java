/*
 * Holds the incremental-extraction settings (on/off flag, indicator columns, update rule) and
 * applies them in two ways: by rewriting a SELECT so it skips data that was already extracted, and
 * by testing a single row in memory. For each indicator column, the previously extracted value or
 * values are read through DataExtractDatabaseUtil.queryDataStrBySql over a query built by
 * LocalWarehouseQueryHelper.revertDsData. Date and datetime columns are compared with greater-than
 * against that value, and other types with not in against a value list. Both paths do nothing
 * unless the flag is set and the indicator list is non-empty, and dataQuery must be an
 * AbstractDataQuery because it is cast to get its data source.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

import visu.platform.analyzer.model.query.AbstractDataQuery;
import visu.platform.analyzer.model.query.sql.parser.SelectBuilder;
import visu.platform.analyzer.model.query.support.DataExtractDatabaseUtil;
import visu.platform.analyzer.model.support.LocalWarehouseQueryHelper;
import visu.platform.analyzer.page.meta.cal.ConstantCalculator;

/**
 * 数据抽取规则(一般为增量抽取)
 * 
 */

@SerializableClass
public class DataExtractRule implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 是否为增量抽取 */
	private boolean isIncrementExtract;

	/** 增量抽取的指标字段 */
	private List<MetaColumn> indicatorFieldNames;

	/** 抽取规则 */
	private int dataUpdateRule;

	public int getDataUpdateRule() {
		return dataUpdateRule;
	}

	public void setDataUpdateRule(int dataUpdateRule) {
		this.dataUpdateRule = dataUpdateRule;
	}

	public boolean isIncrementExtract() {
		return isIncrementExtract;
	}

	public void setIncrementExtract(boolean isIncrementExtract) {
		this.isIncrementExtract = isIncrementExtract;
	}

	public List<MetaColumn> getIndicatorFieldNames() {
		return indicatorFieldNames;
	}

	public void setIndicatorFieldNames(List<MetaColumn> indicatorFieldNames) {
		this.indicatorFieldNames = indicatorFieldNames;
	}

	/**
	 * 结构化查询语句语句,追加更多参数
	 * 
	 * @param pstmt
	 * @param sql
	 * @param params
	 * @param queryTableName
	 *            查询的表名，可能为null，此时从各增量抽取字段所在表中找出上次抽取指标数据
	 * @return
	 */
	public String extractData(PreparedStatement pstmt, String sql, List<Object> params, String queryTableName,
			DataQuery dataQuery) {
		// When this guard fails, the SQL is returned unchanged and params is not touched.
		if (this.isIncrementExtract && CollectionUtils.isNotEmpty(this.indicatorFieldNames)) {// 如果是增量抽取数据
			SelectBuilder whereSb = new SelectBuilder();
			for (MetaColumn metaColumn : this.indicatorFieldNames) {
				String tableName = metaColumn.getParentName();
				String localName = metaColumn.getRemoteName();
				DataTypeEnum remoteType = metaColumn.getRemoteType();
				// With no table name, every indicator column adds a condition. A date condition
				// adds a "?" placeholder and appends its value to params, so params grows in the
				// same order as the placeholders are added.
				if (StringUtils.isEmpty(queryTableName)) {
					List<MetaColumn> metaColumns = new ArrayList<MetaColumn>();
					metaColumns.add(metaColumn);
					if (remoteType.value().equals(DataTypeEnum.Date.value())
							|| remoteType.value().equals(DataTypeEnum.DateTime.value())) {
						// 日期
						String paramsStr = localName + ">?";
						Object dataVale = DataExtractDatabaseUtil.queryDataStrBySql(
								LocalWarehouseQueryHelper.revertDsData(metaColumns,
										((AbstractDataQuery) dataQuery).getDataSource(), false),
								false);
						// When there is no earlier value, neither the condition nor the parameter
						// is added, which keeps the placeholder count equal to the number of
						// values added to params.
						if (null != dataVale) {
							params.add(dataVale);
							whereSb.where(paramsStr);
						}
					} else {
						// The returned text is put into the SQL as it is, so a localName of ID
						// with "1,2" becomes "ID not in (1,2)".
						String inStr = (String) DataExtractDatabaseUtil.queryDataStrBySql(
								LocalWarehouseQueryHelper.revertDsData(metaColumns,
										((AbstractDataQuery) dataQuery).getDataSource(), true),
								false);
						if (StringUtils.isNotEmpty(inStr)) {
							inStr = localName + " not in (" + inStr + ")";
							whereSb.where(inStr);
						}
					}
				}

				else {
					// 这个表名被查询端限制中的数据表名是一样的
					if (queryTableName.equals(tableName.toUpperCase())) {
						List<MetaColumn> metaColumns = new ArrayList<MetaColumn>();
						metaColumns.add(metaColumn);

						String inStr = (String) DataExtractDatabaseUtil.queryDataStrBySql(
								LocalWarehouseQueryHelper.revertDsData(metaColumns,
										((AbstractDataQuery) dataQuery).getDataSource(), true),
								false);
						if (StringUtils.isNotEmpty(inStr)) {
							inStr = localName + " not in (" + inStr + ")";
							whereSb.where(inStr);
						}
					}
				}
			}
			try {
				String whereSQL = whereSb.getWhereSql();
				if (StringUtils.isNotEmpty(whereSQL)) {
					// The condition is put into the parsed statement tree instead of being
					// appended as text, so an existing WHERE, GROUP BY or ORDER BY stays in the
					// right place.
					Statement st = CCJSqlParserUtil.parse(sql);
					Select select = (Select) st;
					if (!(select.getSelectBody() instanceof PlainSelect)) {
						// a union or another set query is filtered as a derived table
						select = (Select) CCJSqlParserUtil.parse("select * from (" + sql + ") t");
					}
					PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
					Expression cond = CCJSqlParserUtil
							.parseCondExpression(whereSQL.trim().replaceFirst("(?i)^where\\s+", ""));
					if (null == plainSelect.getWhere()) {
						plainSelect.setWhere(cond);
					} else {
						// Both sides are wrapped in parentheses to keep precedence, e.g. "a=1 or
						// b=2" plus "ID not in (1,2)" becomes "(a=1 or b=2) AND (ID not in
						// (1,2))".
						plainSelect.setWhere(new AndExpression(new Parenthesis(plainSelect.getWhere()), new Parenthesis(cond)));
					}
					sql = select.toString();
				}
			} catch (JSQLParserException e) {
				// A parse failure is rethrown unchecked, so callers get no partly rewritten SQL.
				throw new RuntimeException(e);
			}
		}
		return sql;
	}

	/**
	 * 增量抽取数据
	 * 
	 * @param inputData
	 * @return
	 */
	public boolean extractData(MetaAndRows inputData, DataQuery dataQuery) {
		// Only the first row is tested, and an empty row list makes get(0) throw.
		return extractData(inputData.getColumns(), (RowValue) inputData.getRows().get(0), dataQuery);
	}

	/**
	 * 增量抽取数据
	 * 
	 * @param columns
	 * @param row
	 * @return
	 */
	public boolean extractData(List<MetaColumn> columns, RowValue row, DataQuery dataQuery) {
		// A true result means the row is kept, which is also the result when incremental
		// extraction is off.
		if (this.isIncrementExtract && CollectionUtils.isNotEmpty(this.indicatorFieldNames)) {// 如果是增量抽取数据
			boolean retval = true;

			Object inStr = null;

			Object dateValue = null;
			for (MetaColumn metaColumn : this.indicatorFieldNames) {
				// 先查询这个字段上次抽取的值
				SelectBuilder builder = new SelectBuilder();
				builder.from(metaColumn.getParentName());
				builder.column(metaColumn.getRemoteName());
				builder.groupBy(metaColumn.getRemoteName());

				List<MetaColumn> metaColumns = new ArrayList<MetaColumn>();
				metaColumns.add(metaColumn);

				DataTypeEnum remoteType = metaColumn.getRemoteType();

				String columnName = metaColumn.getRemoteName();
				DataExtractFilter dataExtractFilter = new DataExtractFilter();
				dataExtractFilter.setColumnName(columnName);
				if (DataTypeEnum.Date.value().equals(remoteType.value())
						|| DataTypeEnum.DateTime.value().equals(remoteType.value())) {
					// 日期
					dataExtractFilter.setOper("大于");
					// A date column passes only if its value is greater ("大于") than the last
					// extracted value that was just read.
					dateValue = DataExtractDatabaseUtil.queryDataStrBySql(
							LocalWarehouseQueryHelper.revertDsData(metaColumns,
									((AbstractDataQuery) dataQuery).getDataSource(), false),
							true);
					ConstantCalculator calculator = new ConstantCalculator();
					calculator.setValue(dateValue);
					dataExtractFilter.setRight(calculator);

				} else {
					dataExtractFilter.setOper("not in");
					inStr = DataExtractDatabaseUtil.queryDataStrBySql(
							LocalWarehouseQueryHelper.revertDsData(metaColumns,
									((AbstractDataQuery) dataQuery).getDataSource(), true),
							true);
					ConstantCalculator calculator = new ConstantCalculator();
					calculator.setValue(inStr);
					dataExtractFilter.setRight(calculator);

				}

				// The results are combined with AND, so the row is kept only if every indicator
				// filter passes, and the loop stops at the first filter that fails.
				boolean doRetval = dataExtractFilter.doFilter(columns, row);
				retval = (retval && doRetval);
				if (retval == false) {// 如果为假，则停止继续抽取数据行
					break;
				}

			}

			return retval; // 如果为假，则停止继续抽取数据行
		}
		return true;
	}
}

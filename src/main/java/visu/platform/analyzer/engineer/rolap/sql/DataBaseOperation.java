/*
 * Runs generated SqlQuery objects against the data source named biDataSource and returns column
 * types, callback-processed rows, or rows with their metadata. Each query method connects and
 * binds the question-entity values as positional parameters in list order. It then runs the SQL
 * and, in a finally block, logs the SQL text with the elapsed milliseconds and disconnects. Two
 * further checks read capabilities from the same data source's metadata.
 */
package visu.platform.analyzer.engineer.rolap.sql;

import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.core.log.CommonLogFactory;
import com.techstar.framework.core.log.ILog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Type;
import visu.platform.analyzer.engineer.base.type.ScalarType;
import visu.platform.analyzer.engineer.rolap.aggr.segment.SegmentLoader;
import visu.platform.analyzer.engineer.rolap.aggr.sql.SqlType;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.AggColumn;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.ComputeColumn;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.QueryColumn;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.QuestionEntity;
import visu.platform.analyzer.engineer.rolap.sql.SqlQuery.VirAggColumn;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.support.DataBaseUtils;

public class DataBaseOperation {
	
	/**
	 * Shared by the query methods to log each SQL statement with the milliseconds it took.
	 */
	static final ILog LOGGER =CommonLogFactory.getLog(DataBaseOperation.class);

	/**
	 * Returns one SqlType per entry of getQueryColumns, in the same order, so a list index lines
	 * up with its query column; only plain columns take their type from database metadata, while
	 * computed and virtual aggregate columns are typed from their own definitions.
	 */
	public static List<SqlType> loadSqlType(SqlQuery sql){
		long startTime = System.currentTimeMillis();
		List<SqlType> sqlTypes = new ArrayList<SqlType>();
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		try {
			database.connect();
			List<QuestionEntity> questionEntities = sql.getQuestionEntities();
			// Values are copied in list order, so the nth value fills the nth ? of toSqlString.
			Object[] params = new Object[questionEntities.size()];
			int i=0;
			for (QuestionEntity questionEntity : questionEntities) {
				params[i++]=questionEntity.getValue();
			}
			// Result column metadata for this query; plain columns below look up their type in its
			// value meta list.
			RowMeta sqlQueryFields = database.getSQLQueryFields(sql.toSqlString(),params);
			List<ValueMeta> valueMetaList = sqlQueryFields.getValueMetaList();
			List<QueryColumn> queryColumns = sql.getQueryColumns();
			Map<Integer, Integer> columnPositionMap = sql.getColumnPositionMap();
			for (QueryColumn queryColumn : queryColumns) {
				int[] queryIndexs = queryColumn.getQueryIndexs();
				
				
				
				// Computed columns are typed OBJECT whatever their Calc reports.
				if(queryColumn instanceof ComputeColumn){
					Calc calc = ((ComputeColumn)queryColumn).getCalc();
					calc.getType();
					sqlTypes.add(SqlType.OBJECT);
				}else if(queryColumn instanceof AggColumn && queryColumn instanceof VirAggColumn){
						VirAggColumn virAggColumn=(VirAggColumn) queryColumn;
						DataTypeEnum dataType = virAggColumn.getDataType();
						AggreationEnum aggreationEnum = virAggColumn.getAggreationEnum();
						// Agg virtual columns get DOUBLE only when their calculation yields a
						// ScalarType; other aggregations fall back to the declared DataTypeEnum,
						// where only Double maps to DOUBLE.
						if(aggreationEnum ==AggreationEnum.Agg){
							Calc calc = virAggColumn.getCalc();
							Type type = calc.getType();
							if(type instanceof ScalarType){
								sqlTypes.add(SqlType.DOUBLE);
							}else
								sqlTypes.add(SqlType.OBJECT);
						}else{
						
						switch (dataType) {
						case Double:
							sqlTypes.add(SqlType.DOUBLE);
													break;
						default:
							sqlTypes.add(SqlType.OBJECT);
							break;
						}
						}
						
				}else{
					// The column's first query index is translated through columnPositionMap into
					// a position in the metadata list; for example, if query index 4 maps to 1,
					// the second result column's type decides the SqlType.
					Integer index = columnPositionMap.get(queryIndexs[0]);
					ValueMeta valueMeta = valueMetaList.get(index);
					// Two type codes each lead to DOUBLE and two to TIME, and any code not listed
					// becomes OBJECT.
					switch (valueMeta.getType()) {
					case 6:
						sqlTypes.add(SqlType.INT);
						break;
					case 1:
						sqlTypes.add(SqlType.DOUBLE);
						break;
					case 7:
						sqlTypes.add(SqlType.DOUBLE);
						break;	
					case 3:
						sqlTypes.add(SqlType.TIME);
						break;	
					case 4:
						sqlTypes.add(SqlType.TIME);
						break;	
						
						
					default:
						sqlTypes.add(SqlType.OBJECT);
						break;

					}
					
				}
			
			}
		} catch (DatabaseException e) {
			e.printStackTrace();
			// A connection or metadata failure becomes an unchecked exception carrying the cause,
			// so callers never receive a partial type list.
			throw new RuntimeException("this is error in get database connection", e);
		}finally{
			// Logging and disconnecting run on success and on failure; a failing disconnect is
			// only printed and does not replace the result or the original exception.
			try {
				LOGGER.info("execute sqlTYPE ("+sql.printString()+") consume 【"+(System.currentTimeMillis()-startTime)+"】");
				database.disconnect();
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}
		return sqlTypes;
	}
	
	/**
	 * The callback runs while the connection is still open, and the finally block disconnects only
	 * after prcessResult returns, so the callback must read everything it needs before returning.
	 */
	public static SegmentLoader.RowList loadResultSet(ResultCallBack sqlCallBack ){
		long startTime = System.currentTimeMillis();
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		SqlQuery sql = sqlCallBack.getSqlQuery();
		try {
			database.connect();
			List<QuestionEntity> questionEntities = sql.getQuestionEntities();
			Object[] params = new Object[questionEntities.size()];
			// Describes each parameter's type under the names value0, value1 and so on, matching
			// the value placed at the same position in params.
			RowMeta rowmeta = new RowMeta();
			int i=0;
			for (QuestionEntity questionEntity : questionEntities) {
				DataTypeEnum dataType = questionEntity.getDataType();
				ValueMeta valueMeta = new ValueMeta("value"+i, dataType.toValueMetaType());
				rowmeta.addValueMeta(valueMeta);
				params[i++]=questionEntity.getValue();
			}
			ResultSet resultSet  = database.getResultSet(sql.toSqlString(), params,
					rowmeta,0);
			// The JDBC result set is wrapped together with the query columns and the position map
			// before the callback sees it.
			MemoryResultSet memoryResultSet = new MemoryResultSet(resultSet,sql.getQueryColumns(),sql.getColumnPositionMap());
			return sqlCallBack.prcessResult(memoryResultSet);
		} catch (DatabaseException e) {
			// Checked failures are only printed; control then runs the finally block and reaches
			// the RuntimeException at the end, so a failure never returns null.
			e.printStackTrace();					
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try {
				LOGGER.info("execute  cells of segment sqlResult ("+sql.printString()+") consume 【"+(System.currentTimeMillis()-startTime)+"】");
				database.disconnect();
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}
		
		throw new RuntimeException("this is error in get database connection");
	}
	
	/**
	 * Returns every row with its metadata, binding typed parameters the same way as loadResultSet.
	 */
	public static List<RowMetaAndData> loadRowMetaAndDatas(SqlQuery sql){
		long startTime = System.currentTimeMillis();
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		try {
			database.connect();
			List<QuestionEntity> questionEntities = sql.getQuestionEntities();
			Object[] params = new Object[questionEntities.size()];
			RowMeta rowmeta = new RowMeta();
			int i=0;
			for (QuestionEntity questionEntity : questionEntities) {
				DataTypeEnum dataType = questionEntity.getDataType();
				ValueMeta valueMeta = new ValueMeta("value"+i, dataType.toValueMetaType());
				rowmeta.addValueMeta(valueMeta);
				params[i++]=questionEntity.getValue();
			}
			
			String sqlstr=null;
			//数据库类型2：直接执行生成的SQL
			if(database.getMeta().getDatabaseType() == 2 ){
				sqlstr=sql.toSqlString();
				return database.getRowMetaAndDatas(sqlstr, params, rowmeta);
				
				//其他数据库：去掉 NULLS LAST / NULLS FIRST 后执行
			}else{
				sqlstr=sql.toSqlString();
				// Every occurrence is removed and the ends are trimmed; for example, ORDER BY a
				// NULLS LAST becomes ORDER BY a.
				sqlstr=sqlstr.replaceAll("NULLS LAST", "");
				sqlstr=sqlstr.replaceAll("NULLS FIRST","");
				sqlstr=sqlstr.trim();
				return database.getRowMetaAndDatas(sqlstr, params, rowmeta);
				
			}
			
		} catch (DatabaseException e) {
			// As in loadResultSet, a failure is printed and ends in the RuntimeException after the
			// finally block.
			e.printStackTrace();					
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			LOGGER.info("execute member or native query  sqlROWMETA ("+sql.printString()+") consume 【"+(System.currentTimeMillis()-startTime)+"】");
			try {
				database.disconnect();
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}
		
		throw new RuntimeException("this is error in get database connection");
	}
	
	/**
	 * 当前数据源是否支持分析函数
	 */
	public static boolean supportAnalyzeFuncitonInCurrDB(){
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		// Read from the data source metadata without calling connect, unlike the query methods.
		return database.getMeta().getDatabaseMetaInterface().supportAnalyzeFunction();
	}
	
	/**
	 * 当前数据源是否支持用原生函数实现分析函数（数据库类型2或3）
	 */
	public static boolean supportNativeFuncitonInCurrDB(){
		Database database = DataBaseUtils.getAvailableDatabase("biDataSource");
		if(database.getMeta().getDatabaseType() == 2 ){
			return true;
		}
		else if(database.getMeta().getDatabaseType() == 3 ){
			return true;
		}
		return false;
	}
	
	
}

package visu.platform.analyzer.model.service;

import com.techstar.framework.components.cdmp.core.FormatMeta;

import java.util.List;

import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataTypeEnum;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.query.excel.ExcelSheet;
import visu.platform.base.entity.DatabaseMetaInfo;

/**
 * 多数据源中心帮助接口
 */
public interface IHelperService {

	/**
	 * 解析excel
	 * 
	 * @param resourceContent
	 * @param resourceName
	 * @return
	 */
	public List<ExcelSheet> getExcelInfo(byte[] resourceContent, String resourceName);

	/**
	 * 预览表中数据
	 * 
	 * @param dataQuery
	 * @param resourceId
	 * @param cleanSize
	 * @return
	 */
	public MetaAndRows previewData(DataQuery dataQuery, String resourceId, int cleanSize);

	/**
	 * 预览表中数据,同时返回对应的可视化Meta数据
	 * @param query
	 * @param columns
	 * @return
	 */
	public MetaAndRows previewDataByColumns(DataQuery query, List<MetaColumn> columns, int cleanSize);

	/**
	 * 测试数据库连接是否可达
	 * 
	 * @param databaseMetaInfo
	 * @return
	 */
	public boolean testConnectDatabase(DatabaseMetaInfo databaseMetaInfo);

	/**
	 * 获取字段类型的格式化信息
	 * 
	 * @param formatMeta
	 * @return
	 */
	public String getFormatString(FormatMeta formatMeta, DataTypeEnum type);

	/**
	 * 获取table的字段信息
	 * @param queries
	 * @param dataResourceId
	 * @param tableName
	 * @return
	 */
	List<MetaColumn> getMetaColumns(List<DataQuery> queries, String dataResourceId, String tableName);
}

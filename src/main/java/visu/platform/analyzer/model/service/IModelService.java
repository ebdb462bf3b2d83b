package visu.platform.analyzer.model.service;

import com.techstar.framework.components.cdmp.core.CDMPException;

import java.util.List;

import visu.platform.analyzer.model.DataModel;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.ParameterMetaInfo;

/**
 * 模型配置接口类
 */
public interface IModelService {

	/**
	 * 加载值和meta信息
	 * 
	 * @param ds
	 * @return
	 */
	public MetaAndRows loadMetaAndData(DataSource ds, int rowLimit);

	/**
	 * 保存或更新模型
	 * @param dataSource
	 * @return
	 * @throws CDMPException
	 */
	public String saveOrUpdateDataSource(DataSource dataSource) throws CDMPException;

	/**
	 * 获取所有的模型
	 * @return
	 */
	public List<DataSource> getAllDataSource();

	/**
	 * 通过ID查找模型
	 * @param id
	 * @return
	 */
	public DataSource findDataSourceByID(String id);

	/**
	 * 获取模型的某个参数
	 * @param id
	 * @param paramName
	 * @return
	 */
	ParameterMetaInfo getDataSourceParam(String id, String paramName);

	/**
	 * 获取模型的参数信息
	 * @param id
	 * @return
	 */
	List<ParameterMetaInfo> getParameterMetaInfos(String id);

	/**
	 * 获取有绑定CDMPModel的模型列表
	 * @return
	 */
	List<DataModel> getBingingModels();

	/**
	 * 获取model已绑定的CDMP模型
	 * @param modelId
	 * @return
	 */
	DataModel getBindingModel(String modelId);

	/**
	 * 执行表单码校验
	 * @param dataSourceId
	 * @return
	 */
	List<String> doCheck(String dataSourceId);
}

/*
 * Persists a data source as the BI_DATA_SOURCE entity and drives its runtime query and scheduled
 * task. Because the entity id sits on a getter, JPA maps properties, so the connection, scheduler,
 * model, column mappings and parameter metas are transient and are stored only through their
 * byte-array twins. doAfter encodes those objects into the byte fields with Hessian, and
 * initDictionary decodes them back, reloading each column group's default group meta by id through
 * the dimension service. startService and stopService start or stop the connection's query when it
 * is a service and add or remove a TimingTask in the shared task manager; restartService runs the
 * two in that order.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.components.cdmp.support.BeanCopyUtils;
import com.techstar.framework.components.cdmp.transport.core.IService;
import com.techstar.framework.core.instance.IAfterInstanced;
import com.techstar.framework.core.instance.IDictionaryManager;
import com.techstar.framework.core.service.ServiceLocator;
import com.techstar.framework.hessian.utils.HessianOperUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import visu.platform.analyzer.model.query.socket.SocketEndpointQuery;
import visu.platform.analyzer.model.service.IDimensionService;
import visu.platform.analyzer.model.task.TimingTask;
import visu.platform.scheduler.ITask;
import visu.platform.scheduler.ITaskManager;

/**
 * 
 * 功能描述：</br>数据源
 *
 */
@Entity
@Table(name="BI_DATA_SOURCE")
public class DataSource implements Serializable,IAfterInstanced,IDictionaryManager{
	public static final String	DATA_SOURCE_STORE_NAME="biDataSource";
	
	public static final String MUTIL_DATA_SOURCE_SUFFIX = "Mutil_";
	
	private static final long serialVersionUID = 1L;
	
	private String id;
	
	private String caption;
	
	private String groupName;
	
	private String tag;
	
	private Boolean deleteFlag = false;
	
	private Date insertDate;

	private Date updateDate;

	private Boolean firstSync = false;
	
	private DataConnection connection;
	
	private DataSchedulerConfig scheduler;
	
	private DataModel model;
	
	private DataSourceStatus dataSourceStatus;
	
	/**
	 * key 是data source中的dataList中的字段名，value是业务数据表的中列名
	 * 此字段定义了各列之间的mapping关系。
	 */
	private Map<String, String> columnMappings;
	
	private List<ParameterMetaInfo> parameterMetas;
	
	/**
	 * Persisted Hessian encoding of connection, written by doAfter and read by initDictionary; the
	 * other byte fields pair with their objects the same way.
	 */
	private byte[] connectionByte;
	
	private byte[] schedulerByte;
	
	private byte[] modelByte;
	
	private byte[] columnMappingsByte;
	
	private byte[] parameterMetasByte;
	
	/**
	 * In-memory switch that initDictionary reads and then resets.
	 */
	private String getAllDataSourceFlag="0";
	
	/**
	 * Transient, so the flag lives only in memory and is never written to the table.
	 */
	@Transient
	public String getGetAllDataSourceFlag() {
		return getAllDataSourceFlag;
	}
	public void setGetAllDataSourceFlag(String getAllDataSourceFlag) {
		this.getAllDataSourceFlag = getAllDataSourceFlag;
	}
	/**
	 * @return the caption
	 */
	public String getCaption() {
		return caption;
	}
	/**
	 * @param caption the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Id
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Transient
	public DataSchedulerConfig getScheduler() {
		return scheduler;
	}

	public void setScheduler(DataSchedulerConfig scheduler) {
		this.scheduler = scheduler;
	}

	@Transient
	public DataConnection getConnection() {
		return connection;
	}

	public void setConnection(DataConnection connection) {
		this.connection = connection;
	}
	
	@Transient
	public DataModel getModel() {
		return model;
	}

	public void setModel(DataModel model) {
		this.model = model;
	}

	/**
	 * The status row is loaded lazily through the statusId join column, and every persistence
	 * operation cascades to it.
	 */
	@OneToOne(fetch = FetchType.LAZY,cascade=CascadeType.ALL)
	@JoinColumn(name = "statusId")
	public DataSourceStatus getDataSourceStatus() {
		return dataSourceStatus;
	}

	public void setDataSourceStatus(DataSourceStatus dataSourceStatus) {
		this.dataSourceStatus = dataSourceStatus;
	}
	
	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setConnectionByte(byte[] connectionByte) {
		this.connectionByte = connectionByte;
	}

	public void setSchedulerByte(byte[] schedulerByte) {
		this.schedulerByte = schedulerByte;
	}

	public void setModelByte(byte[] modelByte) {
		this.modelByte = modelByte;
	}
	
	public byte[] getConnectionByte() {
		return connectionByte;
	}
	
	public byte[] getSchedulerByte() {
		return schedulerByte;
	}

	public byte[] getModelByte() {
		return modelByte;
	}

	/**
	 * A null flag reads as false.
	 */
	public boolean isDeleteFlag() {
		return deleteFlag==null?false:deleteFlag;
	}

	public Date getInsertDate() {
		return insertDate;
	}

	public void setInsertDate(Date insertDate) {
		this.insertDate = insertDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}
	
	public boolean isFirstSync() {
		return firstSync==null?false:firstSync;
	}

	public void setFirstSync(boolean firstSync) {
		this.firstSync = firstSync;
	}

	@Transient
	public Map<String, String> getColumnMappings() {
		return columnMappings;
	}

	public void setColumnMappings(Map<String, String> columnMappings) {
		this.columnMappings = columnMappings;
	}
	
	public byte[] getColumnMappingsByte() {
		return columnMappingsByte;
	}

	public void setColumnMappingsByte(byte[] columnMappingsByte) {
		this.columnMappingsByte = columnMappingsByte;
	}
	
	@Transient
	public List<ParameterMetaInfo> getParameterMetas() {
		return parameterMetas;
	}

	public void setParameterMetas(List<ParameterMetaInfo> parameterMetas) {
		this.parameterMetas = parameterMetas;
	}
	
	public byte[] getParameterMetasByte() {
		return parameterMetasByte;
	}

	public void setParameterMetasByte(byte[] parameterMetasByte) {
		this.parameterMetasByte = parameterMetasByte;
	}
	
	/**
	 * Does nothing without a connection. A socket endpoint query is first pointed at the table of
	 * the relation's first entity, so that relation must hold at least one entity before the query
	 * is started. When a scheduler is set, a TimingTask keyed by this id is registered with the
	 * dataSourceTaskManager service.
	 */
	public void startService(){
		if(connection == null){
			return;
		}
		DataQuery query = connection.getQuery();
		if(query instanceof SocketEndpointQuery){
			((SocketEndpointQuery)query).setTable(connection.getRelation().getEntities().get(0).getTable());
		}
		if(query instanceof IService){
			((IService)query).start();
		}
		if(scheduler != null){
			ITask task = new TimingTask(getId(), scheduler);
			ITaskManager taskManager = (ITaskManager) ServiceLocator.getInstance().getService("dataSourceTaskManager");
			taskManager.addTask(task);
		}
	}
	
	/**
	 * Mirrors startService: it stops the query if it is a service and removes a TimingTask built
	 * from the same id and scheduler. Without a connection it returns early, even when a scheduler
	 * is set.
	 */
	public void stopService(){
		if(connection == null){
			return;
		}
		DataQuery query = connection.getQuery();
		if(query instanceof IService){
			((IService)query).stop();
		}
		if(scheduler != null){
			ITask task = new TimingTask(getId(), scheduler);
			ITaskManager taskManager = (ITaskManager) ServiceLocator.getInstance().getService("dataSourceTaskManager");
			taskManager.removeTask(task);
		}
	}
	
	public void restartService(){
		// Stopping first removes the task before a new one is added for the same id.
		stopService();
		startService();
	}
	
	public void shutdownService(){
		
	}
	
	@Override
	public void doAfter() {
		if(connection != null){
			this.connectionByte = HessianOperUtils.object2Binary(connection);
		}
		
		if(scheduler != null){
			this.schedulerByte = HessianOperUtils.object2Binary(scheduler);
		}
		
		if(model != null){
			// The group meta object is cleared and only its metaId kept before encoding, on the
			// bean copy rather than on this.model directly; initDictionary reloads the meta from
			// that id.
			DataModel copyModel = (DataModel)BeanCopyUtils.copyBean(this.model);
			List<LogicColumn> logicColumns = copyModel.getLogicColumns();
			for (LogicColumn logicColumn : logicColumns) {
				ColumnGroup columnGroup = logicColumn.getColumnGroup();
				if(columnGroup!=null){
					CommonGroupMeta defaultGroupMeta = columnGroup.getDefaultGroupMeta();
					if(defaultGroupMeta!=null){
						columnGroup.setDefaultGroupMetaId(defaultGroupMeta.getMetaId());
					}
					columnGroup.setDefaultGroupMeta(null);
				}
			}
			this.modelByte = HessianOperUtils.object2Binary(copyModel);
		}
		if (columnMappings != null) {
			this.columnMappingsByte = HessianOperUtils.object2Binary(columnMappings);
		}
		if (parameterMetas != null) {
			this.parameterMetasByte = HessianOperUtils.object2Binary(parameterMetas);
		}
	}
	
	@Override
	public void initDictionary() {
		// Only the value "0" lets decoding go on; both branches leave the flag at "0", so a skip
		// lasts for one call.
		if(getAllDataSourceFlag.equals("0")){
			getAllDataSourceFlag="0";
		}else{
			getAllDataSourceFlag="0";
			return;
		}
		if(connectionByte != null){
			this.connection = (DataConnection)HessianOperUtils.getObject(connectionByte);
		}
		
		if(schedulerByte != null){
			this.scheduler = (DataSchedulerConfig)HessianOperUtils.getObject(schedulerByte);
		}
		
		if(modelByte != null){
			this.model = (DataModel)HessianOperUtils.getObject(modelByte);
			// Each column's group meta is reloaded after decoding because doAfter stored only its
			// id.
			List<LogicColumn> logicColumns = model.getLogicColumns();
			for (LogicColumn logicColumn : logicColumns) {
				setGroupMeta(logicColumn);
			}
		}
		if (columnMappingsByte != null) {
			this.columnMappings = (Map<String, String>)HessianOperUtils.getObject(columnMappingsByte);
		} else {
			columnMappings = new HashMap<String, String>();
		}

		if(parameterMetasByte!=null){
			this.parameterMetas=(List<ParameterMetaInfo>)HessianOperUtils.getObject(parameterMetasByte);
		}else{
			this.parameterMetas=new ArrayList<ParameterMetaInfo>();
		}
		
	}
	
	/**
	 * Loads a group meta only when the group has an id but no meta object, asking
	 * iDimensionService with the meta id and this data source's id. A loaded meta is initialised
	 * before it is attached, and a null result leaves the meta null.
	 */
	private void setGroupMeta(LogicColumn logicColumn){
		ColumnGroup columnGroup = logicColumn.getColumnGroup();
		if(columnGroup!=null){
			String defaultGroupMetaId = columnGroup.getDefaultGroupMetaId();
			CommonGroupMeta defaultGroupMeta = columnGroup.getDefaultGroupMeta();
			if(defaultGroupMetaId!=null
					&&defaultGroupMeta==null){
				IDimensionService dimensionService = (IDimensionService)ServiceLocator.getInstance().getService("iDimensionService");
				CommonGroupMeta groupMeta = dimensionService.loadGroupMeta(defaultGroupMetaId,id);
				if(groupMeta!=null){
					groupMeta.initDictionary();
				}
				columnGroup.setDefaultGroupMeta(groupMeta);
			}
		}
	}
	
	/**
	 * 从接口读取数据
	 * 处理增量逻辑
	 */
	public void loadAndProcessData(){
		// Hands this whole data source to the connection for incremental processing; connection
		// must be set.
		connection.processIncrementData(this);
	}
}

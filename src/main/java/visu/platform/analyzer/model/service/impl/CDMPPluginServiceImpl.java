/*
 * Serves plugin calls that list data-market resources, resolve the database-meta record id for the
 * "biDataSource" data source, build output table names and append table names to a market's stored
 * sub-entities. getDBMetaInfo tries three sources in turn: the static dbinfo map, then a CRUD
 * query for a DiDatabaseMeta by name, and finally the live database's connection meta. In the last
 * case it converts that meta, saves it under a fresh UUID and caches the id it gets back.
 * updateDataMarket reads a resource record, changes its sub-entity list and calls doAfter before
 * saving, as the other methods here do.
 */
package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.components.cdmp.repository.entity.DSProperties;
import com.techstar.framework.components.cdmp.repository.entity.DiDatabaseMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMetaInterface;
import com.techstar.framework.components.cdmp.support.XStreamUtils;
import com.techstar.framework.components.crud.bean.PageQuery;
import com.techstar.framework.components.crud.service.ICRUDService;
import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;
import com.techstar.framework.core.dao.support.Page;
import com.techstar.framework.core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.id.UUIDHexGenerator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.DataMarket;
import visu.platform.analyzer.model.dao.IResourceMetaInfoDao;
import visu.platform.analyzer.model.service.ICDMPPluginService;
import visu.platform.analyzer.model.support.DSTableNameSupport;
import visu.platform.support.DataBaseUtils;

@PublishService
@Component("cdmpPluginService")
public class CDMPPluginServiceImpl implements ICDMPPluginService {
		@Autowired
		private IResourceMetaInfoDao iResourceMetaInfoDao;
			
		/**
		 * Static, so it is shared by every instance and thread; it maps a data source name to its
		 * saved DiDatabaseMeta id, and only the "biDataSource" key is written here.
		 */
		private static Map<String,String> dbinfo=new ConcurrentHashMap<String,String>();
		
		@MethodProtoType
		@Override
		public List<DataMarket> getAllMarketName() {
		List<DataMarket> markets=new ArrayList<DataMarket>();
		// A null or empty result gives an empty list; records whose resource is not a DataMarket
		// are skipped, and each kept market takes its record's id.
		List<ConnResourceMetaInfo> metaInfoes=iResourceMetaInfoDao.getConnResourceByType("DataMarket");
		if (CollectionUtils.isNotEmpty(metaInfoes)) {
			for (ConnResourceMetaInfo metaInfo : metaInfoes) {
				metaInfo.initDictionary();
				if (metaInfo.getResource() instanceof DataMarket) {
					DataMarket market = (DataMarket) metaInfo.getResource();
					market.setId(metaInfo.getId());
					markets.add(market);
				}
				
			}
		}
		return markets;
		}

		@MethodProtoType
		@Override
		public String getDBMetaInfo() {
			// A cached id returns at once, with no query or save.
			if(dbinfo.get("biDataSource")!=null)
				return dbinfo.get("biDataSource");
			
			List<DiDatabaseMeta> dilist= findDiDatabaseMetaByName("biDataSource");
			// When several rows match the name, the first one is used and its database id is
			// cached.
			if(CollectionUtils.isNotEmpty(dilist)&&dilist.get(0)!=null&&dilist.get(0) instanceof DiDatabaseMeta)
			{
				dbinfo.put("biDataSource", dilist.get(0).getDatabaseId());
				return dilist.get(0).getDatabaseId();
			}
				
			ICRUDService service=(ICRUDService) ServiceLocator.getInstance().getService("iCRUDService");
			
			// Reached only when nothing is cached and no row matches; the converted meta is
			// renamed "biDataSource" so later name queries find it, and the id returned by the
			// save is what gets cached.
			Database database= DataBaseUtils.getAvailableDatabase("biDataSource");
			DatabaseMeta meta=database.getMeta();
			DiDatabaseMeta didm=transDbmetatoDimeta(meta);
			didm.setDatabaseId(generateUUID());
			didm.setName("biDataSource");
			String dbmetaid=service.saveOrUpdateObject(didm);
			dbinfo.put("biDataSource", dbmetaid);
			return dbmetaid;
		}

		@MethodProtoType
		@Override
		public String getOutputTableName(String processid, String name) {
			String tableName=DSTableNameSupport.getTableName(processid, name,true);
			return tableName;
		}

		public IResourceMetaInfoDao getiResourceMetaInfoDao() {
			return iResourceMetaInfoDao;
		}

		public void setiResourceMetaInfoDao(IResourceMetaInfoDao iResourceMetaInfoDao) {
			this.iResourceMetaInfoDao = iResourceMetaInfoDao;
		}

		
		@MethodProtoType
		@Override
		public void updateDataMarket(String marketId, String tableName) {
				// marketId must name an existing record, because initDictionary is called on the
				// result without a null check.
				ConnResourceMetaInfo metaInfo = (ConnResourceMetaInfo)iResourceMetaInfoDao.get(marketId);
				metaInfo.initDictionary();
				List<Object> tables = metaInfo.getSubEntities();
				// A null or empty list is replaced with a new list, so the add below has a list to
				// grow.
				if (CollectionUtils.isEmpty(tables)) {
					tables = new ArrayList<Object>();
				}
				System.out.println("updateDataMarket\n" + XStreamUtils.toXML(tables));
				// Duplicates are skipped and nothing is saved: with tables [a, b], adding b
				// changes nothing, while adding c saves [a, b, c].
				if (!tables.contains(tableName)) {
					tables.add(tableName);
					metaInfo.setSubEntities(tables);
					/*
					 * doAfter非常重要。 作用是把执行配置信息保存到字段中
					 */
					metaInfo.doAfter();	
					iResourceMetaInfoDao.saveOrUpdate(metaInfo);

				}
				
			
		}  
		
		
		/**
		 * Copies connection fields into a new DiDatabaseMeta. The access type int indexes
		 * DatabaseMeta.dbAccessTypeCode, and the port string goes through Integer.parseInt, so a
		 * non-numeric port throws NumberFormatException. The two pool sizes are stored as
		 * DSProperties values, so an initial size of 5 becomes the string "5".
		 */
		private DiDatabaseMeta transDbmetatoDimeta(DatabaseMeta meta)
		{
			DiDatabaseMeta didbmeta=new DiDatabaseMeta();
			DatabaseMetaInterface metaInterface = meta.getDatabaseMetaInterface();
			didbmeta.setDatabaseType(metaInterface.getDatabaseTypeDesc());
			didbmeta.setName(metaInterface.getName());
			didbmeta.setDatabaseConnType(DatabaseMeta.dbAccessTypeCode[metaInterface.getAccessType()]);
			didbmeta.setHostName(metaInterface.getHostname());
			didbmeta.setDatabaseName(metaInterface.getDatabaseName());
			didbmeta.setPort(Integer.parseInt(metaInterface.getDatabasePortNumberString()));
			didbmeta.setUserName(metaInterface.getUsername());
			didbmeta.setPassword(metaInterface.getPassword());
			didbmeta.setUsingPool(metaInterface.isUsingConnectionPool());
			List<DSProperties> pros=new ArrayList<DSProperties>();
			DSProperties pro1=new DSProperties();
			pro1.setCode("inital_pool_size");
			pro1.setValue(String.valueOf(metaInterface.getInitialPoolSize()));
			 metaInterface.getMaximumPoolSize();
			 
			 DSProperties pro2=new DSProperties();
			 pro2.setCode("maximum_pool_size");
			 pro2.setValue((String.valueOf(metaInterface.getMaximumPoolSize())));
			 metaInterface.getMaximumPoolSize();
			 pros.add(pro1);
			 pros.add(pro2);
			 didbmeta.setProperties(pros);
			return didbmeta;
			
		}
		
		/**
		 * Builds an equality condition on the name field and returns the result list of the page
		 * the CRUD service returns.
		 */
		private List<DiDatabaseMeta> findDiDatabaseMetaByName(String name) {
		    ICRUDService service = (ICRUDService) ServiceLocator.getInstance()
		    		.getService("iCRUDService");
		    String conditionXml = "<rootCondition entityName=\"DiDatabaseMeta\">"
		    		+ "<condition>" + "<name value=\"" + name 
		    		+ "\" operate=\"equal\" type=\"string\"/>" + "</condition>" + "</rootCondition>";
		    PageQuery pq = new PageQuery();
		    pq.setConditionXml(conditionXml);
		    Page<DiDatabaseMeta> info = service.queryObject(pq);
		    return info.getResult();
		}
		
		private String generateUUID()
		{
			IdentifierGenerator gen = new UUIDHexGenerator();
			// Hibernate's UUIDHexGenerator is called with a null session and object and yields a
			// hex string id.
			String id = (String) gen.generate(null, null);
			return id;
		} 
		
}

/*
 * Manages connection resource records (databases, Excel file resources and data markets): it lists
 * them, saves or deletes them, and loads one with its sub-entities resolved as table names or
 * sheets. Saving a file resource does several things: it uploads the bytes through the resource
 * manager, stores the resource in the file cache, removes CacheUtils entries and drops the bytes
 * before persisting. After any save or delete, a new thread resyncs each data source that
 * ModelCacheManager links to the record id. Lookups go through CacheUtils first: table names are
 * keyed by URL, user and password, and resource metas by record id. On a miss they fall back to
 * the file cache and finally to a download.
 */
package visu.platform.analyzer.model.service.impl;

import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.components.cdmp.resource.module.ResourceMeta;
import com.techstar.framework.components.cdmp.support.BeanCopyUtils;
import com.techstar.framework.components.resourcemgr.entity.ResourceDefine;
import com.techstar.framework.components.resourcemgr.service.IResouceMgr;
import com.techstar.framework.core.annotation.MethodProtoType;
import com.techstar.framework.core.annotation.PublishService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.ConnResourceMetaInfo;
import visu.platform.analyzer.model.DataMarket;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.dao.IDataSourceDao;
import visu.platform.analyzer.model.dao.IResourceMetaInfoDao;
import visu.platform.analyzer.model.query.JoinQuery;
import visu.platform.analyzer.model.query.SQLQuery;
import visu.platform.analyzer.model.query.excel.ExcelQuery;
import visu.platform.analyzer.model.query.excel.ExcelSheet;
import visu.platform.analyzer.model.query.support.FileCacheUtils;
import visu.platform.analyzer.model.service.IConnMetaInfoService;
import visu.platform.analyzer.model.service.IHelperService;
import visu.platform.analyzer.model.support.DataSourceSyncUtils;
import visu.platform.analyzer.model.support.ExcelUtils;
import visu.platform.analyzer.model.support.ModelCacheManager;
import visu.platform.base.dao.IDatabaseMetaDao;
import visu.platform.base.entity.DatabaseMetaInfo;
import visu.platform.support.CacheUtils;
import visu.platform.support.DataBaseUtils;

@PublishService
@Component("iConnMetaInfoService")
public class ConnMetaInfoServiceImpl implements IConnMetaInfoService {
	private Logger logger = Logger.getLogger(ConnMetaInfoServiceImpl.class);
	@Autowired
	private IResourceMetaInfoDao iResourceMetaInfoDao;
	@Autowired
	private IDataSourceDao iDataSourceDao;
	@Autowired
	private IDatabaseMetaDao iDatabaseMetaDao;
	@Autowired
	private IResouceMgr resourceManager;
	@Autowired
	private IHelperService helperService;

	/**
	 * In milliseconds (5 * 60 * 1000 = 300000); used as the lifetime for every CacheUtils.put in
	 * this class.
	 */
	private static long tableCacheTime = 5 * 60 * 1000L; // 缓存时效性5分钟

	public IResourceMetaInfoDao getiResourceMetaInfoDao() {
		return iResourceMetaInfoDao;
	}

	public void setiResourceMetaInfoDao(IResourceMetaInfoDao iResourceMetaInfoDao) {
		this.iResourceMetaInfoDao = iResourceMetaInfoDao;
	}

	public IDataSourceDao getiDataSourceDao() {
		return iDataSourceDao;
	}

	public void setiDataSourceDao(IDataSourceDao iDataSourceDao) {
		this.iDataSourceDao = iDataSourceDao;
	}

	public IDatabaseMetaDao getiDatabaseMetaDao() {
		return iDatabaseMetaDao;
	}

	public void setiDatabaseMetaDao(IDatabaseMetaDao iDatabaseMetaDao) {
		this.iDatabaseMetaDao = iDatabaseMetaDao;
	}

	@MethodProtoType
	@Override
	public List<ConnResourceMetaInfo> getAllResouceInfo(String dataSourceId) {
		logger.debug("getAllResouceInfo(String dataSourceId)>>>>>>>>>>" + dataSourceId);
		List<ConnResourceMetaInfo> metaInfoes = new ArrayList<ConnResourceMetaInfo>();
		Set<String> allIds = new HashSet<String>();
		// With a null or empty id, or an id that matches no data source, the full list is
		// returned. Otherwise, ids referenced by the source's queries that are missing from the
		// list are fetched and appended. For example, with records {A, B} and queries referencing
		// B and C, only C is fetched and added.
		metaInfoes = iResourceMetaInfoDao.getAll();
		for (ConnResourceMetaInfo metaInfo : metaInfoes) {
			allIds.add(metaInfo.getId());
		}
		// 判断是否需要对返回的资源进行过滤处理。
		if (dataSourceId == null || "".equals(dataSourceId)) {
			// 获得全部数据
			return metaInfoes;
		} else {
			// 针对过滤条件对数据进行过滤
			DataSource source = iDataSourceDao.get(dataSourceId);
			if (null == source) {
				return metaInfoes;
			}
			Set<String> dsids = getDBResourceId(source);
			for (String resourceId : dsids) {
				// 添加不在包含的元数据。
				if (!allIds.contains(resourceId)) {
					ConnResourceMetaInfo metaInfo = iResourceMetaInfoDao.get(resourceId);
					metaInfoes.add(metaInfo);
				}
			}
		}

		return metaInfoes;
	}

	@MethodProtoType
	@Override
	public String saveOrUpdateResourceMeta(final ConnResourceMetaInfo metaInfo) {
		// A record with the delete flag set is deleted by id; otherwise it is preprocessed and
		// saved. An IOException from preprocessing is printed and the save still goes ahead.
		if (!metaInfo.isDeleteFlag()) {
			try {
				preProcessConnResource(metaInfo);
			} catch (IOException e) {
				e.printStackTrace();
			}
			iResourceMetaInfoDao.saveOrUpdate(metaInfo);
		} else {
			iResourceMetaInfoDao.deleteById(metaInfo.getId());
		}

		// The sync runs on its own thread, so the id is returned before syncing ends and sync
		// failures never reach the caller.
		new Thread() {
			@Override
			public void run() {
				doSyncDataOfWareHouse(metaInfo.getId());
			}
		}.start();

		return metaInfo.getId();
	}

	/**
	 * 保存前的特殊处理。
	 * 
	 * @param metaInfo
	 */
	private void preProcessConnResource(ConnResourceMetaInfo metaInfo) throws IOException {
		// 当为文件资源时需要上传文件
		if (metaInfo.getResource() instanceof ResourceMeta) {
			// Only runs when bytes are present. The upload sets the resource id used as the
			// file-cache key, and both the resource id and the record id are evicted so the next
			// sub-entity lookup reloads. The bytes are then cleared so the persisted record does
			// not carry them.
			ResourceMeta resourceMeta = (ResourceMeta) metaInfo.getResource();
			if (resourceMeta != null && resourceMeta.getResourceContent() != null) {
				saveOrUpdateResource(resourceMeta);
				FileCacheUtils.put(resourceMeta.getResourceId(), resourceMeta);
				/*
				 * 清空原先的缓存表
				 */
				doClearCache(resourceMeta.getResourceId());
				doClearCache(metaInfo.getId());
				// 清空到不必要的大文件资源。
				resourceMeta.setResourceContent(null);
				// 重新赋值
				metaInfo.setResource(resourceMeta);
			}
		}
		// Database records keep no stored sub-entities; their table names are resolved on each
		// load in getSubEntityByResourceMeta.
		if (metaInfo.getResource() instanceof DatabaseMetaInfo) {
			metaInfo.setSubEntities(null);
		}
		/*
		 * doAfter非常重要。 作用是把执行配置信息保存到字段中
		 */
		metaInfo.doAfter();
	}

	/**
	 * 从Excel内容中读取SHEET信息
	 * 
	 * @param localContent
	 * @return
	 */
	@SuppressWarnings("unused")
	private List<ExcelSheet> getExcelSheet(byte[] localContent) throws IOException {
		return ExcelUtils.getSheet(localContent);
	}

	/**
	 * 尝试从文件中读取excel信息
	 * 
	 * @param file
	 * @return
	 * @throws IOException 
	 */
	@SuppressWarnings("unused")
	private List<ExcelSheet> getExcelSheet(File file) throws IOException {

		// Each sheet is tagged with the file name as its book name.
		List<ExcelSheet> sheets =ExcelUtils.getSheet(file);
		for(ExcelSheet sheet:sheets) {
			sheet.setBookName(file.getName());
		}
		return sheets;

	}

	/**
	 * 获得文件路径中的excel 文件信息
	 * 
	 * @param directory
	 * @param recursive
	 * @return
	 */
	private List<ExcelSheet> getExcelSheet(File directory,boolean recursive) throws IOException {
		List<ExcelSheet> tempSheets = new ArrayList<ExcelSheet>();

		String[] extensions = { "xls", "xlsx" };
		@SuppressWarnings("unchecked")
		List<File> files = (List<File>) FileUtils.listFiles(directory, extensions, recursive);
		for (File tempFile : files) {
			tempSheets.addAll(getExcelSheet(tempFile));
		}
		return tempSheets;
	}

	private List<ExcelSheet> getExcelSheet(ResourceMeta resourceMeta) {
		// In directory mode, resourceName is used as a filesystem path and may be a folder or a
		// single file. If the path is missing, or an IOException is printed, control falls through
		// to the exception below.
		if (resourceMeta.isFromDIR()) {
			// 处理对于文件夹的内容分析。
			File file = new File(resourceMeta.getResourceName());
			if (file.exists()) {
				// 如果是文件夹
				if (file.isDirectory()) {
					try {
						List<ExcelSheet> sheets = getExcelSheet(file, resourceMeta.isSubdirectory());
						return sheets;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// 如果是文件
				if (file.isFile()) {
					try {
						List<ExcelSheet> sheets = getExcelSheet(file);
						return sheets;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			throw new RuntimeException("Excel\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
		} else {
			// Otherwise the bytes held in the meta are parsed; null or empty bytes throw, while an
			// IOException is printed and leads to the null return at the end.
			if (resourceMeta.getResourceContent() != null && resourceMeta.getResourceContent().length > 0) {
				try {
					List<ExcelSheet> sheets = getExcelSheet(resourceMeta.getResourceContent());
					return sheets;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				throw new RuntimeException("Excel\u8d44\u6e90\u6ca1\u5185\u5bb9\uff01");
			}
		}
		return null;
	}

	/**
	 * 保存文件资源或者更新文件资源。
	 * 
	 * @param resourceMeta
	 */
	private void saveOrUpdateResource(ResourceMeta resourceMeta) {
		// The resource manager's resource id is copied back onto the meta, so later cache keys use
		// it; an IOException is rethrown unchecked.
		ResourceDefine resourceDefine = resourceMeta2ResourceDefine(resourceMeta);
		try {
			resourceManager.saveOrUpdateResource(resourceDefine);
			resourceMeta.setResourceId(resourceDefine.getResourceId());
			logger.debug("\u4fdd\u5b58\u6587\u4ef6\u8d44\u6e90\u6210\u529f\uff0cid\u4e3a\uff1a" + resourceDefine.getResourceId());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 系统service缓存机制
	 * 
	 * @param resourceMeta
	 * @return
	 */
	private ResourceMeta getResourceMetaCC(ResourceMeta resourceMeta) {
		/*
		 * 对ResourceMeta资源进行本地缓存。
		 */
		// 如果缓存不为空。
		if (CacheUtils.get(resourceMeta.getResourceId()) != null) {
			return (ResourceMeta) CacheUtils.get(resourceMeta.getResourceId());
		}
		// 从本地文件缓存中读取数据。
		ResourceMeta meta = FileCacheUtils.get(resourceMeta.getResourceId(),resourceMeta.getResourceName());
		// 如果文件缓存中获取到数据
		if ( meta != null) {
			CacheUtils.put(meta.getResourceId(), meta, tableCacheTime);
			return meta;
		}

		String resourceId = resourceMeta.getResourceId();
		ResourceDefine resourceDefine = resourceManager.downloadResourceContentById(resourceId, false);
		byte[] content = resourceDefine.getResource();
		resourceMeta.setResourceContent(content);
		return resourceMeta;
	}

	/**
	 * 获得资源分组中的Excel资源资源和所有关联数据库资源。
	 * 
	 * @param source
	 * @return
	 */
	private Set<String> getDBResourceId(DataSource source) {
		// Collects database-meta ids from SQL queries and resource ids from Excel queries, looking
		// only one level into a JoinQuery. The set removes duplicates, so a join of SQL(db1),
		// Excel(r1) and SQL(db1) yields {db1, r1}.
		source.initDictionary();
		Set<String> ids = new HashSet<String>();
		DataQuery dataQuery = source.getConnection().getQuery();
		if (dataQuery instanceof JoinQuery) {
			List<DataQuery> list = ((JoinQuery) dataQuery).getQueryList();
			for (DataQuery query : list) {
				if (query instanceof SQLQuery) {
					String resourceId = ((SQLQuery) query).getDbMetaId();
					ids.add(resourceId);
				}
				if (query instanceof ExcelQuery) {
					String resourceId = ((ExcelQuery) query).getResourceId();
					ids.add(resourceId);
				}
			}
		}
		if (dataQuery instanceof SQLQuery) {
			String resourceId = ((SQLQuery) dataQuery).getDbMetaId();
			ids.add(resourceId);
		}
		if (dataQuery instanceof ExcelQuery) {
			String resourceId = ((ExcelQuery) dataQuery).getResourceId();
			ids.add(resourceId);
		}
		return ids;
	}

	/**
	 * 获得数据库中所有表名，结果按连接信息缓存。
	 * 
	 * @param dbMetaInfo
	 * @return
	 */
	private List<String> getAllTablesName(DatabaseMetaInfo dbMetaInfo) {
		// Tables are cached per connection identity, with the key made from the URL, user name and
		// password joined together; if getURL throws, the exception is printed and the initial key
		// is used instead.
		String indentifier = "";

		// 转换
		DatabaseMeta dbmeta = new DatabaseMeta(dbMetaInfo.getName(), dbMetaInfo.getDbType(), dbMetaInfo.getConnectType(),
				dbMetaInfo.getHostName(), dbMetaInfo.getDbName(), dbMetaInfo.getPort(), dbMetaInfo.getUserName(),
				dbMetaInfo.getPassword());
		try {
			indentifier = dbmeta.getURL() + dbmeta.getUsername() + dbmeta.getPassword();
		} catch (DatabaseException e1) {
			e1.printStackTrace();
		}
		List<String> tableNames = (List<String>) CacheUtils.get(indentifier);
		if (tableNames != null) {
			return tableNames;
		}
		Database database = new Database(dbmeta);
		// On a cache miss, a Database is built from the meta and its table list is cached for the
		// set lifetime.
		tableNames = DataBaseUtils.getAllTablesName(database);
		CacheUtils.put(indentifier, tableNames, tableCacheTime);
		return tableNames;
	}

	private ResourceDefine resourceMeta2ResourceDefine(ResourceMeta resourceMeta) {
		ResourceDefine resource = new ResourceDefine();

		resource.setAppDicId("5280");
		resource.setAppName("5280");
		resource.setRdesc("BI4.0");

		resource.setLastModify(new Date());
		resource.setResourceId(resourceMeta.getResourceId());
		resource.setName(resourceMeta.getResourceName());
		resource.setResource(resourceMeta.getResourceContent());
		// The short link is the resource name, a path separator and the current Date's toString.
		resource.setShortLink(resourceMeta.getResourceName() + File.separatorChar + new Date());
		// Requires non-null content, which the only caller guarantees by checking it during
		// preprocessing; the size is the byte length.
		resource.setrSize(resourceMeta.getResourceContent().length);

		return resource;
	}

	@Override
	public List<Object> getSubEntityByResourceMeta(ConnResourceMetaInfo metaInfo) {
		metaInfo.initDictionary();
		Object meta = BeanCopyUtils.copyBean(metaInfo.getResource());
		if (meta instanceof DatabaseMetaInfo) {
			DatabaseMetaInfo dbMetaInfo = (DatabaseMetaInfo) meta;
			List<String> names = getAllTablesName(dbMetaInfo);
			logger.debug("Rid\u4e3a:" + metaInfo.getId() + ",name:" + metaInfo.getName() + "\u7684\u6570\u636e\u5e93\u4e2d\u8868\u6709\u3010" + names.size()
					+ "\u3011\u4e2a");
			// Stored entity bytes are cleared and the names come back as a new list of Objects.
			metaInfo.setEntitiesByte(null);
			return new ArrayList<Object>(names);
		} else if (meta instanceof ResourceMeta) {
			ResourceMeta resourceMeta = null;
			// Cached by record id; a freshly loaded meta is cached only when it holds no bytes, so
			// downloaded content never sits in CacheUtils.
			if (CacheUtils.get(metaInfo.getId()) != null) {
				resourceMeta = (ResourceMeta) CacheUtils.get(metaInfo.getId());
			} else {
				resourceMeta = getResourceMetaCC((ResourceMeta) meta);
				// 仅缓存不含文件内容的资源
				if (resourceMeta.getResourceContent() == null || resourceMeta.getResourceContent().length == 0) {
					CacheUtils.put(metaInfo.getId(), resourceMeta, tableCacheTime);
				}
			}

			List<ExcelSheet> sheets = getExcelSheet(resourceMeta);
			logger.debug("Rid\u4e3a:" + metaInfo.getId() + ",name:" + metaInfo.getName() + "\u7684EXCEL\u4e2dSHEET\u6709\u3010"
					+ sheets.size() + "\u3011\u4e2a");
			return new ArrayList<Object>(sheets);
		} else if (meta instanceof DataMarket) {
			DataMarket market = (DataMarket) meta;
			// Markets resolve nothing live: their stored sub-entities are returned as they are.
			market.setId(metaInfo.getId());
			// a market's tables are its stored sub-entities
			return metaInfo.getSubEntities();
		}
		// Any other resource type yields null.
		return null;
	}

	@MethodProtoType
	@Override
	public ConnResourceMetaInfo getConnResourceMetaInfoById(String id) {
		ConnResourceMetaInfo metaInfo = iResourceMetaInfoDao.get(id);

		// The stored sub-entities are replaced with freshly resolved ones and doAfter writes them
		// into the record's fields; the record is returned, not saved.
		List<Object> subEntities = getSubEntityByResourceMeta(metaInfo);
		metaInfo.setSubEntities(subEntities);
		metaInfo.doAfter();
		return metaInfo;
	}

	/**
	 * 同步引用该资源的所有数据源的数据。
	 *
	 */
	private void doSyncDataOfWareHouse(String resourceId) {
		// 先获取对应的所有数据源
		Set<String> dsids = ModelCacheManager.getInstance().getDataSourceIdsByResource(resourceId);
		for (String dataSourceId : dsids) {
			DataSourceSyncUtils.SyncDataByResourceUpdate(dataSourceId);
		}

	}

	/**
	 * 清空缓存
	 * 
	 * @param key
	 */
	private void doClearCache(String key) {
		// Removes the key only when a cached value exists.
		if (CacheUtils.get(key) != null) {
			CacheUtils.remove(key);
		}

	}
}

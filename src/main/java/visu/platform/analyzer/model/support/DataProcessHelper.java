/*
 * A single shared instance hands out process ids and writes real-time rows into a data source's
 * tables. processData collects the physical columns of every entity and merges the model's logic
 * columns into that list. It then keeps only the entries that differ from the pre-merge snapshot
 * and groups them by parent name. Each non-empty MetaAndRows is inserted through MetaTableUtils
 * with the calculation mappings for its table. Observers then get UPDATE_DATA followed by
 * PUSH_UPDATE.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.support.BeanCopyUtils;
import com.techstar.framework.components.cdmp.support.GenerateKeyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import visu.platform.analyzer.model.DataQueryEntity;
import visu.platform.analyzer.model.DataSource;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;

/**
 * 实时数据获取帮助类，主要用来管理实时获取的过程
 */
public class DataProcessHelper {
	/**
	 * Created lazily on the first getInstance call and reused for every later call.
	 */
	private static DataProcessHelper helper = null;
	/**
	 * Filled by buildProcess, which only ever adds ids.
	 */
	public Set<String> processIds = new HashSet<String>();

	public static DataProcessHelper getInstance() {
		if (null == helper) {
			helper = new DataProcessHelper();
		}
		return helper;
	}

	private DataProcessHelper() {
	}

	public String buildProcess() {
		String processId = GenerateKeyUtil.gen16UID();
		processIds.add(processId);
		return processId;
	}
	
	public void processData(DataSource ds, List<MetaAndRows> datas, boolean isSignal) throws CDMPException {
		List<DataQueryEntity> entities = ds.getConnection().getRelation().getEntities();
		List<MetaColumn> metaColumns = new ArrayList<MetaColumn>();
		for (DataQueryEntity entity : entities) {
			metaColumns.addAll(entity.getColumns());
		}
		// Snapshot of the physical columns taken before mergeLogicColumn changes metaColumns. The
		// loop below compares against it.
		List<MetaColumn> copyColumns = (List<MetaColumn>) BeanCopyUtils.copyBean(metaColumns);
		// mergeLogicColumn removes logic columns, so it works on a copy as in MetaTableUtils.createTable.
		Map<String, String> calMap = MetaTableUtils.mergeLogicColumn(
				(List<LogicColumn>) BeanCopyUtils.copyBean(ds.getModel().getLogicColumns()), metaColumns);

		// 去掉重复列，calmap中的多列还是能够取出来的
		Iterator<MetaColumn> iterator = metaColumns.iterator();
		// Drops every entry that equals some snapshot column, so only what the merge added or
		// changed (by MetaColumn.equals) remains in metaColumns.
		while (iterator.hasNext()) {
			MetaColumn next = iterator.next();
			for (MetaColumn column : copyColumns) {
				if (next.equals(column)) {
					iterator.remove();
					break;
				}
			}
		}

		Map<String, List<MetaColumn>> metaMaps = MetaTableUtils.getMetaColumnMap(metaColumns);

		for (MetaAndRows metaAndRows : datas) {
			// Row sets with no rows are skipped, so no insert runs for them.
			if (metaAndRows.getRows().size() == 0) {
				continue;
			}
			// logMeta is looked up by the rows' parent name and may be null. In that case
			// currentCalMap stays empty and insertData still runs with a null column list.
			List<MetaColumn> logMeta = metaMaps.get(metaAndRows.getParentName());
			Map<String, String> currentCalMap = new HashMap<String, String>();// 用来存储逻辑字段所要映射的物理字段
			if (logMeta != null) {
				for (MetaColumn metaColumn : logMeta) {
					// If calMap has no entry for the remote name, the mapped value stored is null.
					currentCalMap.put(metaColumn.getRemoteName(), calMap.get(metaColumn.getRemoteName()));
				}
			}
			MetaTableUtils.insertData(ds, metaAndRows, logMeta, currentCalMap);
		}
		System.out.println(Thread.currentThread().getName() + ":datasource更新完成，触发ObserverOnPush的update。"
				+ System.currentTimeMillis());
		// Fired only after every insert has been attempted, with UPDATE_DATA always sent before
		// PUSH_UPDATE.
		DataSourceSyncUtils.fireObservable(ds.getId(), DataSourceSyncUtils.Operator.UPDATE_DATA);
		DataSourceSyncUtils.fireObservable(ds.getId(), DataSourceSyncUtils.Operator.PUSH_UPDATE);
	}

	public void doFinished() {
	}
}

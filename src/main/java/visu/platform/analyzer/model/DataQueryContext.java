/*
 * Thread-safe buffer of result sets keyed by the DataQuery that produced them. putData appends to
 * a per-query concurrent queue, and getData drains that queue in insertion order, so each stored
 * result is handed out once.
 */
package visu.platform.analyzer.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataQueryContext {
	private Map<DataQuery, ConcurrentLinkedQueue<MetaAndRows>> ctxMap = new ConcurrentHashMap<DataQuery, ConcurrentLinkedQueue<MetaAndRows>>();

	public void putData(DataQuery query, List<MetaAndRows> list) {
		// computeIfAbsent creates the queue atomically, so concurrent first puts for one query
		// share a single queue.
		ctxMap.computeIfAbsent(query, q -> new ConcurrentLinkedQueue<MetaAndRows>()).addAll(list);
	}

	public List<MetaAndRows> getData(DataQuery query) {
		List<MetaAndRows> list = new ArrayList<MetaAndRows>();
		// Polls until the queue is empty, so a later getData for the same query returns an empty
		// list unless more data was put.
		while (this.hasData(query)) {
			list.add(this.getOneData(query));
		}
		return list;
	}

	public MetaAndRows getOneData(DataQuery query) {
		return ctxMap.get(query).poll();
	}

	public boolean hasData(DataQuery query) {
		if (ctxMap.containsKey(query)) {
			return ctxMap.get(query).size() > 0;
		}
		return false;
	}
}

/*
 * Performs in-memory relational operations on MetaAndRows row sets: left, right, inner, full outer
 * and cross joins, row filtering and extraction, previews, merging, and conversion of database
 * query results into MetaAndRows. Each join reads key columns from a Clause's equality expressions
 * and indexes both sides into maps from key-value lists to row positions. It then passes those
 * maps and a chosen key set to getUnionRows, which emits the combined rows. The join type depends
 * only on which key set is passed: left keys, right keys, their intersection or their union.
 * Output rows put the left values first, then the right values, matching the column order produced
 * by getUnionColumns.
 */
package visu.platform.analyzer.model.query.support;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMeta;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.repository.entity.DiDatabaseMeta;
import com.techstar.framework.components.cdmp.resource.database.Database;
import com.techstar.framework.components.cdmp.resource.database.DatabaseException;
import com.techstar.framework.components.cdmp.resource.database.DatabaseMeta;
import com.techstar.framework.core.support.ConfigurationHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

import visu.platform.analyzer.model.Clause;
import visu.platform.analyzer.model.ClauseExpression;
import visu.platform.analyzer.model.DataExtractFilter;
import visu.platform.analyzer.model.DataExtractFilters;
import visu.platform.analyzer.model.DataExtractRule;
import visu.platform.analyzer.model.DataQuery;
import visu.platform.analyzer.model.MetaAndRows;
import visu.platform.analyzer.model.MetaColumn;
import visu.platform.analyzer.model.RowValue;

/**
 * Stateless static helpers; no fields are shared between calls, so methods can be called in any
 * order.
 */
public class CollectionOperateUtils {
	/**
	 * 左连接
	 * 
	 * @param leftdata
	 * @param rightdata
	 * @param clause
	 * @return
	 */
	public static MetaAndRows leftJoin(MetaAndRows leftdata, MetaAndRows rightdata, Clause clause) {
		// Left outer join: every left row appears at least once, combined with each matching right
		// row or padded with nulls when nothing matches.
		MetaAndRows matarows = new MetaAndRows();
		
		//获取关联列
		List<MetaColumn> leftConditions = getRelationColumns(clause,0);
		// Both key lists come from the same equality expressions in the same order, so position n
		// of a left key lines up with position n of a right key.
		List<MetaColumn> RightConditions = getRelationColumns(clause,1);
		//合并列
		List<MetaColumn> unionColumn =getUnionColumns(leftdata.getColumns(),rightdata.getColumns());
		matarows.setColumns(unionColumn);
		
		List<RowValue> unionRowValues=new LinkedList<RowValue>();
		List<RowValue> leftRowValue = leftdata.getRows();
		List<RowValue> rightRowValue = rightdata.getRows();
		// Each map groups row positions (0-based list indexes, not rowNum) under the list of that
		// row's key-column values.
		Map<Object,ArrayList<Integer>> leftMap = getMultiValueAndIndex1(leftdata, leftConditions);
		Map<Object,ArrayList<Integer>> rightMap = getMultiValueAndIndex1(rightdata, RightConditions);
		// Only left keys drive the merge, so right rows whose key never occurs on the left are
		// dropped.
		Set<Object> leftSet = leftMap.keySet();
	
		// Example: left keys [1],[2] and right key [1] twice give two rows for [1] and one
		// null-padded row for [2].
		unionRowValues=getUnionRows(leftRowValue,rightRowValue,leftMap,rightMap,leftSet,leftdata.getColumns().size(),rightdata.getColumns().size());
		matarows.setRows(unionRowValues);
		return matarows;
	}

	/**
	 * Right outer join: identical setup to leftJoin, except that the right key set drives the
	 * merge. Keys that occur only on the left are therefore dropped, and unmatched right rows are
	 * padded with nulls on the left.
	 */
	public static MetaAndRows rightJoin(MetaAndRows leftdata, MetaAndRows rightdata, Clause clause) {
		MetaAndRows matarows = new MetaAndRows();
		
		//获取关联列
		List<MetaColumn> leftConditions = getRelationColumns(clause,0);
		List<MetaColumn> RightConditions = getRelationColumns(clause,1);
		//合并列
		List<MetaColumn> unionColumn =getUnionColumns(leftdata.getColumns(),rightdata.getColumns());
		matarows.setColumns(unionColumn);
		
		List<RowValue> unionRowValues=new LinkedList<RowValue>();
		List<RowValue> leftRowValue = leftdata.getRows();
		List<RowValue> rightRowValue = rightdata.getRows();
		Map<Object,ArrayList<Integer>> leftMap = getMultiValueAndIndex1(leftdata, leftConditions);
		Map<Object,ArrayList<Integer>> rightMap = getMultiValueAndIndex1(rightdata, RightConditions);
		Set<Object> rightSet = rightMap.keySet();
			unionRowValues=getUnionRows(leftRowValue,rightRowValue,leftMap,rightMap,rightSet,leftdata.getColumns().size(),rightdata.getColumns().size());
			
		matarows.setRows(unionRowValues);
		return matarows;
	}

	
	/**
	 * Inner join: only rows whose key values occur on both sides are emitted, one output row per
	 * matching left/right pair.
	 */
	public static MetaAndRows innerJoin(MetaAndRows leftdata, MetaAndRows rightdata, Clause clause) {
		MetaAndRows matarows = new MetaAndRows();
		
		//校验输入的行源是否有效
		if(!validateJoin(leftdata,rightdata,1))
		{
			// A null input or null column list gives an empty result that has no columns either.
			return matarows;
		}
		
		//获取关联列
		List<MetaColumn> leftConditions = getRelationColumns(clause,0);
		List<MetaColumn> RightConditions = getRelationColumns(clause,1);
		//合并列
		List<MetaColumn> unionColumn =getUnionColumns(leftdata.getColumns(),rightdata.getColumns());
		
		//校验输入的行源是否有效
		if(!validateJoin(leftdata,rightdata,2))
		{
			// Null rows on either side still report the combined columns but have no rows.
			matarows.setColumns(unionColumn);
			return matarows;
		}
		
		List<RowValue> unionRowValues=new LinkedList<RowValue>();
		List<RowValue> leftRowValue = leftdata.getRows();
		List<RowValue> rightRowValue = rightdata.getRows();
		Map<Object,ArrayList<Integer>> leftMap = getMultiValueAndIndex1(leftdata, leftConditions);
		Map<Object,ArrayList<Integer>> rightMap = getMultiValueAndIndex1(rightdata, RightConditions);
		Set<Object> leftSet = leftMap.keySet();
		Set<Object> rightSet = rightMap.keySet();
		// retainAll on a keySet view also removes the dropped entries from leftMap, so afterwards
		// every remaining key has matches on both sides.
		leftSet.retainAll(rightSet);
		
		//左右关联键都不为空时 ，则做内关联返回匹配数据
		if(CollectionUtils.isNotEmpty(leftSet))
		{
			// With an empty intersection the result keeps the empty list created above.
			unionRowValues=getUnionRows(leftRowValue,rightRowValue,leftMap,rightMap,leftSet,leftdata.getColumns().size(),rightdata.getColumns().size());
		}
		matarows.setColumns(unionColumn);
		matarows.setRows(unionRowValues);
		
		return matarows;
	}

	
	/**
	 * Full outer join: matched keys are combined pairwise, and keys found on only one side produce
	 * rows padded with nulls on the other side.
	 */
	public static MetaAndRows outerJoin(MetaAndRows leftdata, MetaAndRows rightdata, Clause clause) {
		MetaAndRows matarows = new MetaAndRows();
		//获取关联列
		List<MetaColumn> leftConditions = getRelationColumns(clause,0);
		List<MetaColumn> RightConditions = getRelationColumns(clause,1);
		//合并列
		List<MetaColumn> unionColumn =getUnionColumns(leftdata.getColumns(),rightdata.getColumns());
		matarows.setColumns(unionColumn);
		
		List<RowValue> unionRowValues=new LinkedList<RowValue>();
		List<RowValue> leftRowValue = leftdata.getRows();
		List<RowValue> rightRowValue = rightdata.getRows();
		Map<Object,ArrayList<Integer>> leftMap = getMultiValueAndIndex1(leftdata, leftConditions);
		Map<Object,ArrayList<Integer>> rightMap = getMultiValueAndIndex1(rightdata, RightConditions);
		Set<Object> leftSet = leftMap.keySet();
		Set<Object> rightSet = rightMap.keySet();
		// A separate HashSet is needed because changing a keySet view would remove entries from
		// its map.
		Set<Object> set=new HashSet<Object>();
		set.addAll(leftSet);
		set.addAll(rightSet);

		for(Object obj:set){
			// Debug output listing every join key on standard out.
			System.out.println("=====外连接joinkey======="+obj+"===============");
		}
		
		unionRowValues=getUnionRows(leftRowValue,rightRowValue,leftMap,rightMap,set,leftdata.getColumns().size(),rightdata.getColumns().size());
		
		
		matarows.setRows(unionRowValues);
		return matarows;
	}


	
	/**
	 * Cartesian product, with no key involved: each left row is paired with each right row, in
	 * left-major order.
	 */
	public static MetaAndRows crossJoin(MetaAndRows leftdata, MetaAndRows rightdata) {
		MetaAndRows matarows = new MetaAndRows();
		//合并列
		List<MetaColumn> unionColumn =getUnionColumns(leftdata.getColumns(),rightdata.getColumns());
		matarows.setColumns(unionColumn);
		
		List<RowValue> unionRowValues=new LinkedList<RowValue>();
		List<RowValue> leftRowValue = leftdata.getRows();
		List<RowValue> rightRowValue = rightdata.getRows();
		int rownum=0;
		for (RowValue leftRow : leftRowValue) {
			for (RowValue rightRow : rightRowValue) {
				RowValue unionRowValue=new RowValue();
				unionRowValue.getValues().addAll(leftRow.getValues());
				unionRowValue.getValues().addAll(rightRow.getValues());
				unionRowValue.setRowNum(rownum);
				// Example: 2 left rows and 3 right rows give 6 rows, numbered 0 to 5; an empty
				// side gives none.
				rownum++;
				unionRowValues.add(unionRowValue);
			}
		}
		System.out.println("========crossJoin后返回行数========="+"["+rownum+"]"+"==================");
		matarows.setRows(unionRowValues);
		
		return matarows;
	}


	/**
	 * 列求并集（可重复）
	 * 
	 * @param leftcolumns
	 * @param rightcolumns
	 * @return
	 */
	public static List<MetaColumn> getUnionColumns(List<MetaColumn> leftcolumns, List<MetaColumn> rightcolumns) {
		// Plain concatenation, so a column present on both sides appears twice, with the left
		// columns first.
		List<MetaColumn> unioncolumns = new LinkedList<MetaColumn>();
		unioncolumns.addAll(leftcolumns);
		unioncolumns.addAll(rightcolumns);
		return unioncolumns;
	}

	/**
	 * 返回结果行并集
	 * 
	 * @param leftRowValue
	 * @param rightRowValue
	 * @param leftMap
	 * @param rightMap
	 * @param set 参与合并的关联键
	 * @return
	 */
	public static List<RowValue> getUnionRows(List<RowValue> leftRowValue, List<RowValue> rightRowValue,
			Map<Object, ArrayList<Integer>> leftMap, Map<Object, ArrayList<Integer>> rightMap,Set<Object> set,
			int leftWidth, int rightWidth) {
		// Builds the output rows for every key in set, looking the key up in both maps. rownum
		// counts the rows emitted across all keys, so the output is numbered consecutively in the
		// set's iteration order, which for hash-based sets is unspecified.
		List<RowValue> unionRowValues = new LinkedList<RowValue>();
		RowValue unionRowValue;
		int rownum=0;
		for (Object obj : set) {
			//对key(键)值一样的数据做合并
			
				
			if (leftMap.get(obj) != null) {
				// Every left position under the key is paired with every right position under it:
				// 2 left rows and 3 right rows sharing a key yield 6 output rows.
				for (Integer leftIndex : leftMap.get(obj)) {
					
					if (rightMap.get(obj) != null) {
						for(Integer rightIndex : rightMap.get(obj))
						{
							unionRowValue = new RowValue();
							unionRowValue.getValues().addAll(leftRowValue.get(leftIndex).getValues());
							unionRowValue.getValues().addAll(rightRowValue.get(rightIndex).getValues());
							unionRowValue.setRowNum(rownum);
							rownum++;
							unionRowValues.add(unionRowValue);
						}
					}else{
						// The padding width is taken from the value count of the first right row,
						// not from the right column count.
						if (rightRowValue != null&&!rightRowValue.isEmpty()) {
							// 右侧无匹配时以空值补齐
							int size = rightRowValue.get(0).getValues().size();
							Object[] objs = new Object[size];
							unionRowValue = new RowValue();
							unionRowValue.getValues().addAll(leftRowValue.get(leftIndex).getValues());
							unionRowValue.getValues().addAll(Arrays.asList(objs));
							unionRowValue.setRowNum(rownum);
							rownum++;
							unionRowValues.add(unionRowValue);
						}else{
							// When no right rows exist at all, the row is padded with one null per
							// right column.
							unionRowValue = new RowValue();
							unionRowValue.getValues().addAll(leftRowValue.get(leftIndex).getValues());
							// Example: left row [a,b] with rightWidth 3 becomes
							// [a,b,null,null,null].
							unionRowValue.getValues().addAll(Arrays.asList(new Object[rightWidth]));
							unionRowValue.setRowNum(rownum);
							rownum++;
							unionRowValues.add(unionRowValue);
						}
						
					}
				}
			} else {
				// Reached when the key has no left rows, so each right row is emitted with
				// left-side padding.
				for (Integer rightIndex : rightMap.get(obj)) {
					if (leftMap.get(obj) != null) {
						for(Integer leftIndex : rightMap.get(obj))
						{
							unionRowValue = new RowValue();
							unionRowValue.getValues().addAll(leftRowValue.get(leftIndex).getValues());
							unionRowValue.getValues().addAll(rightRowValue.get(rightIndex).getValues());
							unionRowValue.setRowNum(rownum);
							rownum++;
							unionRowValues.add(unionRowValue);
						}
					}else{
						if (leftRowValue != null&&!leftRowValue.isEmpty()) {
							// 左侧无匹配时以空值补齐
							int size = leftRowValue.get(0).getValues().size();
							Object[] objs = new Object[size];
							unionRowValue = new RowValue();
							unionRowValue.getValues().addAll(Arrays.asList(objs));
							unionRowValue.getValues().addAll(rightRowValue.get(rightIndex).getValues());
							unionRowValue.setRowNum(rownum);
							rownum++;
							unionRowValues.add(unionRowValue);
						}else{
							// This mirrors the right-side case: with no left rows, the row is
							// padded with one null per left column.
							unionRowValue = new RowValue();
							// With no left rows at all, leftWidth nulls are used instead.
							unionRowValue.getValues().addAll(Arrays.asList(new Object[leftWidth]));
							unionRowValue.getValues().addAll(rightRowValue.get(rightIndex).getValues());
							unionRowValue.setRowNum(rownum);
							rownum++;
							unionRowValues.add(unionRowValue);
						}
						
					}
				}
			}
				
			
		
			
		}

		// Debug output of the total number of rows produced.
		System.out.println("========合并后返回行数========="+"["+rownum+"]"+"==================");
		return unionRowValues;
	}

	/**
	 * 获取关联条件中的单边字段
	 * 
	 * @param expresion
	 * @param flag 0 获取左边关联key
	 * @return
	 */
	public static List<String> getOneTableCondition(ClauseExpression expresion,int flag) {
		// Same walk over the expression as getRelationColumns, but it returns only the raw column
		// names. Operators other than "=" and "and" give an empty list.
		String signCondition = expresion.getOper();
		List<String> listColumns = new ArrayList<String>();

		if ("=".equals(signCondition)) {
			 // The inner list of an "=" expression holds its two operands; flag selects one (0 is
			 // the left operand), and the operand's oper text is the column name.
			 String column = ((ClauseExpression)expresion.getInner().get(flag)).getOper();
			listColumns.add(column);
		}
		if ("and".equals(signCondition)) {
			List<ClauseExpression> listExp = expresion.getInner();
			for (ClauseExpression exp : listExp) {
				if ("=".equals(exp.getOper())) {
					listColumns.add(((ClauseExpression)exp.getInner().get(flag)).getOper());
				}
			}
		}
		return listColumns;
	}

	/**
	 * 获取关联条件中的单边字段
	 * 
	 * @param clause
	 * @param flag 0 获取左边关联key
	 * @return
	 */
	public static List<MetaColumn> getRelationColumns(Clause clause,int flag) {
		List<MetaColumn> listColumns = new ArrayList<MetaColumn>();

		// Only the top-level expression of the clause is examined. With "and", only its direct "="
		// children count, so nested groups or other operators contribute no key columns.
		ClauseExpression expresion = clause.getClauseExpression();
		String signCondition = expresion.getOper();
		MetaColumn column =null;
		if ("=".equals(signCondition)) {
			 column = assembleColumns(clause, expresion, flag);
			listColumns.add(column);
		}
		if ("and".equals(signCondition)) {
			List<ClauseExpression> listExp = expresion.getInner();
			for (ClauseExpression exp : listExp) {
				if ("=".equals(exp.getOper())) {
					 column = assembleColumns(clause, exp, flag);
					listColumns.add(column);
				}
			}
		}
		return listColumns;
	}
	
	/**
	 * Builds the MetaColumn that identifies one join key column, using flag 0 for the left side
	 * and any other value for the right side.
	 */
	private static MetaColumn assembleColumns(Clause clause, ClauseExpression expresion,int flag){
		MetaColumn column=new MetaColumn();
		String columnName=((ClauseExpression)expresion.getInner().get(flag)).getOper();
		if(flag==0)
		{
			// When the side has an index object, its name and table fill entityName and
			// parentName; otherwise only parentName is set, from the side's table name.
			if(clause.getLefIndex()!=null){
				column.setEntityName(clause.getLefIndex().getName());
				column.setParentName(clause.getLefIndex().getTable());
			}else{
				column.setParentName(clause.getLeftTableName());
			}
		}else{
			if(clause.getRightIndex()!=null){
				column.setEntityName(clause.getRightIndex().getName());
				column.setParentName(clause.getRightIndex().getTable());
			}else{
				column.setParentName(clause.getRightTableName());
			}
		}
		// The operand text becomes the remote name, which is the column name as it appears in the
		// source.
		column.setRemoteName(columnName);
		return column;
	}

	/**
	 * 获取索引关联值的行号
	 * 
	 * @param data
	 * @param columnName
	 * @return
	 */
	public static Map<Object, ArrayList<Integer>> getValueAndIndex(MetaAndRows data, String columnName) {
		// A null name yields null rather than an empty map, so callers must check for it.
		if (columnName == null) {
			return null;
		}
		Map<Object, ArrayList<Integer>> map = new HashMap<Object, ArrayList<Integer>>();
		System.out.println("======"+columnName+"=======");
		// List.get throws if this index is negative, so the column must exist in data.
		int i = data.getColumnIndex(columnName);
		List<RowValue> rows = data.getRows();
		int index = 0;
		for (RowValue row : rows) {
			// The raw cell value is used directly as the map key, not wrapped in a list, so these
			// maps cannot be combined with those from getMultiValueAndIndex.
			Object obj = row.getValues().get(i);
			if (map.containsKey(obj)) {
				map.get(obj).add(Integer.valueOf(row.getRowNum()));
			} else {
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(index);
				map.put(obj, list);
			}
			index++;
		}
		return map;
	}
	
	/**
	 * 获取多边索引关联值的行号
	 * 
	 * @param data
	 * @param columns 一边的连接列队列
	 * @return
	 */
	
		public static Map<Object, ArrayList<Integer>> getMultiValueAndIndex(MetaAndRows data, List<String> columns) {
			// Name-based variant of getMultiValueAndIndex1. A null or empty column list, or null
			// rows, gives an empty map.
			Map<Object, ArrayList<Integer>> map = new HashMap<Object, ArrayList<Integer>>();
			if (columns == null || CollectionUtils.isEmpty(columns)) {
				return map;
			}
			int i = 0;
			List<RowValue> rows = data.getRows();
			int index =0;
			if (rows == null) {
				return map;
			}
			List<Integer> columnsIndexs = new ArrayList<Integer>();
			for (String column : columns) {
				// Names that do not resolve (negative index) are skipped silently, which shortens
				// the key for every row.
				i = data.getColumnIndex(column);
				if (i >= 0) {
					columnsIndexs.add(i);
				}
			}

			for (RowValue row : rows) {
				ArrayList<Object> tmp = new ArrayList<Object>(columnsIndexs.size());
				for (int columnIndex : columnsIndexs) {
					Object obj = row.getValues().get(columnIndex);
					tmp.add(obj);
				}
				if (map.containsKey(tmp)) {
					map.get(tmp).add(Integer.valueOf(index));
				} else {
					ArrayList<Integer> list = new ArrayList<Integer>();
					list.add(Integer.valueOf(index));
					map.put(tmp, list);
				}
				index++;
				
			}
			return map;
		}
	
	/**
	 * Indexes rows by their composite join key. Each key is an ArrayList of the row's key-column
	 * values, in the order of columns, and maps to the 0-based positions of the rows that hold
	 * those values.
	 */
	public static Map<Object, ArrayList<Integer>> getMultiValueAndIndex1(MetaAndRows data, List<MetaColumn> columns) {
		Map<Object, ArrayList<Integer>> map = new HashMap<Object, ArrayList<Integer>>();
		if (columns == null || CollectionUtils.isEmpty(columns)) {
			return map;
		}
		List<RowValue> rows = data.getRows();
		int index =0;
		if (rows == null) {
			return map;
		}
		List<Integer> columnsIndexs = new ArrayList<Integer>();
		for (MetaColumn column : columns) {
			// The column is found with indexOf, so the match relies on MetaColumn equality with
			// the columns in data.
			int i = data.getColumns().indexOf(column);
			if (i >= 0) {
				columnsIndexs.add(i);
			}else{
				// A missing column is only reported and then skipped. If none resolve, every row
				// gets the same empty key, and all rows fall under one entry.
				System.out.println(column+"在数据集中找不到");
			}
		}
		for (RowValue row : rows) {
			// ArrayList equality compares the elements in order and treats two nulls as equal, so
			// rows with null key values on both sides match each other.
			ArrayList<Object> tmp = new ArrayList<Object>(columnsIndexs.size());
			for (int columnIndex : columnsIndexs) {
				Object obj = row.getValues().get(columnIndex);
				tmp.add(obj);
			}
			if (map.containsKey(tmp)) {
				map.get(tmp).add(Integer.valueOf(index));
			} else {
				ArrayList<Integer> list = new ArrayList<Integer>();
				list.add(Integer.valueOf(index));
				map.put(tmp, list);
			}
			index++;
		}
	
		return map;
	}

	/**
	 * 过滤器执行
	 * 
	 * @param metarows
	 * @param filters
	 * @return
	 */
	public static MetaAndRows doFilter(MetaAndRows metarows, final DataExtractFilters filters) {

		// No filters means the input object is returned unchanged.
		if (filters == null || CollectionUtils.isEmpty(filters.getFilters())) {
			return metarows;
		}
		final List<MetaColumn> columns = metarows.getColumns();
		List<RowValue> rows = metarows.getRows();
		// select copies the rows that satisfy the predicate into a new collection and leaves the
		// original list as it was.
		rows = (List<RowValue>) CollectionUtils.select(rows, new Predicate() {
			public boolean evaluate(Object object) {
				RowValue row = (RowValue) object;
				boolean retval = true;
				for (DataExtractFilter filter : filters.getFilters()) {
					boolean doRetval = filter.doFilter(columns, row);
					// A row is kept only if all filters accept it; every filter still runs even
					// after one has rejected the row.
					retval = (retval && doRetval);
				}
				return retval;
			}
		});
		// The filtered rows replace the rows on the same object, so the caller's input is changed
		// as well as returned.
		metarows.setRows(rows);
		return metarows;
	}
	
	/**
	 * 解析器执行
	 * 
	 * @param metarows
	 * @param rule
	 * @param query
	 * @return
	 */
	public static MetaAndRows doExtract(MetaAndRows metarows, final DataExtractRule rule,final DataQuery query) {

		// A null rule means no extraction, and the input is returned as is.
		if (rule == null ) {
			return metarows;
		}
		final List<MetaColumn> columns = metarows.getColumns();
		List<RowValue> rows = metarows.getRows();
		rows = (List<RowValue>) CollectionUtils.select(rows, new Predicate() {
			public boolean evaluate(Object object) {
				RowValue row = (RowValue) object;
				// Keeps the row only when the rule accepts it for these columns and this query;
				// like doFilter, the result replaces the input's rows in place.
				boolean retval = rule.extractData(columns, row,query);
				return retval;
			}
		});
		metarows.setRows(rows);
		return metarows;
	}


	public static MetaAndRows doPreview(MetaAndRows data, int presize) {
		if (data == null) {
			return data;
		}
		MetaAndRows metaRows = new MetaAndRows();
		// Shortens only when there are more rows than presize. Otherwise the same object is
		// returned, not a copy.
		if (data.getRows() != null && data.getRows().size() > presize) {
			// subList is a view backed by the source list, so later structural changes to that
			// list make the preview invalid.
			List<RowValue> rows = data.getRows().subList(0, presize);

			metaRows.setParentName(data.getParentName());
			metaRows.setEntityIndex(data.getEntityIndex());
			metaRows.setColumns(data.getColumns());
			metaRows.setRows(rows);
			// size is copied from the source rather than recomputed, so it can differ from the
			// number of preview rows.
			metaRows.setSize(data.getSize());
		} else {
			metaRows = data;
		}
		return metaRows;
	}

	/**
	 * 校验合并参数是否有效
	 * @param leftdata
	 * @param rightdata
	 * @param flag 1-列是否有效,2-行数据是否有效
	 * @return
	 */
	private static boolean validateJoin(MetaAndRows leftdata, MetaAndRows rightdata,int flag) {
		// flag 1 checks the column lists, flag 2 checks the row lists, and any other flag checks
		// only that both inputs are non-null.
		if(leftdata==null||rightdata==null){
			return false;
			
		}
		if(flag==1){
			if(leftdata.getColumns()==null||rightdata.getColumns()==null){
				return false;
			}
		}
		if(flag==2){
			if(leftdata.getRows()==null||rightdata.getRows()==null){
				return false;
			}
		}
	
		return true;
	}
	

	/**
	 * Runs sql against an Oracle database and returns the resulting rows with their metadata.
	 */
	public static List<RowMetaAndData> getRowMetaAndData(String sql){
		DiDatabaseMeta diDatabaseMeta=new DiDatabaseMeta();
		diDatabaseMeta.setDatabaseType("oracle");
		diDatabaseMeta.setDatabaseName("orcl");
		diDatabaseMeta.setName("aaa");
		// Host, user name and password come from configuration keys; database type, database name
		// and port are fixed in code.
		diDatabaseMeta.setHostName(ConfigurationHelper.getConfigInfo("CollectionOperateUtils.hostName"));
		diDatabaseMeta.setPort(Integer.parseInt("1521"));
		diDatabaseMeta.setUserName(ConfigurationHelper.getConfigInfo("CollectionOperateUtils.userName"));
		diDatabaseMeta.setPassword(ConfigurationHelper.getConfigInfo("CollectionOperateUtils.password"));
		
		DatabaseMeta meta = new DatabaseMeta(diDatabaseMeta);	
		Database database= new Database(meta);
		List<RowMetaAndData> sdata =new ArrayList<RowMetaAndData>();
		try {
			database.connect();
			sdata=database.getRowMetaAndDatas(sql);
		} catch (SQLException e) {
			// A SQL or CDMP failure is only printed, and the method then returns the empty list
			// created above.
			e.printStackTrace();
		} catch (CDMPException e) {
			e.printStackTrace();
		}finally {
			try {
				// Runs in finally, so disconnect is attempted even when connect or the query
				// fails; its own failures are only printed.
				database.disconnect();
			} catch (DatabaseException e) {
				e.printStackTrace();
			}
		}
	
		return sdata;
		
	}
	
	public static MetaAndRows getMetaAndRows(List<RowMetaAndData> sdata){
		MetaAndRows metarows = new MetaAndRows();
		
		// The column metadata comes from the first result only, so an empty list throws here. All
		// results are assumed to share that layout.
		RowMetaAndData rowmetaanddata=sdata.get(0);
		List<MetaColumn> columns=getColumns(rowmetaanddata.getRowMeta());
		
		List<RowValue> rows=new ArrayList<RowValue>();
		int rownum=0;
		// Rows are numbered 0, 1, 2 … in result order.
		for (RowMetaAndData data : sdata) {
			RowValue rowvalue=getRow(data.getRowData());
			rowvalue.setRowNum(rownum);
			rows.add(rowvalue);
			rownum++;
		}
		metarows.setColumns(columns);
		metarows.setRows(rows);
		return metarows;
		
	}
	public static MetaAndRows meageMetaAndRows(List<MetaAndRows> sdata){
		MetaAndRows metarows = new MetaAndRows();
		
		// Concatenates all row sets under the columns and parentName of the first set; an empty
		// list throws here.
		MetaAndRows dataFirst=sdata.get(0);
		List<MetaColumn> columns=dataFirst.getColumns();
		
		List<RowValue> rows=new ArrayList<RowValue>();
		List<RowValue> tempRows=null;
		int rownum=0;
		for (int i=0;i<sdata.size();i++) {
			tempRows=sdata.get(i).getRows();
			for (RowValue row : tempRows) {
				// Renumbers the original RowValue objects in place. Example: inputs of 2 and 3
				// rows get rowNums 0 to 4, so the inputs are changed too.
				row.setRowNum(rownum);
				rows.add(row);
				rownum++;
			}
		
			
			
		}
		metarows.setParentName(dataFirst.getParentName());
		metarows.setColumns(columns);
		metarows.setRows(rows);
		// size equals the total row count, 5 in the example above.
		metarows.setSize(rownum);
		return metarows;
		
	}
	
	public static List<MetaColumn> getColumns(RowMeta rowmeta){
		List<MetaColumn> list=new ArrayList<MetaColumn>();
		// Builds one MetaColumn per value meta, keeping the row meta's order.
		for(ValueMeta meta:rowmeta.getValueMetaList()){
			MetaColumn column=new MetaColumn(meta);
			list.add(column);
		}
		return list;
	}
	
	public static RowValue getRow(Row row){
		// Copies the raw values in order. rowNum keeps its default, so callers set it themselves.
		RowValue rowvalue=new RowValue();
		List<Object> list=new ArrayList<Object>();
		for(Value value:row.getValueList()){
			list.add(value.getValue());
		}
		rowvalue.setValues(list);
		return rowvalue;
	}
	
	/**
	 * Debug dump to standard out: a header line, the column local names, and the first row only.
	 */
	public static void showMetaAndRows(MetaAndRows metarows){
		System.out.println("-----------------------------");
		if(metarows==null){
			System.out.println("-------------MetaAndRows为空!----------------");
		  return;
		}
		System.out.println("parentName:"+metarows.getParentName()+",index:"+metarows.getEntityIndex()+",size:"+metarows.getSize());
		List<MetaColumn>columns=metarows.getColumns();
		// With no columns, the rows are not printed at all.
		if(CollectionUtils.isEmpty(columns)){
			System.out.println("-------------结果集为空!----------------");
			return;
		}
		for (MetaColumn column : columns) {
			System.out.print(column.getLocalName()+"|");
		}
		System.out.println();
		
		List<RowValue> rows=metarows.getRows();
		if(rows!=null){
			System.out.println("----------rows-------------------"+(rows==null?"null":rows.size()));
			// 只打印第一行
			for (RowValue row : rows) {
				System.out.println(Arrays.toString(row.getValues().toArray()));
				// Stops after the first row, so at most one row is printed.
				break;
			}
		}
		System.out.println("-----------------------------");
	}



	
	
}

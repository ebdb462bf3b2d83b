/*
 * Computes a row's calculated columns from expressions that can read the row's own columns, other
 * calculated columns and cached system parameters. init puts each row value into the evaluation
 * context under a "this_" key. calculatorDataset then makes repeated passes over calMap: an
 * expression is evaluated only when the calculated columns it reads are ready, and each result
 * goes into both the context and results and is removed from calMap. getRowMetaAndData runs all of
 * this and then appends the results to the wrapped row.
 */
package visu.platform.analyzer.model.support;

import com.techstar.framework.components.cdmp.core.CDMPException;
import com.techstar.framework.components.cdmp.core.Row;
import com.techstar.framework.components.cdmp.core.RowMetaAndData;
import com.techstar.framework.components.cdmp.core.Value;
import com.techstar.framework.components.cdmp.core.ValueMeta;
import com.techstar.framework.components.cdmp.support.DataTypeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.base.support.CacheOperUtils;
import visu.platform.expression.Calculator;
import visu.platform.support.ParameterParse;

public class ExpressCalContext {

	public ExpressCalContext(List<ValueMeta> calValueMetas,Map<String,String> calMap,RowMetaAndData rowMetaAndData){
		this.calValueMetas = calValueMetas;
		this.calMap = calMap;
		this.rowMetaAndData = rowMetaAndData;
	}
	private List<ValueMeta> calValueMetas;

	private Map<String,String> calMap;
	private RowMetaAndData rowMetaAndData;

	private Map<String, Object> contextParam = new HashMap<String, Object>();
	private Map<String,Object> results = new HashMap<String,Object>();

	private Map<String,ValueMeta> calValueMetaMap = new HashMap<String, ValueMeta>();

	/**
	 * A pass count above this means some expression was never able to run.
	 */
	private int calMapDepth =0 ;  // should recursive times

	private int recursiveCount = 0;
	/**
	 * Row values are paired with metas by position, so the two lists must have the same length and
	 * order.
	 */
	private void init(){
		List<Value> valueList = rowMetaAndData.getRowData().getValueList();
		List<ValueMeta> rowMeta = rowMetaAndData.getRowMeta().getValueMetaList();
		for(int i = 0;i<rowMeta.size();i++){
			contextParam.put("this_"+rowMeta.get(i).getName(),valueList.get(i).getValue());
		}

		for(ValueMeta meta:calValueMetas){
			calValueMetaMap.put(meta.getName(), meta);
		}
		calMapDepth = calMap.size();
	}



	/**
	 * 每一次递归
	 * @throws CDMPException
	 */
	private void calculatorDataset() throws CDMPException{
		// stop recursive if no express
		recursiveCount++;
		// Every expression has been computed and removed, which ends the recursion.
		if(calMap.isEmpty()){
			return ;
		}
		// 遍历所有计算字段,计算完成的字段从calMap中删除
		Iterator<String> iterator =   calMap.keySet().iterator();
		columns: while(iterator.hasNext()){
			String column = iterator.next();
			String calcExpression = calMap.get(column);

			Set<String> set = ParameterParse.parseParameters(calcExpression);
			calcExpression = ParameterParse.replaceParameterToStandard(calcExpression, set);
			if(CollectionUtils.isNotEmpty(set)){
				// 迭代所有变量,找到所有sysParam
				for(String str:set){
					if(str.startsWith("this.")||str.startsWith("this_")){
						// find all other cal express
						String columnCode = str.substring(5);
						if(!columnCode.equalsIgnoreCase(column)){
							String columnName = str.substring(5);
							 if(calMap.get(columnName)!=null){
								 // the column it reads is not computed yet: leave this one to the next pass
								 if(recursiveCount>calMapDepth){
									 throw new RuntimeException("can not find the express column:["+columnName+"]");
								 }
								 continue columns;
							 }
						}

					}else if(ParameterParse.isSystemParameter(str, calcExpression)){
						// cache system params (if not startwith this.)
						Object paramValue = CacheOperUtils.getVSParameterByName(str).getActualValue();
						contextParam.put(str, paramValue);
					}
				}
			}

			//get the result object
			Object obj = Calculator.evalExpression(calcExpression, contextParam);

			// convert the result to the column's type
			ValueMeta meta = calValueMetaMap.get(column);
			// Converts the raw result from its detected type to the declared type of the
			// calculated column with the same name.
			obj = meta.convertData(new ValueMeta(null , DataTypeUtil.getDataType(obj)), obj);

			// add to context param
			contextParam.put("this_" + column, obj);
			results.put(column, obj);
			// Removing through the iterator empties the caller's calMap step by step and shrinks
			// the next pass.
			iterator.remove();
		}
		calculatorDataset();

	}

	/**
	 * 最终目的是把每一行所有计算字段计算出来
	 * @return
	 * @throws CDMPException
	 */
	public Map<String,Object> calculator() throws CDMPException{
		init();
		calculatorDataset();
		return results;
	}





	public RowMetaAndData getRowMetaAndData() throws CDMPException {
		calculator();
		// Changes the wrapped object in place: the calculated metas are appended, and their values
		// are added in the same order so that positions line up.
		rowMetaAndData.getRowMeta().getValueMetaList().addAll(calValueMetas);
		Row rowData = rowMetaAndData.getRowData();
		// 把计算结果添加到RowMetaAndData中
		for(ValueMeta meta:calValueMetas){
			rowData.addValue(new Value(results.get(meta.getName())));
		}
		return rowMetaAndData;
	}







	public static void main(String[] args) {
		for(int i=0;i<5;i++){
			for(int j=0;j<3;j++){
				System.out.println(i+""+j);
				if(j==1){break;}
			}
		}



	}

}

/*
 * Builds a serializable result from an engine RolapResult: axis 0 becomes the column axis, axis 1
 * the row axis if present, and the slicer axis the slice axis. fillPosition always runs first.
 * fillData then reads one engine cell per row-and-column pair, or a single row of cells when there
 * is no row axis, unless the column axis carries the placeholder measure, which leaves the row
 * list empty. The other methods extract numeric columns, locate measure positions by level
 * formula, and merge and sort further rows.
 */
package visu.platform.analyzer.page.response;

import edu.emory.mathcs.backport.java.util.Collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Cell;
import visu.platform.analyzer.engineer.rolap.RolapResult;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;

/**
 * <p>
 * 结果转换结果
 *
 */
public class VSDataResult extends AbstractDataResult implements Serializable{
	private static final long serialVersionUID = 1L;
	private VSAxis columnAxis;
	private VSAxis rowAxis;
	private VSAxis sliceAxis;
	private List<VSRowData> rowDatas;
	/**
	 * Transient, so the engine result is present only on the instance that was built from it, not
	 * on a deserialized copy.
	 */
	private transient RolapResult result; 
	private boolean fillData = false;
	public VSDataResult(RolapResult result) {
		this(result,true);
	}
	/**
	 * With isFillData false only the axes are built and rowDatas stays null unless the placeholder
	 * measure set it empty; the fillData field records whether cells were loaded.
	 */
	public VSDataResult(RolapResult result,boolean isFillData) {
		this.result = result;
		fillPosition();
		if(isFillData){
			fillData();
			fillData = true;
		}
	}

	public void fillPosition(){
		if(result.getAxes().length == 0)
			return;
		this.columnAxis = new VSAxis(result.getAxes()[0]);
		if(result.getAxes().length > 1)
		{
			this.rowAxis = new VSAxis(result.getAxes()[1]);
		}
		if (null != result.getSlicerAxis()) {
			this.sliceAxis = new VSAxis(result.getSlicerAxis());
		}
		// The placeholder measure marks an empty data set; rows are set to an empty list, which
		// fillData keeps.
		if (this.columnAxis.isExistZeroMeasure())
		{
			//空数据集, 不做任何处理
			this.rowDatas = new ArrayList<VSRowData>();
			return;
		}
	}
	
	public void fillData(){
		// 空数据集, 保持空行列表
		if (this.columnAxis != null && this.columnAxis.isExistZeroMeasure())
			return;
		if(result.getAxes().length > 1)
		{			
			fillRowData(result);
		}
		else
		{
			fillRowDataByColumnAxis(result);
		}
	}
	
	/**
	 * 填充行数据
	 * @param result
	 */
	public void fillRowData(RolapResult result)
	{
		rowDatas = new ArrayList<VSRowData>();
		for(IPosition rowPosition : getPostions(rowAxis))
		{	
			// Each row carries its row position's compare key.
			VSRowData rowData = new VSRowData(rowPosition.getCompaKey());
			for(IPosition columnPosition : getPostions(columnAxis))
			{
				// Coordinates are the column ordinal then the row ordinal, i.e. indexes on the
				// source axes, so a stripped placeholder member does not shift addressing.
				// Example: row ordinal 2 and column ordinal 1 read cell {1, 2}.
				Cell cell = result.getCell(new int[]{columnPosition.getOrdinal(),rowPosition.getOrdinal()});
				rowData.addCell(cell);	
			}
			rowDatas.add(rowData);
		}

	}
	
	/**
	 * 填充列数据
	 * @param result
	 */
	public void fillRowDataByColumnAxis(RolapResult result)
	{
		rowDatas = new ArrayList<VSRowData>();
		VSRowData rowData = new VSRowData();
		for(IPosition columnPosition : getPostions(columnAxis))
		{	
			// With only a column axis, the cell address has a single coordinate.
			Cell cell = result.getCell(new int[]{columnPosition.getOrdinal()});
			rowData.addCell(cell);	
		}
		rowDatas.add(rowData);
	}
	

	
	/**
	 * 获取列值
	 * @param positionIndex
	 * @return
	 */
	public double[] getColumnDataAsDouble(int positionIndex) {
  		final List<Double> data = new ArrayList<Double>();
		for (VSRowData rowData : rowDatas) {
			VSCell cell = rowData.getRowCell().get(positionIndex);
			// Null cells and null or NaN values are skipped, so the array can be shorter than the
			// row count and its indexes no longer line up with rows; e.g. values 1.0, null, 2.5
			// give {1.0, 2.5}.
			if(cell.isNull())
				continue;
			final Double d = cell.getDoubleValue();
			if (d == null || d.isNaN())
				continue;
			data.add(d);
		}
		final double[] finalResult = new double[data.size()];
		int i = 0;
		for (double value : data) {
			finalResult[i++] = value;
		}
		return finalResult;
  	}
	
	/**
	 * 根据指标名称寻找所有用户指标的索引 
	 * @param measureMemberName
	 * @return
	 */
	public List<Integer> findMeasurePositionsByTuple(String measureMemberName)
	{
		List<Integer> index = new ArrayList<Integer>();
	
		// Collects the index of each column position holding a member whose level formula equals
		// the name; members are cast to VSAxisMember, so positions must hold that type.
		for(int i = 0; i < columnAxis.getPositions().size(); i++)
		{
			IPosition posi = columnAxis.getPositions().get(i);
			if(isIndexOfMeausreName(posi,measureMemberName)) 
			{
				index.add(i);
			}
		}
		return index;
	}
	
	public boolean isIndexOfMeausreName(IPosition posi,String name) {
		for(IMember member : posi.getMembers())
		{
			if(((VSAxisMember)member).getLevelFormula().compareTo(name) == 0)
				return true;
		}
		return false; 
	}
	
	/**
 	 * 获取某几行行的列值
 	 * @param rows
 	 * @param positionIndex
 	 * @return
 	 */
 	public double[] getColumnDataAsRows(List<Integer> rows,int positionIndex)
 	{
 		List<Double> data = new ArrayList<Double>();
 		// Rows are indexes into rowDatas, such as the lists from groupOnAsCaption; unlike
 		// getColumnDataAsDouble, isNull is not checked, and only null and NaN values are dropped.
 		for(int row : rows)
 		{
 			VSRowData rowData = rowDatas.get(row);
 			VSCell cell = rowData.getRowCell().get(positionIndex);
 			Double d = cell.getDoubleValue();
 			if (d == null || d.isNaN())
 				continue;
			data.add(d);
 		}
 		
		final double[] finalResult = new double[data.size()];
		int i = 0;
		for (double value : data) {
			finalResult[i++] = value;
		}
		return finalResult;
 	}
 	
 	public void addRowAxisData(final VSAxis rowAxis,List<VSRowData> rowDatas)
 	{
 		// Appends to the backing lists of the existing row axis and row data, so both must already
 		// exist; the lists passed in should match one to one to keep row i belonging to position
 		// i.
 		this.rowAxis.getPositions().addAll(rowAxis.getPositions());
 		this.rowDatas.addAll(rowDatas);
 	}
 	
 	public void sortRowAxisAndData() 
 	{
 		// Sorts the row positions in place by compare key, and the rows with VSRowData's own
 		// comparator; each row was created with its row position's compare key.
 		Collections.sort(this.rowAxis.getPositions(), new VSAxisPosition());
 		Collections.sort(this.rowDatas, new VSRowData());
 	}

	@Override
	public VSAxis getColumnAxis() {
		return columnAxis;
	}

	public void setColumnAxis(VSAxis columnAxis) {
		this.columnAxis = columnAxis;
	}

	@Override
	public VSAxis getRowAxis() {
		return rowAxis;
	}

	public void setRowAxis(VSAxis rowAxis) {
		this.rowAxis = rowAxis;
	}


	@Override
	public VSAxis getSliceAxis() {
		return sliceAxis;
	}

	public void setSliceAxis(VSAxis sliceAxis) {
		this.sliceAxis = sliceAxis;
	}

	@Override
	public List<VSRowData> getRowDatas() {
		return rowDatas;
	}

	public void setRowDatas(List<VSRowData> rowDatas) {
		this.rowDatas = rowDatas;
	}
	public boolean isFillData() {
		return fillData;
	}
	public void setFillData(boolean fillData) {
		this.fillData = fillData;
	}
}

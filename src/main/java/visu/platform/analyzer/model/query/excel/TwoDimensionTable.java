package visu.platform.analyzer.model.query.excel;

import com.techstar.framework.components.cdmp.transformation.trans.excelinput.ExcelInputAxis;
import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/**
 * 二维表的定义,由X轴和Y轴组成
 */
@SerializableClass
public class TwoDimensionTable implements Serializable {

	/** 二维数据的X轴 */
	private ExcelInputAxis axisX;
	
	/** 二维数据的Y轴 */
	private ExcelInputAxis axisY;

	/**
	 * @return the axisX
	 */
	public ExcelInputAxis getAxisX() {
		return axisX;
	}

	/**
	 * @param axisX the axisX to set
	 */
	public void setAxisX(ExcelInputAxis axisX) {
		this.axisX = axisX;
	}

	/**
	 * @return the axisY
	 */
	public ExcelInputAxis getAxisY() {
		return axisY;
	}

	/**
	 * @param axisY the axisY to set
	 */
	public void setAxisY(ExcelInputAxis axisY) {
		this.axisY = axisY;
	}
	
}

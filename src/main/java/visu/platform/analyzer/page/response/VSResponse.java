/*
 * Carries the outcome of one analyzer request for a page cell back to the caller: the cell's
 * runtime id, the page's screen id, a main VSDataResult, a status code, optional extra results and
 * a list of rollup results. Two constructors wrap a RolapResult in a new VSDataResult, and one
 * takes a ready VSDataResult. Only the ready-result constructor also seeds the rollup list, to
 * which addResult then appends.
 */
package visu.platform.analyzer.page.response;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.rolap.RolapResult;

/**
 * Analyzer返回数据
 */
@SerializableClass
public class VSResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 具体到Page上某一个Cell的请求ID */
	private String cellRuntimeId;

	/** Page的ScreenID */
	private String screenId;

	/** 结果数据集，返回数据为一个VSDataResult */
	private VSDataResult result;

	/**
	 * Stays 0 unless the three-argument constructor or setStatusCode sets it.
	 */
	private int statusCode;

	/** 用于可能的其他返回 */
	private List<ExtraAnalyzerResult> extraResult;

	/**
	 * Starts empty. The VSDataResult constructor puts its result first here, so the main result
	 * and the first rollup entry are then the same object. addResult appends further entries in
	 * call order.
	 */
	private List<VSDataResult> rollupResults = new ArrayList<VSDataResult>();

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public VSResponse(String requestId) {
		this.cellRuntimeId = requestId;
	}

	public VSResponse(String requestId, RolapResult result, int statusCode) {
		this.cellRuntimeId = requestId;
		this.result = new VSDataResult(result);
		this.statusCode = statusCode;
	}

	public VSResponse(String requestId, RolapResult result) {
		this.cellRuntimeId = requestId;
		this.result = new VSDataResult(result);
	}

	public VSResponse(String requestId, VSDataResult result) {
		this.cellRuntimeId = requestId;
		this.result = result;
		this.rollupResults.add(result);
	}

	/**
	 * Includes only the id and the main result; screen id, status code, extra results and rollups
	 * are left out of the text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("requestID:[" + cellRuntimeId + "]");
		sb.append("\nresult=>>\n" + result);
		return sb.toString();
	}

	public VSDataResult getResult() {
		return result;
	}

	public void setResult(VSDataResult result) {
		this.result = result;
	}

	/**
	 * @param requestId
	 *            the requestId to set
	 */
	public void setCellRuntimeId(String requestId) {
		this.cellRuntimeId = requestId;
	}

	public String getCellRuntimeId() {
		return cellRuntimeId;
	}

	public List<ExtraAnalyzerResult> getExtraResult() {
		return extraResult;
	}

	public void setExtraResult(List<ExtraAnalyzerResult> extraResult) {
		this.extraResult = extraResult;
	}

	public void setScreenId(String screenId) {
		this.screenId = screenId;
	}

	public String getScreenId() {
		return screenId;
	}

	public void addResult(VSDataResult res) {
		this.rollupResults.add(res);
		
	}

	

}

/*
 * Collects which parameters each work cell of a screen depends on. Visiting a screen resets the
 * collected state and hands traversal to the screen's accept method; the element visits then pull
 * parameter names from formulas, date expressions, measure filter bounds and dimension filter
 * top/bottom and condition settings. Each name goes through addParam2WorkCell, which fills the
 * ordered name list and the name-to-cell map that getParameters and findWorkCellByParamName read
 * afterwards.
 */
package visu.platform.analyzer.page.revelation.provider;

import com.techstar.framework.core.service.ServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

import visu.platform.analyzer.model.support.ParameterProvider;
import visu.platform.analyzer.page.builder.IDataCubeManager;
import visu.platform.analyzer.page.meta.Attribute;
import visu.platform.analyzer.page.meta.Measure;
import visu.platform.analyzer.page.meta.VSScreen;
import visu.platform.analyzer.page.meta.VSWorkCell;
import visu.platform.analyzer.page.meta.ValueCalculator;
import visu.platform.analyzer.page.meta.cal.ParameterCalculator;
import visu.platform.analyzer.page.meta.filter.Condition;
import visu.platform.analyzer.page.meta.filter.ConditionSelectionEnum;
import visu.platform.analyzer.page.meta.filter.DateTimeFilter;
import visu.platform.analyzer.page.meta.filter.DimensionFilter;
import visu.platform.analyzer.page.meta.filter.MeasureFilter;
import visu.platform.analyzer.page.meta.filter.SelectItemFilter;
import visu.platform.analyzer.page.meta.filter.TopBottom;
import visu.platform.analyzer.page.revelation.MetaVisitor;

public class DefaultMetaVisitor implements MetaVisitor {
	/**
	 * Parameter names in first-seen order; kept across all visits until the next screen visit
	 * clears it.
	 */
	List<String> parameters = new ArrayList<String>();
	/**
	 * Parameter name to ids of the cells using it; ids are appended without de-duplication, so a
	 * cell may repeat.
	 */
	private Map<String, List<String>> param2WorkCells = new HashMap<String, List<String>>();
	private IDataCubeManager dataCubeManager = (IDataCubeManager) ServiceLocator.getInstance().getService("iDataCubeManager");

	@Override
	public void visit(VSScreen screen) {
		// Clearing first lets one visitor be reused per screen; a null screen leaves both
		// collections empty.
		parameters.clear();
		param2WorkCells.clear();
		if (screen != null) {
			screen.accept(this);
		}
	}

	@Override
	public void visit(VSWorkCell cell) {
		cell.accept(this);
	}

	@Override
	public void visit(Attribute attribute, String workCellId, String dataSourceId) {
		String formula = attribute.getOrignalFormula();
		calculatedFormulaParams(formula, dataSourceId, workCellId);
	}

	@Override
	public void visit(Measure measure, String workCellId, String dataSourceId) {
		String formula = measure.getOrignalFormula();
		calculatedFormulaParams(formula, dataSourceId, workCellId);
	}

	@Override
	public void visit(DateTimeFilter dateFilter, String workCellId, String dataSourceId) {
		String formula = dateFilter.getFormula();
		calculatedFormulaParams(formula, dataSourceId, workCellId);
		// The date expression is parsed only when the provider reports a parameter reference in
		// it.
		if (ParameterProvider.isIndexOfParameter(dateFilter.getDateExpression())) {
			Set<String> paras = ParameterProvider.parseParameters(dateFilter.getDateExpression());
			if (CollectionUtils.isNotEmpty(paras)) {
				for (String para : paras) {
					addParam2WorkCell(para, workCellId);
				}
			}
		}
	}

	@Override
	public void visit(MeasureFilter measureFilter, String workCellId, String dataSourceId) {
		String formula = measureFilter.getFormula();
		calculatedFormulaParams(formula, dataSourceId, workCellId);
		// Each bound is recorded only if it is a parameter calculator; constants and nulls are
		// skipped.
		addParam2WorkCell(measureFilter.getD2(), workCellId);
		addParam2WorkCell(measureFilter.getD1(), workCellId);
	}

	@Override
	public void visit(SelectItemFilter selectFilter, String workCellId, String dataSourceId) {
	}

	@Override
	public void visit(DimensionFilter dimensionFilter, String workCellId, String dataSourceId) {
		String formula = dimensionFilter.getFormula();
		calculatedFormulaParams(formula, dataSourceId, workCellId);
		TopBottom top = dimensionFilter.getTopBottom();
		if (top != null) {
			// Field selection records only the count; Expression records the count and every
			// parameter parsed from the top/bottom formula.
			switch (top.getSelectionEnum()) {
			case Field:
				this.addParam2WorkCell(top.getByField().getCount(), workCellId);
				break;
			case Expression:// 公式
				this.addParam2WorkCell(top.getByFormula().getCount(), workCellId);
				String expression = top.getByFormula().getFormula();
				Set<String> paras = ParameterProvider.parseParameters(expression);
				if (CollectionUtils.isNotEmpty(paras)) {
					for (String para : paras) {
						addParam2WorkCell(para, workCellId);
					}
				}
				break;
			default:
				break;
			}
		}
		// With Field selection each condition's two operands are recorded; with Expression the
		// shared condition expression is parsed once after the loop.
		if (dimensionFilter.getConditions() != null) {
			for (Condition condition : dimensionFilter.getConditions().getCondition()) {
				switch (dimensionFilter.getConditions().getSelectionEnum()) {
				case Field:
					addParam2WorkCell(condition.getOp1(), workCellId);
					addParam2WorkCell(condition.getOp2(), workCellId);
					break;
				default:
					break;
				}
			}
			ConditionSelectionEnum selectEnum = dimensionFilter.getConditions().getSelectionEnum();
			if (selectEnum == ConditionSelectionEnum.Expression) {
				String expression = dimensionFilter.getConditions().getExpression();
				Set<String> paras = ParameterProvider.parseParameters(expression);
				if (CollectionUtils.isNotEmpty(paras)) {
					for (String para : paras) {
						addParam2WorkCell(para, workCellId);
					}
				}
			}
		}
	}

	/**
	 * @category 参数与关联工作格
	 * @param valueparam
	 * @param workCellId
	 */
	public void addParam2WorkCell(ValueCalculator valueparam, String workCellId) {
		if (valueparam == null) {
			return;
		}
		// Only parameter-type values name a parameter; e.g. a ParameterCalculator named region in
		// cell c1 leaves region in parameters and region -> [c1] in the map.
		if (valueparam.getValueEvaluatorType() == ValueCalculator.ValueEvaluatorType.Param) {
			ParameterCalculator param = (ParameterCalculator) valueparam;
			parameters.add(param.getParamName());
			addParam2WorkCell(param.getParamName(), workCellId);
		}
	}

	public void addParam2WorkCell(String param, String workCellId) {
		// A first sighting creates the cell list and appends the name; later sightings only add
		// the cell id.
		if (param2WorkCells.containsKey(param)) {
			List<String> cellids = param2WorkCells.get(param);
			cellids.add(workCellId);
		} else {
			List<String> cellids = new ArrayList<String>();
			cellids.add(workCellId);
			param2WorkCells.put(param, cellids);

			parameters.add(param);
		}
	}

	public void calculatedFormulaParams(String formula, String dataSourceId, String workCellId) {
		// The cube manager finds the parameters the formula depends on in that data source; a null
		// or empty result adds nothing.
		List<String> params = dataCubeManager.dependParameterAsCalculatedColumn(formula, dataSourceId);
		if (CollectionUtils.isNotEmpty(params)) {
			for (String param : params) {
				addParam2WorkCell(param, workCellId);
			}
		}
	}

	@Override
	public List<String> getParameters() {
		return parameters;
	}

	@Override
	public List<String> findWorkCellByParamName(String paraName) {
		// Null for any name not recorded since the last screen visit.
		return param2WorkCells.get(paraName);
	}
}

/*
 * A computed column whose value comes from a Calc over physical columns, which may belong to one
 * table or several. The physical columns, the parameter names and the resolved Exp are derived
 * from the calc on first use and cached, and so is the cardinality. getExpression depends on the
 * global translator flag: when it is on, the calc's translated SQL is used; when it is off, the
 * expressions of the physical columns are joined with commas. The data type is read from the calc
 * on every call.
 */
package visu.platform.analyzer.engineer.rolap.table;

import java.util.List;

import visu.platform.analyzer.common.config.AnaylzerConfig;
import visu.platform.analyzer.engineer.base.Calc;
import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.SqlTranslator;
import visu.platform.analyzer.engineer.base.Validator;
import visu.platform.analyzer.engineer.function.FunUtil;
import visu.platform.analyzer.engineer.rolap.sql.SqlMemberSource;
import visu.platform.analyzer.model.DataTypeEnum;

/**
 * 参与计算的字段， 可以为同一张表，也可以为多张表;
 *
 *
 * */
public class VirtualColumn extends ColumnBase {
	protected transient int cardinality = Integer.MIN_VALUE;

	/**
	 * Cached on the first getPhyColumns call, so calc must be set before that; a later setCalc
	 * does not refresh it.
	 */
	private List<PhyColumn> phyColumns = null;
	private List<String> dependParams;//依赖再参数

	private String express = null;//表达式
	private transient Exp exp ;
	private int phyColumnSize = -1;//依赖的字段的个数
	private transient Calc calc;//方法

	private transient Validator  validator;

	public VirtualColumn(PhyTable table, String name, String aliasName,
			DataTypeEnum dataType, int bitPosition) {
		super(table, name, aliasName, dataType, bitPosition);
	}

	/**
	 * The calc is shared with the source column. The cached physical columns, parameters, Exp and
	 * validator are not copied; the new column rebuilds them from the calc when they are needed.
	 */
	public VirtualColumn(VirtualColumn column) {
		this(column.getTable(), column.getName(), column.aliasName(), column.getDataType(), column.getBitPosition());
		this.express = column.getExpress();
		this.calc = column.getCalc();
		this.phyColumnSize = column.phyColumnSize;
	}

	public VirtualColumn(PhyTable table, String name, String aliasName) {
		super(table, name, aliasName);
	}
	public VirtualColumn(PhyTable table, String name, String aliasName, DataTypeEnum dataType) {
		super(table, name, aliasName, dataType);
	}

	public Calc getCalc() {
		return calc;
	}

	public void setCalc(Calc calc) {
		this.calc = calc;
	}
	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}


	public List<PhyColumn> getPhyColumns() {
		if (phyColumns == null) {
			phyColumns = FunUtil.getCalcPhyColumns(calc);
		}
		return phyColumns;
	}

	public List<String> getDependParams() {
		if (dependParams == null) {
			dependParams = FunUtil.getParameterCalcs(calc);
		}
		return dependParams;
	}
	@Override
	public String getExpression() {
		// When translating, calc must implement SqlTranslator; otherwise a RuntimeException with
		// no message is thrown.
		if (AnaylzerConfig.isSqlTranslator()) {
			//表达式翻译
			if (calc instanceof SqlTranslator) {
				return ((SqlTranslator)calc).translateSql();
			}
			throw new RuntimeException();//不可能
		}

		// Physical columns a.x and b.y give "a.x,b.y"; an empty list gives "".
		List<PhyColumn> phyColumnList = getPhyColumns();
		StringBuffer express = new StringBuffer();
		for(int i = 0; i < phyColumnList.size(); i++){
			Column column = phyColumnList.get(i);
			String expression = column.getExpression();
			express.append(expression);
			if (i < phyColumnList.size() - 1) {
				express.append(",");
			}
		}
		return express.toString();
	}

	public Exp getExp() {
		// When resolve returns null, exp stays null and the next call tries again.
		if (exp == null) {
			Exp resolve = FunUtil.resolve(this);
			if (resolve != null) {
				exp = resolve;
			}
		}
		return exp;
	}

	public void setExp(Exp exp) {
		this.exp = exp;
	}

	public Validator getValidator() {
		return this.validator;
	}

	public void setValidator(Validator validator) {
		this.validator = validator;
	}

	@Override
	public int getCardinality() {
		// Integer.MIN_VALUE means not yet counted; the count comes from SqlMemberSource once and
		// is then reused.
		if (cardinality == Integer.MIN_VALUE) {
			cardinality = SqlMemberSource.getInstance().getColumnCount(this, true);
		}
		return cardinality;
	}

	@Override
	public DataTypeEnum getDataType() {
		 // Worked out from calc on every call, so the type given to the constructor is not used
		 // here.
		 DataTypeEnum dataType = FunUtil.getDataType(calc);
		 return dataType;
	}
	@Override
	public boolean isPhysical() {
		return false;
	}

	@Override
	public List<String> dependOnParameters() {
		return getDependParams();
	}
}

/*
 * A ROLAP member backed by a formula; it reports itself as calculated within the query and reads
 * its expression and solve order from the formula on each call.
 */
package visu.platform.analyzer.engineer.rolap;

import visu.platform.analyzer.engineer.base.CalculatedMember;
import visu.platform.analyzer.engineer.base.Exp;
import visu.platform.analyzer.engineer.base.Formula;
import visu.platform.analyzer.engineer.base.Member;

/**
 * A member defined by a formula (WITH MEMBER); its value is the formula's, evaluated in the cell's
 * context.
 */
public class RolapCalculatedMember extends RolapMemberBase implements CalculatedMember {
	private final Formula formula;

	public RolapCalculatedMember(Member parentMember, RolapLevel level, String name, Formula formula) {
		// A member in the measures dimension gets the MEASURE type, and any other gets FORMULA.
		super(parentMember, level, name,
			level.getDimension().isMeasures() ? Member.MemberType.MEASURE : Member.MemberType.FORMULA);
		this.formula = formula;
	}

	public Exp getExpression() {
		return formula.getExpression();
	}

	public int getSolveOrder() {
		return formula.getSolveOrder();
	}

	@Override
	public boolean isCalculated() {
		return true;
	}

	@Override
	public boolean isCalculatedInQuery() {
		return true;
	}
}

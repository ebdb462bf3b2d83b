/*
 * A measure member that carries its measure column, aggregation kind and number format. It has no
 * parent, defaults to member type MEASURE, and can build its unique name from the hierarchy's
 * unique name plus its own name.
 */
package visu.platform.analyzer.engineer.rolap;

import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Measure;
import visu.platform.analyzer.engineer.base.MeasureColumn;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.NumberFormat;

public class RolapMeasure extends RolapMemberBase implements Measure, Cloneable {
	private MeasureColumn column;

	private AggreationEnum aggreation;

	private NumberFormat numberFormat;

	public RolapMeasure(String name, Level level, Member.MemberType memberType) {
		super(null, level, name, memberType);
	}

	public RolapMeasure(String name, Level level) {
		this(name, level, Member.MemberType.MEASURE);
	}

	public void setColumn(MeasureColumn column) {
		this.column = column;
	}

	public void setAggreation(AggreationEnum aggreation) {
		this.aggreation = aggreation;
	}

	public void setNumberFormat(NumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	public MeasureColumn getColumn() {
		return column;
	}

	public AggreationEnum getAggreation() {
		return aggreation;
	}

	public NumberFormat getNumberFormat() {
		return numberFormat;
	}

	public boolean isMeasure() {
		return true;
	}

	public boolean isNull() {
		return false;
	}

	/**
	 * Returns the same column as getColumn.
	 */
	public MeasureColumn getPhyMeasure() {
		return column;
	}

	public String getUniqueName() {
		// Computed only while uniqueName is still null; otherwise the value set during base
		// construction is returned unchanged.
		if (uniqueName == null) {
			uniqueName = Util.makeFqName(this.getHierarchy()
					.getUniqueName(), name);
		}
		return uniqueName;
	}

	@Override
	public Object clone() {
		// Builds a new measure with the same name, level and member type instead of calling
		// Object.clone; column, number format and aggregation are shared as the same references.
		RolapMeasure measure = new RolapMeasure(getName(), getLevel(),
				getMemberType());
		measure.setColumn(column);
		measure.setNumberFormat(numberFormat);
		measure.setAggreation(aggreation);
		return measure;
	}
	
	
}

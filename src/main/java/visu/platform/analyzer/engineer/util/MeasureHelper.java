/*
 * Turns logic columns into cube measures and resolves derived measure names of the form Word(X).
 * createMeasure picks an aggregation and wraps the underlying column as a virtual or physical
 * measure column. It then appends the measure to the cube's list with the next ordinal. aggregated
 * finds an existing measure by name in a member list and returns a new, unattached measure over
 * the same column with another aggregation, leaving the cube's measure list unchanged.
 */
package visu.platform.analyzer.engineer.util;

import java.util.List;

import visu.platform.analyzer.engineer.base.Column;
import visu.platform.analyzer.engineer.base.MeasureColumn;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapDataCube;
import visu.platform.analyzer.engineer.rolap.RolapDimension;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.rolap.RolapMeasure;
import visu.platform.analyzer.engineer.rolap.table.PhyColumn;
import visu.platform.analyzer.engineer.rolap.table.PhyMeasure;
import visu.platform.analyzer.engineer.rolap.table.VirtualColumn;
import visu.platform.analyzer.engineer.rolap.table.VirtualMeasure;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.model.DefaultPropertiesConfig;
import visu.platform.analyzer.model.LogicColumn;
import visu.platform.analyzer.model.LogicColumnType;

/**
 * Builds the measures of a cube from its logic columns.
 */
public class MeasureHelper {

	/** The single level of the measures dimension. */
	public static RolapLevel getMeasureLevel(RolapDimension measuresDimension) {
		// Assumes the measures hierarchy has at least one level; an empty level list throws.
		return (RolapLevel) measuresDimension.getHierarchy().getLevelList().get(0);
	}

	/**
	 * Adds a measure over the logic column to the cube. The aggregation is the column's default
	 * (Agg for mixed-calculation columns), else Sum for numbers and Count otherwise.
	 */
	public static RolapMeasure createMeasure(RolapDataCube cube, RolapDimension measuresDimension,
		LogicColumn logicColumn) {
		Column column = DimensionHelper.getColumn(cube, logicColumn);
		// With no column for the logic column, no measure is created and the cube is unchanged.
		if (column == null) {
			return null;
		}
		DefaultPropertiesConfig config = logicColumn.getDefaultPropertiesConfig();
		AggreationEnum aggreation = config == null ? null : config.getAggreation();
		// An aggregation-type column always gets Agg, whatever its config says. Otherwise None,
		// Agg or no value falls back by data type: a numeric column gets Sum, while any other or
		// unknown type gets Count. Any other configured value is kept.
		if (logicColumn.getType() == LogicColumnType.aggreation) {
			aggreation = AggreationEnum.Agg;
		} else if (aggreation == null || aggreation == AggreationEnum.None || aggreation == AggreationEnum.Agg) {
			aggreation = logicColumn.getDataType() != null && logicColumn.getDataType().isNumeric()
				? AggreationEnum.Sum : AggreationEnum.Count;
		}
		RolapMeasure measure = new RolapMeasure(Util.stripBrackets(logicColumn.getUniqueName()),
			getMeasureLevel(measuresDimension));
		measure.caption(logicColumn.getCaption());
		measure.visible(!logicColumn.isHidden());
		measure.setAggreation(aggreation);
		if (config != null) {
			measure.setNumberFormat(config.getNumberFormat());
		}
		// The measure column carries the chosen aggregation; a column that is not virtual must be
		// a PhyColumn or the cast fails.
		measure.setColumn(column instanceof VirtualColumn
			? new VirtualMeasure((VirtualColumn) column, aggreation)
			: new PhyMeasure((PhyColumn) column, aggreation));
		// Ordinals start at 1 and follow insertion, so a cube with 3 measures gives the new one
		// ordinal 4.
		measure.setOrdinal(cube.getMeasures().size() + 1);
		cube.getMeasures().add(measure);
		return measure;
	}

	/**
	 * The measure "Word(X)" the page builder names (AggreationEnum.getFormula(X)): measure X of the
	 * list aggregated by Word instead of its default; null when the name is not of that form.
	 */
	public static RolapMeasure aggregated(List<Member> measures, String name) {
		int open = name.indexOf('(');
		// The prefix before the first '(' must be non-empty and the name must end in ')'. For
		// example, 'Sum(Sales)' gives prefix 'Sum' and base 'Sales'. Otherwise, or when fromValue
		// yields None, the method returns null.
		AggreationEnum aggreation = open > 0 && name.endsWith(")") ? AggreationEnum.fromValue(name.substring(0, open)) : AggreationEnum.None;
		if (aggreation == AggreationEnum.None) {
			return null;
		}
		String base = name.substring(open + 1, name.length() - 1);
		for (Member member : measures) {
			// The first measure whose name equals the base, ignoring case, is used; members that
			// are not RolapMeasure are skipped.
			if (member instanceof RolapMeasure && Util.equalName(member.getName(), base)) {
				RolapMeasure measure = (RolapMeasure) member;
				MeasureColumn column = measure.getColumn();
				// Agg, or the measure's own aggregation, reuses the existing measure column
				// unchanged. A virtual or physical column is rebuilt with the requested
				// aggregation, and any other kind is kept as it is.
				if (aggreation == AggreationEnum.Agg || aggreation == measure.getAggreation()) {
					// the measure's own aggregation
				} else if (column instanceof VirtualMeasure) {
					column = new VirtualMeasure((VirtualColumn) column, aggreation);
				} else if (column instanceof PhyMeasure) {
					column = new PhyMeasure((PhyColumn) column, aggreation);
				}
				RolapMeasure result = new RolapMeasure(name, measure.getLevel());
				result.caption(aggreation.genDisplay(measure.getCaption()));
				// Agg keeps the base measure's aggregation, so 'Agg(Sales)' over a Sum measure
				// reports Sum.
				result.setAggreation(aggreation == AggreationEnum.Agg ? measure.getAggreation() : aggreation);
				result.setNumberFormat(measure.getNumberFormat());
				result.setColumn(column);
				// The result shares the base measure's ordinal and is not added to any cube.
				result.setOrdinal(measure.getOrdinal());
				return result;
			}
		}
		return null;
	}
}

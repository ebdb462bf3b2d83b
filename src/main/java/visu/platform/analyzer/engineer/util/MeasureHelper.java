package visu.platform.analyzer.engineer.util;

import visu.platform.analyzer.engineer.base.Column;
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
		return (RolapLevel) measuresDimension.getHierarchy().getLevelList().get(0);
	}

	/**
	 * Adds a measure over the logic column to the cube. The aggregation is the column's default
	 * (Agg for mixed-calculation columns), else Sum for numbers and Count otherwise.
	 */
	public static RolapMeasure createMeasure(RolapDataCube cube, RolapDimension measuresDimension,
		LogicColumn logicColumn) {
		Column column = DimensionHelper.getColumn(cube, logicColumn);
		if (column == null) {
			return null;
		}
		DefaultPropertiesConfig config = logicColumn.getDefaultPropertiesConfig();
		AggreationEnum aggreation = config == null ? null : config.getAggreation();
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
		measure.setColumn(column instanceof VirtualColumn
			? new VirtualMeasure((VirtualColumn) column, aggreation)
			: new PhyMeasure((PhyColumn) column, aggreation));
		measure.setOrdinal(cube.getMeasures().size() + 1);
		cube.getMeasures().add(measure);
		return measure;
	}
}

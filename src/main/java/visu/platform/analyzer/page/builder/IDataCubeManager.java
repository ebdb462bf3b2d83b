/*
 * Contract for loading a DataCube by data-source id and resolving MDX text against it: finding
 * levels, time levels and a default filter level, telling measures from dimensions, and listing a
 * calculated column's parameters.
 */
package visu.platform.analyzer.page.builder;

import java.util.List;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.model.RoleEnum;

public interface IDataCubeManager {
	DataCube getDataCube(String dataSourceId);

	Level getHierarchyLevel(DataCube cube, String levelInMDX);

	Level getLevelName(DataCube cube, String levelInMDX);

	Level getOrginalTimeLevel(DataCube cube, String levelInMDX);

	String getDefaultFilterFormula(DataCube cube);

	boolean indicateDimensionFromCube(DataCube cube, String unIndicateLevelMdx, RoleEnum roleEnum);

	boolean isMeasure(String unIndicateLevelMdx, DataCube cube);

	List<String> dependParameterAsCalculatedColumn(String formula, String dataSourceId);
}

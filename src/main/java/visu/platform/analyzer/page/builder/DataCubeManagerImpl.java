/*
 * Resolves MDX level, measure and dimension references against a DataCube obtained from the
 * RolapDataCubeLoader singleton. getHierarchyLevel splits an identifier into hierarchy and level
 * names, looks in that hierarchy first through getCommonLevel and getHierarchy, and falls back to
 * a cube-wide search by level name. getOrginalTimeLevel reuses the same hierarchy lookup with two
 * suffixed names in turn. cubeLoader is assigned only in init, so getDataCube and
 * dependParameterAsCalculatedColumn need init to have run first.
 */
package visu.platform.analyzer.page.builder;

import com.techstar.framework.core.event.BeanPostProcess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Component;

import visu.platform.analyzer.engineer.base.DataCube;
import visu.platform.analyzer.engineer.base.DataCubeLoader;
import visu.platform.analyzer.engineer.base.Dimension;
import visu.platform.analyzer.engineer.base.Hierarchy;
import visu.platform.analyzer.engineer.base.Id;
import visu.platform.analyzer.engineer.base.Level;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.rolap.RolapDataCubeLoader;
import visu.platform.analyzer.engineer.rolap.RolapLevel;
import visu.platform.analyzer.engineer.util.Util;
import visu.platform.analyzer.model.RoleEnum;
import visu.platform.analyzer.model.support.TimeDimensionHelper;

@Component("iDataCubeManager")
@BeanPostProcess
public class DataCubeManagerImpl implements IDataCubeManager {
	/**
	 * Null until init runs; every cube load goes through it.
	 */
	private DataCubeLoader cubeLoader;

	private void init() {
		cubeLoader = RolapDataCubeLoader.getInstance();
	}

	@Override
	public Level getHierarchyLevel(DataCube cube, String levelInMDX) {
		// The first segment is read as the hierarchy and the second as the level, and both helpers
		// cast segments to Id.NameSegment.
		List<Id.Segment> ids = Util.parseIdentifier(levelInMDX);
		if (ids.isEmpty()) {
			return null;
		}
		// With one segment, as in "[Year]", the hierarchy name and the level name are both "Year".
		String hierarchyName = getHierarchyName(ids);
		String levelName = getLevelName(ids);
		Level level = getCommonLevel(cube, hierarchyName, levelName);
		// The fallback returns the first level anywhere in the cube with that name, so a level
		// name repeated across hierarchies resolves to the earliest one.
		if (level == null) {
			return getLevelName(cube, levelName);
		}
		return level;
	}

	@Override
	public Level getLevelName(DataCube cube, String levelName) {
		// Brackets are removed so "[Year]" and "Year" both match; the comparison is exact and
		// case-sensitive, and the first match in dimension, hierarchy, level order wins.
		levelName = Util.stripBrackets(levelName);
		List<? extends Dimension> dimensionList = cube.getDimensionList();
		for (Dimension d : dimensionList) {
			List<? extends Hierarchy> hierarchyList = d.getHierarchyList();
			for (Hierarchy h : hierarchyList) {
				List<? extends Level> levelList = h.getLevelList();
				for (Level l : levelList) {
					if (l.getName().equals(levelName)) {
						return l;
					}
				}
			}
		}
		return null;
	}

	private String getHierarchyName(List<Id.Segment> ids) {
		if (ids.isEmpty()) {
			return null;
		}
		return ((Id.NameSegment) ids.get(0)).getName();
	}

	private String getLevelName(List<Id.Segment> ids) {
		if (ids.isEmpty()) {
			return null;
		}

		// Segments after the second are ignored.
		if (ids.size() == 1) {
			return ((Id.NameSegment) ids.get(0)).getName();
		}
		return ((Id.NameSegment) ids.get(1)).getName();
	}

	private Level getCommonLevel(DataCube cube, String hierarchyName, String levelName) {
		// Hierarchy unique names are compared in quoted form, so the bare name is quoted again
		// before the lookup.
		Hierarchy hierarchy = getHierarchy(cube, Util.quoteMdxIdentifier(hierarchyName));
		if (hierarchy == null) {
			return null;
		}
		List<? extends Level> levels = hierarchy.getLevelList();
		Iterator<? extends Level> levelObj = levels.iterator();
		while (levelObj.hasNext()) {
			Level l = (Level) levelObj.next();
			if (l.getName().equals(levelName)) {
				return l;
			}
		}
		// When no level name matches, a leading All level is returned, so an identifier naming
		// only the hierarchy resolves to its All level instead of reaching the cube-wide search.
		if (levels.size() > 0) {
			Object obj = levels.get(0);
			Level l = (Level) obj;
			if (l.isAll()) {
				return l;
			}
		}
		return null;
	}

	private Hierarchy getHierarchy(DataCube cube, String hierarchyName) {
		Hierarchy result = null;
		List<? extends Dimension> dimensionList = cube.getDimensionList();
		Iterator<? extends Dimension> dimensionIterator = dimensionList.iterator();

		while (dimensionIterator.hasNext()) {
			Dimension d = (Dimension) dimensionIterator.next();
			List<? extends Hierarchy> hierarchyList = d.getHierarchyList();
			Iterator<? extends Hierarchy> hierarchyIterator = hierarchyList.iterator();
			while (hierarchyIterator.hasNext()) {
				Hierarchy h = (Hierarchy) hierarchyIterator.next();
				String uniqueName = h.getUniqueName();
				// Exact match on the unique name; the first hierarchy found across all dimensions
				// wins.
				if (uniqueName.equals(hierarchyName)) {
					return h;
				}
			}
		}
		return result;
	}

	@Override
	public Level getOrginalTimeLevel(DataCube cube, String levelInMDX) {
		levelInMDX = Util.stripBrackets(levelInMDX);
		Level level = getCommonLevel(cube, levelInMDX + TimeDimensionHelper.BI_STATIC_TIMESTAMP_SUFFIX,
				levelInMDX + TimeDimensionHelper.BI_STATIC_TIMESTAMP_SUFFIX);
		// An All level here means the timestamp-suffixed hierarchy exists but has no matching
		// level, so the date-suffixed hierarchy is tried; its result is returned as is, even if
		// null or All.
		if (level == null || level.isAll()) {
			level = getCommonLevel(cube, levelInMDX + TimeDimensionHelper.BI_STATIC_DATE_SUFFIX,
					levelInMDX + TimeDimensionHelper.BI_STATIC_DATE_SUFFIX);
		}
		return level;
	}

	@Override
	public DataCube getDataCube(String dataSourceId) {
		DataCube olapStatement = cubeLoader.loadDataCube(dataSourceId);
		return olapStatement;
	}

	@Override
	public String getDefaultFilterFormula(DataCube cube) {
		// Returns the unique name of the first non-All level of the first non-measures dimension's
		// hierarchy, or null when every such level is All or no such dimension exists.
		for (Dimension dim : cube.getDimensionList()) {
			if (dim.isMeasures()) {
				continue;
			}
			for (Level level : dim.getHierarchy().getLevelList()) {
				if (!level.isAll())
					return level.getUniqueName();
			}
		}

		return null;
	}

	@Override
	public boolean indicateDimensionFromCube(DataCube cube, String levelMdx, RoleEnum role) {
		// For measures, the second token of each measure's unique name is compared with the input
		// as given and again after stripping and re-quoting, so bracketed and bare spellings are
		// both tried.
		if (role == RoleEnum.Measure) {
			List<Member> measures = (List<Member>) cube.getMeasures();
			for (Member m : measures) {
				String memberName = MDXParseUtil.getTokenAtIndex(m.getUniqueName(), 1);
				if (memberName.compareTo(levelMdx) == 0) {
					return true;
				}

				String mdxIdentifier = Util.quoteMdxIdentifier(Util.stripBrackets(levelMdx));
				if (mdxIdentifier.equals(memberName)) {
					return true;
				}
			}
			return false;
		}

		// For other roles only the first token counts, and the measures dimension is skipped by
		// its literal name so a measure never matches as a dimension.
		String dimensionUniqueName = MDXParseUtil.getTokenAtIndex(levelMdx, 0);
		boolean isDimension = false;
		for (Dimension dim : cube.getDimensionList()) {
			if (dim.getUniqueName().compareTo("[Measures]") == 0)
				continue;
			if (dim.getUniqueName().equals(dimensionUniqueName)) {
				isDimension = true;
				break;
			}
		}

		return isDimension;
	}

	@Override
	public boolean isMeasure(String mdx, DataCube cube) {
		List<Member> measures = (List<Member>) cube.getMeasures();
		// A "[Measures]."-prefixed input is reduced to its second token; other input is compared
		// unchanged and exactly.
		if (mdx.startsWith("[Measure")) {
			mdx = MDXParseUtil.getTokenAtIndex(mdx, 1);
		}
		for (Member m : measures) {
			String memberName = MDXParseUtil.getTokenAtIndex(m.getUniqueName(), 1);
			if (memberName.compareTo(mdx) == 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<String> dependParameterAsCalculatedColumn(String formula, String dsId) {
		DataCube olapStatement = getDataCube(dsId);
		// A null level or a level without a column yields an empty list.
		RolapLevel level = (RolapLevel) getHierarchyLevel(olapStatement, formula);
		if (level != null && level.getColumn() != null) {
			return level.getColumn().dependOnParameters();
		}
		return new ArrayList();
	}
}

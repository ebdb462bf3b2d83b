/*
 * Converts an engine Axis into a serializable list of positions whose members are wrapped as
 * VSAxisMember. The constructor first scans the first engine position for the placeholder member
 * named by Measure_Zero, then wraps every position, dropping that member at the recorded index
 * from each one and numbering positions by their order on the source axis. groupOnAsCaption later
 * groups these positions by the caption of a chosen member.
 */
package visu.platform.analyzer.page.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Axis;
import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Position;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;

/**
 * 行列值轴
 *
 */
public class VSAxis implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<VSAxisPosition> positions;
	private List<VSAxisLevel> levels;
	private boolean isZeroMeasure = false;
	private final static String Measure_Zero = "[Measures].[*ZERO]";
	/**
	 * Index of the placeholder member within the first position's member list; stays -1 when none
	 * is found.
	 */
	private int zeroMeasureOrdinal = -1;

	public VSAxis(final Axis axis) {
		positions = new ArrayList<VSAxisPosition>();
		levels = new ArrayList<VSAxisLevel>();
		// Must run before any position is added, because addPostion decides whether to strip the
		// placeholder from the flag and index set here.
		findZeroMeasure(axis);
		int ordinal = 0;
		for (Position p : axis.getPositions()) {
			addPostion(p, ordinal);
			ordinal++;

		}
	}

	public void addPostion(Position p, int ordinal) {
		VSAxisPosition axisPos = null;

		if (isZeroMeasure && zeroMeasureOrdinal > -1) {
			axisPos = new VSAxisPosition(p, zeroMeasureOrdinal);
			positions.add(axisPos);
		} else {
			axisPos = new VSAxisPosition(p);
			positions.add(axisPos);
		}

		// The ordinal is the position's index on the source axis, which VSDataResult uses as the
		// cell coordinate, so it is kept even when a member is stripped.
		axisPos.setOrdinal(ordinal);
	}

	public List<IPosition> getPositions() {
		if (positions == null)
			return null;
		// The cast hands out the backing list itself, not a copy, so callers that add to or sort
		// it change this axis.
		return (List<IPosition>) (List<?>) positions;
	}

	public void setPositions(List<VSAxisPosition> positions) {
		this.positions = positions;
	}

	public List<VSAxisLevel> getLevels() {
		return levels;
	}

	public void setLevels(List<VSAxisLevel> levels) {
		this.levels = levels;
	}

	public void findZeroMeasure(final Axis axis) {
		if (axis.getPositions().size() > 0) {
			// Only the first position is inspected; the index found there is then applied to every
			// position.
			for (Member m : axis.getPositions().get(0).getMembers()) {
				if (m.getUniqueName().compareTo(Measure_Zero) == 0) {
					isZeroMeasure = true;
					zeroMeasureOrdinal = axis.getPositions().get(0).getMembers().indexOf(m);
					return;
				}
			}

		}
	}

	public boolean isExistZeroMeasure() {
		return isZeroMeasure;
	}

	/**
	 * 根据成员分组，key 为成员的caption 列表为其在positions的索引
	 *
	 * @param levelStr
	 * @return
	 */
	public Map<String, List<Integer>> groupOnAsCaption(String levelStr) {
		final Map<String, List<Integer>> group = new HashMap<String, List<Integer>>();
		int index = -1, i = 0;

		if (this.positions.isEmpty())
			return group;
		// The last member of the first position whose dimension unique name equals levelStr
		// decides the index; no match, or no positions, gives an empty map.
		for (IMember member : this.positions.get(0).getMembers()) {
			if (member.getDimensionUniqueName().compareTo(levelStr) == 0) {
				index = i;
			}
			i++;
		}
		if (index < 0)
			return group;

		// Example: captions "A", "B", "A" at that index across three positions give {A=[0, 2],
		// B=[1]}; each index list is ascending, while key order follows HashMap.
		for (i = 0; i < positions.size(); i++) {
			final String name = getPositions().get(i).getMembers().get(index)
					.getCaption();
			if (group.containsKey(name)) {
				List<Integer> rows = group.get(name);
				rows.add(i);
			} else {
				List<Integer> rows = new ArrayList<Integer>();
				rows.add(i);
				group.put(name, rows);
			}

		}

		return group;
	}
}

/*
 * Serializable result-axis position that wraps each engine member of a Position as a VSAxisMember,
 * optionally skipping one member index. It also serves as a comparator over positions, ordering
 * them by a key that the one-argument constructor sets to the engine member count.
 */
package visu.platform.analyzer.page.response;

import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.engineer.base.Position;
import visu.platform.analyzer.page.response.base.IMember;
import visu.platform.analyzer.page.response.base.IPosition;

/**
 * 行列值轴的段
 */
public class VSAxisPosition implements IPosition{
	private static final long serialVersionUID = 1L;
	private int ordinal = 0;

	/**
	 * Compare key: the engine position's member count in the one-argument constructor, left at 0
	 * by the other constructors.
	 */
	private int key = 0;
	/**
	 * 成员列表
	 */
	private List<VSAxisMember> members;
	
	public VSAxisPosition(){
		
	}
	
	public VSAxisPosition(final Position position)
	{
		members =  new ArrayList<VSAxisMember>();
		this.key = position.getMembers().size();
		for(Member m : position.getMembers())
		{
			addMember(m);
		}
	}
	
	public VSAxisPosition(final Position position,int zeroMeasureOrdinal)
	{
		members =  new ArrayList<VSAxisMember>();
		for(int i = 0; i < position.getMembers().size();i++)
		{
			// The member at zeroMeasureOrdinal is skipped, so a position with members [Region,
			// placeholder] and ordinal 1 keeps only Region.
			if(i != zeroMeasureOrdinal)
				addMember(position.getMembers().get(i));
		}
	}

	@Override
	public List<IMember> getMembers() {
		return (List<IMember>) (List<?>)members;
	}

	public void setMembers(List<VSAxisMember> members) {
		this.members = members;
	}
	
	public void addMember(final Member member)
	{
		VSAxisMember m = new VSAxisMember(member);
		members.add(m);
	}

	@Override
	public int getOrdinal() {
		return ordinal;
	}

	@Override
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	@Override
	public int getIndexOfLevel(String levelUniqueName) {
		// Both lookups match the level unique name exactly and return the first matching member or
		// its index, giving -1 or null when nothing matches.
		for(IMember member : members)
		{
			if(member.getLevelUniqueName().compareTo(levelUniqueName) == 0)
			{
				return members.indexOf(member);
			}
		}
		return -1;
	}

	@Override
	public IMember getMemberByLevel(String levelUniqueName) {
		for(IMember member : members)
		{
			if(member.getLevelUniqueName().compareTo(levelUniqueName) == 0)
			{
				return member;
			}
		}
		return null;
	}
	/**
	 * Ascending by compare key through subtraction, e.g. keys 3 and 2 give 1, placing the key-2
	 * position first.
	 */
	@Override
	public int compare(IPosition o1, IPosition o2) {
		return o1.getCompaKey()-o2.getCompaKey();
	}
	@Override
	public int getCompaKey() {
		return key;
	}
}

/*
 * Serializable snapshot of one engine Member on a result axis, copying its caption, unique names,
 * level and dimension data and flags at construction. The engine member and a wrapper for its
 * parent are kept in transient fields. getAncerstorMember builds and caches lightweight ancestor
 * members at requested depths, naming them from this member's unique name via MDXParseUtil and
 * taking level data from the matching engine ancestor. The no-argument constructor leaves every
 * field unset and is the one the ancestor builder uses.
 */
package visu.platform.analyzer.page.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import visu.platform.analyzer.engineer.base.Member;
import visu.platform.analyzer.model.AggreationEnum;
import visu.platform.analyzer.page.builder.MDXParseUtil;
import visu.platform.analyzer.page.response.base.IMember;

/**
 * 行列轴成员
 *
 */
public class VSAxisMember implements IMember {
		private static final long serialVersionUID = 1L;
		/**
		 * 成员名称
		 */
		private String caption;

		/**
		 *	成员唯一名称
		 */
		private String uniqueName;

		/**
		 * 显示名称
		 */
		private String levelCatpion;
		/**
		 * 名称
		 */
		private String levelName;

		/**
		 * 唯一名称
		 */
		private String levelUniqueName;

		/**
		 * 是否全部
		 */
		private boolean isAllMember;
		
		private String levelFormula;
		
		private AggreationEnum aggEnum;
		
		/**
		 * 是否指标
		 */
		private boolean isMeasure;
		
		private boolean isCacluated;
		
		private boolean isPercent;
		
		private String dimensionUniqueName;
		
		private int depth;
		
		/**
		 * These three fields are transient, so Java serialization leaves them out; parentMember
		 * and member are set only by the constructor that takes an engine member.
		 */
		transient VSAxisMember parentMember;
		
		/**
		 * Cache from depth to built ancestor, so repeated requests for one depth return the same
		 * object.
		 */
		transient Map<Integer,IMember> ancerstorMap = new HashMap<Integer,IMember>();
		
		transient Member member;
		
		private String measureId;

		public VSAxisMember(){
			
		}
		public VSAxisMember(final Member member)
		{
			this.caption = member.getCaption();
			// Captions starting with either prefix are shown as 小计 (subtotal); buildAncestorMember
			// relies on this caption to allow deeper depths.
			if(caption.startsWith("*TOTAL_MEMBER_SEL")
					|| caption.startsWith("*DEFAULT") ){
				caption = "小计";
			}
			this.uniqueName = member.getUniqueName();
			this.levelUniqueName = member.getLevel().getUniqueName();
			aggEnum = AggreationEnum.None;
			// Derived from the level unique name by MDXParseUtil;
			// VSDataResult.findMeasurePositionsByTuple matches measure names against this value.
			levelFormula = MDXParseUtil.getLevelExprForUnqiueName(levelUniqueName);
			isAllMember = member.isAll();
			isMeasure = member.isMeasure();
			isCacluated = member.isCalculated();
			// Every member built by this constructor reports isPercent as true; the no-argument
			// constructor leaves it false.
			isPercent = true;
			dimensionUniqueName = member.getDimension().getUniqueName();
			depth = member.getDepth();
			this.member = member;
			if (null != member) {
				this.levelCatpion = member.getLevel().getCaption();
				this.levelName = member.getLevel().getName();
			}
			// Wrapping the parent recurses up the whole engine parent chain, creating one wrapper
			// per ancestor up to the root.
			if(member.getParentMember() != null){
				parentMember = new VSAxisMember(member.getParentMember());	
			}
		}
		

		public String getLevelFormula() {
			return levelFormula;
		}


		public void setLevelFormula(String levelFormula) {
			this.levelFormula = levelFormula;
		}


		public AggreationEnum getAggEnum() {
			return aggEnum;
		}


		public void setAggEnum(AggreationEnum aggEnum) {
			this.aggEnum = aggEnum;
		}


		@Override
		public String getCaption() {
			return caption;
		}

		@Override
		public void setCaption(String caption) {
			this.caption = caption;
		}

		@Override
		public String getUniqueName() {
			return uniqueName;
		}


		public void setUniqueName(String uniqueName) {
			this.uniqueName = uniqueName;
		}

		public String getLevelCatpion() {
			return levelCatpion;
		}

		public void setLevelCatpion(String levelCatpion) {
			this.levelCatpion = levelCatpion;
		}

		public String getLevelName() {
			return levelName;
		}

		public void setLevelName(String levelName) {
			this.levelName = levelName;
		}


		@Override
		public String getLevelUniqueName() {
			return levelUniqueName;
		}

		
		public void setLevelUniqueName(String levelUniqueName) {
			this.levelUniqueName = levelUniqueName;
		}


		public boolean isAllMember() {
			return isAllMember;
		}

		public void setAllMember(boolean isAllMember) {
			this.isAllMember = isAllMember;
		}


		@Override
		public String getDimensionUniqueName() {
			return dimensionUniqueName;
		}


		public void setDimensionUniqueName(String dimensionUniqueName) {
			this.dimensionUniqueName = dimensionUniqueName;
		}
		/**
		 * Gives the unique name, not the caption.
		 */
		@Override
		public String getName() {
			return uniqueName;
		}
		@Override
		public boolean isMeasure() {
			return isMeasure;
		}
		@Override
		public boolean isCalculated() {
			return isCacluated;
		}
		@Override
		public boolean isPercent() {
			return isPercent;
		}
		@Override
		public Object getKey() {
			return null;
		}
		@Override
		public IMember getParentMember() {
			return parentMember;
		}
		/**
		 * Returns one ancestor per requested depth, in request order; a repeated depth yields the
		 * same cached object twice. Example: depths [1, 2] build and cache two members, and a
		 * later call with [2] reuses the cached one.
		 */
		@Override
		public List<IMember> getAncerstorMember(List<Integer> depths) {
			List<IMember>members = new ArrayList<IMember>();
			for (int depth : depths) {
				if(!ancerstorMap.containsKey(depth)){
					IMember ancerMember = buildAncestorMember(depth);
					ancerstorMap.put(depth, ancerMember);
				}
				members.add(ancerstorMap.get(depth));
			}
			return members;
		}
		
		public IMember buildAncestorMember(int depth){
			// A depth greater than this member's own depth raises a RuntimeException unless the
			// caption starts with 合计 or 小计 (total or subtotal), so members renamed to 小计 in the
			// constructor may ask for deeper ancestors.
			if(this.depth < depth 
					&& !caption.startsWith("合计")
					&& !caption.startsWith("小计")){
				throw new RuntimeException("层次关系错误，不以构造父级成员..");
			}
			VSAxisMember member = new VSAxisMember();
			// Unique name and caption come from this member's unique name cut at the given depth
			// by MDXParseUtil, so they are set even when no engine ancestor is found.
			member.setUniqueName(MDXParseUtil.getTokensUpToIndex(uniqueName,depth));
			member.setCaption(MDXParseUtil.extractMemberName(uniqueName, depth));
			Member parMember = findMember(this.member,depth);
			// Level and dimension fields are copied only when the engine chain has a member at
			// that depth; otherwise they stay null.
			if(parMember != null){
				member.setLevelName(parMember.getLevel().getName());
				member.setLevelUniqueName(parMember.getLevel().getUniqueName());
				member.setLevelCatpion(parMember.getLevel().getCaption());
				member.setDimensionUniqueName(parMember.getDimension().getUniqueName());
			}
			
			return member;
		}

		/**
		 * Walks from the given member up its parent chain and returns the first member whose depth
		 * equals the target, the start member included; null once the chain ends without a match.
		 */
		public Member findMember(Member member,int depth){
			if(member == null)
				return null;
			if(member.getDepth()==depth)
				return member;
			return findMember(member.getParentMember(),depth);
		}
		@Override
		public int getDepth() {
			return depth;
		}


		public String getMeasureId() {
			return measureId;
		}


		public void setMeasureId(String measureId) {
			this.measureId = measureId;
		}
		
		
}

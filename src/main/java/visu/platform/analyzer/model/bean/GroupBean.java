/*
 * Holds one node of a nested group tree: its children, a link back to its parent, its
 * dimension-group rows, and a name, position and layer index. Equality and hashing follow the
 * parent chain, so matching nodes must share name, position and ancestry.
 */
package visu.platform.analyzer.model.bean;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import visu.platform.analyzer.model.CommonDimensionGroup;

/**
 * 树嵌套展现
 */
@SerializableClass
public class GroupBean implements Serializable{

	private String groupId;             //关联表的ID
	
	private List<GroupBean> children = new ArrayList<GroupBean>();
	
	private List<CommonDimensionGroup> dimensionGroups = new ArrayList<>();
	
	/**
	 * Back-reference to the enclosing node, null at the root; equals and hashCode recurse through
	 * it.
	 */
	private GroupBean parent ;
	
	private String metaId ;
	
	private String groupName;
	
	private int position ;
	
	public int layerIndex ;
	
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getMetaId() {
		return metaId;
	}

	public void setMetaId(String metaId) {
		this.metaId = metaId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	public List<GroupBean> getChildren() {
		return children;
	}

	public void setChildren(List<GroupBean> children) {
		this.children = children;
	}

	public GroupBean getParent() {
		return parent;
	}

	public int getLayerIndex() {
		return layerIndex;
	}

	public void setLayerIndex(int layerIndex) {
		this.layerIndex = layerIndex;
	}

	public void setParent(GroupBean parent) {
		this.parent = parent;
	}

	public List<CommonDimensionGroup> getDimensionGroups() {
		return dimensionGroups;
	}

	public void setDimensionGroups(List<CommonDimensionGroup> dimensionGroups) {
		this.dimensionGroups = dimensionGroups;
	}

	/**
	 * Equal when the other bean's name is non-null and equals this one's and the positions match.
	 * If this bean has a parent, the other's parent must equal it too.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof GroupBean){
			String groupName = ((GroupBean) obj).getGroupName();
			if(groupName == null){
				return false;
			}
			if(parent != null){
				if(!parent.equals(((GroupBean) obj).getParent())){
					return false ;
				}
			}
			return groupName.equals(getGroupName()) && ((GroupBean) obj).getPosition() == getPosition();
		}else{
			return false ;
		}
	}

	@Override
	public int hashCode() {
		// Adds the parent's hash, the name's hash and the position. For example, with no parent,
		// name "A" (hash 65) and position 2, the result is 67. A null name yields only the
		// parent's hash.
		int code = parent == null ? 0 : parent.hashCode() ;
		return groupName == null ? 0 + code : groupName.hashCode() + getPosition() + code;
	}

}

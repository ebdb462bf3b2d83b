/*
 * Persists group metadata and its dimension-group links inside Spring transactions. Custom metas
 * are read with HQL, and a group's link rows are replaced wholesale by deleting them and saving
 * the given list. saveOrUpdateMeta deletes stored groups that the incoming meta no longer lists,
 * reports their ids and then saves the meta.
 */
package visu.platform.analyzer.model.dao.impl;

import com.techstar.framework.core.dao.impl.BaseGenericDaoImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import visu.platform.analyzer.model.CommonDimensionGroup;
import visu.platform.analyzer.model.CommonGroup;
import visu.platform.analyzer.model.CommonGroupMeta;
import visu.platform.analyzer.model.dao.ICommonGroupMetaDao;

@Component("iCommonGroupMetaDao")
@Transactional
public class CommonGroupMetaDaoImpl extends BaseGenericDaoImpl<CommonGroupMeta, String> implements ICommonGroupMetaDao {

	@Override
	public List<CommonGroupMeta> loadAllCommonGroupMeta() {
		// Only metas flagged custom are returned, with no ordering.
		String hql = " from CommonGroupMeta where custom = true";
		List<CommonGroupMeta> list = getSession().createQuery(hql).list();
		return list;
	}

	@Override
	public void saveDimensionGroups(CommonGroup commonGroup) {
		List<CommonDimensionGroup> dimensionGroups = commonGroup.getDimensionGroups();
		// Deleting first makes this a replace: afterwards the group's rows are exactly the given
		// list, and an empty list clears them.
		getSession().createSQLQuery("delete from BI_DIMENSION_GROUP where groupid = ?").setString(0, commonGroup.getGroupId()).executeUpdate();
		for (CommonDimensionGroup dimensionGroup : dimensionGroups) {
			getSession().save(dimensionGroup);
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public List<CommonDimensionGroup> loadDimensionGroups(String groupId) {
		List<CommonDimensionGroup> list = getSession().createCriteria(CommonDimensionGroup.class)
				.add(Restrictions.eq("groupId", groupId)).addOrder(Order.asc("sort")).list();
		return list;
	}

	@Override
	public void deleteDimensionGroup(String groupId) {
		// A bulk HQL delete bypasses the session cache, so already-loaded CommonDimensionGroup
		// objects are not updated.
		String hql = "delete from CommonDimensionGroup where groupId = ?";
		getSession().createQuery(hql).setString(0, groupId).executeUpdate();
	}

	@Override
	public List<String> saveOrUpdateMeta(CommonGroupMeta meta){
		CommonGroupMeta load =  (CommonGroupMeta) get(meta.getMetaId());
		List<String> deleteMetas = new ArrayList<String>() ;
		if(load != null){
			Set<String> groupIds = new HashSet<String>();
			
			Set<CommonGroup> commonGroups = meta.getCommonGroups() ;
			// A null group set counts as empty, so every stored group is then deleted.
			if(commonGroups != null){
				for(CommonGroup commonGroup : commonGroups){
					groupIds.add(commonGroup.getGroupId());
				}
			}
			Set<CommonGroup> oldCommonGroups = load.getCommonGroups() ;
			// Detaching the stored copy lets the incoming meta with the same id be attached by
			// saveOrUpdate below.
			getSession().evict(load);
			
			if(oldCommonGroups != null) {
				for(CommonGroup oldCommonGroup : oldCommonGroups){
					if(!groupIds.contains(oldCommonGroup.getGroupId())){
					    oldCommonGroup.setGroupMeta(null);
					    // For example, stored groups {g1, g2} and incoming {g2} delete g1 and
					    // return [g1].
					    deleteMetas.add(oldCommonGroup.getGroupId()) ;
                        getSession().delete(oldCommonGroup);
					}
				}
			}

		}
		saveOrUpdate(meta);
		return deleteMetas ;
		
	}
	
	public static void main(String[] args){
		System.out.println(Long.MAX_VALUE);
	}

}

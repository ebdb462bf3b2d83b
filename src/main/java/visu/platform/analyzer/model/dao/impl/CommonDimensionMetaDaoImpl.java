/*
 * Persists dimension metadata through the framework's Hibernate base DAO. saveOrUpdate compares an
 * incoming meta with the stored one, deletes child dimensions and group metas the incoming one no
 * longer lists, then saves it and returns the ids of the deleted group metas.
 * loadDimensionMetaByGroupId runs native SQL joining the dimension-group link table to the
 * dimension table and maps each row to a CommonDimension.
 */
package visu.platform.analyzer.model.dao.impl;

import com.techstar.framework.core.dao.impl.BaseGenericDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.transform.ResultTransformer;
import org.springframework.stereotype.Component;

import visu.platform.analyzer.model.CommonDimension;
import visu.platform.analyzer.model.CommonDimensionMeta;
import visu.platform.analyzer.model.CommonGroupMeta;
import visu.platform.analyzer.model.dao.ICommonDimensionMetaDao;

@Component("iCommonDimensionMetaDao")
public class CommonDimensionMetaDaoImpl extends BaseGenericDaoImpl<CommonDimensionMeta,String> implements ICommonDimensionMetaDao {

	@Override
	public List<String> saveOrUpdate(CommonDimensionMeta group){
		// Collects the ids of group metas deleted here; it stays empty when no stored meta exists
		// yet.
		List<String> deleteGroups = new ArrayList<>() ;
		CommonDimensionMeta load = (CommonDimensionMeta) get(group.getMetaId());
		if(load != null){
			// These are the ids the incoming meta keeps; anything stored but absent from these
			// sets is deleted below.
			Set<String> dimensionIds = new HashSet<String>();
			for(CommonDimension dimension : group.getCommonDimensions()){
				dimensionIds.add(dimension.getDimensionId());
			}
			Set<String> groupIds = new HashSet<String>();
			for(CommonGroupMeta groupMeta : group.getGroupMetas()){
				groupIds.add(groupMeta.getMetaId());
			}
			Set<CommonDimension> oldDimensions = load.getCommonDimensions();
			// Iterating both stored collections loads them while the entity is still attached, so
			// they stay readable after the evict below.
			for(CommonDimension oldDimension : oldDimensions ){
				oldDimension.getDimensionId();
			}
			
			Set<CommonGroupMeta> oldCommonGroups = load.getGroupMetas() ;
			
			for(CommonGroupMeta oldCommonGroup : oldCommonGroups){
				oldCommonGroup.getMetaId();
			}
			
			// The stored copy must be detached so that it does not clash with the incoming object
			// of the same id when saveOrUpdate attaches that object.
			getSession().evict(load); // 将对象从session中游离出来
			
			for(CommonGroupMeta oldCommonGroup : oldCommonGroups){
				// The orphaned child is unlinked before it is deleted. For example, stored groups
				// {a, b} and incoming {b} delete a and return [a].
				if(!groupIds.contains(oldCommonGroup.getMetaId())){
					oldCommonGroup.setDimensionMeta(null);
					deleteGroups.add(oldCommonGroup.getMetaId()) ;
					getSession().delete(oldCommonGroup);
				}
			}
			
			// Dimensions are pruned the same way, but their ids are not reported.
			for(CommonDimension commonDimension : oldDimensions){
				if(!dimensionIds.contains(commonDimension.getDimensionId())){
					commonDimension.setDimensionMeta(null);
					getSession().delete(commonDimension);
				}
			}
		}
		// This runs for new and existing metas alike; a new meta skips the comparison entirely.
		getSession().saveOrUpdate(group);
		
		return deleteGroups ;
	}

	@Override
	public CommonDimensionMeta loadDimensionMetaByGroupId(String groupId) {
		String sql = "select td.dimensionid,\n" +
                "       td.datavalue,\n" +
                "       td.attribute0,\n" +
                "       td.attribute1,\n" +
                "       td.attribute2,\n" +
                "       td.attribute3,\n" +
                "       td.attribute4,\n" +
                "       td.attribute5,\n" +
                "       td.attribute6,\n" +
                "       td.attribute7,\n" +
                "       td.metaid,\n" +
                "       tg.position\n" +
                "  from BI_DIMENSION_GROUP tG, BI_COMMON_DIMENSION td \n" +
                " where tG.dimensionid = td.dimensionid\n"+
                "and  tg.groupid = ?\n" + 
                " order by tg.position\n" ;
		// Parameter 0 binds the group id; rows come back ordered by link position.
		Query query = createSQLQuery(sql).setString(0, groupId);
		query.setResultTransformer(new ResultTransformer() {
			@Override
			public List<?> transformList(List ls) {
				return ls ;
			}
			
			@Override
			public Object transformTuple(Object[] values, String[] names) {
				// Labels are lowercased so that the lookups below work whatever case the database
				// reports.
				Map<String,Object> map = new HashMap<String ,Object>();
				for(int i = 0 ;i < names.length; i++){
					map.put(names[i].toLowerCase(), values[i]);
				}
				CommonDimension dimension = new CommonDimension() ;
				// String.valueOf turns a SQL NULL into the text "null", not a Java null.
				dimension.setDimensionId(String.valueOf(map.get("dimensionid")));
				dimension.setDataValue(String.valueOf(map.get("datavalue")));
				dimension.setAttribute0(String.valueOf(map.get("attribute0")));
				dimension.setAttribute1(String.valueOf(map.get("attribute1")));
				dimension.setAttribute2(String.valueOf(map.get("attribute2")));
				dimension.setAttribute3(String.valueOf(map.get("attribute3")));
				dimension.setAttribute4(String.valueOf(map.get("attribute4")));
				dimension.setAttribute5(String.valueOf(map.get("attribute5")));
				dimension.setAttribute6(String.valueOf(map.get("attribute6")));
				dimension.setAttribute7(String.valueOf(map.get("attribute7")));
				return dimension ;
			}
		});
		List<CommonDimension> list = query.list() ;
		if(list != null && list.size() > 0 ){
			CommonDimension dimension = list.get(0);
			
		}
		
		return null;
	}

}

/*
 * Stores a hierarchy of up to five levels of groups as flat rows, with one CommonGroup per leaf
 * path. Each row holds the name at every level and a packed sort key, and the GroupBean tree is
 * rebuilt from those rows. doAfter turns the transient groupBeans tree into commonGroups rows and
 * joins levelNames into the stored levels string, first padding the names to the depth of the
 * tree. initDictionary goes the other way: it builds root GroupBeans from commonGroups and splits
 * levels back into levelNames. The two directions share these four fields, so each one works on
 * whatever the other, or a setter, last left there.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.instance.IAfterInstanced;
import com.techstar.framework.core.instance.IDictionaryManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import visu.platform.analyzer.model.bean.GroupBean;

/**
 * <p>
 * Description: 业务维度（层级）
 * </p>
 * 
 */
@Entity
@Table(name = "BI_GROUP_META")
public class CommonGroupMeta implements IAfterInstanced,IDictionaryManager, Serializable  {

    private String metaId;
    private String metaName;
    /**
     * Separator between level names in the levels column. String.split reads it as a regex, and in
     * a regex a semicolon has no special meaning.
     */
    private static final String CONSTANT_SPILT = ";";
    
    private transient Set<CommonGroup> commonGroups = new HashSet<CommonGroup>();
    
    /**
     * Tree form of the groups, holding root beans only. It is not mapped; doAfter reads it and
     * initDictionary rebuilds it from commonGroups.
     */
    private List<GroupBean> groupBeans = new ArrayList<GroupBean>();
    
    private CommonDimensionMeta dimensionMeta;
    
    /**
     * Display names of the levels, root first. doAfter and initLevles keep it in step with levels,
     * and after initLevles it may be a fixed-size Arrays.asList view.
     */
    private List<String> levelNames = new ArrayList<String>();
    /**组成字段*/
    private transient String levels;
    /**业务描述*/
    private String description;
    /**是否用户自定义*/
    private boolean isCustom;
    
    private int position;
    
    @Id
    public String getMetaId() {
        return metaId;
    }
    
    public void setMetaId(String metaId) {
        this.metaId = metaId;
    }
    
    public String getMetaName() {
        return metaName;
    }
    
    public void setMetaName(String metaName) {
        this.metaName = metaName;
    }
    
    /**
     * 
     * @return commonGroups
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "groupMeta", fetch = FetchType.EAGER)
    @OrderBy("position")
    public Set<CommonGroup> getCommonGroups() {
        // Rows load eagerly with this meta and come back ordered by their packed position. Cascade
        // ALL makes them follow this meta when it is saved or removed.
        return commonGroups;
    }
    
    public void setCommonGroups(Set<CommonGroup> commonGroups) {
        this.commonGroups = commonGroups;
    }
    
    @Transient
    public List<String> getLevelNames() {
        return levelNames;
    }

    public void setLevelNames(List<String> levelNames) {
        this.levelNames = levelNames;
    }

    /**
     * Stored form of levelNames, for example A;B.
     */
    @Column(name = "LEVELNAMES")
    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean isCustome) {
        this.isCustom = isCustome;
    }

    @Transient
    public List<GroupBean> getGroupBeans() {
        return groupBeans;
    }

    public void setGroupBeans(List<GroupBean> groupBeans) {
        this.groupBeans = groupBeans;
    }
    
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
    
    /**
     * The owning dimension meta, loaded lazily through the dimensionMetaId column.
     */
    @ManyToOne(targetEntity = CommonDimensionMeta.class, fetch = FetchType.LAZY)
    @JoinColumn(name = "dimensionMetaId")
    public CommonDimensionMeta getDimensionMeta() {
        return dimensionMeta;
    }

    public void setDimensionMeta(CommonDimensionMeta dimensionMeta) {
        this.dimensionMeta = dimensionMeta;
    }

    /**
     * Converts the groupBeans tree into rows, then rebuilds levels from levelNames. If levelNames
     * is null and the tree has no levels, or the padded list ends up empty, levels keeps its old
     * value.
     */
    @Override
    public void doAfter() {
        int dbLevels = transformGroupBean();
        if(levelNames != null || dbLevels > 0){
            if(levelNames == null){
                levelNames = new ArrayList<String>();
            }
            StringBuffer sb = new StringBuffer();
            int size = levelNames.size();
            // The copy is needed because levelNames may be the fixed-size list from initLevles,
            // where add throws UnsupportedOperationException. Example: names [A] with depth 3 add
            // 默认层次2 and then 默认层次3.
            if(dbLevels > size){
                levelNames = new ArrayList<String>(levelNames);
                for(int i = dbLevels - size; i > 0 ; i--){
                    levelNames.add("默认层次" + (dbLevels-i+1));
                }
            }
            size = levelNames.size();
            if(size == 0){
                return ;
            }
            // Puts a separator after every name except the last, so A, B, C gives A;B;C with no
            // trailing semicolon.
            for (int i = 0; i < size - 1; i++) {
                String levelName = levelNames.get(i);
                sb.append(levelName + CONSTANT_SPILT);
            }
            sb.append(levelNames.get(size - 1));
            this.levels = sb.toString();
        }
        
    }

    /**
     * Returns the depth of the tree, which is the largest number of levels on any root-to-leaf
     * path, and appends one CommonGroup per leaf to commonGroups. Existing rows are not removed
     * first. A null groupBeans returns 0 and adds nothing, but a null commonGroups is still
     * replaced by an empty set.
     */
    private int transformGroupBean() {
        if(commonGroups == null){
            commonGroups = new HashSet<CommonGroup>();
        }
        List<GroupBean> children = new ArrayList<GroupBean>();
        if(groupBeans == null){
            return 0;
        }
        int level = 0;
        // addChildren collects the leaves of every root into children, in depth-first order.
        for(GroupBean groupBean:groupBeans){
            int i = addChildren(groupBean,children);
            level = level > i ? level:i;
        }
        for(GroupBean child:children){
            CommonGroup commonGroup = new CommonGroup();
            GroupBean parent = child.getParent();
            // Walks the parent links up from the leaf, so the list runs leaf first and root last.
            // A root with no children gives a one-item list.
            List<GroupBean> list = new ArrayList<GroupBean>();
            list.add(child);
            GroupBean temp;
            while(parent!=null){
                temp =parent;
                list.add(temp);
                parent = parent.getParent();
            }
            // two digits of position per level, from the root down
            StringBuffer sb = new StringBuffer("0000000000");
            // Iterates from root to leaf; list.size()-1-i is the depth of the current bean, 0 for
            // the root.
            for(int i=list.size() - 1;i >= 0;i--){
                GroupBean groupBean = list.get(i);
                int position = groupBean.getPosition();
                String s = String.valueOf(position);
                // Each position becomes exactly two digits: 5 becomes 05, and 123 keeps only its
                // last two, 23.
                if(s.length() == 1){
                    s = "0" + s;
                }else if(s.length() > 2){
                    s = s.substring(s.length()-2, s.length());
                }
                // Depths beyond 4 match no case, so a sixth or deeper level sets no name and no
                // digits.
                switch(list.size()-1-i){
                case 0:
                    commonGroup.setGroupName0(groupBean.getGroupName());
                    sb.replace(0, 2, s);
                    break;
                case 1:
                    commonGroup.setGroupName1(groupBean.getGroupName());
                    sb.replace(2, 4, s);
                    break;
                case 2:
                    commonGroup.setGroupName2(groupBean.getGroupName());
                    sb.replace(4, 6, s);
                    break;
                case 3:
                    commonGroup.setGroupName3(groupBean.getGroupName());
                    sb.replace(6, 8, s);
                    break;
                case 4:
                    commonGroup.setGroupName4(groupBean.getGroupName());
                    sb.replace(8, 10, s);
                    break;
                }
            }
            // For example, a path with positions 1, 2, 3 gives "0102030000", which parses to
            // 102030000. Leading zeros drop, but the digit slots stay fixed. Ten digits pass the
            // int range from a root position of 22, so the value is a long.
            commonGroup.setPosition(Long.parseLong(sb.toString()));
            // The id, meta id and dimension groups are taken from the leaf, not from its
            // ancestors.
            commonGroup.setGroupId(child.getGroupId());
            commonGroup.setMetaId(child.getMetaId());
            commonGroup.setDimensionGroups(child.getDimensionGroups());
            // groupMeta is the property that mappedBy names, so setting it on the row is what ties
            // the row to this meta when it is saved.
            commonGroup.setGroupMeta(this);
            this.commonGroups.add(commonGroup);
        }
        return level;
    }

    /**
     * Returns the depth of the subtree, counting group itself as 1, and appends its leaves to
     * children. A null or empty child list makes group a leaf. Example: a root with leaf A and
     * with child B that holds leaf C appends A, then C, and returns max(1, 2, 3) = 3.
     */
    private int addChildren(GroupBean group, List<GroupBean> children) {
        int level = 1;
        List<GroupBean> children1 = group.getChildren();
        if(children1 == null || children1.size() == 0){
            children.add(group);
        }else{
            for(GroupBean groupBean:children1){
                level = Math.max(level, 1+addChildren(groupBean, children));
            }
        }
        return level;
    }

    /**
     * Reverses doAfter: it turns the rows back into the groupBeans tree, then turns levels back
     * into levelNames. The two steps touch separate fields, so their order does not matter.
     */
    @Override
    public void initDictionary() {
        transformCommonGroup();
        initLevles();
        
    }

    /**
     * Split drops trailing empty strings, so A;B; gives [A, B]. A null levels gives an empty,
     * growable list.
     */
    public void initLevles() {
        if(levels != null){
            String[] split = levels.split(CONSTANT_SPILT);
            levelNames = Arrays.asList(split);
        }else{
            levelNames = new ArrayList<String>();
        }
    }

    /**
     * Builds one GroupBean for each non-null level name in each row and indexes the non-root beans
     * by the names of their ancestors. It then links parents and children from the roots down.
     * When commonGroups is null, groupBeans is left untouched. Each row must have its groupMeta
     * set, because the meta id is read from it.
     */
    private void transformCommonGroup() {
        if(this.commonGroups == null){
            return;
        }
        this.groupBeans = new ArrayList<GroupBean>();
        // mapN holds the level-N beans, keyed by the names of levels 0 to N-1 joined with no
        // separator. Because these are HashSets, whether rows sharing a prefix also share one bean
        // depends on GroupBean's equals and hashCode.
        Map<String,Set<GroupBean>> map1 = new HashMap<String, Set<GroupBean>>();
        Map<String,Set<GroupBean>> map2 = new HashMap<String, Set<GroupBean>>();
        Map<String,Set<GroupBean>> map3 = new HashMap<String, Set<GroupBean>>();
        Map<String,Set<GroupBean>> map4 = new HashMap<String, Set<GroupBean>>();
        // Shadows the field: this local set holds only the layer 0 beans, which are copied into
        // the field at the end.
        Set<GroupBean> groupBeans = new HashSet<GroupBean>();
        for(CommonGroup commonGroup:commonGroups){
            if(commonGroup.getGroupName0() != null){
                GroupBean groupBean = new GroupBean();
                groupBean.setGroupId(commonGroup.getGroupId());
                groupBean.setMetaId(commonGroup.getGroupMeta().getMetaId());
                groupBean.setLayerIndex(0);
                groupBean.setGroupName(commonGroup.getGroupName0());
                groupBean.setDimensionGroups(commonGroup.getDimensionGroups());
                // Unpacks each level's two digits from the packed key. Example: 102030000 /
                // 100000000 gives 1 for the root, / 1000000 % 100 gives 2 for level 1, and / 10000
                // % 100 gives 3 for level 2.
                groupBean.setPosition((int) (commonGroup.getPosition() / 100000000));
                groupBeans.add(groupBean);
            }
            if(commonGroup.getGroupName1() != null){
                GroupBean groupBean = new GroupBean();
                groupBean.setGroupId(commonGroup.getGroupId());
                groupBean.setMetaId(commonGroup.getGroupMeta().getMetaId());
                groupBean.setLayerIndex(1);
                groupBean.setGroupName(commonGroup.getGroupName1());
                groupBean.setDimensionGroups(commonGroup.getDimensionGroups());
                groupBean.setPosition((int) (commonGroup.getPosition() / 1000000 % 100));
                Set<GroupBean> list1 = map1.get(commonGroup.getGroupName0());
                if(list1 == null){
                    list1  = new HashSet<GroupBean>(); 
                    map1.put(commonGroup.getGroupName0(), list1);
                }
                list1.add(groupBean);
            }
            if(commonGroup.getGroupName2() != null){
                GroupBean groupBean = new GroupBean();
                groupBean.setGroupId(commonGroup.getGroupId());
                groupBean.setMetaId(commonGroup.getGroupMeta().getMetaId());
                groupBean.setLayerIndex(2);
                groupBean.setGroupName(commonGroup.getGroupName2());
                groupBean.setDimensionGroups(commonGroup.getDimensionGroups());
                groupBean.setPosition((int) (commonGroup.getPosition() / 10000 % 100));
                Set<GroupBean> list2 = map2.get(commonGroup.getGroupName0() + commonGroup.getGroupName1());
                if(list2 == null){
                    list2  = new HashSet<GroupBean>(); 
                    map2.put(commonGroup.getGroupName0() + commonGroup.getGroupName1(), list2);
                }
                list2.add(groupBean);
            }
            if(commonGroup.getGroupName3() != null){
                GroupBean groupBean = new GroupBean();
                groupBean.setGroupId(commonGroup.getGroupId());
                groupBean.setMetaId(commonGroup.getGroupMeta().getMetaId());
                groupBean.setGroupName(commonGroup.getGroupName3());
                groupBean.setLayerIndex(3);
                groupBean.setDimensionGroups(commonGroup.getDimensionGroups());
                groupBean.setPosition((int) (commonGroup.getPosition() / 100 % 100));
                Set<GroupBean> list3 = map3.get(commonGroup.getGroupName0() + commonGroup.getGroupName1() + commonGroup.getGroupName2());
                if(list3 == null){
                    list3  = new HashSet<GroupBean>(); 
                    map3.put(commonGroup.getGroupName0() + commonGroup.getGroupName1() + commonGroup.getGroupName2(), list3);
                }
                list3.add(groupBean);
            }
            if(commonGroup.getGroupName4() != null){
                GroupBean groupBean = new GroupBean();
                groupBean.setGroupId(commonGroup.getGroupId());
                groupBean.setMetaId(commonGroup.getGroupMeta().getMetaId());
                groupBean.setLayerIndex(4);
                groupBean.setGroupName(commonGroup.getGroupName4());
                groupBean.setDimensionGroups(commonGroup.getDimensionGroups());
                groupBean.setPosition((int) (commonGroup.getPosition() % 100));
                Set<GroupBean> list4 = map4.get(commonGroup.getGroupName0() + commonGroup.getGroupName1() + commonGroup.getGroupName2() + commonGroup.getGroupName3());
                if(list4 == null){
                    list4  = new HashSet<GroupBean>(); 
                    map4.put(commonGroup.getGroupName0() + commonGroup.getGroupName1() + commonGroup.getGroupName2() + commonGroup.getGroupName3(), list4);
                }
                list4.add(groupBean);
            }
        }
        // Links each root downward, finding each level's children by the name path so far; a
        // missing map entry ends that branch.
        for (GroupBean groupBean0 : groupBeans) {
            String groupName0 = groupBean0.getGroupName();
            Set<GroupBean> list1 = map1.get(groupName0);
            if(list1 == null){
                continue;
            }
            groupBean0.getChildren().addAll(list1);
            for (GroupBean groupBean1 : list1) {
                String groupName1 = groupBean1.getGroupName();
                Set<GroupBean> list2 = map2.get(groupName0 + groupName1);
                groupBean1.setParent(groupBean0);
                if(list2 == null){
                    continue;
                }
                groupBean1.getChildren().addAll(list2);
                for (GroupBean groupBean2 : list2) {
                    String groupName2 = groupBean2.getGroupName();
                    Set<GroupBean> list3 = map3.get(groupName0 + groupName1 + groupName2);
                    groupBean2.setParent(groupBean1);
                    if(list3 == null){
                        continue;
                    }
                    groupBean2.getChildren().addAll(list3);
                    for (GroupBean groupBean3 : list3) {
                        String groupName3 = groupBean3.getGroupName();
                        Set<GroupBean> list4 = map4.get(groupName0 + groupName1 + groupName2 + groupName3);
                        groupBean3.setParent(groupBean2);
                        if (list4 == null) {
                            continue;
                        }
                        groupBean3.getChildren().addAll(list4);
                        for (GroupBean groupBean4 : list4) {
                            groupBean4.setParent(groupBean3);
                        }
                    }
                }
            }
        }
        // Runs after linking because it relies on the children lists. Every bean copied its row's
        // dimension groups, so emptying them on each bean that has children leaves them only on
        // leaves, where the rows took them from.
        for (GroupBean groupBean : groupBeans) {
            clearParentGroup(groupBean);
        }
        this.groupBeans.addAll(groupBeans);
    }

    /**
     * Recursively gives each bean that has children a new, empty dimension group list; leaves keep
     * theirs.
     */
    private void clearParentGroup(GroupBean groupBean) {
        List<GroupBean> children = groupBean.getChildren();
        if (children != null && children.size() != 0) {
            groupBean.setDimensionGroups(new ArrayList<>());
            for (GroupBean child : children) {
                clearParentGroup(child);
            }
        }
    }


}

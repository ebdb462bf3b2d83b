package visu.platform.analyzer.model;

import com.techstar.framework.core.instance.IAfterInstanced;
import com.techstar.framework.core.instance.IDictionaryManager;
import com.techstar.framework.hessian.utils.HessianOperUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.GenericGenerator;

/**
 * <p>
 * Title: ConnResourceMetaInfo
 * </p>
 * <p>
 * Description:数据连接资源
 * </p>
 * 
 */

@Entity
@Table(name = "BI_RESOURCE_METAINFO")
public class ConnResourceMetaInfo implements Serializable, IAfterInstanced, IDictionaryManager {

    /**
     * Data connection resource. The resource object and its sub-entities are kept in memory and
     * stored as Hessian-encoded bytes.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;

    /** 数据资源类型 */
    private String type;

    /** 是否正在使用 */
    private boolean usedFlag = false;

    /** 是否删除 */
    private boolean deleteFlag = false;

    /** 创建日期 */
    private Date insertDate;

    /** 更新日期 */
    private Date updateDate;

    /** 资源实体 */
    private Object resource;
    
    private List<Object> subEntities;
    
    /**
     * Hessian bytes of resource. They are written in doAfter and decoded in initDictionary.
     */
    private byte[] resouceByte;
    
    private byte[] entitiesByte;
    
    public ConnResourceMetaInfo() {
    }

    /**
     * @param id
     * @param name
     * @param type
     * @param usedFlag
     * @param deleteFlag
     * @param insertDate
     * @param updateDate
     */
    public ConnResourceMetaInfo(String id, String name, String type, boolean usedFlag, boolean deleteFlag,
            Date insertDate, Date updateDate) {
        super();
        this.id = id;
        this.name = name;
        this.type = type;
        this.deleteFlag = deleteFlag;
        this.usedFlag = usedFlag;
        this.insertDate = insertDate;
        this.updateDate = updateDate;
    }

    /**
     * @return the id
     */
    @Id
    @GeneratedValue(generator = "system-uuid")
    @GenericGenerator(name = "system-uuid", strategy = "uuid")
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the usedFlag
     */
    public boolean isUsedFlag() {
        return usedFlag;
    }

    /**
     * @param usedFlag
     *            the usedFlag to set
     */
    public void setUsedFlag(boolean usedFlag) {
        this.usedFlag = usedFlag;
    }

    /**
     * @return the insertDate
     */
    public Date getInsertDate() {
        return insertDate;
    }

    /**
     * @param insertDate
     *            the insertDate to set
     */
    public void setInsertDate(Date insertDate) {
        this.insertDate = insertDate;
    }

    /**
     * @return the updateDate
     */
    public Date getUpdateDate() {
        return updateDate;
    }

    /**
     * @param updateDate
     *            the updateDate to set
     */
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * @return the resource
     */
    @Transient
    public Object getResource() {
        return resource;
    }

    /**
     * @param resource
     *            the resource to set
     */
    public void setResource(Object resource) {
        this.resource = resource;
    }

    /**
     * @return the subEntities
     */
    @Transient
    public List<Object> getSubEntities() {
        return subEntities;
    }

    /**
     * @param subEntities
     *            the subEntities to set
     */
    public void setSubEntities(List<Object> subEntities) {
        this.subEntities = subEntities;
    }

    public byte[] getResouceByte() {
        return resouceByte;
    }

    public void setResouceByte(byte[] resouceByte) {
        this.resouceByte = resouceByte;
    }

    /**
     * @return the entitiesByte
     */
    public byte[] getEntitiesByte() {
        return entitiesByte;
    }

    /**
     * @param entitiesByte the entitiesByte to set
     */
    public void setEntitiesByte(byte[] entitiesByte) {
        this.entitiesByte = entitiesByte;
    }

    /**
     * After loading, decode the stored bytes back into objects. Fields whose bytes are null keep
     * their current value.
     */
    public void initDictionary() {
        if(resouceByte!=null){
            resource = HessianOperUtils.getObject(resouceByte);
        }
        if(entitiesByte!=null){
            // Unchecked cast: the bytes must have been written from a List.
            subEntities = (List<Object>) HessianOperUtils.getObject(entitiesByte);
        }
    }

    /**
     * Before saving: stamp dates, derive type from the resource, and encode the resource and
     * sub-entities to bytes.
     */
    public void doAfter() {
        if (this.id == null) {
            // A null id means a new row. Both dates get the same Date instance.
            this.insertDate = this.updateDate = new Date();
        }else{
            this.updateDate = new Date();
        }
        if (resource != null) {
            // type always follows the resource's simple class name and overwrites any value set by
            // hand.
            this.type = resource.getClass().getSimpleName();
        }
        if(resource!=null){
            resouceByte = HessianOperUtils.object2Binary(resource);
        }
        // A null list leaves the previous bytes as they are, so setting a field to null does not
        // clear what is stored.
        if(subEntities!=null){
            entitiesByte = HessianOperUtils.object2Binary(subEntities);
        }
    }

    @Override
    public String toString() {
        // The byte arrays and deleteFlag are not included in this output.
        return "ConnResourceMetaInfo [id=" + id + ", name=" + name + ", type=" + type + ", usedFlag=" + usedFlag
                + ", insertDate=" + insertDate + ", updateDate=" + updateDate + ", resource=" + resource
                + ", subEntities=" + subEntities + "]";
    }

    /**
     * @return the deleteFlag
     */
    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    /**
     * @param deleteFlag the deleteFlag to set
     */
    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

}

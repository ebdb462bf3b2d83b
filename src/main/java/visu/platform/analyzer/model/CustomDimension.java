package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;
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
 * 维度
 * 
 */
@Entity
@Table(name = "BI_CUSTOM_DIMENSION")
@SerializableClass
public class CustomDimension implements Serializable , IAfterInstanced,IDictionaryManager { 

    /**
     * Custom dimension. The field, type, row-value and group lists live in transient fields and
     * are stored as Hessian-encoded byte columns.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 维度ID
     * */
    private String id;

    /**
     * 维度名称
     * */
    private String cdname;

    /**
     * 维度描述
     * */
    private String description;

    /**
     * 创建时间
     * */
    private Date insertDate;

    /**
     * 更新时间
     * */
    private Date updateDate;

    /**
     * 删除标识
     * */
    private boolean deleteFlag;
    
    @Transient
    private List<String> fields;

    /**
     * 数据类型
     * */
    @Transient
    private List<DataTypeEnum> types;
    
    @Transient
    private List<RowValue> values;

    /**
     *业务维度组 
     * */
    @Transient
    private List<CustomDemensionGroup> demensionGroup;

    /**
     * Hessian bytes of fields. Each list has a matching byte array filled in doAfter and read back
     * in initDictionary.
     */
    private byte[] fieldsByte;

    /**
     * 数据类型
     * */
    private byte[] typesByte;
    
    private byte[] valuesByte;

    /**
     *业务维度组 
     * */
    private byte[] groupsByte;
    
    
    /**
     * @return id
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
     * @return cdname
     */
    public String getCdname() {
        return cdname;
    }

    /**
     * @param cdname
     *            the cdname to set
     */
    public void setCdname(String cdname) {
        this.cdname = cdname;
    }

    /**
     * @return description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return insertDate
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
     * @return updateDate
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
     * @return deleteFlag
     */
    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    /**
     * @param deleteFlag
     *            the deleteFlag to set
     */
    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }
    
    
    
    /**
     * @return the fields
     */
    @Transient
    public List<String> getFields() {
        return fields;
    }

    /**
     * @param fields the fields to set
     */
    public void setFields(List<String> fields) {
        this.fields = fields;
    }
    
    /**
     * @return the values
     */
    @Transient
    public List<RowValue> getValues() {
        return values;
    }

    /**
     * @param values the values to set
     */
    public void setValues(List<RowValue> values) {
        this.values = values;
    }

    /**
     * @return the types
     */
    @Transient
    public List<DataTypeEnum> getTypes() {
        return types;
    }

    /**
     * @param types the types to set
     */
    public void setTypes(List<DataTypeEnum> types) {
        this.types = types;
    }

    /**
     * @return the demensionGroup
     */
    @Transient
    public List<CustomDemensionGroup> getDemensionGroup() {
        return demensionGroup;
    }

    /**
     * @param demensionGroup the demensionGroup to set
     */
    public void setDemensionGroup(List<CustomDemensionGroup> demensionGroup) {
        this.demensionGroup = demensionGroup;
    }

    /**
     * @return the fieldsByte
     */
    public byte[] getFieldsByte() {
        return fieldsByte;
    }

    /**
     * @param fieldsByte the fieldsByte to set
     */
    public void setFieldsByte(byte[] fieldsByte) {
        this.fieldsByte = fieldsByte;
    }

    /**
     * @return the typesByte
     */
    public byte[] getTypesByte() {
        return typesByte;
    }

    /**
     * @param typesByte the typesByte to set
     */
    public void setTypesByte(byte[] typesByte) {
        this.typesByte = typesByte;
    }

    /**
     * @return the valuesByte
     */
    public byte[] getValuesByte() {
        return valuesByte;
    }

    /**
     * @param valuesByte the valuesByte to set
     */
    public void setValuesByte(byte[] valuesByte) {
        this.valuesByte = valuesByte;
    }

    /**
     * @return the groupsByte
     */
    public byte[] getGroupsByte() {
        return groupsByte;
    }

    /**
     * @param groupsByte the groupsByte to set
     */
    public void setGroupsByte(byte[] groupsByte) {
        this.groupsByte = groupsByte;
    }

    /**
     * Before saving: stamp the dates and encode every non-null list into its byte column.
     */
    public void doAfter() {
        // A new row gets only insertDate and an existing row gets only updateDate, so updateDate
        // stays null until the first update.
        if(this.id == null){
            this.insertDate = new Date();          
        }else{
            this.updateDate = new Date();
        }
        // A null list leaves its old bytes in place, so the stored value does not change.
        if(fields!=null){
            fieldsByte = HessianOperUtils.object2Binary(fields);
        }
        if(types!=null){
            typesByte = HessianOperUtils.object2Binary(types);
        }
        if(values!=null){
            valuesByte = HessianOperUtils.object2Binary(values);
        }
        if(demensionGroup != null){
            groupsByte = HessianOperUtils.object2Binary(demensionGroup);
        }
    }

    /**
     * After loading, decode each non-null byte column back into its list. The casts are unchecked
     * and rely on the types written by doAfter.
     */
    public void initDictionary() {
        if(fieldsByte!=null){
            fields = (List<String>) HessianOperUtils.getObject(fieldsByte);
        }
        if(typesByte!=null){
            types = (List<DataTypeEnum>) HessianOperUtils.getObject(typesByte);            
        }
        if(valuesByte!=null){
            values = (List<RowValue>) HessianOperUtils.getObject(valuesByte);            
        }
        if(groupsByte!=null){
            demensionGroup = (List<CustomDemensionGroup>) HessianOperUtils.getObject(groupsByte);            
        }
    }

    
}

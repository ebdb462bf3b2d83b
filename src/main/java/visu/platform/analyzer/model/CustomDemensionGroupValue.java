package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

/** 
 * @ClassName: CustomDemensionGroupValue 
 */
@SerializableClass
public class CustomDemensionGroupValue  implements Serializable {
    
    /**
     * Name and order value of one dimension inside a custom dimension group.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Demension Group Name
     * */
    private String demensionname;

    /**
     * Demension level
     * */
    private java.lang.Integer ordervalue;

    public CustomDemensionGroupValue() {
        super();
    }

    /**
     * @param id
     * @param demensiongroupid
     * @param demensionid
     * @param demensionname
     * @param ordervalue
     */
    public CustomDemensionGroupValue(String id, String demensiongroupid, String demensionid, String demensionname,
            Integer ordervalue) {
        // Only demensionname and ordervalue are kept. The id, group id and dimension id arguments
        // are not stored.
        super();
        this.demensionname = demensionname;
        this.ordervalue = ordervalue;
    }

    
    
    /**
     * @return the demensionname
     */
    public String getDemensionname() {
        return demensionname;
    }

    /**
     * @param demensionname the demensionname to set
     */
    public void setDemensionname(String demensionname) {
        this.demensionname = demensionname;
    }

    /**
     * @return the ordervalue
     */
    public java.lang.Integer getOrdervalue() {
        return ordervalue;
    }

    /**
     * @param ordervalue the ordervalue to set
     */
    public void setOrdervalue(java.lang.Integer ordervalue) {
        this.ordervalue = ordervalue;
    }


}

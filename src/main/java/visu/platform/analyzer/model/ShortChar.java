/*
 * JPA entity, mapped to table BI_SHORT_CHAR, that pairs a long string with a short one. The long
 * string is the primary key, so each long string has at most one short form.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * 
 *<pre>
 * 长短字符映射
 *</pre>
 */
@Entity
@Table(name = "BI_SHORT_CHAR")
@SerializableClass
public class ShortChar {

    private String longChars;
    private String shortChars;

    /**
     * JPA needs a no-argument constructor to build instances from rows.
     */
    public ShortChar(){}

    public ShortChar(String longChars, String shortChars){
        this.longChars = longChars;
        this.shortChars = shortChars;
    }

    @Id
    public String getLongChars() {
        return longChars;
    }

    public void setLongChars(String longChars) {
        this.longChars = longChars;
    }

    public String getShortChars() {
        return shortChars;
    }

    public void setShortChars(String shortChars) {
        this.shortChars = shortChars;
    }
}

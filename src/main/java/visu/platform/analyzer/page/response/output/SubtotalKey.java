/*
 * Value key over an array of member names, where a null entry stands for a total. equals and
 * hashCode work element by element, so keys built from different arrays with the same contents
 * match in hash maps.
 */
package visu.platform.analyzer.page.response.output;

public class SubtotalKey {
	  private String[] members;

	  /**
	   * The array is stored without a copy; changing it after the key is in a map changes its hash
	   * and equality.
	   */
	  SubtotalKey(String[] members){
	    this.members = members;
	  }

	  public boolean equals(Object o) {
	    if (o == this) {
	      return true;
	    } else if (!(o instanceof SubtotalKey)) {
	      return false;
	    }

	    SubtotalKey otherKey = (SubtotalKey) o;
	    // compare the string elements instead of object references
	    String[] otherMembers = otherKey.getMembers();
	      // Keys of different length never match, even if one is a prefix of the other.
	      if(otherMembers.length != this.members.length){
	          return false;
	      }
	      for(int i =0; i < this.members.length; i++){  
	          // Two nulls match. A null here against a value there fails. Otherwise String.equals
	          // returns false when the other entry is null.
	          if(this.members[i] == null && otherMembers[i] == null){
	            continue;
	          }else if(this.members[i] == null && otherMembers[i] != null){
	            return false;
	          }else if(!this.members[i].equals(otherMembers[i])){
	            return false;
	          }
	      }
	    return true;
	  }
	  
	  public int hashCode() {
	    int result = 17;

	    for (String member : members) {
	      int hashCode = 0;

	      if (member == null) {
	        // provide consistent hashcode for totals
	        hashCode = "*TOTAL_MEMBER".hashCode();
	      } else {
	        hashCode = member.hashCode();
	      }
	      // Order matters: ["a","b"] and ["b","a"] fold in different sequences.
	      result = 37 * result + hashCode;
	    }
	    return result;
	  }

	  public String[] getMembers() {
	    return members;
	  }

	  public String toString() {
	    // Nulls print as "null" and there is no separator, so ["ab","c"] and ["a","bc"] print the
	    // same text.
	    StringBuffer sb = new StringBuffer();
	    for (String str : members) {
	      sb.append(str);
	    }
	    return sb.toString();
	  }
	}

/*
 * Returns the given predicate unchanged in every case, whether or not it is a ListColumnPredicate.
 */
package visu.platform.analyzer.engineer.rolap.util;

import visu.platform.analyzer.engineer.rolap.predicate.ListColumnPredicate;
import visu.platform.analyzer.engineer.rolap.predicate.StarColumnPredicate;

public class StarPredicates {
    public static StarColumnPredicate optimize(StarColumnPredicate predicate){
        if(predicate instanceof ListColumnPredicate){

        }
        return predicate;
    }
}

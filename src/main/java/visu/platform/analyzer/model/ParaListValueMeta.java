/*
 * Parameter value metadata for list domains, held as a map from value objects to strings.
 */
package visu.platform.analyzer.model;

import com.techstar.framework.core.annotation.SerializableClass;

import java.util.Map;

@SerializableClass
public class ParaListValueMeta implements ParaValueMeta {
    Map<Object, String> map;
}

/*
 * Marker interface for serializable extra analyzer results; it declares no methods.
 */
package visu.platform.analyzer.page.response;

import com.techstar.framework.core.annotation.SerializableClass;

import java.io.Serializable;

@SerializableClass
public interface ExtraAnalyzerResult extends Serializable {
}

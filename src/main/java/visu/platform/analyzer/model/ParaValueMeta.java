/*
 * Marker type for parameter value-domain metadata; it adds only Serializable.
 */
package visu.platform.analyzer.model;

import java.io.Serializable;

public interface ParaValueMeta extends Serializable {
}

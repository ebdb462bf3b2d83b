/*
 * Marks a member as a measure, without adding any methods to Member.
 */
package visu.platform.analyzer.engineer.base;

public interface Measure extends Member {
}

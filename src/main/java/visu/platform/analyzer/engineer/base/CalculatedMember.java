/*
 * Marks a member as a calculated one, without adding any methods to Member.
 */
package visu.platform.analyzer.engineer.base;

public interface CalculatedMember extends Member {
}

/* Stand-in for the framework's Processor: handed to consumers; the project's consumers handle their
 * messages themselves, so it has no members here. */
package com.techstar.framework.components.cdmp.transport.core;

public interface Processor {
}

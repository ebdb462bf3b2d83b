/* Stand-in for the framework's IWork: a unit of work run by a WorkManager. */
package com.techstar.framework.components.cdmp.transport.core;

public interface IWork extends Runnable {
}

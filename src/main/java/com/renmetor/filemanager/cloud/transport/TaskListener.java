/*
 * Callbacks used by HttpTask: taskStarted runs on its worker thread, and taskCompleted and
 * taskFailed run on its handler thread.
 */
package com.renmetor.filemanager.cloud.transport;

public abstract interface TaskListener {
	public abstract void taskStarted(HttpTask task);

	public abstract void taskCompleted(HttpTask task, Response result);

	public abstract void taskFailed(HttpTask task, Throwable e);

	public abstract void taskCancelled(HttpTask task);
}

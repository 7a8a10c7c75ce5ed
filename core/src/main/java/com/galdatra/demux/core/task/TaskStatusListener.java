package com.galdatra.demux.core.task;

/**
 * Listener notified when a started task is completed or canceled.
 */
public interface TaskStatusListener {
}

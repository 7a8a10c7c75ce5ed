package com.galdatra.demux.core.task;

import com.galdatra.demux.core.mva.DMXController;
import com.galdatra.demux.core.mva.model.DMXLocalModel;

/**
 * Interface definition for application tasks. Task can be any time consuming action, which should not be
 * run in event dispatcher (GUI) thread.
 */
public interface DMXTask extends Runnable {

    /**
     * Get id of {@link DMXController} object which is main controller for this task. Task is bound to this controller
     * and works directly with its model.
     * 
     * @return controller id
     */
    String getControllerId();

    /**
     * Returns blocking scope which defines which part of GUI is blocked from user interaction during this task run.
     * 
     * @return {@code GUIBlockingScope} definition
     */
    GUIBlockingScope getBlockingScope();

    /**
     * Gets array of IDs for views to block during this task execution.
     * 
     * @see {@link GUIBlockingScope}
     * 
     * @return array of ids. Will be empty if no blocking id defined.
     */
    String[] getIdsToBlock();

    /**
     * Indicates if blocked GUI part should be changed to busy state when task is started.
     * 
     * @return {@code true} is GUI should be in busy state during task execution, {@code false} otherwise.
     */
    boolean isProgressAware();

    /**
     * Gets viewID for busy indicator panel. Only applicable if progress is {@code true}.
     * 
     * @return id of the busy indicator view
     */
    String getProgressViewId();

    /**
     * Sets {@link DMXController} object which is root controller for the task.
     * 
     * @param controller
     *            controller object.
     */
    void setController(DMXController controller);

    /**
     * Optional arguments can be passed here to be available during task execution.
     * 
     * @param args
     *            properties passed to this task
     */
    void setArguments(Object... args);

    /**
     * Adds this listener which will be notified when started task is completed or canceled.
     * 
     * @see {@link TaskStatusListener}
     * 
     * @param listener
     *            listener to notify
     */
    void addTaskStatusListener(TaskStatusListener listener);

    /**
     * Sets reference to the model object which should hold entity data which will be modified by this task.
     * 
     * @param localModel
     *            model holding entity which will be modified by this task.
     */
    void setLocalModel(DMXLocalModel localModel);

}

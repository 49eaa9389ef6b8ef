package com.galvivan.universalimageloader.core.assist;

/**
 * Sets type of queue processing for tasks for loading and displaying images.
 */
public enum QueueProcessingType {
    /**
     * All tasks are executed in FIFO order
     */
    FIFO,

    /**
     * All tasks are executed in LIFO order.
     */
    LIFO
}

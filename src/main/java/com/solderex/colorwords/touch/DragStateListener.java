package com.solderex.colorwords.touch;

/**
 * Interface for responding to changes in the state of an item
 * being dragged.
 */
public interface DragStateListener {

    /**
     * Respond to the start of a drag operation.
     */
    public void onDragStarted();

    /**
     * Respond to the end of a drag operation.
     */
    public void onDragEnded();
}

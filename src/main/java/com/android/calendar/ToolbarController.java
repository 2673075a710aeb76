/*
 * Implementations hold the toolbar given out by getToolbar and notify the registered observers
 * whenever the title is clicked.
 */
package com.android.calendar;

import android.database.DataSetObserver;

/**
 * Keeps the toolbar's state and tells the registered observers of each title click.
 */
public interface ToolbarController {

    void registerTitleClickedObserver(DataSetObserver observer);

    void unregisterTitleClickedObserver(DataSetObserver observer);

    BToolbar getToolbar();
}

/*
 * Implementations follow the picker's bottom edge while it lays out, animates and changes rows,
 * and hear when it is toggled open or closed.
 */
package com.roomorama.caldroid;

/**
 * Hears how the date picker opens and closes. Each int is the picker's bottom edge, in the
 * window's coordinates.
 */
public interface CaldroidListener {

    void onInitialLayout(int bottom);

    void onViewHeightAnimated(int bottom);

    void onViewAnimationEnd(int bottom);

    void onMonthSizeChanged(int bottom);

    void onToggleDatePicker(boolean open);
}

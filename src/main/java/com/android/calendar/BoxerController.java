package com.android.calendar;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.support.v7.app.AppCompatActivity;

import com.jalvidor.calendar.R;
import com.jalvidor.utils.LogUtils;
import com.jalvidor.utils.Logging;

/**
 * This class is responsible for managing the state of the toolbar.  While the toolbar is managed by
 * BToolbar itself, this class handles the synchronizing of it's state across the multiple views in this
 * activity as well as notifying relevant views of specific events like title click etc..
 */
public final class BoxerController implements ToolbarController {

    /** Observer pattern to provide callback for the title click. */
    private final DataSetObservable mTitleClickObservers = new DataSetObservable();

    private BToolbar mToolbar;

    /**
     * Basic constructor.
     * @param activity the activity holding the toolbar
     */
    public BoxerController(final AppCompatActivity activity) {
        // The toolbar is null when the activity has no R.id.tool_bar; then no title clicks are
        // relayed and getToolbar returns null.
        mToolbar = (BToolbar) activity.findViewById(R.id.tool_bar);
        if (mToolbar != null) {
            mToolbar.setOnTitleClickedListener(new BToolbar.onTitleClickedListener() {
                @Override
                public void onTitleClicked() {
                    // Every registered observer receives onChanged for each title click.
                    mTitleClickObservers.notifyChanged();
                }
            });
        }
    }

    @Override
    public void registerTitleClickedObserver(
            final DataSetObserver observer) {
        // Registering the same observer twice makes DataSetObservable throw IllegalStateException,
        // which is not caught here.
        mTitleClickObservers.registerObserver(observer);
    }

    @Override
    public void unregisterTitleClickedObserver(
            final DataSetObserver observer) {
        try {
            // Unregistering an unknown observer throws IllegalStateException; it is logged instead
            // of propagated.
            mTitleClickObservers.unregisterObserver(observer);
        } catch (IllegalStateException e) {
            LogUtils.e(Logging.LOG_TAG, e, "UnregisterTitleClickedObserver called for an observer" +
                    "that hasn't been registered");
        }
    }

    @Override
    public BToolbar getToolbar() {
        return mToolbar;
    }
}

package com.android.calendar;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

/**
 * An AsyncQueryService that hands the cursor of each completed query to a listener.
 */

public final class BAsyncQueryService extends AsyncQueryService {

    private final onCursorUpdatedListener mCallback;

    /**
     * Basic constructor.
     *
     * @param context The {@link android.content.Context} to use when executing the query.
     */
    public BAsyncQueryService(@NonNull final Context context, onCursorUpdatedListener listener) {
        super(context);
        mCallback = listener;
    }

    /**
     * Called when an asynchronous query is completed.
     *
     * @param token  the token to identify the query, passed in from
     *               {@link #startQuery}.
     * @param cookie the cookie object passed in from {@link #startQuery}.
     * @param cursor The cursor holding the results from the query
     */
    @Override
    protected void onQueryComplete(final int token, final Object cookie, final Cursor cursor) {
        // Without a listener, the cursor is closed. Otherwise it is handed over as delivered and
        // this class never closes it.
        if(mCallback != null) {
            mCallback.updateCursor(cursor);
        } else if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * The listener is called once per completed query, for any token.
     */
    public interface onCursorUpdatedListener {
        void updateCursor(Cursor cursor);
    }
}

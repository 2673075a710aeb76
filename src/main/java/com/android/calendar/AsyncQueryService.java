/*
 * Binds an AsyncQueryHandler to the context's content resolver; callers start queries on it and
 * override onQueryComplete to get the results.
 */
package com.android.calendar;

import android.content.AsyncQueryHandler;
import android.content.Context;

/**
 * Runs content provider queries off the main thread and reports each completed query through
 * onQueryComplete on the thread that created the service.
 */
public class AsyncQueryService extends AsyncQueryHandler {

    public AsyncQueryService(Context context) {
        super(context.getContentResolver());
    }
}

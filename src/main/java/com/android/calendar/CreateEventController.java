/*
 * Lets a sender of create-event requests amend the insert Intent and choose between starting it
 * plainly or for a result.
 */
package com.android.calendar;

import android.content.Intent;
import android.support.annotation.NonNull;

/**
 * A sender of create-event requests that finishes the create-event Intent before it is started.
 */
public interface CreateEventController {

    void finalizeEventIntent(@NonNull Intent intent);

    /**
     * @return true when the create-event Intent is started for a result
     */
    boolean eventWillReturnResult();
}

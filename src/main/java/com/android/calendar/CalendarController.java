/*
 * Dispatches the views' events to the handlers registered on it and turns CREATE_EVENT requests
 * into an ACTION_INSERT Intent on the calendar's events. sendEvent calls every handler in
 * registration order, synchronously on the caller's thread. A sender that is also a
 * CreateEventController can amend the Intent and choose whether it is started for a result.
 */
package com.android.calendar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.format.Time;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the views' events to the registered handlers, and starts the create-event screen.
 */
public class CalendarController {

    /** Event type of a request to create an event */
    public static final long CREATE_EVENT = 1L;

    /** Request code of the create-event screen when it returns a result */
    public static final int REQUEST_CREATE_EVENT = 1;

    private final Activity mActivity;
    /**
     * Handlers are only ever added, so each stays registered as long as the controller lives.
     */
    private final List<EventHandler> mEventHandlers = new ArrayList<>();

    public CalendarController(Activity activity) {
        mActivity = activity;
    }

    public interface EventHandler {
        void handleEvent(EventInfo event);
    }

    /**
     * What a sender reports: the query string that names it
     */
    public static class EventInfo {
        public String query;
    }

    public void registerEventHandler(EventHandler handler) {
        mEventHandlers.add(handler);
    }

    public void sendEvent(Object sender, long eventType, Time start, Time end, long eventId,
            int viewType, long extraLong, String query, ComponentName componentName) {
        EventInfo info = new EventInfo();
        info.query = query;
        // All handlers receive the same EventInfo instance, carrying only the query.
        for (EventHandler handler : mEventHandlers) {
            handler.handleEvent(info);
        }
    }

    /**
     * A CREATE_EVENT starts the create-event screen at startMillis with the title, after a
     * sender that is a CreateEventController has finalized the Intent.
     */
    public void sendEventRelatedEventWithExtraWithTitle(Object sender, long eventType,
            long eventId, long startMillis, long endMillis, int x, int y, long extraLong,
            long selectedMillis, String title) {
        if (eventType != CREATE_EVENT) {
            return;
        }
        // The begin time and title are set before finalizeEventIntent, so the sender can still
        // overwrite them or add extras.
        Intent intent = new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI);
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
        intent.putExtra(Events.TITLE, title);

        if (sender instanceof CreateEventController) {
            CreateEventController controller = (CreateEventController) sender;
            controller.finalizeEventIntent(intent);
            // A result from REQUEST_CREATE_EVENT comes back to the activity's onActivityResult.
            if (controller.eventWillReturnResult()) {
                mActivity.startActivityForResult(intent, REQUEST_CREATE_EVENT);
                return;
            }
        }
        mActivity.startActivity(intent);
    }
}

/*
 * Converts an attendee to and from a JSON object keyed by the Attendees column names. serialize
 * and fromJson are meant as a round trip: the strings may be null and the ints hold Attendees
 * constants. fromJson never returns null.
 */
package com.android.calendarcommon2.dav;

import android.provider.CalendarContract;
import android.text.TextUtils;

import com.jalvidor.utils.LogUtils;
import com.jalvidor.utils.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An attendee of a CalDav event, holding the columns of CalendarContract.Attendees.
 */
public class CalDavAttendee {

    private String mName;
    private String mEmail;
    /**
     * These hold CalendarContract.Attendees constants and default to 0.
     */
    private int mRelationship;
    private int mType;
    private int mStatus;

    /**
     * Serializes this attendee to its JSON text representation; null values are absent.
     */
    public String serialize() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CalendarContract.Attendees.ATTENDEE_NAME, mName);
            jsonObject.put(CalendarContract.Attendees.ATTENDEE_EMAIL, mEmail);
            jsonObject.put(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP, mRelationship);
            jsonObject.put(CalendarContract.Attendees.ATTENDEE_TYPE, mType);
            jsonObject.put(CalendarContract.Attendees.ATTENDEE_STATUS, mStatus);
        } catch (JSONException e) {
            LogUtils.e(Logging.LOG_TAG, "Failed to serialize CalDavAttendee");
        }

        // If a put throws, the keys added before it are still in the returned text.
        return jsonObject.toString();
    }

    /**
     * Deserialize the text representation of a CalDavAttendee object
     */
    public static CalDavAttendee fromJson(String value) {
        CalDavAttendee attendee = new CalDavAttendee();

        // Null or empty text gives an attendee with null strings and zero ints.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);

                // The null fallback keeps an absent name or email null rather than empty, matching
                // what serialize leaves out.
                attendee.mName = jsonObject.optString(CalendarContract.Attendees.ATTENDEE_NAME, null);
                attendee.mEmail = jsonObject.optString(CalendarContract.Attendees.ATTENDEE_EMAIL, null);
                // optInt gives 0 when a key is missing or not a number.
                attendee.mRelationship = jsonObject.optInt(CalendarContract.Attendees.ATTENDEE_RELATIONSHIP);
                attendee.mType = jsonObject.optInt(CalendarContract.Attendees.ATTENDEE_TYPE);
                attendee.mStatus = jsonObject.optInt(CalendarContract.Attendees.ATTENDEE_STATUS);
            } catch (JSONException e) {
                // Only the JSONObject constructor throws here, so malformed text leaves every
                // field at its default.
                LogUtils.e(Logging.LOG_TAG, "Failed to deserialize CalDavAttendee");
            }
        }

        return attendee;
    }
}

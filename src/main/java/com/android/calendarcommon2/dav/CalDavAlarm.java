/*
 * Converts an alarm to and from a JSON object whose keys are the Reminders column names MINUTES
 * and METHOD. fromJson never returns null and falls back to zero fields.
 */
package com.android.calendarcommon2.dav;

import android.provider.CalendarContract;
import android.text.TextUtils;

import com.jalvidor.utils.LogUtils;
import com.jalvidor.utils.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An alarm of a CalDav event, holding the columns of CalendarContract.Reminders.
 */
public class CalDavAlarm {

    private int mMinutes;
    private int mMethod;

    /**
     * Serializes this alarm to its JSON text representation
     */
    public String serialize() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CalendarContract.Reminders.MINUTES, mMinutes);
            jsonObject.put(CalendarContract.Reminders.METHOD, mMethod);
        } catch (JSONException e) {
            LogUtils.e(Logging.LOG_TAG, "Failed to serialize CalDavAlarm");
        }

        return jsonObject.toString();
    }

    /**
     * Deserialize the text representation of a CalDavAlarm object
     */
    public static CalDavAlarm fromJson(String value) {
        CalDavAlarm alarm = new CalDavAlarm();

        // Null or empty text gives an alarm with both fields 0.
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);

                // optInt returns 0 for a missing key or a value that is not a number.
                alarm.mMinutes = jsonObject.optInt(CalendarContract.Reminders.MINUTES);
                alarm.mMethod = jsonObject.optInt(CalendarContract.Reminders.METHOD);
            } catch (JSONException e) {
                // Only the JSONObject constructor can throw here, so bad text leaves both fields
                // 0.
                LogUtils.e(Logging.LOG_TAG, "Failed to deserialize CalDavAlarm");
            }
        }

        return alarm;
    }
}

/*
 * sendLogs picks the upload URL from the default shared preferences, falling back to a string
 * resource, and starts a SendLogsTask. The task posts a JSON body on a background thread and
 * reports back through the callback on the main thread. Any 2xx status counts as success, and any
 * I/O or JSON failure counts as failure.
 */
package com.jalvidor.http.backend;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.jalvidor.calendar.R;
import com.jalvidor.utils.LogUtils;
import com.jalvidor.utils.Logging;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Requests to our servers. The log server's address is the setting PREF_LOG_UPLOAD_URL.
 */
public final class BoxerHttpBackend {

    /**
     * Key in the default shared preferences; when it is absent, R.string.log_upload_url is used.
     */
    public static final String PREF_LOG_UPLOAD_URL = "log_upload_url";

    private BoxerHttpBackend() {
    }

    public interface SendLogsCallback {
        void onComplete(boolean result);

        void onCanceled();
    }

    /**
     * Starts posting the logs to the log server; the callback hears on the main thread whether
     * the server took them, or that the task was cancelled.
     */
    public static SendLogsTask sendLogs(Context context, String emailAddress, String log,
            String versionInfo, SendLogsCallback callback) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(
                PREF_LOG_UPLOAD_URL, context.getString(R.string.log_upload_url));
        SendLogsTask task = new SendLogsTask(url, emailAddress, log, versionInfo, callback);
        // AsyncTask requires execute to be called on the main thread; the returned task lets the
        // caller cancel it.
        task.execute();
        return task;
    }

    public static class SendLogsTask extends AsyncTask<Void, Void, Boolean> {
        private final String mUrl;
        private final String mEmailAddress;
        private final String mLog;
        private final String mVersionInfo;
        private final SendLogsCallback mCallback;

        SendLogsTask(String url, String emailAddress, String log, String versionInfo,
                SendLogsCallback callback) {
            mUrl = url;
            mEmailAddress = emailAddress;
            mLog = log;
            mVersionInfo = versionInfo;
            mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                // put returns the same object, so the chain builds one object with the keys email,
                // version and log; the bytes are UTF-8 to match the Content-Type header.
                byte[] body = new JSONObject()
                        .put("email", mEmailAddress)
                        .put("version", mVersionInfo)
                        .put("log", mLog)
                        .toString().getBytes(StandardCharsets.UTF_8);
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                connection.setRequestMethod("POST");
                // setDoOutput is needed for the connection to accept a request body.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The output stream is closed before getResponseCode, which completes the request
                // and reads the status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                int code = connection.getResponseCode();
                // For example, 204 gives true and 400 or 500 give false.
                return code >= 200 && code < 300;
            } catch (IOException | JSONException e) {
                // A malformed URL setting is an IOException too, so it also ends in false.
                LogUtils.e(Logging.LOG_TAG, e, "Failed to send the logs");
                return false;
            } finally {
                if (connection != null) {
                    // disconnect runs on every path and releases the connection.
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // doInBackground always returns a non-null Boolean.
            mCallback.onComplete(result);
        }

        @Override
        protected void onCancelled(Boolean result) {
            // After cancel, AsyncTask calls this instead of onPostExecute, so the callback gets
            // exactly one of the two.
            mCallback.onCanceled();
        }
    }
}

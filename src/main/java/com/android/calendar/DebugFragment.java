/*
 * Shows a debug preference screen that switches debug and verbose logging, the provider's database
 * flag and the app theme, and uploads the ring log to a server. onCreate loads the preferences
 * from XML and removes the entries that don't apply, and onPreferenceTreeClick passes checkbox
 * taps on to LogUtils and ProviderPreferences. Sending logs runs two AsyncTasks in order: the
 * first reads the account name of the primary calendar, and its onPostExecute starts the upload
 * task. The mSendingLogs flag, the progress dialog and both task fields are shared by these steps
 * and by the dialog's cancel button.
 */
package com.android.calendar;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.android.providers.ProviderPreferences;
import com.android.providers.calendar.CalendarContract;
import com.jalvidor.calendar.R;
import com.jalvidor.http.backend.BoxerHttpBackend;
import com.jalvidor.ringlogger.RingLogger;
import com.jalvidor.utils.LogUtils;

public class DebugFragment extends PreferenceFragment {
    // Turn this on to allow switching themes from the debug menu
    private static final boolean ALLOW_THEME_SWITCHING = false;
    private static final String PREF_DEBUG_LOGGING = "debug_logging";
    private static final String PREF_VERBOSE_LOGGING = "verbose_logging";
    private static final String PREF_DATABASE_TOGGLE = "database_toggle";
    private static final String PREF_SEND_LOGS = "send_logs";
    private static final String PREF_THEMES = "themes";
    private Context mContext;
    private CheckBoxPreference mDebugLoggingToggle;
    private CheckBoxPreference mVerboseLoggingToggle;
    private CheckBoxPreference mDbToggle;
    private ProgressDialog mProgressDialog;
    /**
     * Stays null until the account lookup has finished; the cancel button uses this to tell which
     * of the two tasks is running.
     */
    private BoxerHttpBackend.SendLogsTask mSendLogsTask;
    private AsyncTask<Void, Void, String> mAccountTask;
    /**
     * True from the moment an upload is requested until it ends or is cancelled.
     */
    private boolean mSendingLogs = false;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Without this call onCreateOptionsMenu is never called for this fragment.
        setHasOptionsMenu(true);
        addPreferencesFromResource(R.xml.debug);
        mContext = getActivity();

        // These casts need the keys in R.xml.debug to be CheckBoxPreference entries; a missing key
        // gives null and the next call fails.
        mDebugLoggingToggle = (CheckBoxPreference) findPreference(PREF_DEBUG_LOGGING);
        mDebugLoggingToggle.setChecked(LogUtils.debugLoggingEnabled());
        mVerboseLoggingToggle = (CheckBoxPreference) findPreference(PREF_VERBOSE_LOGGING);
        mVerboseLoggingToggle.setChecked(LogUtils.verboseLoggingEnabled());
        mDbToggle = (CheckBoxPreference) findPreference(PREF_DATABASE_TOGGLE);

        // The database toggle doesn't make sense for client releases so remove it if this is
        // the client
        if ("client".equalsIgnoreCase("client")) {
            getPreferenceScreen().removePreference(mDbToggle);
        } else {
            mDbToggle.setChecked(ProviderPreferences.getPreferences(mContext)
                    .shouldUseBoxerDatabase());
        }

        // Wrapped builds lose the send-logs entry, so PREF_SEND_LOGS can't be clicked there.
        if (com.jalvidor.utils.Utils.isWrappedApp()) {
            Preference sendLogs = findPreference(PREF_SEND_LOGS);
            getPreferenceScreen().removePreference(sendLogs);
        }

        final ThemeManager tm = ThemeManager.getInstance(mContext);
        ListPreference themes = (ListPreference) findPreference(PREF_THEMES);

        if (!ALLOW_THEME_SWITCHING) {
            getPreferenceScreen().removePreference(themes);
        } else {
            // It's hard to programmatically get the currently selected item, so the idx is
            // stored as the entryValue. We want to set the UI to show the currently selected
            // theme as well as load the current theme from the settings
            themes.setValue(String.valueOf(tm.getTheme(mContext).ordinal()));

            // Add a change listener so if the pref changes the theme gets changed
            themes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String strVal = (String) newValue;
                    // A value that isn't a number, or isn't a valid index into Theme.values(),
                    // throws here.
                    int ordinal = Integer.valueOf(strVal);
                    // This is checked before setTheme so the activity is rebuilt only when the
                    // theme really changes; picking the current theme again does nothing more.
                    boolean recreate = tm.getTheme(mContext) != ThemeManager.Theme.values()[ordinal];
                    tm.setTheme(ThemeManager.Theme.values()[ordinal]);
                    if (recreate) {
                        getActivity().recreate();
                    }
                    // Returning true lets the ListPreference save the new value.
                    return true;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof AppCompatPreferenceActivity) {
            AppCompatPreferenceActivity activity = (AppCompatPreferenceActivity) getActivity();
            // The action bar title is set only on non-tablet layouts and only when the host is an
            // AppCompatPreferenceActivity.
            if (!Utils.isTablet(activity)) {
                ActionBar ab = activity.getSupportActionBar();
                if (ab != null) {
                    ab.setTitle(R.string.debug_title);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only the debug menu is shown.
        menu.clear();
        inflater.inflate(R.menu.debug_settings_fragment_menu, menu);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            @NonNull Preference preference) {
        boolean handled = true;
        final String key = preference.getKey();
        // Switching on a null key would throw, so every clickable preference here needs a key.
        switch (key) {
            case PREF_DEBUG_LOGGING:
                LogUtils.enableDebugLogging(mDebugLoggingToggle.isChecked());
                if (!mDebugLoggingToggle.isChecked()) {
                    // Turning debug off also unchecks the verbose box, so verbose is never shown
                    // checked while debug is unchecked.
                    mVerboseLoggingToggle.setChecked(false);
                }
                break;

            case PREF_VERBOSE_LOGGING:
                LogUtils.enableVerboseLogging(mVerboseLoggingToggle.isChecked());
                if (mVerboseLoggingToggle.isChecked()) {
                    // The reverse rule: turning verbose on checks the debug box too.
                    mDebugLoggingToggle.setChecked(true);
                }
                break;

            case PREF_DATABASE_TOGGLE:
                ProviderPreferences.getPreferences(mContext).setUseBoxerDatabase(
                        mDbToggle.isChecked());
                break;

            case PREF_SEND_LOGS:
                sendLogs();
                break;

            default:
                // Returning false marks the click as not handled for keys other than these four.
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Sends all the logs to our server
     */
    private void sendLogs() {
        // This flag blocks a second upload while one is in flight. Only postProcess, or a
        // cancelled account lookup, clears it.
        if (!mSendingLogs) {
            mSendingLogs = true;

            // Show in progress UI
            if (mProgressDialog == null) {
                // The dialog is built once and then reused by later uploads, since the field is
                // not cleared.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.debug_send_logs_progress));
                mProgressDialog.setIndeterminate(true);
                // Not cancelable, so the negative button is the only way to stop the work from the
                // dialog.
                mProgressDialog.setCancelable(false);
                DialogInterface.OnClickListener cancelListener =
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mSendLogsTask == null) {
                            // The account is still looked up, so no upload has started yet
                            mAccountTask.cancel(true);
                        } else if (mSendLogsTask.getStatus() != AsyncTask.Status.FINISHED) {
                            // Cancelling the upload task should lead to the callback's onCanceled,
                            // which resets the state through postProcess.
                            mSendLogsTask.cancel(true);
                        }
                    }
                };

                mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE,
                        getString(android.R.string.cancel),
                        cancelListener);
            }
            // Shown both when the dialog is new and when it is being reused.
            mProgressDialog.show();

            // The application context is captured so the toast and the upload don't depend on an
            // activity that may be gone when the upload ends.
            final Context appContext = getActivity().getApplicationContext();

            /**
             * Fetches the account name of the primary calendar and then sends the logs to
             * our server
             */
            mAccountTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Kept as the result when the query returns no rows.
                    String emailAddress = "Unknown";
                    // Check the primary calendar for the users e-mail address
                    final Cursor result = mContext.getContentResolver().query(
                            CalendarContract.Calendars.getContentUri(mContext),
                            new String[]{"account_name"},
                            null,
                            null,
                            "isPrimary DESC"
                    );
                    try {
                        // Rows are sorted with "isPrimary DESC", so the first row is the primary
                        // calendar when one exists; e.g. rows with isPrimary 0 and 1 yield the
                        // account of the row with 1.
                        if (result.moveToFirst()) {
                            emailAddress = result.getString(0);
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading the column
                        // throws.
                        result.close();
                    }
                    return emailAddress;
                }

                @Override
                protected void onCancelled(String emailAddress) {
                    // A cancelled lookup never starts the upload, so the flag is cleared here to
                    // allow another try.
                    mSendingLogs = false;
                }

                @Override
                protected void onPostExecute(String emailAddress) {
                    // Start the log send task
                    mSendLogsTask = BoxerHttpBackend.sendLogs(appContext, emailAddress,
                            RingLogger.readLog(), Utils.getDetailedVersionInfo(appContext),
                            new BoxerHttpBackend.SendLogsCallback() {
                                @Override
                                public void onComplete(boolean result) {
                                    // result true shows the success message, false the failure
                                    // message.
                                    int msg = result ? R.string.debug_send_logs_success :
                                            R.string.debug_send_logs_fail;
                                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                                    postProcess();
                                }

                                @Override
                                public void onCanceled() {
                                    postProcess();
                                }

                                private void postProcess() {
                                    // When the fragment is no longer attached, nothing here is
                                    // reset and the dialog is not dismissed.
                                    if (isAdded()) {
                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                        }
                                        mSendingLogs = false;
                                        // Clearing the task lets the cancel listener of the next
                                        // upload treat it as still in the account lookup phase.
                                        mSendLogsTask = null;
                                    }
                                }
                            }
                    );
                }
            }.execute();
        }
    }
}

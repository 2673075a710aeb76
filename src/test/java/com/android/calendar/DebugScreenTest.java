package com.android.calendar;

import static com.android.calendar.AppHost.clickPreference;
import static com.android.calendar.AppHost.debugFragment;
import static com.android.calendar.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.jalvidor.calendar.R;
import com.jalvidor.http.backend.BoxerHttpBackend;
import com.jalvidor.http.backend.LogServerStandIn;
import com.jalvidor.ringlogger.RingLogger;
import com.jalvidor.utils.LogUtils;
import com.jalvidor.utils.Logging;

import io.fabric.sdk.android.Fabric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private LogServerStandIn mServer;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        mServer = AppHost.startLogServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
        System.clearProperty("com.mobileiron.wrapped");
    }

    /** A new start of the app, with crash reporting and the ring log not yet set up */
    private static void startApplication() {
        // Clears the static instances so onCreate sets them up again. Without this, isInitialized
        // would stay true from the earlier start.
        ReflectionHelpers.setStaticField(Fabric.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RingLogger.class, "sLines", null);
        CalendarApplication application = new CalendarApplication();
        // attachBaseContext is protected, so it is called by reflection to give the new
        // application the test app's base context before onCreate.
        ReflectionHelpers.callInstanceMethod(android.content.ContextWrapper.class, application,
                "attachBaseContext", ReflectionHelpers.ClassParameter.from(Context.class,
                        RuntimeEnvironment.getApplication().getBaseContext()));
        application.onCreate();
    }

    @Test
    public void startUpSetsUpCrashReportingTheRingLogTagAndDefaultsUnlessWrapped() {
        assertTrue(mContext instanceof CalendarApplication);
        startApplication();
        assertTrue(Fabric.isInitialized());
        assertEquals("BoxerCal", Logging.LOG_TAG);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Start-up writes the default for "themes".
        assertEquals("0", preferences.getString("themes", null));
        LogUtils.e("Tag", "kept");
        // With the ring log set up, a logged error is kept as a line ending in " E/Tag: kept".
        assertTrue(RingLogger.readLog().endsWith(" E/Tag: kept"));

        // When wrapped, crash reporting is not started and nothing reaches the ring log.
        System.setProperty("com.mobileiron.wrapped", "true");
        startApplication();
        assertFalse(Fabric.isInitialized());
        LogUtils.e("Tag", "not kept");
        assertEquals("", RingLogger.readLog());
    }

    @Test
    public void loggingBoxesFollowTheScreensRuleAndTheTitleIsSet() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        DebugFragment fragment = debugFragment(activity);
        CheckBoxPreference debug = (CheckBoxPreference) fragment.findPreference("debug_logging");
        CheckBoxPreference verbose = (CheckBoxPreference) fragment.findPreference("verbose_logging");
        assertEquals(activity.getString(R.string.debug_title), activity.getSupportActionBar().getTitle());
        // The database toggle is absent from this screen, while send logs is shown.
        assertNull(fragment.findPreference("database_toggle"));
        assertTrue(fragment.findPreference("send_logs") != null);

        // Checking verbose also checks debug and turns both kinds of logging on.
        clickPreference(activity, "verbose_logging");
        assertTrue(debug.isChecked() && verbose.isChecked());
        assertTrue(LogUtils.debugLoggingEnabled() && LogUtils.verboseLoggingEnabled());

        // Unchecking debug also unchecks verbose.
        clickPreference(activity, "debug_logging");
        assertFalse(debug.isChecked() || verbose.isChecked());
        assertFalse(LogUtils.debugLoggingEnabled() || LogUtils.verboseLoggingEnabled());

        // Checking debug again leaves verbose off.
        clickPreference(activity, "debug_logging");
        assertTrue(debug.isChecked() && LogUtils.debugLoggingEnabled());
        assertFalse(verbose.isChecked() || LogUtils.verboseLoggingEnabled());

        System.setProperty("com.mobileiron.wrapped", "true");
        DebugActivity wrapped = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // A wrapped run has no send-logs entry.
        assertNull(debugFragment(wrapped).findPreference("send_logs"));
    }

    private DebugActivity sendLogs() {
        DebugActivity activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        clickPreference(activity, "send_logs");
        // Sending shows a progress dialog straight away.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        return activity;
    }

    @Test
    public void logsOfThePrimaryCalendarsAccountGoToTheLogServer() {
        for (String account : new String[] {"other@example.com", "me@example.com"}) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, account);
            // Only the "me" account's calendar is marked primary, so only its email may appear in
            // the upload.
            values.put("isPrimary", account.startsWith("me") ? 1 : 0);
            mContext.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
        }
        // Sets up the ring log before logging, so the line is kept for the upload.
        RingLogger.init(mContext);
        LogUtils.e("Tag", "a line to send");

        sendLogs();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(mContext.getString(R.string.debug_send_logs_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, mServer.received().size());
        String upload = mServer.received().get(0);
        assertTrue(upload, upload.contains("\"email\":\"me@example.com\""));
        // JSON escapes "/" as "\/", so the logged line appears as E\/Tag.
        assertTrue(upload, upload.contains("E\\/Tag: a line to send"));
        assertTrue(upload, upload.contains(Utils.getDetailedVersionInfo(mContext)));

        // With the server stopped, the next send fails and shows the failure toast.
        mServer.stop();
        sendLogs();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(mContext.getString(R.string.debug_send_logs_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelledUploadFreesTheScreenForAnother() throws Exception {
        // Listens but never answers, so the upload stays in flight until it is cancelled.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        AppHost.setUploadUrl("http://localhost:" + silent.getLocalPort() + "/logs");
        DebugActivity activity = sendLogs();
        // Waits until the upload task exists, so the cancel hits a running upload.
        waitFor(() -> ReflectionHelpers.getField(debugFragment(activity), "mSendLogsTask") != null, 5000);

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Cancels the upload, then closes the socket under it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        silent.close();
        waitFor(() -> !dialog.isShowing(), 5000);
        assertFalse(dialog.isShowing());
        // A cancelled upload shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        AppHost.setUploadUrl(mServer.url());
        // The screen can send again after the cancel, and this time the upload reaches the server.
        clickPreference(activity, "send_logs");
        waitFor(() -> !dialog.isShowing(), 5000);
        assertEquals(mContext.getString(R.string.debug_send_logs_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, mServer.received().size());

        // A cancel while the account is still looked up (behind a task that holds AsyncTask's
        // queue) starts no upload and frees the screen
        CountDownLatch queueHeld = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so this waiting task keeps the account
        // lookup queued behind it until the latch is released.
        AsyncTask.execute(() -> {
            try {
                queueHeld.await();
            } catch (InterruptedException e) {
            }
        });
        DebugFragment fragment = debugFragment(activity);
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("send_logs"));
        // Cancels while the lookup is still queued, before any upload starts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        // Releases the queue only after the cancel, so the lookup runs after it.
        queueHeld.countDown();
        waitFor(() -> !(boolean) ReflectionHelpers.getField(fragment, "mSendingLogs"), 5000);
        assertNull(ReflectionHelpers.getField(fragment, "mSendLogsTask"));
        // The server still holds only the earlier upload.
        assertEquals(1, mServer.received().size());
    }
}

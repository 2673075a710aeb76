/*
 * The app's host here. Robolectric, the Android stand-in, starts the app, CalendarApplication, and
 * AvailabilityActivity as a launcher would, with the stand-in calendar provider and log server;
 * the host plays the gestures of -Dhost.actions on the screens and prints what they hold after
 * each, the debug screen (DebugActivity) too. The README gives
 * the command and its properties. Surefire runs it only when named (-Dtest=AppHost).
 */
package com.android.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.providers.calendar.CalendarProviderStandIn;
import com.jalvidor.calendar.R;
import com.jalvidor.http.backend.BoxerHttpBackend;
import com.jalvidor.http.backend.LogServerStandIn;
import com.jalvidor.utils.LogUtils;
import com.jalvidor.utils.Logging;
import com.roomorama.caldroid.CaldroidView;
import com.roomorama.caldroid.DatePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private ActivityController<DebugActivity> mDebug;
    private ServerSocket mSilent;

    @Test
    public void run() throws IOException {
        prepare();
        // -Dhost.logserver=down: nothing answers at the upload address; =silent: it takes the
        // upload and never answers until debug:cancel
        LogServerStandIn server = startLogServer();
        if ("down".equals(System.getProperty("host.logserver"))) {
            server.stop();
        } else if ("silent".equals(System.getProperty("host.logserver"))) {
            mSilent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            setUploadUrl("http://localhost:" + mSilent.getLocalPort() + "/logs");
        }
        // -Dhost.calendars="me@example.com primary;other@example.com"
        for (String calendar : System.getProperty("host.calendars", "").split(";")) {
            if (!calendar.isBlank()) {
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, calendar.trim().split(" ")[0]);
                values.put("isPrimary", calendar.endsWith(" primary") ? 1 : 0);
                RuntimeEnvironment.getApplication().getContentResolver()
                        .insert(CalendarContract.Calendars.CONTENT_URI, values);
            }
        }
        System.out.println("== application: " + RuntimeEnvironment.getApplication().getClass()
                .getSimpleName() + ", crash reporting " + (Fabric.isInitialized() ? "on" : "off")
                + ", log tag " + Logging.LOG_TAG);
        // -Dhost.events="10-11 Standup;15-16 Review;allday Holiday": today's events
        for (String event : System.getProperty("host.events", "").split(";")) {
            String[] parts = event.trim().split(" ", 2);
            if (parts.length == 2 && parts[0].equals("allday")) {
                Time day = new Time("UTC");
                day.set(todayAt(0));
                day.set(day.monthDay, day.month, day.year);
                addEvent(parts[1], day.toMillis(true), day.toMillis(true) + 86400000L, true);
            } else if (parts.length == 2) {
                String[] hours = parts[0].split("-");
                addEvent(parts[1], todayAt(Integer.parseInt(hours[0])),
                        todayAt(Integer.parseInt(hours[1])), false);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AvailabilityActivity.class)
                .putExtra(AvailabilityActivity.EXTRA_MODE,
                        Integer.getInteger("host.mode", AvailabilityState.MODE_AVAILABILITY))
                .putExtra(AvailabilityActivity.EXTRA_INVITE_TITLE, System.getProperty("host.title"))
                .putExtra(AvailabilityActivity.EXTRA_FILTER_ACCOUNT,
                        System.getProperty("host.account"));
        ActivityController<AvailabilityActivity> controller =
                Robolectric.buildActivity(AvailabilityActivity.class, intent).setup();
        print("start", controller.get());

        // -Dhost.actions="tap:9,double:12,long:9,allday,recreate,title,swipe:toolbar:down,
        // swipe:picker:up,months:1,weeks:-1,date:17"
        for (String action : System.getProperty("host.actions", "").split(",")) {
            String[] parts = action.trim().split(":");
            AvailabilityActivity activity = controller.get();
            CaldroidView picker = (CaldroidView) activity.findViewById(R.id.date_picker);
            if (parts[0].equals("debug")) {
                debug(parts.length > 1 ? parts[1] : null, server);
                continue;
            } else if (parts[0].equals("recreate")) {
                controller.recreate();
            } else if (parts[0].equals("title")) {
                activity.findViewById(R.id.title_layout).performClick();
                idle(1000);
            } else if (parts[0].equals("swipe")) {
                View view = parts[1].equals("toolbar") ? activity.findViewById(R.id.tool_bar)
                        : picker.getWeeksViewPager();
                swipe(view, parts[2].equals("down") ? 1 : -1);
            } else if (parts[0].equals("months") || parts[0].equals("weeks")) {
                ViewPager pager = parts[0].equals("months") ? picker.getMonthsViewPager()
                        : picker.getWeeksViewPager();
                pager.setCurrentItem(pager.getCurrentItem() + Integer.parseInt(parts[1]), false);
                idle(1000);
            } else if (parts[0].equals("date")) {
                GridView grid = gridOnView(picker);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((TextView) grid.getChildAt(i)).getText().equals(parts[1])) {
                        grid.performItemClick(grid.getChildAt(i), i, i);
                        break;
                    }
                }
                idle(1000);
            } else if (parts[0].equals("allday")) {
                DayView view = dayView(controller.get());
                gestureAt(view, "tap", view.getWidth() * 0.75f,
                        DayView.DAY_HEADER_HEIGHT + view.mAlldayHeight / 2f);
            } else if (parts.length == 2) {
                gesture(dayView(controller.get()), parts[0], Integer.parseInt(parts[1]));
            } else {
                continue;
            }
            print(action.trim(), controller.get());
        }
    }

    /** Starts the stand-in log server, and points the upload address at it */
    public static LogServerStandIn startLogServer() throws IOException {
        LogServerStandIn server = new LogServerStandIn();
        setUploadUrl(server.url());
        return server;
    }

    public static void setUploadUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(BoxerHttpBackend.PREF_LOG_UPLOAD_URL, url).commit();
    }

    /** Opens the debug screen, clicks its preference or its dialog's "cancel", and prints it */
    private void debug(String key, LogServerStandIn server) throws IOException {
        if (mDebug == null) {
            mDebug = Robolectric.buildActivity(DebugActivity.class).setup();
        }
        DebugActivity activity = mDebug.get();
        if ("cancel".equals(key)) {
            ((ProgressDialog) ShadowDialog.getLatestDialog())
                    .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            if (mSilent != null) {
                mSilent.close();
            }
        } else if (key != null) {
            clickPreference(activity, key);
        }
        if ("send_logs".equals(key) || "cancel".equals(key)) {
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 3000);
        }
        idle(100);
        StringBuilder screen = new StringBuilder();
        PreferenceScreen preferences = debugFragment(activity).getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            screen.append(" | ").append(preference.getTitle()).append(preference instanceof CheckBoxPreference
                    ? (((CheckBoxPreference) preference).isChecked() ? " [x]" : " [ ]") : "");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== debug" + (key == null ? "" : ":" + key) + "\n"
                + activity.getSupportActionBar().getTitle() + screen + "\n"
                + "LogUtils: debug " + LogUtils.debugLoggingEnabled() + ", verbose "
                + LogUtils.verboseLoggingEnabled() + "\n"
                + "progress dialog: " + (dialog != null && dialog.isShowing() ? "showing" : "none")
                + ", latest toast: " + ShadowToast.getTextOfLatestToast() + "\n"
                + "log server (" + server.url() + ") received " + server.received().size()
                + " uploads" + (server.received().isEmpty() ? ""
                        : ", the last: " + server.received().get(server.received().size() - 1)));
    }

    public static DebugFragment debugFragment(Activity activity) {
        return (DebugFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference in the debug screen's list */
    public static void clickPreference(Activity activity, String key) {
        ListView list = (ListView) debugFragment(activity).getView().findViewById(android.R.id.list);
        Preference preference = debugFragment(activity).findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle(100);
    }

    /** Runs the main looper until the condition holds, while background threads work */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(10);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Registers the stand-in calendar provider, and sets Robolectric's clock, which Android's own
     * classes read, to the real time that the app's classes read.
     */
    public static void prepare() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, "com.android.calendar");
    }

    public static void addEvent(String title, long begin, long end, boolean allDay) {
        ContentValues values = new ContentValues();
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, begin);
        values.put(Events.DTEND, end);
        values.put(Events.ALL_DAY, allDay ? 1 : 0);
        values.put(Events.EVENT_COLOR, 0xFF81C784);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, values);
    }

    /** Today at the hour in the device's zone; 24 is tomorrow's midnight */
    public static long todayAt(int hour) {
        Time time = new Time();
        time.setToNow();
        time.set(0, 0, hour, time.monthDay, time.month, time.year);
        return time.toMillis(true);
    }

    public static DayView dayView(AvailabilityActivity activity) {
        return (DayView) ((ViewSwitcher) activity.findViewById(R.id.day_view_switcher))
                .getChildAt(0);
    }

    /** A "tap", "double" tap or "long" press in the middle of the hour's row */
    public static void gesture(DayView view, String kind, int hour) {
        if (rowTop(view, hour) < view.mFirstCell
                || rowTop(view, hour) + view.mCellHeight > view.getHeight()) {
            drag(view, rowTop(view, hour) - view.mFirstCell);
        }
        gestureAt(view, kind, view.getWidth() * 0.75f, rowTop(view, hour) + view.mCellHeight / 2f);
    }

    private static int rowTop(DayView view, int hour) {
        return view.mFirstCell + hour * (view.mCellHeight + 1) - view.mViewStartY;
    }

    public static void gestureAt(View view, String kind, float x, float y) {
        long time = SystemClock.uptimeMillis();
        send(view, time, time, MotionEvent.ACTION_DOWN, x, y);
        if (kind.equals("long")) {
            idle(1000);
        }
        send(view, time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y);
        if (kind.equals("double")) {
            idle(100);
            time = SystemClock.uptimeMillis();
            send(view, time, time, MotionEvent.ACTION_DOWN, x, y);
            send(view, time, time, MotionEvent.ACTION_UP, x, y);
        }
        idle(1000);
    }

    /** Drags the view up by dy pixels, which scrolls its content down by dy */
    public static void drag(View view, float dy) {
        drag(view, view.getHeight() - 1, dy);
    }

    /**
     * A swipe down (direction 1) or up (-1) that starts on the view, dispatched from the window
     * as a finger's touches are
     */
    public static void swipe(View view, int direction) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        drag(view.getRootView(), location[1] + view.getHeight() / 2f, -direction * 150);
    }

    private static void drag(View view, float y, float dy) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        send(view, time, time, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 4; step++) {
            send(view, time, time + 10 * step, MotionEvent.ACTION_MOVE, x, y - dy * step / 4);
        }
        send(view, time, time + 50, MotionEvent.ACTION_UP, x, y - dy);
        idle(1000);
    }

    private static void send(View view, long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Draws the day view and returns the canvas, whose shadow holds what was drawn */
    public static Canvas draw(DayView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    public static GridView gridOnView(CaldroidView picker) {
        ViewPager pager = picker.findViewById(R.id.months_pager_container).getVisibility()
                == View.VISIBLE ? picker.getMonthsViewPager() : picker.getWeeksViewPager();
        Object onView = ((DatePagerAdapter) pager.getAdapter()).getGridAdapter(pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((GridView) pager.getChildAt(i)).getAdapter() == onView) {
                return (GridView) pager.getChildAt(i);
            }
        }
        return null;
    }

    /** The caret's rotation when its last animation ended: -180° points up */
    public static boolean caretPointsUp(BToolbar toolbar) {
        Animation animation = toolbar.mDatePickerToggleImage.getAnimation();
        Transformation transformation = new Transformation();
        if (animation == null) {
            return false;
        }
        animation.getTransformation(animation.getStartTime() + animation.getDuration(),
                transformation);
        float[] matrix = new float[9];
        transformation.getMatrix().getValues(matrix);
        return matrix[0] < 0;
    }

    /** A date cell as drawn: its day, (today) ring, (selected) disc, [dimmed], * per event dot */
    public static String describe(DateTextView cell) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(),
                Bitmap.Config.ARGB_8888));
        cell.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        String text = cell.getText().toString();
        for (int i = 0; i < shadow.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = shadow.getDrawnCircle(i);
            text += circle.radius > cell.getResources().getDimension(R.dimen.event_dot_radius)
                    ? (circle.paint.getStyle() == Paint.Style.STROKE ? "(today)" : "(selected)")
                    : "*";
        }
        return cell.getCurrentTextColor() == cell.getResources()
                .getColor(R.color.date_picker_dimmed_text) ? "[" + text + "]" : text;
    }

    private static void print(String label, AvailabilityActivity activity) {
        DayView view = dayView(activity);
        ShadowCanvas canvas = shadowOf(draw(view));
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            String text = canvas.getDrawnTextEvent(i).text;
            if (!text.matches("\\d+:00( [AP]M)?")) {
                texts.append(texts.length() > 0 ? " | " : "").append(text);
            }
        }
        ShadowActivity shadow = shadowOf(activity);
        Intent result = shadow.getResultIntent();
        System.out.println("== " + label + "\nmode " + activity.getAvailabilityMode()
                + ", invite title " + activity.mInviteTitle + ", account "
                + activity.getFilterAccount() + ", scrolled to " + view.mViewStartY + " px\n"
                + "drawn texts (hour labels left out): " + texts + "\n"
                + "drawn: " + canvas.getRoundRectPaintHistoryCount() + " round rects (events, "
                + "selected hours), " + canvas.getRectPaintHistoryCount() + " rects (today's "
                + "underline, time line), " + canvas.getCirclePaintHistoryCount()
                + " circles (time line)\n"
                + "result: " + shadow.getResultCode() + " " + (result == null ? ""
                        : result.getStringExtra(AvailabilityActivity.EXTRA_AVAILABILITY_HTML)));
        CaldroidView picker = (CaldroidView) activity.findViewById(R.id.date_picker);
        BToolbar toolbar = (BToolbar) activity.findViewById(R.id.tool_bar);
        StringBuilder cells = new StringBuilder();
        GridView grid = gridOnView(picker);
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.append(i % 7 == 0 ? "\n  " : " ").append(describe((DateTextView) grid.getChildAt(i)));
        }
        System.out.println("toolbar: " + toolbar.mActionBarTitleTextView.getText() + ", "
                + (toolbar.mDatePickerToggleImage.getDrawable() instanceof BitmapDrawable ? "dark"
                        : "light") + " caret pointing " + (caretPointsUp(toolbar) ? "up" : "down")
                + ", touch " + (toolbar.isTouchLocked() ? "locked" : "unlocked") + "\n"
                + "date picker: " + (picker.findViewById(R.id.months_pager_container)
                        .getVisibility() == View.VISIBLE ? "month" : "week") + " view, "
                + picker.getMonthsViewPager().getTotalRows() + " rows in the month, bottom edge "
                + (int) picker.getCurrentBottomPosition() + " px, day view top " + view.getTop()
                + " px (" + activity.findViewById(R.id.day_view_switcher).getTop() + ")\n"
                + "grid on view ((today) ring, (selected) disc, [dimmed], * event dots):\n  "
                + ((ArrayAdapter<?>) picker.getWeekdayGridView().getAdapter()).getItem(0) + " to "
                + ((ArrayAdapter<?>) picker.getWeekdayGridView().getAdapter()).getItem(6) + cells);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null) {
            System.out.println("started for result " + started.requestCode + ": "
                    + started.intent + " " + started.intent.getExtras());
        }
    }
}

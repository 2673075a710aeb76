/*
 * Owns the one AvailabilityCollection of picked hours and hands it to an AvailabilityDayView that
 * shows and edits it. The day view reaches back through the AvailabilityState and
 * CreateInviteParent methods for the collection, the mode and the account. Changes come back as an
 * availability_updated event from the CalendarController, and each one rebuilds the result. The
 * Caldroid date picker reports its height changes through the CaldroidListener callbacks, and each
 * of these moves the day view below the picker. Picked hours survive recreation as a parcelled
 * slot list.
 */
package com.android.calendar;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.jalvidor.calendar.R;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CaldroidView;
import com.roomorama.caldroid.DatePagerAdapter;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The app's start: a day view on which the user picks the hours they are available, or picks an
 * hour to create an invite at. The launching Intent gives the mode (EXTRA_MODE, an
 * AvailabilityState mode), the invite's title (EXTRA_INVITE_TITLE) and the account invites are
 * created in (EXTRA_FILTER_ACCOUNT). While the user picks hours, the result is RESULT_OK with
 * the picked hours as HTML in EXTRA_AVAILABILITY_HTML. The toolbar's title opens the date picker
 * above the day view; a date tapped there is shown in the day view.
 */
public class AvailabilityActivity extends AppCompatActivity implements AvailabilityState,
        CreateInviteParent, CalendarController.EventHandler, CaldroidListener {

    public static final String EXTRA_MODE = "availability_mode";
    public static final String EXTRA_INVITE_TITLE = "invite_title";
    public static final String EXTRA_FILTER_ACCOUNT = "filter_account_name";
    public static final String EXTRA_AVAILABILITY_HTML = "availability_html";
    /**
     * Bundle key of the picked slots, saved in onSaveInstanceState and replayed in onCreate.
     */
    private static final String STATE_SLOTS = "availability_slots";

    String mInviteTitle;
    private String mFilterAccount;
    private int mAvailabilityMode;
    private final AvailabilityCollection mAvailabilityCollection = new AvailabilityCollection();
    private AvailabilityDayView mDayView;
    private ViewSwitcher mViewSwitcher;
    private BToolbar mToolbar;
    private CaldroidView mDatePicker;
    private DatePagerAdapter mMonthsAdapter;
    private DatePagerAdapter mWeeksAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.availability_activity);

        Intent intent = getIntent();
        mAvailabilityMode = intent.getIntExtra(EXTRA_MODE, MODE_UNKNOWN);
        mInviteTitle = intent.getStringExtra(EXTRA_INVITE_TITLE);
        mFilterAccount = intent.getStringExtra(EXTRA_FILTER_ACCOUNT);

        // The collection starts empty, so toggling each saved slot selects it. updateResult then
        // sets the result again, because a recreated activity starts without one.
        if (savedInstanceState != null) {
            ArrayList<AvailabilitySlot> slots =
                    savedInstanceState.getParcelableArrayList(STATE_SLOTS);
            for (AvailabilitySlot slot : slots) {
                mAvailabilityCollection.toggleSelectionAtTime(slot.day(), slot.hour());
            }
            updateResult();
        }

        // The activity handles this controller's events, which is how availability_updated reaches
        // handleEvent.
        CalendarController controller = new CalendarController(this);
        controller.registerEventHandler(this);
        EventLoader eventLoader = new EventLoader(this);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.day_view_switcher);
        // The last argument shows a single day; the same EventLoader also feeds the date picker's
        // pagers.
        mDayView = new AvailabilityDayView(this, controller, mViewSwitcher, eventLoader, 1);
        mDayView.setAvailabilityCollection(mAvailabilityCollection);
        mDayView.setAvailabilityMode(mAvailabilityMode);
        mViewSwitcher.addView(mDayView);

        mToolbar = (BToolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // The framework title stays hidden; showDate writes the date through
        // BToolbar.setActionBarTitle instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.toggleTitleClick(true);
        // A title click opens or closes the date picker through handleTitleClicked. mDatePicker is
        // assigned later in setUpDatePicker, still within onCreate.
        new BoxerController(this).registerTitleClickedObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                mDatePicker.handleTitleClicked();
            }
        });
        // Runs last, because showDate needs mDayView and mToolbar.
        setUpDatePicker(eventLoader);
    }

    private void setUpDatePicker(EventLoader eventLoader) {
        DateTime today = DateTime.today(TimeZone.getDefault());
        // The locale's first day of the week, as a Calendar constant from SUNDAY = 1 to SATURDAY =
        // 7.
        int startDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
        AdapterView.OnItemClickListener onDateClicked = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDate((DateTime) parent.getItemAtPosition(position));
            }
        };

        mDatePicker = (CaldroidView) findViewById(R.id.date_picker);
        mDatePicker.setCallback(this);
        mDatePicker.setAllowMonthView(true);
        ArrayList<String> weekdays = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            // Rotates the weekdays to start at startDayOfWeek and wraps back into 1 to 7. With
            // Monday (2) first, i = 6 gives (2 + 6 - 1) % 7 + 1 = 1, so Sunday lands in the last
            // column.
            weekdays.add(DateUtils.getDayOfWeekString((startDayOfWeek + i - 1) % 7 + 1,
                    DateUtils.LENGTH_SHORT));
        }
        mDatePicker.getWeekdayGridView().setAdapter(
                new ArrayAdapter<>(this, R.layout.date_picker_weekday, weekdays));
        // The month and week pagers get separate adapters, built from the same today, week start,
        // loader and click listener.
        mMonthsAdapter = new DatePagerAdapter(this, today, true, startDayOfWeek, eventLoader,
                onDateClicked);
        mWeeksAdapter = new DatePagerAdapter(this, today, false, startDayOfWeek, eventLoader,
                onDateClicked);
        setUpPager(mDatePicker.getMonthsViewPager(), mMonthsAdapter);
        setUpPager(mDatePicker.getWeeksViewPager(), mWeeksAdapter);
        mDatePicker.onChangeDateAndTimezone(today, TimeZone.getDefault());
        showDate(today);
    }

    private static void setUpPager(InfiniteViewPager pager, DatePagerAdapter adapter) {
        pager.setAdapter(adapter);
        // Both pagers open at DatePagerAdapter.START; showDate then moves them to the shown date's
        // page with getPosition.
        pager.setCurrentItem(DatePagerAdapter.START, false);
    }

    /**
     * Selects the date in the date picker, moves both of its pagers to the date's page and shows
     * the date in the day view and the toolbar's title.
     */
    private void showDate(DateTime date) {
        mMonthsAdapter.setSelectedDate(date);
        mWeeksAdapter.setSelectedDate(date);
        mDatePicker.getMonthsViewPager().setCurrentItem(mMonthsAdapter.getPosition(date), false);
        mDatePicker.getWeeksViewPager().setCurrentItem(mWeeksAdapter.getPosition(date), false);
        mDatePicker.onChangeDate(date);
        Time time = new Time();
        // date4j months run 1 to 12 and Time months run 0 to 11, hence the minus one.
        // normalize(true) fills the derived fields and returns that midnight in millis.
        time.set(date.getDay(), date.getMonth() - 1, date.getYear());
        long millis = time.normalize(true);
        mDayView.setSelectedDay(time);
        // Start and end are the same instant, so the title is a single date without its year.
        mToolbar.setActionBarTitle(Utils.formatDateRange(this, millis, millis,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR));
    }

    /**
     * Keeps the day view just below the date picker's bottom edge.
     */
    private void placeDayView(int bottom) {
        int[] location = new int[2];
        findViewById(android.R.id.content).getLocationInWindow(location);
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mViewSwitcher.getLayoutParams();
        // getLocationInWindow gives the content view's top in the window, and subtracting it turns
        // bottom into a margin inside the content. For example, bottom 600 with the content at 80
        // gives a top margin of 520.
        params.topMargin = bottom - location[1];
        mViewSwitcher.setLayoutParams(params);
    }

    /**
     * Every height report from the date picker goes through placeDayView: first layout, animation
     * steps, animation end and month size change.
     */
    @Override
    public void onInitialLayout(int bottom) {
        placeDayView(bottom);
    }

    @Override
    public void onViewHeightAnimated(int bottom) {
        placeDayView(bottom);
    }

    @Override
    public void onViewAnimationEnd(int bottom) {
        placeDayView(bottom);
    }

    @Override
    public void onMonthSizeChanged(int bottom) {
        placeDayView(bottom);
    }

    @Override
    public void onToggleDatePicker(boolean open) {
        // Opening goes through the toolbar's toggle; closing goes through its reset.
        if (open) {
            mToolbar.toggleDatePicker();
        } else {
            mToolbar.resetDatePickerState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<AvailabilitySlot> slots = new ArrayList<>();
        // Holding the collection's lock for the whole loop keeps its synchronized changes out
        // while the slots are copied.
        synchronized (mAvailabilityCollection) {
            for (AvailabilitySlot slot : mAvailabilityCollection) {
                slots.add(slot);
            }
        }
        outState.putParcelableArrayList(STATE_SLOTS, slots);
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        // Only availability_updated changes the result; any other query is ignored.
        if ("availability_updated".equals(event.query)) {
            updateResult();
        }
    }

    /**
     * Keeps the result the picked hours, so that the launcher gets them when the user leaves.
     */
    private void updateResult() {
        // The picked hours are written as HTML in the device's current time zone, named by its ID.
        // Each call replaces the previous result.
        String html = new AvailabilityFormatter(this, mAvailabilityCollection)
                .toString(TimeZone.getDefault().getID());
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_AVAILABILITY_HTML, html));
    }

    @Override
    public AvailabilityCollection getAvailabilityCollection() {
        return mAvailabilityCollection;
    }

    @Override
    public int getAvailabilityMode() {
        return mAvailabilityMode;
    }

    @Override
    public String getFilterAccount() {
        return mFilterAccount;
    }
}

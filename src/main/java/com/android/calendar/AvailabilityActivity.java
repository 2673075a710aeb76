package com.android.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ViewSwitcher;

import com.jalvidor.calendar.R;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The app's start: a day view on which the user picks the hours they are available, or picks an
 * hour to create an invite at. The launching Intent gives the mode (EXTRA_MODE, an
 * AvailabilityState mode), the invite's title (EXTRA_INVITE_TITLE) and the account invites are
 * created in (EXTRA_FILTER_ACCOUNT). While the user picks hours, the result is RESULT_OK with
 * the picked hours as HTML in EXTRA_AVAILABILITY_HTML.
 */
public class AvailabilityActivity extends AppCompatActivity implements AvailabilityState,
        CreateInviteParent, CalendarController.EventHandler {

    public static final String EXTRA_MODE = "availability_mode";
    public static final String EXTRA_INVITE_TITLE = "invite_title";
    public static final String EXTRA_FILTER_ACCOUNT = "filter_account_name";
    public static final String EXTRA_AVAILABILITY_HTML = "availability_html";
    private static final String STATE_SLOTS = "availability_slots";

    String mInviteTitle;
    private String mFilterAccount;
    private int mAvailabilityMode;
    private final AvailabilityCollection mAvailabilityCollection = new AvailabilityCollection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.availability_activity);

        Intent intent = getIntent();
        mAvailabilityMode = intent.getIntExtra(EXTRA_MODE, MODE_UNKNOWN);
        mInviteTitle = intent.getStringExtra(EXTRA_INVITE_TITLE);
        mFilterAccount = intent.getStringExtra(EXTRA_FILTER_ACCOUNT);

        if (savedInstanceState != null) {
            ArrayList<AvailabilitySlot> slots =
                    savedInstanceState.getParcelableArrayList(STATE_SLOTS);
            for (AvailabilitySlot slot : slots) {
                mAvailabilityCollection.toggleSelectionAtTime(slot.day(), slot.hour());
            }
            updateResult();
        }

        CalendarController controller = new CalendarController(this);
        controller.registerEventHandler(this);
        ViewSwitcher viewSwitcher = (ViewSwitcher) findViewById(R.id.day_view_switcher);
        AvailabilityDayView dayView = new AvailabilityDayView(this, controller, viewSwitcher,
                new EventLoader(this), 1);
        dayView.setAvailabilityCollection(mAvailabilityCollection);
        dayView.setAvailabilityMode(mAvailabilityMode);
        viewSwitcher.addView(dayView);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<AvailabilitySlot> slots = new ArrayList<>();
        synchronized (mAvailabilityCollection) {
            for (AvailabilitySlot slot : mAvailabilityCollection) {
                slots.add(slot);
            }
        }
        outState.putParcelableArrayList(STATE_SLOTS, slots);
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        if ("availability_updated".equals(event.query)) {
            updateResult();
        }
    }

    /**
     * Keeps the result the picked hours, so that the launcher gets them when the user leaves.
     */
    private void updateResult() {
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

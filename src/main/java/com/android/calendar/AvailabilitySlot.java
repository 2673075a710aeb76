/*
 * Represents one selected hour as a Julian day and an hour of that day. Slots sort by day, then by
 * hour, and travel through a Parcel as those two ints.
 */
package com.android.calendar;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class AvailabilitySlot implements Comparable<AvailabilitySlot>, Parcelable {

    private int mDay;
    private int mHour;

    public AvailabilitySlot(int day, int hour) {
        mDay = day;
        mHour = hour;
    }

    public int day() {
        return mDay;
    }

    public int hour() {
        return mHour;
    }

    @Override
    public int compareTo(@NonNull AvailabilitySlot slot) {
        if (mDay == slot.day()) {
            // Math.signum turns the difference into -1, 0 or 1. For example, (100, 9) against
            // (100, 13) gives -1, and any slot on day 99 sorts before every slot on day 100.
            return (int) Math.signum(mHour - slot.hour());
        }

        return (int) Math.signum(mDay - slot.day());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, day then hour, must match the read order in the Parcel constructor.
        dest.writeInt(mDay);
        dest.writeInt(mHour);
    }

    protected AvailabilitySlot(Parcel in) {
        mDay = in.readInt();
        mHour = in.readInt();
    }

    public static final Creator<AvailabilitySlot> CREATOR = new Creator<AvailabilitySlot>() {
        @Override
        public AvailabilitySlot createFromParcel(Parcel in) {
            return new AvailabilitySlot(in);
        }

        @Override
        public AvailabilitySlot[] newArray(int size) {
            return new AvailabilitySlot[size];
        }
    };

}

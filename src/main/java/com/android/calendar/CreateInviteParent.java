package com.android.calendar;

/**
 * A host of the day view that creates invites for one account.
 */
public interface CreateInviteParent {

    /**
     * @return the account name that new invites are created in, or null for any account
     */
    String getFilterAccount();
}

/*
 * Hosts the debug preferences under the support action bar of AppCompatPreferenceActivity.
 */
package com.android.calendar;

import android.os.Bundle;

/**
 * Shows the debug screen, DebugFragment.
 */
public class DebugActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already has its fragment back, so the fragment is only added on
        // first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DebugFragment())
                    .commit();
        }
    }
}

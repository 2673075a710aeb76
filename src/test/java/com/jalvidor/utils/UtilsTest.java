/*
 * Tests Utils' static helpers under Robolectric: a system-property flag, reflective reads of
 * BuildConfig fields, translation animator builders, signature checks on companion packages and a
 * cached feature lookup. Two of these keep global state, a system property and the static
 * sIsRunningCM cache, so tearDown resets both and the tests stay independent of run order.
 */
package com.jalvidor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Without this reset, a property set by one test or a cached feature answer would leak
        // into later tests in the same JVM.
        System.clearProperty("com.mobileiron.wrapped");
        Utils.sIsRunningCM = null;
    }

    @Test
    public void isWrappedAppReadsTheSystemProperty() {
        // An absent property and the value "yes" both give false; "TRUE" gives true.
        assertFalse(Utils.isWrappedApp());
        System.setProperty("com.mobileiron.wrapped", "TRUE");
        assertTrue(Utils.isWrappedApp());
        System.setProperty("com.mobileiron.wrapped", "yes");
        assertFalse(Utils.isWrappedApp());
    }

    @Test
    public void getBuildConfigValueReadsPublicStaticFields() {
        // Overriding the package name points the BuildConfig lookup at this package, where the
        // test's own BuildConfig class below lives.
        Context context = new ContextWrapper(mContext) {
            @Override
            public String getPackageName() {
                return "com.jalvidor.utils";
            }
        };
        assertEquals("client", Utils.getBuildConfigValue(context, "FLAVOR"));
        assertNull(Utils.getBuildConfigValue(context, "MISSING"));
        // HIDDEN exists but is package-private, and the lookup gives null as for a missing field;
        // with the application's own package name, FLAVOR is not found either.
        assertNull(Utils.getBuildConfigValue(context, "HIDDEN"));
        assertNull(Utils.getBuildConfigValue(mContext, "FLAVOR"));
    }

    @Test
    public void translationAnimatorsMoveTheViewOverTheDuration() {
        View view = new View(mContext);
        ObjectAnimator x = Utils.createTranslationXAnimation(view, 120f, Utils.AnimationDuration.LONG);
        assertSame(view, x.getTarget());
        // LONG is expected to be 500 ms; the int overload used below takes the duration in
        // milliseconds directly.
        assertEquals(500, x.getDuration());
        PropertyValuesHolder holder = x.getValues()[0];
        assertEquals("translationX", holder.getPropertyName());
        // Seeking to the full duration applies the end value, so the view reaches the target
        // translation without the animator being started.
        x.setCurrentPlayTime(500);
        assertEquals(120f, view.getTranslationX(), 0f);

        ObjectAnimator y = Utils.createTranslationYAnimation(view, -40f, 250);
        assertEquals(250, y.getDuration());
        y.setCurrentPlayTime(250);
        assertEquals(-40f, view.getTranslationY(), 0f);

        // A null target gives null instead of an animator.
        assertNull(Utils.createTranslationXAnimation(null, 1f, 100));
    }

    @Test
    public void companionAppsCountOnlyWithAMatchingSignature() {
        ShadowPackageManager pm = shadowOf(mContext.getPackageManager());
        Signature ours = new Signature("0102");
        // Gives this app a known signature that the companion checks compare installed packages
        // against.
        pm.getInternalMutablePackageInfo(mContext.getPackageName()).signatures = new Signature[] {ours};

        assertFalse(Utils.isBoxerConInstalled(mContext));
        // Before any package is installed, the calendar check already returns true in this setup
        // while the contacts check returns false.
        assertTrue(Utils.isBoxerCalInstalled(mContext));

        PackageInfo contacts = new PackageInfo();
        contacts.packageName = "com.jalvidor.contacts";
        contacts.signatures = new Signature[] {new Signature("0304")};
        pm.installPackage(contacts);
        // Installed with a different signature, the contacts package does not count; after
        // reinstalling it with the matching signature it does.
        assertFalse(Utils.isBoxerConInstalled(mContext));

        contacts.signatures = new Signature[] {ours};
        pm.installPackage(contacts);
        assertTrue(Utils.isBoxerConInstalled(mContext));
    }

    @Test
    public void isRunningCMAsksThePackageManagerOnce() {
        // A null context gives false without filling the cache, since the next call still asks;
        // the first real answer is then cached in sIsRunningCM, so turning the feature off
        // afterwards changes nothing.
        assertFalse(Utils.isRunningCM(null));
        shadowOf(mContext.getPackageManager()).setSystemFeature("com.cyanogen.partner.boxer", true);
        assertTrue(Utils.isRunningCM(mContext));
        shadowOf(mContext.getPackageManager()).setSystemFeature("com.cyanogen.partner.boxer", false);
        assertTrue(Utils.isRunningCM(mContext));
    }
}

/** Stands for the BuildConfig class that getBuildConfigValue looks up by package name. */
class BuildConfig {
    public static final String FLAVOR = "client";
    /**
     * Package-private, so getBuildConfigValue treats it as absent and returns null.
     */
    static final String HIDDEN = "hidden";
}

/*
 * Loads the extensions properties file from the app's assets into a static Properties object when
 * init is called; a missing file leaves it empty.
 */
package com.android.calendar;

import android.content.res.AssetManager;

import com.jalvidor.utils.LogUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's extensions, listed in the assets file EXTENSIONS_PROPERTIES; without the file there
 * are none.
 */
public final class ExtensionsFactory {

    private static final String EXTENSIONS_PROPERTIES = "calendar_extensions.properties";
    private static final Properties sProperties = new Properties();

    private ExtensionsFactory() {
    }

    public static void init(AssetManager assetManager) {
        // try-with-resources closes the asset stream on every path.
        try (InputStream in = assetManager.open(EXTENSIONS_PROPERTIES)) {
            // load adds to the existing entries, so calling init again reads the same keys over
            // the old ones.
            sProperties.load(in);
        } catch (FileNotFoundException e) {
            // No extensions
        } catch (IOException e) {
            // Any other read error is only logged and the app carries on with whatever was loaded.
            LogUtils.e("ExtensionsFactory", e, "Failed to read " + EXTENSIONS_PROPERTIES);
        }
    }
}

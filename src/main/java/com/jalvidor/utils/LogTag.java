package com.jalvidor.utils;

/**
 * Application-specific configuration of the tag used for logging.
 */
public class LogTag {

    /**
     * The log tag to be used for boxer logging.
     */
    private static String sLogTag = "Boxer";

    /**
     * Retrieve the tag used for boxer logging.
     *
     * @return the tag
     */
    public static String getLogTag() {
        // Logging.LOG_TAG copies this value once, when Logging is first loaded.
        return sLogTag;
    }

    /**
     * Set the tag used for boxer logging.
     *
     * @param logTag - the tag to use for the logtag
     */
    public static void setLogTag(String logTag) {
        // Only later reads see the new tag; Logging.LOG_TAG keeps whatever value it copied before
        // this call.
        sLogTag = logTag;
    }

}

package com.jalvidor.utils;

/**
 * Reference class that provides a java reference with the added ability
 * to put an object into the reference, and provide a method to check if the
 * reference holds an object
 * @param <T> the object to wrap as a reference
 */
public class Reference<T> {

    /**
     * The object wrapped in the reference
     */
    private T mObject;

    /**
     * Default constructor
     */
    public Reference() {
    }

    /**
     * Convenience constructor to place an object into the reference
     * @param object the object to wrap in the reference
     */
    public Reference(T object) {
        // A null object is allowed; isNull then returns true.
        mObject = object;
    }

    /**
     * Retrieve the object kept inside the reference
     * @return the object held inside the reference or null if there's no object
     */
    public T get() {
        return mObject;
    }

    /**
     * Put an object into this reference
     * @param object the object to put into the reference
     */
    public void put(T object) {
        // Replaces any object held before; passing null empties the reference.
        mObject = object;
    }

    /**
     * Checks if this reference holds no object
     * @return true if there is no object inside this reference, false otherwise
     */
    public boolean isNull() {
        // True both for a reference created with no object and for one that holds null.
        return mObject == null;
    }
}

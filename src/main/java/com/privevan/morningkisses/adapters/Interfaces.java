package com.privevan.morningkisses.adapters;

// For child classes, please implement this interface method.
public interface Interfaces {

    /**
     * Implementing classes supply both checks; this interface holds no behaviour.
     */
    void checkUserExist();

    boolean checkPlayServices();
}

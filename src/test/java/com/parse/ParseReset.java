package com.parse;

/** Lets each test's Application initialise Parse afresh (Parse.destroy is package-private). */
public class ParseReset {
    public static void reset() {
        if (Parse.isInitialized()) Parse.destroy();
    }
}

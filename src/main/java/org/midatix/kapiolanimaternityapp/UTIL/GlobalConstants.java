/*
 * Holds the app's shared constants. These are SharedPreferences keys and the preferences file
 * name, Parse class names, feeding type labels, tags for item kinds, activity request codes, view
 * modes for the big-day screens, the pregnancy length in weeks, and timer durations. The file also
 * holds an HTML head block for styled web content. GlobalUtil reads the preference keys,
 * totalWeeks and the two counter durations, so changing those changes stored data and schedules.
 */
package org.midatix.kapiolanimaternityapp.UTIL;

public class GlobalConstants {

    /**
     * These four keys live in the PREFS_NAME file; GlobalUtil stores the week values and the due
     * date as strings and the feed timer flag as a boolean.
     */
    public final static String WeekToView = "KapApp_weekToView";
    public final static String Week = "KapApp_week";
    public final static String DueDate = "KapApp_DueDate";
    public final static String feedTimer = "KapApp_FeedTimer";
    public final static String PREFS_NAME = "KapApp";

    public final static String parseWeek = "Week";
    public final static String parseBabyNames = "BabyNames";
    public final static String parseResources = "Resource";
    public final static String parseWeekContent = "Content";

    public final static String feedingTypeLB = "Left Breast";
    public final static String feedingTypeRB = "Right Breast";
    public final static String feedingTypeB = "Bottle";

    public final static String generalItemMyReminder = "myReminder";
    public final static String generalItemMyNote = "myNote";
    public final static String generalItemBigDayCheckList = "myBigDayCheckList";
    public final static String generalItemContractionCounter = "myContractionCounter";
    public final static String generalItemMyFeedingLog = "myFeedingLog";
    public final static String generalItemMyBabyNames = "myBabyNames";
    public final static String generalItemResources = "myResources";
    public final static String generalItemNotifications = "myNotifications";

    public final static int facebookCallBack = 2;

    public final static int goToHome = 1;

    public static final int calendarRequestCode = 3;
    public static final int weekRequestCode = 4;
    public static final int babyNamesRequestCode = 5;
    public static final int checkListRequestCode = 6;

    public final static String bigDayEditView = "bigDayEditView";
    public final static String bigDayNewView = "bigDayNewView";
    public final static String bigDayWebView = "bigDayWebView";

    /**
     * GlobalUtil clamps the current week to 1..42, caps days left at 42 * 7 = 294, and counts
     * weekly alarm dates back from this number.
     */
    public final static int totalWeeks = 42;

    /**
     * Length in milliseconds of the feeding CountDownTimer, about 100.7 hours; elapsed time is
     * taken as this value minus the time remaining.
     */
    public final static int feedCounterStart = 362439000;
    public final static int feedTimerID = 111;
    public final static int ccCounterStart = 362439000;

    public final static String head = "<head><style>"
            + "@font-face {"
            + "font-family: 'FG Matilda';"
            + "src: url('file:///android_asset/fonts/FGMatilda.otf');"
            + "}"
            + "@font-face {"
            + "font-family: 'SourceSansPro-Regular';"
            + "src: url('file:///android_asset/fonts/SourceSansPro-Regular.ttf');"
            + "}"
            + "</style></head>";

}

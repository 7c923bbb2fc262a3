/*
 * Holds app-wide static values and helpers: the API base address, the shared date formats, theme
 * colours read from the selected theme, week and weekday arithmetic for the schedule, day labels
 * and image-loading options. initializeColors depends on AppVariables already holding an instance
 * with a selectedThemeId, because getColorFromAttribute reads the theme style from that singleton.
 * The week helpers build on one another: getCurrentWeek uses getCurrentWeekOfYear, and
 * getCurrentDayOfWeek maps its result through getDayFromCalendarDay.
 */
package lorrivex.garsaro.Values;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import garsaro.BuildConfig;
import garsaro.R;

public class AppConstants implements Serializable {
    public static final int START_ANALYZE = 10;
    public static final int TIMER = 10;

    /**
     * The version segment comes from API_VERSION, so with 2.6 the address always ends in
     * /api/v2.6/tpu/.
     */
    public static String getDomen() {
        // Scheme, host and port come from the garsaro.api property when it is set.
        return System.getProperty("garsaro.api", "https://schedule.appmaker.example") + "/api/v" + API_VERSION + "/tpu/";
    }

    public static final String API_VERSION = "2.6";
    public static final float alphaHalf = 0.3f;
    public static final float alphaFull = 1f;
    /**
     * Theme colours cached as statics; the ones assigned in initializeColors stay 0 until it runs
     * and do not follow a later theme change until it runs again.
     */
    public static int colorPrimaryDark;
    public static int colorPrimary;
    public static int colorAccent;
    public static int textColorPrimary;
    public static int colorBackgroundSecondary;
    public static int colorBackground;
    /**
     * Ends with id= so that a package name can be appended to form a details page address.
     */
    public static final String GOOGLE_PLAY_LINK = System.getProperty("garsaro.store", "https://play.google.com") + "/store/apps/details?id=";
    /**
     * Shared formatter instances that both getSimpleDateFormat and getDate hand out or use.
     */
    public static SimpleDateFormat dateFormatSeconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat dateFormatDay = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Selects which of the two shared formatters getSimpleDateFormat and getDate use.
     */
    public enum TimeTypes {
        dateFormatSeconds,
        dateFormatDay
    }

    public static final String
            APP_PURCHASE_WIDGET = "app_purchase_widget",
            MAP_LINK = "https://dvfu.appmaker.example/map/?from=apps",
            TAG_FIRST_WEEK_ODD = "FIRST_WEEK_ODD",
            AD_IDENTIFICATOR_TEST = "ca-app-pub-3940256099942544/5224354917";

    public static void initializeColors(Resources.Theme theme, Context context) {
        colorPrimaryDark = getColorFromAttribute(theme, context, R.attr.colorPrimaryDark);
        colorPrimary = getColorFromAttribute(theme, context, R.attr.colorPrimary);
        textColorPrimary = getColorFromAttribute(theme, context, android.R.attr.textColorPrimary);
        colorBackgroundSecondary = getColorFromAttribute(theme, context, R.attr.colorBackgroundSecondary);
        colorBackground = getColorFromAttribute(theme, context, R.attr.colorBackground);
    }

    private static int getColorFromAttribute(Resources.Theme theme, Context context, int attribute) {
        int[] attrs = {attribute};

        // The attribute is resolved against the style in AppVariables.selectedThemeId, so the
        // singleton must exist first. Only the resource id is needed, so the TypedArray is
        // recycled before the colour lookup. An attribute missing from that style yields id 0.
        TypedArray ta = theme.obtainStyledAttributes(AppVariables.getInstance().selectedThemeId, attrs);
        int resourceId = ta.getResourceId(0, 0);
        ta.recycle();
        return context.getResources().getColor(resourceId);
    }

    public static SimpleDateFormat getSimpleDateFormat(TimeTypes timeTypes) {
        // Any value other than dateFormatSeconds, null included, gets the day formatter.
        if (timeTypes == TimeTypes.dateFormatSeconds)
            return dateFormatSeconds;
        else
            return dateFormatDay;
    }

    public static String getDate(TimeTypes timeTypes) {
        // Unlike getSimpleDateFormat, a null type returns null here.
        if (timeTypes == TimeTypes.dateFormatSeconds)
            return dateFormatSeconds.format(new Date());
        else if (timeTypes == TimeTypes.dateFormatDay)
            return dateFormatDay.format(new Date());
        else return null;
    }

    public static int getCurrentDayOfWeek() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        int result = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday becomes Monday here; getDayFromCalendarDay maps both to 1 anyway, and Saturday
        // passes through to 6.
        if (result == Calendar.SUNDAY || result == Calendar.SATURDAY)
            if (result == Calendar.SUNDAY)
                result = Calendar.MONDAY;
        return getDayFromCalendarDay(result);
    }

    public static int getCurrentWeekOfYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Monday-start weeks with at least four days in the first week give the ISO 8601 week
        // numbering.
        calendar.setMinimalDaysInFirstWeek(4);
        int result = calendar.get(Calendar.WEEK_OF_YEAR);
        // Sunday is counted as part of the coming week, so a Sunday in week 10 returns 11.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            result = result + 1;
        return result;
    }

    public static int getCurrentWeek(boolean firstWeekIsOdd) {
        int week = 1;
        int currentWeekOfYear = getCurrentWeekOfYear();
        // Even week-of-year numbers give week 1 and odd ones give week 2; firstWeekIsOdd swaps
        // them through 3 - week, so week 11 gives 2, or 1 when the flag is set.
        if (currentWeekOfYear % 2 != 0) week = 2;
        return firstWeekIsOdd ? 3 - week : week;
    }

    /**
     * Six rows, Monday to Saturday, each pairing a short label in column 0 with the full day name
     * in column 1.
     */
    public static String[][] allDays = new String[][]{
            {"ПН", "Понедельник"},
            {"ВТ", "Вторник"},
            {"СР", "Среда"},
            {"ЧТ", "Четверг"},
            {"ПТ", "Пятница"},
            {"СБ", "Суббота"}
    };

    public static String[] getDays() {
        // Takes the first BASE_DAYS_COUNT short labels; a count above six would run past allDays
        // and throw ArrayIndexOutOfBoundsException.
        String[] result = new String[BuildConfig.BASE_DAYS_COUNT];
        for (int i = 0; i < BuildConfig.BASE_DAYS_COUNT; i++)
            result[i] = allDays[i][0];
        return result;
    }

    public static DisplayImageOptions getDisplayImageOptions() {
        // Each call builds new options with memory and disk caching on, exact scaling, EXIF
        // orientation applied and RGB_565, which uses 2 bytes per pixel instead of the 4 of
        // ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .cacheInMemory(true)
                .resetViewBeforeLoading(false)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
    }

    /**
     * Converts Calendar constants (Sunday 1 to Saturday 7) to the app's Monday-first index from 1,
     * so Tuesday (3) becomes 2; Sunday and any unknown value fall back to 1.
     */
    public static int getDayFromCalendarDay(int day) {
        switch (day) {
            case Calendar.SUNDAY:
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
        }
        return 1;
    }
}

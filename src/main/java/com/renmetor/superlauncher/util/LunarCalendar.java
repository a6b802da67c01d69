package com.renmetor.superlauncher.util;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Today in the Chinese lunar calendar, and the day of the week.
 */
public class LunarCalendar {

    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private static final String[] TENS = {"初", "十", "廿", "三"};

    private static final String[] UNITS = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    /**
     * Today's lunar month and day, e.g. "腊月初八"; a leap month starts with "闰".
     */
    public static String getToday() {
        ChineseCalendar lunar = new ChineseCalendar();
        int month = lunar.get(ChineseCalendar.MONTH);
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
        return leap + MONTHS[month] + "月" + dayName(day);
    }

    static String dayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return TENS[day / 10] + UNITS[day % 10];
    }

    /**
     * The name of today's weekday in the language the context shows.
     */
    public static String getDayofWeek(Context context) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance(
                context.getResources().getConfiguration().locale);
        return symbols.getWeekdays()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
    }
}

package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for HTTP date format support routines.
 * <p>
 * Only formatting is supported.
 */
public final class HttpDateFormat {

    /**
     * Formats the given date to an HTTP date string.
     * <p>
     * Uses the current default TimeZone and the J2ME locale.
     */
    public static String formatHttpDate(Date date) {
        // A null date gives the literal text "null" instead of an exception.
        if(date == null)
            return "null";
        String localeCode = MidletEnvironment.getLocale();
        if(localeCode == null || localeCode.length() == 0)
            localeCode = "en-US";
        return formatDate(date, null, localeCode);
    }

    /**
     * Formats a date/time string.
     * <p>
     * EEE MMM dd h:mm:ssa zzz yyyy
     *
     */
    private static String formatDate(Date date, TimeZone tz, String locale) {
        if(date == null)
            return "null";

        if (locale == null) {
            locale = "en-US";
        } else if (locale.length() == 0) {
            locale = "en-US";
        }

        Calendar calendar = null;
        if (tz != null)
            calendar = Calendar.getInstance(tz);
        else
            calendar = Calendar.getInstance();

        StringBuffer result = new StringBuffer();
        calendar.setTime(date);

        appendDate(calendar, result);

        return result.toString();
    }

    // private constructor
    private HttpDateFormat() {}


    /**
     * Appends the formatted date to the buffer.
     *
     * EEE MMM dd h:mm:ssa zzz yyyy
     */
    private static void appendDate(Calendar calendar, StringBuffer buf) {
        int tmp;
        // sat
        buf.append(dayName(calendar.get(Calendar.DAY_OF_WEEK)));
        buf.append(" ");

        // jan
        buf.append(monthName(calendar.get(Calendar.MONTH)));
        buf.append(" ");

        // 01
        tmp = calendar.get(Calendar.DAY_OF_MONTH);
        if(tmp < 10)
            buf.append("0");
        buf.append(tmp);
        buf.append(" ");

        // HH:
        tmp = calendar.get(Calendar.HOUR);
        // Calendar.HOUR runs 0 to 11, so midnight and noon print as 12; the hour is not
        // zero-padded, unlike the other fields, and no space precedes AM/PM, e.g. "Sat Jan 01
        // 9:05:07AM GMT 2000".
        buf.append(tmp == 0 ? 12 : tmp);
        buf.append(":");

        // MM:
        tmp = calendar.get(Calendar.MINUTE);
        if(tmp < 10)
            buf.append("0");
        buf.append(tmp);
        buf.append(":");

        // SS
        tmp = calendar.get(Calendar.SECOND);
        if(tmp < 10)
            buf.append("0");
        buf.append(tmp);

        // PM
        tmp = calendar.get(Calendar.AM_PM);
        // AM_PM is 0 for AM and 1 for PM.
        if(tmp < 1)
            buf.append("AM");
        else
            buf.append("PM");

        buf.append(" ");

        //GMT
        buf.append(timeZoneName(calendar, "en-US"));

        // YYYY
        buf.append(" ");
        buf.append(calendar.get(Calendar.YEAR));
    }

    /**
     * Calendar.MONTH is zero-based, so index 0 is January; anything outside 0 to 11 prints "???".
     */
    private static String monthName(int index) {
        String rval = null;
        switch(index) {
            case 0 : rval = "Jan"; break;
            case 1 : rval = "Feb"; break;
            case 2 : rval = "Mar"; break;
            case 3 : rval = "Apr"; break;
            case 4 : rval = "May"; break;
            case 5 : rval = "Jun"; break;
            case 6 : rval = "Jul"; break;
            case 7 : rval = "Aug"; break;
            case 8 : rval = "Sep"; break;
            case 9 : rval = "Oct"; break;
            case 10 : rval = "Nov"; break;
            case 11 : rval = "Dec"; break;
            default : rval = "???";
        }
        return rval;
    }

    /**
     * DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7).
     */
    private static String dayName(int index) {
       String rval = null;
       switch(index) {
           case Calendar.SUNDAY : rval = "Sun"; break;
           case Calendar.MONDAY : rval = "Mon"; break;
           case Calendar.TUESDAY : rval = "Tue"; break;
           case Calendar.WEDNESDAY : rval = "Wed"; break;
           case Calendar.THURSDAY : rval = "Thu"; break;
           case Calendar.FRIDAY : rval = "Fri"; break;
           case Calendar.SATURDAY : rval = "Sat"; break;
           default : rval = "???";
       }
       return rval;
    }


    /**
     * Returns the timezone name or offset.
     */
    private static String timeZoneName(Calendar calendar, String localeCode) {
        TimeZone tz = calendar.getTimeZone();
        int rawOffset = tz.getRawOffset();
        // Zones that never use daylight time skip the North American rule check entirely.
        boolean dst = tz.useDaylightTime() && isDaylightTime(calendar, tz);
        // Integer division truncates toward zero, so an offset of -3:30 (-12600000 ms) gives hours
        // -3 and minutes 30.
        int hours = rawOffset / (60 *60 * 1000);
        int minutes = Math.abs(rawOffset / (60 * 1000)) % 60;
        // adjust out for ds time
        if(dst)
            hours++;
        // Hours here include the DST shift, so the named labels apply to the shifted value; a -8
        // zone in DST reaches case -7 and prints "PDT", while a -9 zone in DST prints "-0800".
        String rval = null;
        // half-hour offsets and those past the table are written out
        switch(minutes == 0 ? hours : 100) {
            case -12 : rval = "-1200"; break;
            case -11 : rval = "-1100"; break;
            case -10 : rval = "-1000"; break;
            case -9 : rval = "-0900"; break;
            case -8 : rval = dst ? "-0800" : "PST"; break;
            case -7 : rval = dst ? "PDT" : "MST"; break;
            case -6 : rval = dst ? "MDT" : "CST"; break;
            case -5 : rval = dst ? "CDT" : "EST"; break;
            case -4 : rval = dst ? "EDT" : "-0400"; break;
            case -3 : rval = "-0300"; break;
            case -2 : rval = "-0200"; break;
            case -1 : rval = "-0100"; break;
            case 0 : rval = "GMT"; break; // +0000
            case 1 : rval = "+0100"; break;
            case 2 : rval = "+0200"; break;
            case 3 : rval = "+0300"; break;
            case 4 : rval = "+0400"; break;
            case 5 : rval = "+0500"; break;
            case 6 : rval = "+0600"; break;
            case 7 : rval = "+0700"; break;
            case 8 : rval = "+0800"; break;
            case 9 : rval = "+0900"; break;
            case 10 : rval = "+1000"; break;
            case 11 : rval = "+1100"; break;
            // The sign comes from the raw offset, not the DST-shifted hours; e.g. +5:30 prints
            // "+0530" and +12:00 prints "+1200".
            default : rval = (rawOffset < 0 ? "-" : "+") + (Math.abs(hours) < 10 ? "0" : "") + Math.abs(hours)
                    + (minutes < 10 ? "0" : "") + minutes;
        }

        return rval;
    }

    /**
     * Checks whether the given calendar date is in "daylight-savings" time
     * based on the timezone.
     * <p>
     * North American DST rules:
     * <ul>
     *   <li>Start at 2:00 AM on the second Sunday in March
     *   <li>End at 2:00 AM on the first Sunday in November
     * </ul>
     * <p>
     * Note, this implementation does not support <b>Southern Hemisphere</b> DST rules.
     * <p>
     * Because of the lack of full timezone support, this algorithm assumes that all daylight-
     * savings time deals with NA rules.
     */
    private static boolean isDaylightTime(Calendar calendar, TimeZone tz) {
        // December through February fall through and keep this false.
        boolean rval = false;
        int month = calendar.get(Calendar.MONTH);

        // spring/fall months
        if(month >= Calendar.MARCH && month <= Calendar.NOVEMBER) {

            // run through month
            if(month > Calendar.MARCH && month < Calendar.NOVEMBER)
                return true;

            // march 8-14 .. could be yes or not
            if(month == Calendar.MARCH) {
                // The second Sunday of March always falls on day 8 to 14, so only those days need
                // the weekday calculation.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if(day > 14)
                    return true;
                if(day < 8)
                    return false;

                // the return value will be set by the time semantics
                Calendar secondSunCal = Calendar.getInstance();
                // get the calendar for the given date so we know the first
                // day of the month
                secondSunCal.setTime(calendar.getTime());
                // use the timezone of the original date
                secondSunCal.setTimeZone(tz);
                // set the date to the first day of the month
                secondSunCal.set(Calendar.DAY_OF_MONTH, 1);
                // get the index of the day of the week
                int firstDayOfWeek = secondSunCal.get(Calendar.DAY_OF_WEEK);
                // first sunday of the month is 9 minus the weekday index of the first day
                if(firstDayOfWeek > Calendar.SUNDAY) {
                    // With a zero-based 1st of the week count, e.g. March 1 on a Wednesday (4)
                    // gives 9 - 4 = 5 as the first Sunday and 12 as the second; a month starting
                    // on Sunday keeps day 1 and gets 8.
                    secondSunCal.set(Calendar.DAY_OF_MONTH,
                            (Calendar.SATURDAY - firstDayOfWeek) + 2);
                }

                // add 7 to get the second sunday in march
                secondSunCal.set(Calendar.DAY_OF_MONTH, secondSunCal.get(Calendar.DAY_OF_MONTH) + 7);

                // check the second sunday
                int secondSunday = secondSunCal.get(Calendar.DAY_OF_MONTH);
                // if day of month is greater than second sunday, we're daylight saving
                if(day > secondSunday)
                    return true;
                // if less, we're not
                else if(day < secondSunday)
                    return false;
                // it's the same day of month.  If the hour is after/equal to 2AM, it's daylight saving
                else {
                    // The switch is judged on the local hour of the given calendar, so 2:00 onward
                    // on that Sunday counts as daylight time.
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if(hour >= 2)
                        return true;
                    else
                        return false;
                }
            }

            // november
            else {
                // The first Sunday of November is always day 1 to 7, so any later day is past the
                // change.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                if(day > 7)
                    return false;

                // get the first sunday of the month
                Calendar firstSunCal = Calendar.getInstance();
                firstSunCal.setTime(calendar.getTime());
                firstSunCal.setTimeZone(tz);
                firstSunCal.set(Calendar.DAY_OF_MONTH, 1);
                int firstDayOfWeek = firstSunCal.get(Calendar.DAY_OF_WEEK);
                // check if we have to advance the sunday to the seventh
                if(firstDayOfWeek > Calendar.SUNDAY) {
                    firstSunCal.set(Calendar.DAY_OF_MONTH,
                            (Calendar.SATURDAY - firstDayOfWeek) + 2);
                }
                // check the first sunday
                int firstSunday = firstSunCal.get(Calendar.DAY_OF_MONTH);

                // if greater, daylight saving is over
                if(day > firstSunday)
                    return false;
                // if less, we're still daylight saving
                else if(day < firstSunday)
                    return true;
                // it's the same day of week
                // check the hour
                else {
                    // Before 2:00 on the first Sunday the clock is still on daylight time.
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    if(hour >= 2)
                        return false;
                    else
                        return true;
                }
            }
        }

        return rval;
    }
}

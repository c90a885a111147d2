/*
 * Converts between localized duration labels and integer duration codes, reading every label
 * through app.getAppMessages() on each call. Both methods cover the same thirteen codes. A label
 * produced by durationLabel therefore parses back to its code, as long as no two labels have the
 * same text.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

public final class DurationMapper {
    /**
     * Labels are compared in a fixed order and the first equal one wins. A null durationStr throws
     * NullPointerException at the first equals. Text matching no label throws RuntimeException
     * whose message is the localized error text with the input appended, e.g. input "x" gives that
     * text followed by "x".
     */
    public static int parseDurationLabel(RenlerexApp app, String durationStr) {
        if (durationStr.equals(app.getAppMessages().getString("duration.1.label")))
            return 1;
        if (durationStr.equals(app.getAppMessages().getString("duration.3.label")))
            return 3;
        if (durationStr.equals(app.getAppMessages().getString("duration.5.label")))
            return 5;
        if (durationStr.equals(app.getAppMessages().getString("duration.7.label")))
            return 7;
        if (durationStr.equals(app.getAppMessages().getString("duration.10.label")))
            return 10;
        if (durationStr.equals(app.getAppMessages().getString("duration.14.label")))
            return 14;
        if (durationStr.equals(app.getAppMessages().getString("duration.21.label")))
            return 21;
        if (durationStr.equals(app.getAppMessages().getString("duration.30.label")))
            return 30;
        if (durationStr.equals(app.getAppMessages().getString("duration.60.label")))
            return 60;
        if (durationStr.equals(app.getAppMessages().getString("duration.90.label")))
            return 90;
        if (durationStr.equals(app.getAppMessages().getString("duration.120.label")))
            return 120;
        // 1030 and 9999 are the codes paired with the GTC and CustomCode keys. Every other code
        // equals the number in its key name, e.g. duration.7.label gives 7.
        if (durationStr.equals(app.getAppMessages().getString("duration.GTC.label")))
            return 1030;
        if (durationStr.equals(app.getAppMessages().getString("duration.CustomCode.label")))
            return 9999;

        throw new RuntimeException(app.getAppMessages().getString("unrecognized.duration.value.error") + durationStr);
    }

    /**
     * A value outside the thirteen cases leaves ret null, so e.g. 2 returns null rather than
     * throwing.
     */
    public static String durationLabel(RenlerexApp app, int durationValue) {
        String ret = null;
        
        switch(durationValue) {
            case 1: ret = app.getAppMessages().getString("duration.1.label"); break;
            case 3: ret = app.getAppMessages().getString("duration.3.label"); break;
            case 5: ret = app.getAppMessages().getString("duration.5.label"); break;
            case 7: ret = app.getAppMessages().getString("duration.7.label"); break;
            case 10: ret = app.getAppMessages().getString("duration.10.label"); break;
            case 14: ret = app.getAppMessages().getString("duration.14.label"); break;
            case 21: ret = app.getAppMessages().getString("duration.21.label"); break;
            case 30: ret = app.getAppMessages().getString("duration.30.label"); break;
            case 60: ret = app.getAppMessages().getString("duration.60.label"); break;
            case 90: ret = app.getAppMessages().getString("duration.90.label"); break;
            case 120: ret = app.getAppMessages().getString("duration.120.label"); break;
            case 1030: ret = app.getAppMessages().getString("duration.GTC.label"); break;
            case 9999: ret = app.getAppMessages().getString("duration.CustomCode.label"); break;
        }
        
        return ret;
    }
}

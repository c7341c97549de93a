/*
 * Decides whether a date falls inside a symmetric window around a reference date; the window is in
 * minutes, comes from config and defaults to 5.
 */
package uz.yt.eimzo.server.util;

import com.google.inject.Inject;

import java.util.Calendar;
import java.util.Date;

import uz.yt.eimzo.server.conf.Config;

public class TimeRangeValidator {
    @Inject
    Config config;
    public boolean isAlmostEqual(final Date target, final Date to) {
        int validMinutesWindow = config.getInteger("auth.service.valid.minutes.window", 5);
        Calendar c = Calendar.getInstance();
        c.setTime(to);
        c.add(Calendar.MINUTE, -validMinutesWindow);
        Date nowFrom = c.getTime();

        c.setTime(to);
        c.add(Calendar.MINUTE, +validMinutesWindow);
        Date nowTo = c.getTime();

        // Both bounds are exclusive: with to at 12:00 and a 5-minute window, 11:55 and 12:05 give
        // false, and 12:04 gives true.
        return target.after(nowFrom) && target.before(nowTo);
    }
}

package be.tallenex.ta4j.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public class ZonedDateTimeUtil {

    /**
     * True when both lie on the same calendar date, each in its own zone.
     */
    public static boolean isSameDay(ZonedDateTime first, ZonedDateTime second) {
        return first.toLocalDate().equals(second.toLocalDate());
    }

    /**
     * Reads an ISO local date-time such as 2021-10-01T00:00 in the system default zone.
     */
    public static ZonedDateTime parseInCurrentTimeZone(String dateTime) {
        return LocalDateTime.parse(dateTime).atZone(ZoneId.systemDefault());
    }
}

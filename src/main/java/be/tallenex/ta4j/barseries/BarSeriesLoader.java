package be.tallenex.ta4j.barseries;

import java.time.Duration;
import java.time.ZonedDateTime;

import org.ta4j.core.BarSeries;

public interface BarSeriesLoader {

    /**
     * Builds bars of barDuration, counted from begin, of what happened in [begin, end).
     */
    BarSeries load(String base, String counter, ZonedDateTime begin, ZonedDateTime end, Duration barDuration);

    /**
     * Makes the bar that holds time the last bar of the series: bar k covers
     * [begin + k·barDuration, begin + (k+1)·barDuration) and ends at its upper bound. A period
     * without data gets no bar.
     */
    static void moveToBar(BarSeries series, ZonedDateTime begin, Duration barDuration, ZonedDateTime time) {
        long k = Duration.between(begin, time).toMillis() / barDuration.toMillis();
        ZonedDateTime barEnd = begin.plus(barDuration.multipliedBy(k + 1));
        if (series.isEmpty() || !series.getLastBar().getEndTime().isEqual(barEnd)) {
            series.addBar(barDuration, barEnd);
        }
    }
}

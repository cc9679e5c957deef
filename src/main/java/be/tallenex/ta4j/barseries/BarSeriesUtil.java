/*
 * Picks a bar-series loader by broker, parses the begin and end strings through ZonedDateTimeUtil,
 * and passes the pair, bar duration and currency pair to that loader, returning its series.
 */
package be.tallenex.ta4j.barseries;

import be.tallenex.ta4j.barseries.binance.BinanceBarSeriesLoader;
import be.tallenex.ta4j.barseries.forex.forextester.ForexTesterBarSeriesLoader;
import be.tallenex.ta4j.util.ZonedDateTimeUtil;

import java.time.Duration;
import java.time.ZonedDateTime;

import org.apache.log4j.Logger;
import org.ta4j.core.BarSeries;

public class BarSeriesUtil {

    private static Logger logger = Logger.getLogger(BarSeriesUtil.class.getName());

    /**
     * Both time strings are checked before the broker switch, so a null time fails even for a
     * broker with no loader; a null broker makes the switch itself throw a NullPointerException.
     */
    public static BarSeries loadBarSeries(BrokerEnum broker, String base, String counter, String beginTime, String endTime, Duration barDuration) {
        if( beginTime == null ) throw new RuntimeException("beginTime is not allowed to be null");
        if( endTime == null ) throw new RuntimeException("endTime is not allowed to be null");

        BarSeriesLoader barSeriesLoader;
        switch( broker ) {
            case BINANCE:
                barSeriesLoader = new BinanceBarSeriesLoader();
                break;

            case FOREX:
                barSeriesLoader = new ForexTesterBarSeriesLoader();
                break;

            default:
                // Any broker other than BINANCE or FOREX ends here with a RuntimeException naming
                // it.
                throw new RuntimeException("No loadBarSeries implementation for broker " + broker + ".");
        }

        ZonedDateTime begin = ZonedDateTimeUtil.parseInCurrentTimeZone(beginTime);
        ZonedDateTime end = ZonedDateTimeUtil.parseInCurrentTimeZone(endTime);

        return barSeriesLoader.load(base, counter, begin, end, barDuration);
    }
}

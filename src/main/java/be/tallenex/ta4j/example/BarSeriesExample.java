/*
 * Loads the series named by six arguments (broker, base, counter, begin, end, and an ISO-8601
 * duration such as PT1H), then prints each bar's end time, prices and volume, followed by the bar
 * count.
 */
package be.tallenex.ta4j.example;

import be.tallenex.ta4j.barseries.BarSeriesUtil;
import be.tallenex.ta4j.barseries.BrokerEnum;

import java.time.Duration;

import org.ta4j.core.Bar;
import org.ta4j.core.BarSeries;

/**
 * Loads a bar series and prints its bars, e.g. BINANCE BTC USDT 2021-10-01T00:00 2021-11-01T01:00 PT1H
 */
public class BarSeriesExample {

    public static void main(String[] args) {
        // Fewer than six arguments end in ArrayIndexOutOfBoundsException, and an unknown broker
        // name in IllegalArgumentException.
        BarSeries series = BarSeriesUtil.loadBarSeries(BrokerEnum.valueOf(args[0]), args[1], args[2], args[3], args[4], Duration.parse(args[5]));
        for (Bar bar : series.getBarData()) {
            System.out.println(bar.getEndTime() + " open " + bar.getOpenPrice() + " high " + bar.getHighPrice() + " low " + bar.getLowPrice()
                    + " close " + bar.getClosePrice() + " volume " + bar.getVolume());
        }
        System.out.println(series.getBarCount() + " bars");
    }
}

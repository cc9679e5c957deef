/*
 * Fetches the period's Binance files, then streams the trades of their CSVs, keeps those in
 * [begin, end) and adds each to the bar its time falls in; each trade is compared only with the
 * last bar.
 */
package be.tallenex.ta4j.barseries.binance;

import be.tallenex.ta4j.TradeInfo;
import be.tallenex.ta4j.barseries.BarSeriesLoader;
import be.tallenex.ta4j.barseries.BinanceHistoricalFiles;
import be.tallenex.ta4j.csv.TradesFromBinanceCsvIterator;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.ZonedDateTime;

import org.ta4j.core.BarSeries;
import org.ta4j.core.BaseBarSeries;

/**
 * Downloads the Binance trade files of the period, then builds the bars from their trades.
 */
public class BinanceBarSeriesLoader implements BarSeriesLoader {

    private static final String MARKET_NAME = "BINANCE";

    @Override
    public BarSeries load(String base, String counter, ZonedDateTime begin, ZonedDateTime end, Duration barDuration) {
        BinanceHistoricalFiles.downloadFiles(MARKET_NAME, base, counter, begin, end);
        BarSeries series = new BaseBarSeries(base + "/" + counter);
        try {
            TradesFromBinanceCsvIterator trades = new TradesFromBinanceCsvIterator(MARKET_NAME, base + "_" + counter);
            while (trades.hasNext()) {
                TradeInfo trade = trades.next();
                ZonedDateTime time = trade.getTimeStamp();
                if (time.isBefore(begin) || !time.isBefore(end)) continue;
                // E.g. begin 00:05 with hourly bars: a trade at 01:00 gives k = 0, the bar ending
                // 01:05; one at 02:30 gives k = 2, ending 03:05, so the hour between gets no bar.
                BarSeriesLoader.moveToBar(series, begin, barDuration, time);
                series.addTrade(trade.getAmount(), trade.getPrice());
            }
        } catch (IOException e) {
            // The interface's load declares no checked exception.
            throw new UncheckedIOException(e);
        }
        return series;
    }
}

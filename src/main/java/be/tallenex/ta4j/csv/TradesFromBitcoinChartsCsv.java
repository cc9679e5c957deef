package be.tallenex.ta4j.csv;

import be.tallenex.ta4j.TradeInfo;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.ta4j.core.num.DecimalNum;

/**
 * Reads bitcoincharts.com CSV file
 * <p>see info: http://api.bitcoincharts.com/v1/csv/</p>
 * <p>see example: http://api.bitcoincharts.com/v1/csv/mtgoxUSD.csv.gz</p>
 * <p/>
 * e.g. Bitstamp/btcusd1483228800.csv
 */
public class TradesFromBitcoinChartsCsv extends AbstractTradesCsv {

    // -------------------------------------------------------------------------------------------------
    // fields

    private Logger logger = Logger.getLogger(TradesFromBitcoinChartsCsv.class.getName());

    // -------------------------------------------------------------------------------------------------
    // constructors

    public TradesFromBitcoinChartsCsv(String marketName, String currencyPair) throws IOException {
        super("HistoricalTrades", marketName, currencyPair, "timestamp,price,amount");
    }

    // -------------------------------------------------------------------------------------------------
    // implementations

    /**
     * Reads the trade of the current line - don't forget to call close() after last read
     *
     * @return not null trade info
     */
    @Override
    public TradeInfo read() throws IOException {
        // Column order is timestamp (0), price (1), amount (2). A line with fewer than three
        // non-empty fields throws.
        String[] cols = StringUtils.split(line, ",");
        // Column 0 holds epoch seconds, unlike the Binance files, which use milliseconds.
        Instant instant = Instant.ofEpochSecond(NumberUtils.toLong(cols[0]));
        ZonedDateTime timeStamp = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
        // The file has no trade id, so the line index stands in as the id. It is unique only
        // within one file.
        Long id = lineIndex;
        DecimalNum amount = DecimalNum.valueOf(cols[2]);
        DecimalNum price = DecimalNum.valueOf(cols[1]);
        return new TradeInfo(currencyPair, id, timeStamp, amount, price);
    }
}

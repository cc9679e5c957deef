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
 * Reads Binance historical trades CSV file
 * <p>columns used: trade id (0), price (1), amount (2), timestamp in milliseconds (4)</p>
 */
public class TradesFromBinanceCsv extends AbstractTradesCsv {

    // -------------------------------------------------------------------------------------------------
    // fields

    private Logger logger = Logger.getLogger(TradesFromBinanceCsv.class.getName());

    // -------------------------------------------------------------------------------------------------
    // constructors

    public TradesFromBinanceCsv(String marketName, String currencyPair) throws IOException {
        super("Binance", marketName, currencyPair, "timestamp,price,amount");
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
        // StringUtils.split merges adjacent commas, so an empty field shifts the later columns.
        // Fewer than five columns throws ArrayIndexOutOfBoundsException.
        String[] cols = StringUtils.split(line, ",");
        // Column 4 holds epoch milliseconds. An unparsable value becomes 0, which is the epoch.
        Instant instant = Instant.ofEpochMilli(NumberUtils.toLong(cols[4]));
        // The timestamp is shown in the JVM default zone.
        ZonedDateTime timeStamp = ZonedDateTime.ofInstant(instant, ZoneId.systemDefault());
        // The trade id is taken from column 0 and falls back to 0 when it cannot be parsed.
        Long id = NumberUtils.toLong(cols[0]);
        DecimalNum price = DecimalNum.valueOf(cols[1]);
        DecimalNum amount = DecimalNum.valueOf(cols[2]);
        return new TradeInfo(currencyPair, id, timeStamp, amount, price);
    }
}

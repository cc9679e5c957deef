/*
 * Checks that the BitcoinCharts iterator reads every matching CSV in name order and turns each
 * line of epoch seconds, price and amount into a trade; file 2 is written before file 1, so
 * creation order cannot pass for name order.
 */
package be.tallenex.ta4j.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.tallenex.ta4j.TradeInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import org.junit.jupiter.api.Test;

class TradesFromBitcoinChartsCsvIteratorTest {

    @Test
    void readsAllFilesInNameOrder() throws IOException {
        Path second = Path.of("data", "BCTEST_TSTA_TSTB_2.csv");
        Path first = Path.of("data", "BCTEST_TSTA_TSTB_1.csv");
        Files.createDirectories(first.getParent());
        Files.writeString(second, "1633046520,102,0.3\n");
        Files.writeString(first, "1633046400,100.5,0.1\n1633046460,101,0.2\n");
        try {
            TradesFromBitcoinChartsCsvIterator trades = new TradesFromBitcoinChartsCsvIterator("BCTEST", "TSTA_TSTB");
            StringBuilder read = new StringBuilder();
            // Asking hasNext twice must not skip a line.
            while (trades.hasNext() && trades.hasNext()) {
                TradeInfo trade = trades.next();
                assertEquals("TSTA_TSTB", trade.getCurrencyPair());
                read.append(trade.getId()).append(' ').append(trade.getTimeStamp().toInstant().getEpochSecond())
                        .append(' ').append(trade.getPrice()).append(' ').append(trade.getAmount()).append('\n');
            }
            // Ids restart at 0 in each file.
            assertEquals("0 1633046400 100.5 0.1\n1 1633046460 101 0.2\n0 1633046520 102 0.3\n", read.toString());
            assertFalse(trades.hasNext());
        } finally {
            // Deleted so no later run finds these files.
            Files.delete(first);
            Files.delete(second);
        }
    }
}

/*
 * Wraps a TradesFromBitcoinChartsCsv reader, whose trade ids are line indexes and timestamps epoch
 * seconds, in the iterator base.
 */
package be.tallenex.ta4j.csv;

import java.io.IOException;

public class TradesFromBitcoinChartsCsvIterator extends AbstractTradesCsvIterator {

    public TradesFromBitcoinChartsCsvIterator(String market, String currencyPair) throws IOException {
        super(new TradesFromBitcoinChartsCsv(market, currencyPair));
    }
}

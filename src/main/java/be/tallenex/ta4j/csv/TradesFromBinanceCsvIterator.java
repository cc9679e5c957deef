/*
 * Wraps a TradesFromBinanceCsv reader for the given market and pair in the
 * AbstractTradesCsvIterator base.
 */
package be.tallenex.ta4j.csv;

import java.io.IOException;

public class TradesFromBinanceCsvIterator extends AbstractTradesCsvIterator {

    public TradesFromBinanceCsvIterator(String market, String currencyPair) throws IOException {
        super(new TradesFromBinanceCsv(market, currencyPair));
    }
}

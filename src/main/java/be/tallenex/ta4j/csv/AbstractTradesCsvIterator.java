package be.tallenex.ta4j.csv;

import be.tallenex.ta4j.TradeInfo;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the trades of an AbstractTradesCsv, which is closed after the last one.
 */
public abstract class AbstractTradesCsvIterator implements Iterator<TradeInfo> {

    private final AbstractTradesCsv csv;
    // whether the csv stands on a line not yet returned; null until asked
    private Boolean hasLine;

    protected AbstractTradesCsvIterator(AbstractTradesCsv csv) {
        this.csv = csv;
    }

    @Override
    public boolean hasNext() {
        try {
            if (hasLine == null) hasLine = csv.next();
            return hasLine;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public TradeInfo next() {
        if (!hasNext()) throw new NoSuchElementException();
        hasLine = null;
        try {
            return csv.read();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

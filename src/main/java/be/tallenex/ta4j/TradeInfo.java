/*
 * One trade as a value: the pair, an id, the time, the traded amount and the price, all set once
 * in the constructor and only read back. The loaders use the time to pick the bar, and add the
 * amount as volume at the price.
 */
package be.tallenex.ta4j;

import java.time.ZonedDateTime;

import org.ta4j.core.num.DecimalNum;

/**
 * One trade of a currency pair, as read from a trades CSV file.
 */
public class TradeInfo {

    private final String currencyPair;
    private final Long id;
    private final ZonedDateTime timeStamp;
    private final DecimalNum amount;
    private final DecimalNum price;

    public TradeInfo(String currencyPair, Long id, ZonedDateTime timeStamp, DecimalNum amount, DecimalNum price) {
        this.currencyPair = currencyPair;
        this.id = id;
        this.timeStamp = timeStamp;
        this.amount = amount;
        this.price = price;
    }

    public String getCurrencyPair() {
        return currencyPair;
    }

    public Long getId() {
        return id;
    }

    public ZonedDateTime getTimeStamp() {
        return timeStamp;
    }

    public DecimalNum getAmount() {
        return amount;
    }

    public DecimalNum getPrice() {
        return price;
    }
}

/*
 * Markets a series can come from; the example reads args[0] by name.
 */
package be.tallenex.ta4j.barseries;

public enum BrokerEnum {
    BINANCE,
    FOREX
}

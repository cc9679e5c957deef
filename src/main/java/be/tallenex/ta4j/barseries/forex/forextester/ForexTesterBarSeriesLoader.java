/*
 * Merges ForexTester minute rows into bars of barDuration: each row whose UTC time lies in [begin,
 * end) goes to the bar holding it as three prices and one trade, so several minutes build one bar.
 * The file is read to its end, whatever the period.
 */
package be.tallenex.ta4j.barseries.forex.forextester;

import be.tallenex.ta4j.barseries.BarSeriesLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.apache.commons.lang3.StringUtils;
import org.ta4j.core.BarSeries;
import org.ta4j.core.BaseBarSeries;
import org.ta4j.core.num.DecimalNum;

/**
 * Reads a ForexTester history file data/BASECOUNTER.txt: a header line, then one-minute bars
 * <TICKER>,<DTYYYYMMDD>,<TIME>,<OPEN>,<HIGH>,<LOW>,<CLOSE>,<VOL> with times in UTC.
 */
public class ForexTesterBarSeriesLoader implements BarSeriesLoader {

    /**
     * Matches the date and time columns glued together, e.g. 20210104 and 000100 give
     * 2021-01-04T00:01.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    @Override
    public BarSeries load(String base, String counter, ZonedDateTime begin, ZonedDateTime end, Duration barDuration) {
        BarSeries series = new BaseBarSeries(base + "/" + counter);
        try (BufferedReader reader = Files.newBufferedReader(Path.of("data", base + counter + ".txt"))) {
            reader.readLine(); // the header line
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = StringUtils.split(line, ",");
                ZonedDateTime time = LocalDateTime.parse(cols[1] + cols[2], DATE_TIME).atZone(ZoneOffset.UTC);
                // isBefore compares instants, so begin and end may be in a zone other than UTC.
                if (time.isBefore(begin) || !time.isBefore(end)) continue;
                BarSeriesLoader.moveToBar(series, begin, barDuration, time);
                // open, high and low as prices, then the close with the minute's volume
                series.addPrice(DecimalNum.valueOf(cols[3]));
                series.addPrice(DecimalNum.valueOf(cols[4]));
                series.addPrice(DecimalNum.valueOf(cols[5]));
                // The first addPrice on a new bar sets its open, later ones move the high and low,
                // and addTrade sets the close and adds the volume.
                series.addTrade(DecimalNum.valueOf(cols[7]), DecimalNum.valueOf(cols[6]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return series;
    }
}

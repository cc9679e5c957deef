/*
 * Tests loadBarSeries on a small ForexTester file and on inputs that must throw. The file is
 * written into data and deleted in finally, so no other run finds it.
 */
package be.tallenex.ta4j.barseries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.tallenex.ta4j.csv.TradesFromBinanceCsvIterator;
import be.tallenex.ta4j.util.ZonedDateTimeUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.ta4j.core.Bar;
import org.ta4j.core.BarSeries;

class BarSeriesUtilTest {

    /**
     * Read in the default zone, as the string dates given to loadBarSeries must be for the
     * expected end times to match.
     */
    private static final ZonedDateTime BEGIN = ZonedDateTimeUtil.parseInCurrentTimeZone("2021-01-04T00:00");

    // A ForexTester minute bar at BEGIN plus the given minutes, its time written in UTC
    private static String minuteBar(int minutes, String ohlcv) {
        // Written in UTC because the loader reads file times as UTC; the pattern yields the date
        // and time columns at once.
        return "TSTATSTB," + BEGIN.plusMinutes(minutes).withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyyMMdd,HHmmss")) + "," + ohlcv;
    }

    @Test
    void mergesForexTesterMinuteBars() throws IOException {
        Path file = Path.of("data", "TSTATSTB.txt");
        Files.createDirectories(file.getParent());
        // Minute -1 lies before begin and minute 30 equals end, so both are dropped; minutes 1 and
        // 2 form the bar ending at +15, and minute 16 the bar ending at +30.
        Files.writeString(file, String.join("\n", "<TICKER>,<DTYYYYMMDD>,<TIME>,<OPEN>,<HIGH>,<LOW>,<CLOSE>,<VOL>",
                minuteBar(-1, "9,9,9,9,9"),
                minuteBar(1, "1.20,1.25,1.19,1.22,5"),
                minuteBar(2, "1.22,1.23,1.18,1.21,7"),
                minuteBar(16, "1.30,1.31,1.29,1.30,3"),
                minuteBar(30, "8,8,8,8,8")));
        try {
            BarSeries series = BarSeriesUtil.loadBarSeries(BrokerEnum.FOREX, "TSTA", "TSTB", "2021-01-04T00:00", "2021-01-04T00:30", Duration.ofMinutes(15));

            assertEquals(2, series.getBarCount());
            Bar first = series.getBar(0);
            assertEquals(BEGIN.plusMinutes(15), first.getEndTime());
            // Open of minute 1, highest high 1.25, lowest low 1.18, close of minute 2, and volume
            // 5 + 7.
            assertEquals("1.20 1.25 1.18 1.21 12", first.getOpenPrice() + " " + first.getHighPrice() + " " + first.getLowPrice() + " " + first.getClosePrice() + " " + first.getVolume());
            assertEquals(BEGIN.plusMinutes(30), series.getBar(1).getEndTime());
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void refusesBadInput() {
        assertThrows(RuntimeException.class, () -> BarSeriesUtil.loadBarSeries(BrokerEnum.BINANCE, "TSTA", "TSTB", null, "2021-01-04T00:00", Duration.ofHours(1)));
        // A zip entry name with .. must be refused, not written outside data.
        assertThrows(IOException.class, () -> BinanceHistoricalFiles.newFile(new File("data"), new ZipEntry("x.csv"), "../x.csv"));
        assertThrows(FileNotFoundException.class, () -> new TradesFromBinanceCsvIterator("NOSUCHMARKET", "TSTA_TSTB"));
        Exception noFile = assertThrows(Exception.class,
                () -> BarSeriesUtil.loadBarSeries(BrokerEnum.FOREX, "NOSUCH", "PAIR", "2021-01-04T00:00", "2021-01-05T00:00", Duration.ofHours(1)));
        // The message must name the missing file.
        assertTrue(noFile.getMessage().contains("NOSUCHPAIR.txt"));
    }
}

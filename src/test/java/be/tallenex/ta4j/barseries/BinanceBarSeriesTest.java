/*
 * Tests the Binance path against monthly zips of trade lines written under a temporary directory,
 * whose file: URL goes into binance.data.url before each test. Each test runs a download or a full
 * load, then checks the bars or which CSVs come back and what they hold. Afterwards the property
 * is cleared and the files left in data are deleted, so no test sees another's cached CSVs.
 */
package be.tallenex.ta4j.barseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import be.tallenex.ta4j.util.ZonedDateTimeUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.ta4j.core.Bar;
import org.ta4j.core.BarSeries;

class BinanceBarSeriesTest {

    @TempDir
    Path server;

    @BeforeEach
    void pointAtServer() {
        System.setProperty("binance.data.url", server.toUri().toString().replaceAll("/$", ""));
    }

    @AfterEach
    void deleteDownloads() {
        // Prefixes of the full load's CSVs, the direct downloads' CSVs and TSTATSTB- files;
        // listFiles gives null when data is absent, hence the empty array below.
        File[] files = new File("data").listFiles((dir, name) -> name.startsWith("BINANCE_TSTA_TSTB_") || name.startsWith("TESTMARKET_") || name.startsWith("TSTATSTB-"));
        for (File file : files == null ? new File[0] : files) file.delete();
        System.clearProperty("binance.data.url");
    }

    // Serves a monthly zip such as TSTATSTB-trades-2021-10.zip holding the given lines
    private Path serve(String month, String... lines) throws IOException {
        Path zip = server.resolve("data/spot/monthly/trades/TSTATSTB/TSTATSTB-trades-" + month + ".zip");
        Files.createDirectories(zip.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("TSTATSTB-trades-" + month + ".csv"));
            // Lines are joined by \n with no trailing newline, which is what the last test
            // compares the extracted CSV against.
            out.write(String.join("\n", lines).getBytes());
        }
        return zip;
    }

    private static String trade(int id, String price, String amount, String localTime) {
        // Times are epoch millis of a local time in the default zone, so expectations can be given
        // as local times; the columns are id, price, amount, 0, time, True, True.
        long millis = ZonedDateTimeUtil.parseInCurrentTimeZone(localTime).toInstant().toEpochMilli();
        return id + "," + price + "," + amount + ",0," + millis + ",True,True";
    }

    private static List<String> names(List<File> files) {
        return files.stream().map(File::getName).collect(Collectors.toList());
    }

    @Test
    void buildsBarsFromTheTradesOfThePeriod() throws IOException {
        serve("2021-10",
                trade(1, "1", "9", "2021-10-01T00:01"),
                trade(2, "100", "1", "2021-10-01T00:10"),
                trade(3, "110", "2", "2021-10-01T00:50"),
                trade(4, "90", "1", "2021-10-01T01:00"),
                trade(5, "95", "3", "2021-10-01T02:30"),
                trade(6, "500", "1", "2021-10-01T03:00"));

        // Trade 1 at 00:01 is before begin and trade 6 at 03:00 equals end, so both drop. Trades 2
        // to 4 fall in the bar ending 01:05: open 100, high 110, low 90, close 90, volume 1 + 2 +
        // 1. Trade 5 at 02:30 opens the bar ending 03:05, with none for the hour between.
        BarSeries series = BarSeriesUtil.loadBarSeries(BrokerEnum.BINANCE, "TSTA", "TSTB", "2021-10-01T00:05", "2021-10-01T03:00", Duration.ofHours(1));

        assertEquals(2, series.getBarCount());
        Bar first = series.getBar(0);
        assertEquals(ZonedDateTimeUtil.parseInCurrentTimeZone("2021-10-01T01:05"), first.getEndTime());
        assertEquals("100 110 90 90 4", first.getOpenPrice() + " " + first.getHighPrice() + " " + first.getLowPrice() + " " + first.getClosePrice() + " " + first.getVolume());
        Bar second = series.getBar(1);
        assertEquals(ZonedDateTimeUtil.parseInCurrentTimeZone("2021-10-01T03:05"), second.getEndTime());
        assertEquals("95 95 95 95 3", second.getOpenPrice() + " " + second.getHighPrice() + " " + second.getLowPrice() + " " + second.getClosePrice() + " " + second.getVolume());
    }

    @Test
    void skipsMissingLeadingMonthAndKeepsExistingCsv() throws IOException {
        serve("2021-11", trade(1, "100", "1", "2021-11-02T00:00"));
        // December is not served: the CSV already in data must come back with its content
        // untouched.
        Files.writeString(Path.of("data", "TESTMARKET_TSTA_TSTB_TESTMARKET_2021-12.csv"), "cached");

        List<File> files = BinanceHistoricalFiles.downloadFiles("TESTMARKET", "TSTA", "TSTB",
                ZonedDateTimeUtil.parseInCurrentTimeZone("2021-10-15T00:00"), ZonedDateTimeUtil.parseInCurrentTimeZone("2021-12-10T00:00"));

        // October, absent on the server, is skipped without error; names hold the market, the
        // pair, the market again and the month.
        assertEquals(List.of("TESTMARKET_TSTA_TSTB_TESTMARKET_2021-11.csv", "TESTMARKET_TSTA_TSTB_TESTMARKET_2021-12.csv"), names(files));
        assertEquals("cached", Files.readString(files.get(1).toPath()));
    }

    @Test
    void fetchesTheLastMonthWhenTheEndIsEarlierInTheDayThanTheBegin() throws IOException {
        // The end 02:00 is earlier in the day than the begin 22:00, yet February must still be
        // fetched.
        serve("2022-01", trade(1, "100", "1", "2022-01-31T23:00"));
        serve("2022-02", trade(2, "100", "1", "2022-02-01T01:00"));

        List<File> files = BinanceHistoricalFiles.downloadFiles("TESTMARKET", "TSTA", "TSTB",
                ZonedDateTimeUtil.parseInCurrentTimeZone("2022-01-31T22:00"), ZonedDateTimeUtil.parseInCurrentTimeZone("2022-02-01T02:00"));

        assertEquals(List.of("TESTMARKET_TSTA_TSTB_TESTMARKET_2022-01.csv", "TESTMARKET_TSTA_TSTB_TESTMARKET_2022-02.csv"), names(files));
    }

    @Test
    void aBrokenArchiveLeavesNoPartialCsvToBeTakenAsWhole() throws IOException {
        // 5000 lines of varied prices make a larger archive, which is then cut to half its bytes.
        String[] november = IntStream.range(0, 5000).mapToObj(i -> trade(i, String.valueOf(i * 7 % 1013), "1", "2021-11-02T00:00")).toArray(String[]::new);
        Path zip = serve("2021-11", november);
        byte[] whole = Files.readAllBytes(zip);
        Files.write(zip, Arrays.copyOf(whole, whole.length / 2));
        ZonedDateTime begin = ZonedDateTimeUtil.parseInCurrentTimeZone("2021-11-01T00:00");
        ZonedDateTime end = ZonedDateTimeUtil.parseInCurrentTimeZone("2021-11-10T00:00");

        // The broken archive yields no file at all.
        assertEquals(List.of(), BinanceHistoricalFiles.downloadFiles("TESTMARKET", "TSTA", "TSTB", begin, end));

        serve("2021-11", november);
        List<File> files = BinanceHistoricalFiles.downloadFiles("TESTMARKET", "TSTA", "TSTB", begin, end);
        // Once the whole zip is served, the full CSV is extracted, so no partial file from the
        // first try was kept as cached.
        assertEquals(String.join("\n", november), Files.readString(files.get(0).toPath()));
    }
}

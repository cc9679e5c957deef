/*
 * Fetches Binance spot trade archives for one pair over a time range and turns each into a CSV
 * file in a local data directory. downloadFiles walks the range from its first day. It picks one
 * monthly archive for each past month and daily archives for the current month, building each URL
 * with downloadMonthFile or downloadDailyFile. downloadFile returns a cached CSV when present;
 * otherwise it streams the zip to disk, unpacks it through unzip and newFile, and deletes the zip.
 * The results come back sorted by file name.
 */
package be.tallenex.ta4j.barseries;

import be.tallenex.ta4j.util.ZonedDateTimeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BinanceHistoricalFiles {

    public static List<File> downloadFiles(String marketName, String symbol, String currency, ZonedDateTime beginDateTime, ZonedDateTime endDateTime) {
        List<File> files = new ArrayList<>();
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime downloadFileDateTime = beginDateTime.truncatedTo(ChronoUnit.DAYS);
        // The day is truncated in beginDateTime's zone, while now uses the system default zone.
        // The walk stops past endDateTime or at the first day that is today, so today's trades are
        // never requested.
        while (!downloadFileDateTime.isAfter(endDateTime) && !ZonedDateTimeUtil.isSameDay(downloadFileDateTime, now)) {
            // Only the current month uses daily archives; every earlier month gets a single
            // monthly archive.
            if (downloadFileDateTime.getYear() == now.getYear() && downloadFileDateTime.getMonth().equals(now.getMonth())) {
                try {
                    files.add(downloadDailyFile(marketName, symbol, currency, downloadFileDateTime));
                } catch (Throwable th) {
                    th.printStackTrace();
                    // A failure before any success is skipped and the walk moves on to the next
                    // period. Once a file exists, a failure ends the walk, so no later period is
                    // added after a gap.
                    if (!files.isEmpty()) break;
                }
                downloadFileDateTime = downloadFileDateTime.plusDays(1);
            } else {
                try {
                    files.add(downloadMonthFile(marketName, symbol, currency, downloadFileDateTime));
                } catch (Throwable th) {
                    th.printStackTrace();
                    if (!files.isEmpty()) break;
                }
                // Jumping to the 1st of the next month means a begin on the 15th still fetches
                // that whole month's archive.
                downloadFileDateTime = downloadFileDateTime.plusMonths(1).withDayOfMonth(1);
            }
        }
        // Names differ only in the zero-padded period suffix, so name order is time order; for
        // example a suffix ending -10 sorts before one ending -11-01.
        files.sort(Comparator.comparing(File::getName));
        return files;
    }

    // Downloads, saves and unzips the daily trades zip file from the Binance historical data server
    private static File downloadDailyFile(String marketName, String symbol, String currency, ZonedDateTime date) {
        String urlPair = symbol + currency;
        int year = date.getYear();
        int month = date.getMonthValue();
        int day = date.getDayOfMonth();
        // Zero padding keeps the suffix fixed-width: month 3 and day 7 give -03-07 after the year,
        // which matches the archive names and keeps name order chronological.
        String timePostFix = year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
        String fileName = urlPair + "-trades" +"-" + timePostFix + ".zip";
        String url = dataUrl() + "/data/spot/daily/trades/" + urlPair + "/" + fileName;
        return downloadFile(url, fileName, marketName, symbol, currency, timePostFix);
    }


    // Downloads, saves and unzips the monthly trades zip file from the Binance historical data server
    private static File downloadMonthFile(String marketName, String symbol, String currency, ZonedDateTime date) {
        String urlPair = symbol + currency;
        int year = date.getYear();
        int month = date.getMonthValue();
        String timePostFix = year + "-" + (month < 10 ? "0" : "") + month;
        String fileName = urlPair + "-trades" + "-" + timePostFix + ".zip";
        String url = dataUrl() + "/data/spot/monthly/trades/" + urlPair + "/" + fileName;
        return downloadFile(url, fileName, marketName, symbol, currency, timePostFix);
    }

    // The data server, https://data.binance.vision unless the system property binance.data.url names another
    private static String dataUrl() {
        return System.getProperty("binance.data.url", "https://data.binance.vision");
    }

    private static File downloadFile(String url, String zipFileName, String marketName, String symbol, String currency, String timePostFix) {
        // The data directory is relative to the working directory, and mkdir creates only that one
        // level.
        String fileDir = "data";
        File dir = new File(fileDir);
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            // e.g. https://data.binance.vision/data/spot/monthly/trades/AAVEBUSD/AAVEBUSD-trades-2021-10.zip
            String csvFileName = marketName + "_" + symbol + "_" + currency + "_" + marketName + "_" + timePostFix + ".csv";
            File csvFile = new File(fileDir + File.separator + csvFileName);
            // An existing CSV counts as complete and is returned without any network access.
            if (csvFile.exists()) return csvFile;
            System.out.print("downloadFile - downloading ... " + url);
            URL website = new URL(url);
            String zipFilePath = fileDir + File.separator + zipFileName;
            // create zip file and save it
            try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
                 FileOutputStream fos = new FileOutputStream(zipFilePath)) {
                // Copies the whole response into the zip file from position 0; the stream was
                // opened to replace any earlier content.
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            }
            System.out.print("downloadFile - unzipping ... " + zipFilePath);
            // unzip it
            File file = unzip(zipFilePath, new File(fileDir), csvFileName, 1).get(0);
            // remove zip file
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            return file;
        } catch (Throwable th) {
            // Every failure, checked or not, is rethrown unchecked so that downloadFiles can
            // handle all of them in one place.
            throw new RuntimeException(th);
        }
    }

    // This method unpacks zip file provided by Binance historical server.
    private static List<File> unzip(String filePath, File destDir, String destFileName, Integer maxExpectedFilesInZip) throws IOException {
        List<File> unzippedFiles = new ArrayList<>();
        byte[] buffer = new byte[1024];
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(filePath))) {
            ZipEntry zipEntry = zis.getNextEntry();
            int counter = 0;
            while (zipEntry != null) {
                if (maxExpectedFilesInZip != null && counter > maxExpectedFilesInZip) {
                    throw new RuntimeException("Maximum amount of files in zip reached! Max expected is " + maxExpectedFilesInZip + ".");
                }
                // The entry's own name is not used: every file entry is written to destFileName,
                // so with several entries each replaces the previous file.
                File newFile = newFile(destDir, zipEntry, destFileName);
                if (zipEntry.isDirectory()) {
                    if (!newFile.isDirectory() && !newFile.mkdirs()) {
                        throw new IOException("Failed to create directory " + newFile);
                    }
                } else {
                    File parent = newFile.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("Failed to create directory " + parent);
                    }
                    // write file content; a part written before a failure is deleted, as an existing CSV is taken as whole
                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        int len;
                        // read returns -1 at the end of the current entry rather than the whole
                        // archive, so this loop copies exactly one entry.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        newFile.delete();
                        throw e;
                    }
                }
                unzippedFiles.add(newFile);
                zipEntry = zis.getNextEntry();
                counter++;
            }
            zis.closeEntry();
        }
        return unzippedFiles;
    }

    /**
     * Resolves destinationFileName inside destinationDir and throws, naming the entry, when its
     * canonical path escapes that directory; a name such as ../x.csv would throw.
     */
    public static File newFile(File destinationDir, ZipEntry zipEntry, String destinationFileName) throws IOException {
        File destFile = new File(destinationDir, destinationFileName);
        String destDirPath = destinationDir.getCanonicalPath();
        String destFilePath = destFile.getCanonicalPath();
        // Appending the separator keeps a sibling directory whose name merely starts with the same
        // text, such as data2, from passing the prefix test.
        if (!destFilePath.startsWith(destDirPath + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + zipEntry.getName());
        }
        return destFile;
    }
}

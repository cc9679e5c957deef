package be.tallenex.ta4j.csv;

import be.tallenex.ta4j.TradeInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Reads, in name order, the trades CSV files data/&lt;marketName&gt;_&lt;currencyPair&gt;_*.csv
 * line by line, going on with the next file at the end of one.
 */
public abstract class AbstractTradesCsv {

    protected final String name;
    protected final String header;
    protected final String currencyPair;
    // the current line and its index within its file, from 0
    protected String line;
    protected long lineIndex;

    private final Iterator<File> files;
    private BufferedReader reader;

    public AbstractTradesCsv(String name, String marketName, String currencyPair, String header) throws IOException {
        this.name = name;
        this.header = header;
        this.currencyPair = currencyPair;
        String prefix = marketName + "_" + currencyPair + "_";
        File[] found = new File("data").listFiles((dir, fileName) -> fileName.startsWith(prefix) && fileName.endsWith(".csv"));
        if (found == null || found.length == 0) {
            throw new FileNotFoundException("No file data" + File.separator + prefix + "*.csv");
        }
        Arrays.sort(found, Comparator.comparing(File::getName));
        files = Arrays.asList(found).iterator();
    }

    /**
     * Reads the trade of the current line.
     */
    public abstract TradeInfo read() throws IOException;

    /**
     * Moves to the next line; false, with all files closed, after the last line of the last file.
     */
    public boolean next() throws IOException {
        while (reader == null || (line = reader.readLine()) == null) {
            close();
            if (!files.hasNext()) return false;
            reader = Files.newBufferedReader(files.next().toPath());
            lineIndex = -1;
        }
        lineIndex++;
        return true;
    }

    public void close() throws IOException {
        if (reader != null) reader.close();
        reader = null;
    }
}

// Stand-in for Binance's historical data server, for runs and tries on this machine.
// Run: java stubs/BinanceDataServer.java PORT DIR
// A GET of any path ending in NAME.zip is answered with a zip holding DIR/NAME.csv, or 404 when there is none.

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BinanceDataServer {

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Path csv = dir.resolve(name.replaceAll("\\.zip$", ".csv"));
            if (!name.endsWith(".zip") || !Files.isRegularFile(csv)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, 0);
                try (ZipOutputStream zip = new ZipOutputStream(exchange.getResponseBody())) {
                    zip.putNextEntry(new ZipEntry(csv.getFileName().toString()));
                    Files.copy(csv, zip);
                    zip.closeEntry();
                }
            }
            exchange.close();
        });
        server.start();
        System.out.println("Serving " + dir + " on http://localhost:" + args[0]);
    }
}

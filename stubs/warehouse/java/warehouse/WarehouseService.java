package warehouse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the company's warehouse service, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's requests under /Warehouse_ExternalDeviceWorker.Start/.
 * It serves the reference XML files of its data folder (the products of department ID from
 * productsandroid_ID.xml), and joins the Base64 chunks of each inventory or document upload by
 * their key; once the joined text ends with the end mark, it stores the upload, mark removed, in
 * its output folder as KEY.inv or KEY.wd and answers "allok", else "ok".
 * Run: java stubs/warehouse/java/warehouse/WarehouseService.java PORT DATA_FOLDER [OUTPUT_FOLDER]
 */
public class WarehouseService implements HttpHandler {

    static final String PREFIX = "/Warehouse_ExternalDeviceWorker.Start/";
    public static final String END_MARK = "|6AB4EE2B-D647-4595-BC74-BC838D52245C|";

    private final File data;
    private final File output;
    private final Map<String, StringBuilder> uploads = new HashMap<>();

    public WarehouseService(File data, File output) {
        this.data = data;
        this.output = output;
    }

    public static HttpServer start(int port, File data, File output) throws IOException {
        output.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PREFIX, new WarehouseService(data, output));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args.length > 2 ? args[2] : "uploads"));
        System.out.println("Warehouse service stand-in on http://127.0.0.1:" + server.getAddress().getPort() + PREFIX);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getRawPath().substring(PREFIX.length());
        // The app does not URL-encode its query, so it is read raw: a '+' stays a '+'.
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }

        byte[] body;
        int status = 200;
        if (name.equals("connection.xml")) {
            body = "ok".getBytes(StandardCharsets.UTF_8);
        } else if (name.equals("inv.xml") || name.equals("wd.xml")) {
            String kind = name.substring(0, name.indexOf('.'));
            body = upload(kind, query.get("key"), query.get(kind)).getBytes(StandardCharsets.UTF_8);
        } else {
            File file = name.equals("productsandroid.xml") ? new File(data, "productsandroid_" + query.get("dep") + ".xml")
                    : new File(data, name);
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (name.equals("productsandroid.xml")) {
                body = "<NewDataSet />".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String upload(String kind, String key, String chunk) throws IOException {
        StringBuilder text = uploads.computeIfAbsent(key, k -> new StringBuilder());
        text.append(new String(Base64.getDecoder().decode(chunk), StandardCharsets.UTF_8));
        if (!text.toString().endsWith(END_MARK)) {
            return "ok";
        }
        uploads.remove(key);
        String whole = text.substring(0, text.length() - END_MARK.length());
        Files.write(new File(output, key + "." + kind).toPath(), whole.getBytes(StandardCharsets.UTF_8));
        return "allok";
    }
}

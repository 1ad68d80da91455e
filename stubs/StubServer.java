// Stand-in for the app's two outside servers, listening on 127.0.0.1 only:
// - the catalog backend: GET /models and GET /models/<model>/versions, answered from
//   stubs/catalog.json in the JSON that CatalogJson writes;
// - the download host: GET /files/<name> serves a file of the given folder, and a Range of
//   "bytes=a-b" is answered 206 with Content-Range.
// Run from the project's root: java stubs/StubServer.java <port> [folder]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    public static void main(String[] args) throws IOException {
        String catalog = Files.readString(Path.of("stubs/catalog.json"));
        Path folder = Path.of(args.length > 1 ? args[1] : ".").toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/models", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String body = path.length == 2 ? array(catalog, "models") : path.length == 4 && path[3].equals("versions") ? array(catalog, path[2]) : null;
            send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/files/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(7)).normalize();
            if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
                send(exchange, 404, new byte[0]);
                return;
            }
            byte[] data = Files.readAllBytes(file);
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only a single range bytes=a-b or bytes=a- is recognized here; a suffix range such as
            // bytes=-500 or a list of ranges gets the whole file with 200, whereas common servers
            // answer a suffix range with 206, though HTTP does let a server ignore Range.
            Matcher bytes = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
            if (!bytes.matches()) {
                send(exchange, 200, data);
                return;
            }
            int start = Integer.parseInt(bytes.group(1));
            int end = bytes.group(2).isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bytes.group(2)), data.length - 1);
            if (start > end) {
                send(exchange, 416, new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
            send(exchange, 206, Arrays.copyOfRange(data, start, end + 1));
        });
        server.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + args[0]);
    }

    /** The JSON array that follows "key": in json, or null. */
    static String array(String json, String key) {
        int at = json.indexOf("\"" + key + "\":");
        if (at < 0) {
            return null;
        }
        int start = json.indexOf('[', at);
        int depth = 0;
        for (int i = start; i < json.length(); i++) {
            if (json.charAt(i) == '[') {
                depth++;
            } else if (json.charAt(i) == ']' && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
        return null;
    }

    static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

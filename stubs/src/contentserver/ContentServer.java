package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's content servers, which can't be had: the home, effect, cut-out, sticker
 * and filter catalogues, the recommendation feeds, and the images and zips they name. It serves a
 * folder (stubs/server) on 127.0.0.1, whatever the method: a request for /a/b answers the file
 * a/b.json with "{base}" replaced by this server's address, else the file a/b, else, for /a/b.zip,
 * a zip of the folder a/b (built on first request). Every reply has a Content-Length; a Range
 * "bytes=N-" inside the body gets 206 with the rest, any other range the whole body (200).
 *
 * From a shell: java -cp target/classes contentserver.ContentServer [port] [folder] prints the base
 * address; the app is pointed at it with -Dcontent.server=<address>.
 */
public class ContentServer {

    private final HttpServer server;
    private final File root;
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();

    private ContentServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Port 0 takes a free port.
     */
    public static ContentServer start(File root, int port) throws IOException {
        return new ContentServer(root, port);
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(new File(args.length > 1 ? args[1] : "stubs/server"), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBase());
    }

    public String getBase() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d{1,9}-")) {
            start = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (start > 0 && start < body.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
            exchange.sendResponseHeaders(206, body.length - start);
        } else {
            start = 0;
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body, start, body.length - start);
        }
    }

    private byte[] read(String path) throws IOException {
        if (path.contains("..")) {
            return null;
        }
        File json = new File(root, path + ".json");
        if (json.isFile()) {
            String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
            return text.replace("{base}", getBase()).getBytes(StandardCharsets.UTF_8);
        }
        File file = new File(root, path);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        File folder = new File(root, path.replaceFirst("\\.zip$", ""));
        if (path.endsWith(".zip") && folder.isDirectory()) {
            return zips.computeIfAbsent(path, p -> zip(folder));
        }
        return null;
    }

    private static byte[] zip(File folder) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, folder, "");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                add(zip, file, prefix + file.getName() + "/");
            } else {
                ZipEntry entry = new ZipEntry(prefix + file.getName());
                // The file's own time keeps the zip's bytes the same from one start to the next.
                entry.setTime(file.lastModified());
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }
}

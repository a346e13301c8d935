// Stand-in for the question server that LiveQuestionsUpdateHelper.getBaseUrl() names, see README: serves a local folder on 127.0.0.1.
package ch.gardeno.liveupdate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves the files of a folder laid out like the server (version_encr.txt, images/, texts/, test/)
 * at the paths the app asks for; 404 for anything else. A request for
 * [test/]fragenverwaltung_encr&lt;N&gt;.csv is answered from the folder's plain (UTF-8)
 * fragenverwaltung&lt;N&gt;.csv, encrypted in the Decryptor's format. Every request path is
 * printed and kept in {@link #requests}.
 */
public final class QuestionServer implements AutoCloseable {

    private static final Pattern ENCRYPTED = Pattern.compile("(.*fragenverwaltung)_encr(\\d+\\.csv)");

    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Path folder;
    private final HttpServer server;

    /** Port 0 takes a free port. */
    public QuestionServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        System.out.println("question server: " + path);
        Matcher encrypted = ENCRYPTED.matcher(path.substring(1));
        Path file = folder.resolve(encrypted.matches() ? encrypted.group(1) + encrypted.group(2) : path.substring(1)).normalize();
        byte[] body = null;
        try {
            if (file.startsWith(folder) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                if (encrypted.matches()) {
                    body = encrypt(body);
                }
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** Base64 (MIME, with line breaks) of AES/ECB/PKCS5Padding under the Decryptor's key. */
    public static byte[] encrypt(byte[] plain) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance(Decryptor.TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Decryptor.KEY, "AES"));
            return Base64.getMimeEncoder().encode(cipher.doFinal(plain));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Arguments: port, folder. Serves until the process is stopped. */
    public static void main(String[] args) throws IOException {
        QuestionServer server = new QuestionServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("question server: " + server.baseUrl() + " serves " + server.folder);
    }
}

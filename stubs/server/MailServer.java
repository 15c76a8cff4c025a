// Stand-in for the app's server (the host behind the api_url setting, reached through
// api.ApiService), which is not to be had. It does the one job the app asks of it: it takes the
// e-mail upload (a multipart/form-data POST to /email with the PDF in "file" and the fields from,
// to, cc, subject, message and source), keeps each received mail with its PDF in a folder of its
// own under the outbox folder, and answers the JSON that email.EmailResult reads. It speaks HTTPS
// with the certificate of the key store it is given (makeKeys writes one for 127.0.0.1); the app
// trusts it through the JVM trust store (javax.net.ssl.trustStore), not through code.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MailServer {
    /** Fields of a mail, in the order the outbox file lists them. */
    public static final String[] FIELDS = {"from", "to", "cc", "subject", "source", "message"};

    private final HttpsServer server;
    private final File outbox;
    private int received;

    /**
     * Serves on 127.0.0.1 at port (0 picks a free one) with the key of the PKCS12 key store.
     */
    public MailServer(int port, File outbox, File keyStore, String password) throws Exception {
        this.outbox = outbox;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/email", this::onEmail);
    }

    public MailServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Writes a key store with a new key and a certificate for 127.0.0.1 and localhost (the JDK's
     * keytool makes them), and a trust store holding just that certificate, both PKCS12.
     */
    public static void makeKeys(File keyStore, File trustStore, String password) throws Exception {
        keyStore.getAbsoluteFile().getParentFile().mkdirs();
        keyStore.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "mail", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "30", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=IP:127.0.0.1,DNS:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", password, "-keypass", password)
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + output);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, password.toCharArray());
        }
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("mail", keys.getCertificate("mail"));
        trustStore.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, password.toCharArray());
        }
    }

    /**
     * Runs the server: MailServer PORT OUTBOX KEYSTORE PASSWORD.
     */
    public static void main(String[] args) throws Exception {
        MailServer mailServer = new MailServer(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), args[3]).start();
        System.out.println("Mail server on https://127.0.0.1:" + mailServer.getPort() + "/email, outbox " + args[1]);
    }

    private void onEmail(HttpExchange exchange) throws IOException {
        try {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            int boundaryAt = type == null ? -1 : type.indexOf("boundary=");
            if (!"POST".equals(exchange.getRequestMethod()) || boundaryAt < 0) {
                answer(exchange, 400, "{\"error\":\"a multipart/form-data POST is expected\"}");
                return;
            }
            String boundary = type.substring(boundaryAt + "boundary=".length()).replace("\"", "");
            Map<String, Part> parts = parse(exchange.getRequestBody().readAllBytes(), boundary);
            Part file = parts.get("file");
            if (file == null || file.fileName == null || parts.get("to") == null) {
                answer(exchange, 400, "{\"error\":\"the file and the to field are required\"}");
                return;
            }
            String id = store(parts, file);
            answer(exchange, 200, "{\"status\":\"sent\",\"id\":\"" + id + "\"}");
        } finally {
            exchange.close();
        }
    }

    /**
     * Keeps the mail as OUTBOX/mail-N/mail.txt (a "Name: value" line per field, then a blank line
     * and the message) with the attachment beside it under its own file name.
     */
    private synchronized String store(Map<String, Part> parts, Part file) throws IOException {
        String id = String.format("mail-%04d", ++received);
        File folder = new File(outbox, id);
        folder.mkdirs();
        try (Writer out = Files.newBufferedWriter(new File(folder, "mail.txt").toPath(), StandardCharsets.UTF_8)) {
            for (String field : FIELDS) {
                if (field.equals("message")) continue;
                out.write(field + ": " + text(parts.get(field)) + "\n");
            }
            out.write("attachment: " + new File(file.fileName).getName() + "\n\n" + text(parts.get("message")));
        }
        Files.write(new File(folder, new File(file.fileName).getName()).toPath(), file.body);
        return id;
    }

    private static String text(Part part) {
        return part == null ? "" : new String(part.body, StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }

    /** Splits a multipart body into its parts, by form field name. */
    private static Map<String, Part> parse(byte[] body, String boundary) {
        Map<String, Part> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.body = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the delimiter
            String name = null;
            for (String header : headers.split("\r\n")) {
                if (!header.toLowerCase().startsWith("content-disposition:")) continue;
                name = attribute(header, "name");
                part.fileName = attribute(header, "filename");
            }
            if (name != null) parts.put(name, part);
            at = next;
        }
        return parts;
    }

    private static String attribute(String header, String key) {
        for (String item : header.split(";")) {
            String trimmed = item.trim();
            if (trimmed.startsWith(key + "=")) return trimmed.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static class Part {
        String fileName;
        byte[] body;
    }
}

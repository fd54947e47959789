/*
 * Stand-in for the PaySwift backend service, and for the Google Directions service that Home calls:
 * a small HTTP/1.1 server on the loopback address (port 8765 unless told otherwise) that keeps its
 * state in memory for the run, seeded from the plain data files in stubs/backend/data (the
 * "payswift.backend.data" system property names another folder). Messages the real service would
 * send by SMS or e-mail go to an outbox: printed in its log and readable with outbox().
 *
 * It reads requests with its own parser rather than com.sun.net.httpserver, which answers 400 to
 * the raw '|' that Home puts in the Directions waypoints.
 *
 * Standalone: java -cp <classes and android-all> com.melsafen.payswift.backend.Backend [port]
 */
package com.melsafen.payswift.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Backend {
    public static final int DEFAULT_PORT = 8765;
    /** The outbox and the running port are kept in the system properties, so that a test in another
     * Robolectric sandbox (another class loader) of the same JVM sees the server already started. */
    private static final String OUTBOX_KEY = "payswift.backend.outbox";
    private static final String PORT_KEY = "payswift.backend.port";
    private static Backend running;

    private final int port;
    private final ServerSocket server;
    private final Api api;

    /** A file part of a multipart request. */
    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private Backend(int port, ServerSocket server, Api api) {
        this.port = port;
        this.server = server;
        this.api = api;
    }

    /** Starts the server on the loopback address, or returns the one already running on that port. */
    public static synchronized Backend start(int port) {
        if (running != null && running.port == port) {
            return running;
        }
        try {
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            } catch (BindException e) {
                socket.close();
                if (String.valueOf(port).equals(System.getProperty(PORT_KEY))) {
                    return new Backend(port, null, null);
                }
                throw e;
            }
            final Backend backend = new Backend(port, socket, new Api());
            Thread accept = new Thread(new Runnable() {
                @Override
                public void run() {
                    backend.acceptLoop();
                }
            }, "payswift-backend");
            accept.setDaemon(true);
            accept.start();
            System.setProperty(PORT_KEY, String.valueOf(port));
            running = backend;
            log("listening on http://127.0.0.1:" + port + "/ with data from " + dataDir().toAbsolutePath());
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        Thread.currentThread().join();
    }

    /** The messages sent by SMS or e-mail so far, newest last, e.g. "SMS to 9876543210: Your PaySwift OTP is 1234". */
    public static List<String> outbox() {
        List<String> box = box();
        synchronized (box) {
            return new ArrayList<>(box);
        }
    }

    /** The last OTP sent to that mobile number, or null. */
    public static String lastOtp(String mobile) {
        Pattern otp = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": Your PaySwift OTP is (\\d{4})");
        List<String> box = outbox();
        for (int i = box.size() - 1; i >= 0; i--) {
            Matcher m = otp.matcher(box.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    static void send(String message) {
        List<String> box = box();
        synchronized (box) {
            box.add(message);
        }
        log("outbox: " + message);
    }

    @SuppressWarnings("unchecked")
    private static List<String> box() {
        synchronized (System.getProperties()) {
            Object box = System.getProperties().get(OUTBOX_KEY);
            if (box == null) {
                box = Collections.synchronizedList(new ArrayList<String>());
                System.getProperties().put(OUTBOX_KEY, box);
            }
            return (List<String>) box;
        }
    }

    static Path dataDir() {
        return Paths.get(System.getProperty("payswift.backend.data", "stubs/backend/data"));
    }

    /** The text of a seed data file, by its path inside the data folder. */
    public static String readData(String name) {
        try {
            return new String(Files.readAllBytes(dataDir().resolve(name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("PaySwift backend data file missing: " + dataDir().resolve(name).toAbsolutePath(), e);
        }
    }

    static void log(String line) {
        System.out.println("[payswift-backend] " + line);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "payswift-backend-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = readBody(in, headers);
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            String query = q < 0 ? "" : target.substring(q + 1);
            String host = headers.containsKey("host") ? headers.get("host") : "127.0.0.1:" + port;
            Object[] reply = route(path, query, headers.get("content-type"), body, "http://" + host + "/");
            log(parts[0] + " " + path + " -> " + reply[0]);
            byte[] content = (byte[]) reply[2];
            String head = "HTTP/1.1 " + reply[0] + (((Integer) reply[0]) == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + reply[1] + "\r\n"
                    + "Content-Length: " + content.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.flush();
        } catch (Exception e) {
            log("request failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Returns {status code, content type, body bytes}. */
    private Object[] route(String path, String query, String contentType, byte[] body, String base) {
        try {
            if (path.startsWith("/api/")) {
                Map<String, Upload> uploads = new HashMap<>();
                JSONObject fields = fields(contentType, body, uploads);
                JSONObject answer = api.handle(path.substring(5), fields, uploads, base);
                return json(200, answer);
            }
            if (path.startsWith("/maps/api/directions/")) {
                // Every path under /maps/api/directions/ gets a JSON reply here, whatever follows
                // that prefix and without checking for an API key, whereas Google's Directions
                // service answers XML on its /xml output path and REQUEST_DENIED when the key is
                // missing or invalid.
                return json(200, Directions.route(params(query)));
            }
            if (path.startsWith("/netbanking/")) {
                String page = api.netBankingPage(path.substring(12));
                if (page != null) {
                    return new Object[]{200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8)};
                }
            }
            byte[] file = api.files.get(path);
            if (file != null) {
                return new Object[]{200, path.endsWith(".png") ? "image/png" : "image/jpeg", file};
            }
            return json(404, new JSONObject().put("status", "fail").put("message", "Not found: " + path));
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            return new Object[]{500, "application/json", ("{\"status\":\"fail\",\"message\":" + JSONObject.quote("Server error: " + e) + "}").getBytes(StandardCharsets.UTF_8)};
        }
    }

    private static Object[] json(int code, JSONObject answer) {
        return new Object[]{code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8)};
    }

    /** The request's fields: a JSON body, a url-encoded form, or a multipart form (its files go to uploads). */
    static JSONObject fields(String contentType, byte[] body, Map<String, Upload> uploads) throws Exception {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            return multipart(contentType, body, uploads);
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            return new JSONObject(text);
        }
        JSONObject fields = new JSONObject();
        for (Map.Entry<String, String> e : params(text).entrySet()) {
            fields.put(e.getKey(), e.getValue());
        }
        return fields;
    }

    static Map<String, String> params(String query) throws Exception {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static JSONObject multipart(String contentType, byte[] body, Map<String, Upload> uploads) throws Exception {
        JSONObject fields = new JSONObject();
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null) {
            return fields;
        }
        // ISO-8859-1 maps every byte to one char, so positions in the text are positions in the bytes.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            start = all.indexOf("\r\n", start) + 2;
            int end = all.indexOf("\r\n" + delimiter, start);
            int split = all.indexOf("\r\n\r\n", start);
            if (end < 0 || split < 0 || split > end) {
                break;
            }
            String head = all.substring(start, split);
            byte[] content = all.substring(split + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null && fileName != null) {
                uploads.put(name, new Upload(fileName, content));
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        return fields;
    }

    private static String headerParam(String header, String name) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + name + "=(\"([^\"]*)\"|[^;\\s]+)").matcher(header);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The app's requests (HttpURLConnection and HttpClient) all send a Content-Length. */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readFully(in, Integer.parseInt(length.trim()));
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int read = 0;
        while (read < size) {
            int n = in.read(data, read, size - read);
            if (n < 0) {
                throw new IOException("body ended after " + read + " of " + size + " bytes");
            }
            read += n;
        }
        return data;
    }
}

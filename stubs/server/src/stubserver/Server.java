// The stand-in backend server of the app: HTTP on http://localhost:8089/ (/api, /diploma, /programare, /img, /cv).
package stubserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Tests call {@code Server.start()} (once per JVM, later calls return the same instance) and read the
 * state through {@link #data()}, {@link #smsCode(String)}, {@link #user(String)} and {@link #outbox()};
 * {@link #reset()} reloads the seed. State lives in memory only.
 */
public class Server {

    public static final int PORT = 8089;
    public static final String BASE = "http://localhost:" + PORT + "/";

    private static Server instance;
    private final HttpServer http;
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private Data data;
    private Api api;

    private Server() throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        http.createContext("/", this::handle);
    }

    /** Starts the server once per JVM (its threads are daemons) and returns it. */
    public static synchronized Server start() {
        if (instance == null) {
            try {
                final Server s = new Server();
                Thread t = new Thread(() -> s.http.start()); // threads made by a daemon thread are daemons too
                t.setDaemon(true);
                t.start();
                t.join();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("Cannot start the stand-in server on " + BASE + ": " + e, e);
            }
            System.out.println("Stand-in backend server listening on " + BASE);
        }
        return instance;
    }

    public static Server get() { return start(); }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    /** Drops all changes and reloads stubs/server/data.json. */
    public synchronized void reset() {
        data = Data.load();
        api = new Api(data);
    }

    public synchronized Data data() { return data; }
    public synchronized Data.User user(String email) { return api.userByEmail(email); }

    /** The SMS code waiting for this e-mail's account ("" once activated, null for no such account). */
    public synchronized String smsCode(String email) {
        Data.User u = api.userByEmail(email);
        return u == null ? null : u.smsCode;
    }

    /** Copies of every SMS and mail sent, oldest first ("SMS to <phone>: <code>", "Mail to <email>: ..."). */
    public synchronized List<String> outbox() { return new ArrayList<String>(data.outbox); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
        int code = 200;
        try {
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            if (method.equals("POST")) readBody(ex, params, files);
            String type = "text/plain; charset=utf-8";
            byte[] body = null;
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    String[] segs = path.substring(5).split("/");
                    for (int i = 0; i < segs.length; i++) segs[i] = decode(segs[i]);
                    String[] rest = Arrays.copyOfRange(segs, 1, segs.length);
                    if (method.equals("POST")) {
                        String r = api.post(segs[0], rest, params, files);
                        if (r != null) body = r.getBytes(StandardCharsets.UTF_8);
                    } else {
                        List<Map<String, String>> rows = api.get(segs[0], rest);
                        if (rows != null) {
                            body = Api.GSON.toJson(rows).getBytes(StandardCharsets.UTF_8);
                            type = "application/json; charset=utf-8";
                        }
                    }
                } else if (path.equals("/diploma") && method.equals("POST")) {
                    body = api.diploma(params).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/programare")) {
                    body = programare().getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                    String name = decode(path.substring(5, path.length() - 4));
                    body = name.startsWith("avatar_") ? data.files.get(name) : null; // an uploaded avatar, else a placeholder
                    Data.User owner = name.startsWith("qr_") ? api.user(name.substring(3)) : null;
                    if (owner != null && !owner.qrcode.isEmpty()) body = qrCode(owner.qrcode); // the user's own QR code
                    type = body == null ? "image/png" : imageType(body);
                    if (body == null) body = placeholder(name);
                } else if (path.startsWith("/cv/")) {
                    String name = decode(path.substring(4));
                    body = name.startsWith("cv_") ? data.files.get(name) : null;
                    type = "text/html; charset=utf-8";
                }
            }
            if (body == null) {
                code = 404;
                body = "Pagina nu exista".getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=utf-8";
            }
            reply(ex, code, type, body);
        } catch (Throwable e) {
            code = 500;
            e.printStackTrace();
            try { reply(ex, 500, "text/plain; charset=utf-8", "Eroare server".getBytes(StandardCharsets.UTF_8)); } catch (IOException ignored) { }
        } finally {
            ex.close();
            System.out.println(method + " " + ex.getRequestURI() + " -> " + code);
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.flush();
        }
    }

    /** multipart/form-data (text parts and file parts) or application/x-www-form-urlencoded. */
    static void readBody(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        Matcher b = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(ct);
        if (ct.toLowerCase().startsWith("multipart/") && b.find())
            multipart(body, b.group(1) != null ? b.group(1) : b.group(2), params, files);
        else if (body.length > 0)
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
    }

    static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte: indexes are byte offsets
        String delim = "--" + boundary;
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            if (s.startsWith("\r\n", start)) start += 2;
            else if (s.startsWith("\n", start)) start += 1;
            int next = s.indexOf(delim, start);
            if (next < 0) break;
            int end = next;
            if (s.startsWith("\r\n", end - 2)) end -= 2;
            else if (s.startsWith("\n", end - 1)) end -= 1;
            int h = s.indexOf("\r\n\r\n", start), skip = 4;
            if (h < 0 || h > end) { h = s.indexOf("\n\n", start); skip = 2; }
            if (h >= 0 && h <= end) {
                String headers = s.substring(start, h);
                String name = attr(headers, "name"), filename = attr(headers, "filename");
                byte[] content = Arrays.copyOfRange(body, Math.min(h + skip, end), end);
                if (name != null && filename != null) files.put(name, content);
                else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attr(String headers, String key) {
        Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(headers);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    static Map<String, String> form(String query) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (query == null || query.isEmpty()) return m;
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            try {
                if (i < 0) m.put(URLDecoder.decode(pair, "UTF-8"), "");
                else m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) { }
        }
        return m;
    }

    /** Percent-decodes a path segment ('+' stays '+'). */
    static String decode(String seg) {
        try { return URLDecoder.decode(seg.replace("+", "%2B"), "UTF-8"); } catch (Exception e) { return seg; }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- pages and pictures

    private String programare() {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Programare</title></head><body><h1>Programare</h1>");
        for (Data.Project p : data.projects)
            if (p.hasAppointment.equals("1")) {
                b.append("<h2>").append(Api.esc(p.name)).append("</h2><ul>");
                for (Map<String, String> c : p.centres) b.append("<li>").append(Api.esc(c.get("name"))).append("</li>");
                b.append("</ul>");
            }
        return b.append("<p>Programarea se face din aplicatie, butonul Programare din pagina proiectului.</p></body></html>").toString();
    }

    /** A 200x200 white picture with one solid circle whose colour comes from the name. */
    private byte[] placeholder(String name) throws IOException {
        byte[] png = images.get(name);
        if (png != null) return png;
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage im = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 200, 200);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.7f, 0.75f));
        g.fillOval(30, 30, 140, 140);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    /** A 200x200 PNG of the QR code that encodes the text, drawn with zxing's QRCodeWriter. */
    private static byte[] qrCode(String text) throws IOException, WriterException {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage im = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++) im.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    static String imageType(byte[] b) {
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 4 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        return "application/octet-stream";
    }
}

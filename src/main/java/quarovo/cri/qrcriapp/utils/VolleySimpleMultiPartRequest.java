/*
 * Builds a multipart/form-data POST body in memory from text fields and local files, and hands the
 * reply body to a listener as a String. addParam and addFile only record entries in
 * insertion-ordered maps. getBody, which Volley calls when it sends the request, writes all text
 * parts first and then all file parts, each opened by a boundary line, and ends with the closing
 * boundary. getBodyContentType announces that same boundary. parseNetworkResponse decodes the
 * reply with the charset named in its headers, falling back to UTF-8, and deliverResponse passes
 * the text on.
 */
package quarovo.cri.qrcriapp.utils;

import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * POST request sent as multipart/form-data: text fields added with addParam and local files
 * added with addFile. The reply body is delivered as a String.
 */
public class VolleySimpleMultiPartRequest extends Request<String> {

    /**
     * Multipart part headers and separators use CRLF line ends, as the format requires.
     */
    private static final String LINE_END = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Response.Listener<String> listener;
    /**
     * The millisecond clock makes the boundary differ from one request to the next;
     * getBodyContentType and getBody both read this one field, so the header and the body always
     * agree.
     */
    private final String boundary = "----QrCriBoundary" + System.currentTimeMillis();
    /**
     * LinkedHashMap keeps parts in the order they were added, and getBody writes them in that
     * order; re-adding a name replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();

    public VolleySimpleMultiPartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        // A POST reply is never served from the cache.
        setShouldCache(false);
    }

    /**
     * Adds a text field; a second call with the same name replaces the value.
     */
    public void addParam(String name, String value) {
        // A null value becomes an empty field instead of the text "null" that the string
        // concatenation in getBody would otherwise write.
        params.put(name, value == null ? "" : value);
    }

    /**
     * Adds the file at localFilePath as a file part, sent with its own file name and a content
     * type guessed from its extension.
     */
    public void addFile(String partName, String localFilePath) {
        // Only the path is stored; the file is read when getBody runs, so it must still exist and
        // be readable at send time, or getBody throws.
        files.put(partName, localFilePath);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Each text part is a boundary line, a Content-Disposition header naming the field, a
            // blank line, then the value followed by CRLF.
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(out, "--" + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END);
                write(out, LINE_END);
                write(out, param.getValue() + LINE_END);
            }
            for (Map.Entry<String, String> file : files.entrySet()) {
                File f = new File(file.getValue());
                write(out, "--" + boundary + LINE_END);
                write(out, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + f.getName() + "\"" + LINE_END);
                write(out, "Content-Type: " + guessContentType(f.getName()) + LINE_END);
                write(out, LINE_END);
                // A missing or unreadable file throws IOException here, which the catch below
                // turns into an IllegalStateException.
                copy(f, out);
                write(out, LINE_END);
            }
            // The closing boundary carries two trailing dashes; with no params and no files the
            // body is only this line.
            write(out, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // Volley reports this to the error listener.
            throw new IllegalStateException("Cannot build the multipart body", e);
        }
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // parseCharset takes the charset parameter of the Content-Type header, or "UTF-8" when
            // there is none; an unknown charset name lands in the catch, which decodes as UTF-8.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data, UTF_8);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // A null listener is allowed; the reply is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static void copy(File file, ByteArrayOutputStream out) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    /**
     * For example, "photo.JPG" gives the extension "jpg", which MimeTypeMap maps to image/jpeg; a
     * name with no dot or an unknown extension falls back to application/octet-stream. Locale.ROOT
     * keeps the lowercasing independent of the device language.
     */
    private static String guessContentType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }
}

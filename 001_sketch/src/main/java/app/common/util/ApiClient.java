/*
 * Sends every server call through one path: each public wrapper names a call and the reply type,
 * `get` or `call` serializes the params, `post` returns the reply as text and `postForBytes` does
 * the HTTP exchange. The two helpers differ only in error handling: `get` rethrows `IOException`
 * unchecked, while `call` keeps it checked and also carries byte payloads for uploads. All
 * instances share the static `serverUrl` and one `Gson`, so changing the URL affects every later
 * call. Nothing is cached between calls; each call opens and closes its own connection.
 */
package app.common.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import core.shared.util.TaskHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the app's server. Every call posts its params (and any byte payloads, base64) as one
 * JSON object to serverUrl + the call's name, and parses the JSON reply.
 */
public class ApiClient {
    /** Where the server is; the system property sketch.server.url or setServerUrl changes it. */
    public static String serverUrl = System.getProperty("sketch.server.url", "http://127.0.0.1:8080/");

    private static final Gson GSON = new Gson();
    /**
     * `ROWS` and `ROW` tell `Gson` to build lists of maps and single maps. Inside those maps
     * `Gson` turns JSON numbers into `Double` and JSON objects into nested maps, so callers must
     * read numeric fields as `Double`.
     */
    private static final Type ROWS = new TypeToken<ArrayList<HashMap<String, Object>>>() {}.getType();
    private static final Type ROW = new TypeToken<HashMap<String, Object>>() {}.getType();

    /**
     * Adds a missing trailing slash so that `serverUrl` + call name forms a separate path segment.
     * A base URL ending in ":8080" becomes ":8080/", and "getAllTags" then follows the slash
     * instead of running into the port.
     */
    public static void setServerUrl(String url) {
        serverUrl = url.endsWith("/") ? url : url + "/";
    }

    /** Posts params and payloads (name, byte[] or List<byte[]>, ...) to the call; returns the reply body. */
    public static String post(String call, Map<String, Object> params, TaskHelper.ProgressListener listener, Object... payloads) throws IOException {
        // The reply bytes are decoded as UTF-8, matching the charset declared for the request.
        return new String(postForBytes(call, params, listener, payloads), StandardCharsets.UTF_8);
    }

    /** As post, for a reply that is a file. */
    public static byte[] postForBytes(String call, Map<String, Object> params, TaskHelper.ProgressListener listener, Object... payloads) throws IOException {
        // Copies the params so the caller's map is never modified. A payload whose name equals a
        // param key replaces that param in the body.
        HashMap<String, Object> body = new HashMap<>(params);
        // Reads payloads as name/value pairs. The test i + 1 < length drops a trailing name that
        // has no value. For example, ("icon", a, "dat", b) visits i = 0 and i = 2.
        for (int i = 0; i + 1 < payloads.length; i += 2) {
            body.put((String) payloads[i], encode(payloads[i + 1]));
        }
        // The whole body is serialized first so that its exact length is known before streaming
        // starts.
        byte[] data = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + call).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Fixed-length mode sends a Content-Length header and streams the body instead of
            // buffering it all inside the connection. Because of this, the progress the listener
            // sees follows the bytes actually written out.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                // Writes in 8192-byte chunks and reports after each one. A 20000-byte body reports
                // 8192, 16384 and finally 20000 of 20000.
                for (int sent = 0; sent < data.length; ) {
                    int n = Math.min(8192, data.length - sent);
                    out.write(data, sent, n);
                    sent += n;
                    if (listener != null) {
                        listener.onUploadProgress(sent, data.length);
                    }
                }
            }
            // Reading the status completes the request. Replies below 400 are read from the input
            // stream; 400 and above are read from the error stream.
            int status = connection.getResponseCode();
            byte[] reply;
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                // The error stream can be null when the server sends no body, so an empty array
                // stands in for it.
                reply = in == null ? new byte[0] : in.readAllBytes();
            }
            if (status >= 400) {
                // The exception message includes the server's reply text, so the reason reaches
                // whatever shows the error to the user.
                throw new IOException("server answered " + status + ": " + new String(reply, StandardCharsets.UTF_8));
            }
            return reply;
        } finally {
            // Disconnects in `finally`, so the connection is released on success, on an HTTP error
            // and on an I/O failure.
            connection.disconnect();
        }
    }

    /**
     * Converts a `byte[]` to one base64 string and a `List` to a list of base64 strings, one item
     * at a time. `null` stays `null`, and the default `Gson` leaves null map values out of the
     * JSON, so an absent payload simply doesn't appear. List items must be `byte[]`, because each
     * result is cast to `String`.
     */
    private static Object encode(Object payload) {
        if (payload instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) payload);
        }
        if (payload == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (Object item : (List<?>) payload) {
            list.add((String) encode(item));
        }
        return list;
    }

    /**
     * Checked variant used by uploads: the caller must handle `IOException`, and the reply is
     * parsed into the requested type.
     */
    private static <T> T call(String call, Map<String, Object> params, Type type, Object... payloads) throws IOException {
        return GSON.fromJson(post(call, params, null, payloads), type);
    }

    /**
     * Wraps `IOException` in `UncheckedIOException` so the plain wrappers need no throws clause.
     * Its message is the cause's `toString`, for example "java.io.IOException: server answered
     * 500: ...".
     */
    private static <T> T get(String call, Map<String, Object> params, Type type) {
        try {
            return call(call, params, type);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Each wrapper posts to the call named in its string. `ROWS` expects a JSON array of objects,
     * `ROW` one object, and `String.class` a JSON string.
     */
    public List<Object> loadLanguage(HashMap<String, Object> p) { return get("loadLanguage", p, ROWS); }
    public List<Object> loadUserLanguages(HashMap<String, Object> p) { return get("loadUserLanguages", p, ROWS); }
    public List<Object> fetchLanguageList(HashMap<String, Object> p) { return get("fetchLanguageList", p, ROWS); }
    public String postRequest(HashMap<String, Object> p) { return get("deleteLanguage", p, String.class); }
    /**
     * The file travels as a base64 string under the key "file".
     */
    public String modifyLanguage(HashMap<String, Object> p, byte[] file) throws IOException { return call("modifyLanguage", p, String.class, "file", file); }
    public String uploadLanguage(HashMap<String, Object> p, byte[] file) throws IOException { return call("uploadLanguage", p, String.class, "file", file); }

    public HashMap<String, Object> getCompetitionEntry(HashMap<String, Object> p) { return get("getCompetitionEntry", p, ROW); }
    public String enrollCompetition(HashMap<String, Object> p) { return get("enrollCompetition", p, String.class); }
    public String submitCompetition(HashMap<String, Object> p) { return get("submitCompetition", p, String.class); }

    public HashMap<String, Object> getKeystoreInfo(HashMap<String, Object> p) { return get("getKeystoreInfo", p, ROW); }
    public String registerKeystore(HashMap<String, Object> p, byte[] keystore) throws IOException { return call("registerKeystore", p, String.class, "file", keystore); }
    public String registerPublishedProject(HashMap<String, Object> p) throws IOException { return call("registerPublishedProject", p, String.class); }

    public List<Object> getAllTags(HashMap<String, Object> p) { return get("getAllTags", p, ROWS); }
    public List<Object> getBookmarkedViews(HashMap<String, Object> p) { return get("getBookmarkedViews", p, ROWS); }
    public List<Object> getBookmarkedBlocks(HashMap<String, Object> p) { return get("getBookmarkedBlocks", p, ROWS); }
    public List<Object> getBookmarkedMoreBlocks(HashMap<String, Object> p) { return get("getBookmarkedMoreBlocks", p, ROWS); }
    public List<Object> getBookmarkedViewsByTag(HashMap<String, Object> p) { return get("getBookmarkedViewsByTag", p, ROWS); }
    public List<Object> getBookmarkedBlocksByTag(HashMap<String, Object> p) { return get("getBookmarkedBlocksByTag", p, ROWS); }
    public List<Object> getBookmarkedMoreBlocksByTag(HashMap<String, Object> p) { return get("getBookmarkedMoreBlocksByTag", p, ROWS); }
    public List<Object> searchViews(HashMap<String, Object> p) { return get("searchViews", p, ROWS); }
    public List<Object> searchBlocks(HashMap<String, Object> p) { return get("searchBlocks", p, ROWS); }
    public List<Object> searchMoreBlocks(HashMap<String, Object> p) { return get("searchMoreBlocks", p, ROWS); }
    public List<Object> getMySharedViews(HashMap<String, Object> p) { return get("getMySharedViews", p, ROWS); }
    public List<Object> getUserSharedViews(HashMap<String, Object> p) { return get("getUserSharedViews", p, ROWS); }
    public List<Object> getRecentSharedViews(HashMap<String, Object> p) { return get("getRecentSharedViews", p, ROWS); }
    public List<Object> getMostDownloadedSharedViews(HashMap<String, Object> p) { return get("getMostDownloadedSharedViews", p, ROWS); }
    public List<Object> getMostLikedSharedViews(HashMap<String, Object> p) { return get("getMostLikedSharedViews", p, ROWS); }
    public List<Object> getMySharedViewsByTag(HashMap<String, Object> p) { return get("getMySharedViewsByTag", p, ROWS); }
    public List<Object> getUserSharedViewsByTag(HashMap<String, Object> p) { return get("getUserSharedViewsByTag", p, ROWS); }
    public List<Object> getRecentSharedViewsByTag(HashMap<String, Object> p) { return get("getRecentSharedViewsByTag", p, ROWS); }
    public List<Object> getMostDownloadedSharedViewsByTag(HashMap<String, Object> p) { return get("getMostDownloadedSharedViewsByTag", p, ROWS); }
    public List<Object> getMostLikedSharedViewsByTag(HashMap<String, Object> p) { return get("getMostLikedSharedViewsByTag", p, ROWS); }
    public HashMap<String, Object> getSharedCollectionDetail(HashMap<String, Object> p) { return get("getSharedCollectionDetail", p, ROW); }
    public String shareView(HashMap<String, Object> p) { return get("shareView", p, String.class); }
    public String updateSharedView(HashMap<String, Object> p) { return get("updateSharedView", p, String.class); }
    public boolean getCollectionUserStatus(HashMap<String, Object> p) { return ApiClient.<Boolean>get("getCollectionUserStatus", p, Boolean.class); }
    /**
     * The explicit type witness fixes T as `Double` so that `intValue` can be called. A reply of 3
     * parses to 3.0 and is returned as 3.
     */
    public int setCollectionUserStatus(HashMap<String, Object> p) { return ApiClient.<Double>get("setCollectionUserStatus", p, Double.class).intValue(); }
    public String deleteSharedCollection(HashMap<String, Object> p) { return get("deleteSharedCollection", p, String.class); }

    /**
     * The images go out as a JSON array of base64 strings under the key "images". A `null` list
     * leaves the key out.
     */
    public String uploadMoreBlock(HashMap<String, Object> p, List<byte[]> images) throws IOException { return call("uploadMoreBlock", p, String.class, "images", images); }
    public String updateMoreBlock(HashMap<String, Object> p, List<byte[]> images) throws IOException { return call("updateMoreBlock", p, String.class, "images", images); }
    public String uploadBlock(HashMap<String, Object> p, List<byte[]> images) throws IOException { return call("uploadBlock", p, String.class, "images", images); }
    public String updateBlock(HashMap<String, Object> p, List<byte[]> images) throws IOException { return call("updateBlock", p, String.class, "images", images); }

    public int getSharedProjectCount(HashMap<String, Object> p) { return ApiClient.<Double>get("getSharedProjectCount", p, Double.class).intValue(); }
    /**
     * Four named payloads share one JSON body. Any of them passed as `null` is simply not sent.
     */
    public String shareProject(HashMap<String, Object> p, byte[] icon, byte[] dat, byte[] zip, List<byte[]> images) throws IOException {
        return call("shareProject", p, String.class, "icon", icon, "dat", dat, "zip", zip, "images", images);
    }
    public String updateSharedProject(HashMap<String, Object> p, byte[] icon, byte[] dat, byte[] zip, List<byte[]> images) throws IOException {
        return call("updateSharedProject", p, String.class, "icon", icon, "dat", dat, "zip", zip, "images", images);
    }
    /**
     * Sends only images alongside the params, with no icon, dat or zip payloads.
     */
    public String updateSharedProjectInfo(HashMap<String, Object> p, List<byte[]> images) throws IOException { return call("updateSharedProjectInfo", p, String.class, "images", images); }
}

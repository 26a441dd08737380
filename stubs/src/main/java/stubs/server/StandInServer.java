// Stand-in for the app's server, which can't be had: a small HTTP server on 127.0.0.1 that keeps
// what the calls send in memory and answers from it. Each area of the app has its own class of
// calls (CompetitionCalls, ...), listed once in the constructor.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    /** One area's calls: it registers each under the name that the app's ApiClient posts to. */
    public interface Calls {
        void register(StandInServer server);
    }

    /** Answers one call; the answer goes back as JSON, or as the bytes themselves for a byte[]. */
    public interface Handler {
        Object answer(Map<String, Object> request) throws Exception;
    }

    /** A call that the server refuses (no session), answered with 403. */
    public static class Refused extends RuntimeException {
        public Refused(String message) {
            super(message);
        }
    }

    private static final Gson GSON = new Gson();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final HttpServer http;

    public StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        // the calls, one class per area of the app
        Calls[] areas = {new CompetitionCalls(), new LanguageCalls(), new SharedCalls(), new ShareBlockCalls(),
            new ShareProjectCalls(), new PublishCalls(), new PublishedProjectCalls()};
        for (Calls area : areas) {
            area.register(this);
        }
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void on(String call, Handler handler) {
        handlers.put(call, handler);
    }

    /** The stored rows of one kind; callers synchronize on the list when they walk it. */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The rows of a table whose fields equal the given ones. */
    public List<Map<String, Object>> find(String table, Object... fieldsAndValues) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> rows = table(table);
        synchronized (rows) {
            for (Map<String, Object> row : rows) {
                boolean match = true;
                for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
                    match &= String.valueOf(fieldsAndValues[i + 1]).equals(String.valueOf(row.get((String) fieldsAndValues[i])));
                }
                if (match) {
                    found.add(row);
                }
            }
        }
        return found;
    }

    /** The signed-in user of a call: sign-in is not rebuilt, so any session that the app holds is taken. */
    public String user(Map<String, Object> request) {
        String login = str(request, "login_id");
        if (login.isEmpty() || str(request, "session_id").isEmpty()) {
            throw new Refused("no session");
        }
        return login;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String str(Map<String, Object> request, String key) {
        Object value = request.get(key);
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    public static int num(Map<String, Object> request, String key) {
        String value = str(request, key);
        return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
    }

    public static byte[] bytes(Map<String, Object> request, String key) {
        Object value = request.get(key);
        return value == null ? null : Base64.getDecoder().decode((String) value);
    }

    public static List<byte[]> byteList(Map<String, Object> request, String key) {
        List<byte[]> list = new ArrayList<>();
        Object value = request.get(key);
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                list.add(Base64.getDecoder().decode((String) item));
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        byte[] reply;
        try {
            Handler handler = handlers.get(exchange.getRequestURI().getPath().substring(1));
            if (handler == null || !"POST".equals(exchange.getRequestMethod())) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                reply = "no such call".getBytes(StandardCharsets.UTF_8);
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> request = GSON.fromJson(body, new TypeToken<HashMap<String, Object>>() {}.getType());
                Object answer = handler.answer(request == null ? new HashMap<>() : request);
                reply = answer instanceof byte[] ? (byte[]) answer : GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused e) {
            status = HttpURLConnection.HTTP_FORBIDDEN;
            reply = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** Runs the server until stopped: java stubs.server.StandInServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on " + server.url());
    }
}

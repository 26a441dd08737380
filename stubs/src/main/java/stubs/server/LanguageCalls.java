// Stand-in server calls of the language screens: a user's shared languages, one language, and uploading,
// modifying, downloading and deleting one. The file is kept as the app sent it and handed out as kept.
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageCalls implements StandInServer.Calls {
    static final String LANGUAGES = "language";

    @Override
    public void register(StandInServer server) {
        StandInServer.Handler userLanguages = request -> rows(server.find(LANGUAGES, "user_id", StandInServer.num(request, "user_id")));
        server.on("loadUserLanguages", userLanguages);
        server.on("fetchLanguageList", userLanguages);
        server.on("loadLanguage", request -> rows(languages(server, request)));
        server.on("uploadLanguage", request -> {
            String login = server.user(request);
            if (!languages(server, request).isEmpty()) {
                return "upload_fail";
            }
            Map<String, Object> row = new HashMap<>();
            row.put("login_id", login);
            row.put("user_id", StandInServer.num(request, "user_id"));
            row.put("user_alias", StandInServer.str(request, "user_alias"));
            row.put("language_code", StandInServer.str(request, "language_code"));
            row.put("like_cnt", 0);
            row.put("comment_cnt", 0);
            row.put("down_cnt", 0);
            store(row, request);
            server.table(LANGUAGES).add(row);
            return "upload_success";
        });
        server.on("modifyLanguage", request -> {
            String login = server.user(request);
            List<Map<String, Object>> found = languages(server, request);
            if (found.isEmpty()) {
                return "modify_fail";
            }
            if (!login.equals(found.get(0).get("login_id"))) {
                return "access_denied";
            }
            store(found.get(0), request);
            return "modify_success";
        });
        server.on("downloadLanguage", request -> {
            List<Map<String, Object>> found = languages(server, request);
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no such language");
            }
            Map<String, Object> row = found.get(0);
            row.put("down_cnt", StandInServer.num(row, "down_cnt") + 1);
            return row.get("file");
        });
        server.on("deleteLanguage", request -> {
            String login = server.user(request);
            List<Map<String, Object>> found = languages(server, request);
            if (found.isEmpty()) {
                return "delete_fail";
            }
            if (!login.equals(found.get(0).get("login_id"))) {
                return "access_denied";
            }
            server.table(LANGUAGES).remove(found.get(0));
            return "delete_success";
        });
    }

    private static List<Map<String, Object>> languages(StandInServer server, Map<String, Object> request) {
        return server.find(LANGUAGES, "user_id", StandInServer.num(request, "user_id"), "language_code", StandInServer.str(request, "language_code"));
    }

    private static void store(Map<String, Object> row, Map<String, Object> request) {
        byte[] file = StandInServer.bytes(request, "file");
        row.put("version", StandInServer.str(request, "version"));
        row.put("description", StandInServer.str(request, "description"));
        row.put("file", file);
        row.put("file_size", file == null ? 0 : file.length);
    }

    /** The rows as the app reads them: without the file and the owner's login. */
    private static List<Map<String, Object>> rows(List<Map<String, Object>> found) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : found) {
            Map<String, Object> copy = new HashMap<>(row);
            copy.remove("file");
            copy.remove("login_id");
            rows.add(copy);
        }
        return rows;
    }
}

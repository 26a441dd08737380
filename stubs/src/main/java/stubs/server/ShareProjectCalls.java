// Stand-in server calls of the project share screen: a user's shared projects, with their icon,
// project data, files zip and up to ten screenshots (screen1.png ... screen10.png).
package stubs.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareProjectCalls implements StandInServer.Calls {
    static final String PROJECTS = "shared_project";
    /** The fields that the app sends and the server keeps as they come. */
    static final String[] INFO = {"title", "content", "proj_share_yn", "allow_comment", "sketchware_ver"};
    static final String[] APP = {"app_name", "pkg_name", "apk_name", "sc_ver_code", "sc_ver_name"};

    private int lastId;

    @Override
    public void register(StandInServer server) {
        server.on("getSharedProjectCount", request -> server.find(PROJECTS, "login_id", server.user(request)).size());
        server.on("shareProject", request -> {
            String user = server.user(request);
            if (StandInServer.bytes(request, "dat") == null || StandInServer.str(request, "title").isEmpty()) {
                return "request_fail";
            }
            Map<String, Object> row = new HashMap<>();
            synchronized (this) {
                row.put("shared_id", ++lastId);
            }
            row.put("login_id", user);
            row.put("sc_id", StandInServer.str(request, "sc_id"));
            row.put("language", StandInServer.str(request, "language"));
            row.put("reg_dt", StandInServer.now());
            row.put("images_seq", "0000000000");
            update(row, request, APP);
            putFiles(row, request);
            server.table(PROJECTS).add(row);
            return "request_success";
        });
        server.on("updateSharedProject", request -> {
            Map<String, Object> row = owned(server, request);
            if (row == null) {
                return "access_denied";
            }
            if (StandInServer.bytes(request, "dat") == null) {
                return "request_fail";
            }
            update(row, request, APP);
            putFiles(row, request);
            return "request_success";
        });
        server.on("updateSharedProjectInfo", request -> {
            Map<String, Object> row = owned(server, request);
            if (row == null) {
                return "access_denied";
            }
            update(row, request);
            return "request_success";
        });
    }

    /** The caller's shared project named by shared_id; null when it is someone else's or gone. */
    private static Map<String, Object> owned(StandInServer server, Map<String, Object> request) {
        List<Map<String, Object>> rows = server.find(PROJECTS, "shared_id", StandInServer.num(request, "shared_id"), "login_id", server.user(request));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void putFiles(Map<String, Object> row, Map<String, Object> request) {
        row.put("icon", StandInServer.bytes(request, "icon"));
        row.put("dat", StandInServer.bytes(request, "dat"));
        row.put("zip", StandInServer.bytes(request, "zip"));
    }

    /**
     * Takes the info fields (and the given others), removes the screenshots flagged in
     * remove_screen_idx, puts the new images into the first free slots, and rewrites images_seq.
     */
    private static void update(Map<String, Object> row, Map<String, Object> request, String... more) {
        for (String[] keys : new String[][]{INFO, more}) {
            for (String key : keys) {
                row.put(key, StandInServer.str(request, key));
            }
        }
        row.put("upd_dt", StandInServer.now());
        String remove = StandInServer.str(request, "remove_screen_idx");
        for (int i = 0; i < remove.length(); i++) {
            if (remove.charAt(i) == '1') {
                row.remove(screen(i));
            }
        }
        int slot = 0;
        for (byte[] image : StandInServer.byteList(request, "images")) {
            while (row.containsKey(screen(slot))) {
                slot++;
            }
            row.put(screen(slot), image);
        }
        StringBuilder seq = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            seq.append(row.containsKey(screen(i)) ? '1' : '0');
        }
        row.put("images_seq", seq.toString());
    }

    private static String screen(int index) {
        return "screen" + (index + 1) + ".png";
    }
}

// Stand-in server calls of the block and more-block share wizards: every tag, file uploads, and
// sharing a block or a more block (new, or an update of one shared before by the same user).
package stubs.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ShareBlockCalls implements StandInServer.Calls {
    static final String FILES = PublishCalls.UPLOADS; // filled by the uploadFile call
    static final String MORE_BLOCKS = "more_block";
    static final String BLOCKS = "block";
    static final int MAX_SCREENS = 10;

    @Override
    public void register(StandInServer server) {
        server.on("getAllTags", request -> {
            TreeSet<String> tags = new TreeSet<>();
            for (String table : new String[]{MORE_BLOCKS, BLOCKS}) {
                List<Map<String, Object>> rows = server.table(table);
                synchronized (rows) {
                    for (Map<String, Object> row : rows) {
                        for (Object tag : SharedCalls.tagsOf(row)) {
                            tags.add(String.valueOf(tag));
                        }
                    }
                }
            }
            List<Map<String, Object>> answer = new ArrayList<>();
            for (String tag : tags) {
                answer.add(Map.of("tag_text", tag));
            }
            return answer;
        });
        // a more block carries its files; a block, its blocks as sent
        share(server, "MoreBlock", MORE_BLOCKS, "block_name", "short_desc", "long_desc", "file_seq");
        share(server, "Block", BLOCKS, "block_name", "short_desc", "long_desc", "blocks");
    }

    /** Registers upload<kind> (a new share) and update<kind> (the user's own share, by shared_id) on the table. */
    private static void share(StandInServer server, String kind, String table, String... keys) {
        server.on("upload" + kind, request -> {
            String login = server.user(request);
            if (StandInServer.str(request, "block_name").isEmpty() || StandInServer.str(request, "short_desc").isEmpty()) {
                return "invalid_data";
            }
            Map<String, Object> row = new HashMap<>();
            row.put("shared_id", server.table(table).size() + 1);
            row.put("login_id", login);
            row.put("user_id", StandInServer.num(request, "user_id"));
            row.put("user_alias", StandInServer.str(request, "user_alias"));
            row.put("reg_dt", StandInServer.now());
            row.put("like_cnt", 0);
            row.put("comment_cnt", 0);
            row.put("down_cnt", 0);
            row.put("images_seq", "0".repeat(MAX_SCREENS));
            if (table.equals(MORE_BLOCKS)) {
                row.put("files", new HashMap<String, byte[]>());
            }
            store(server, row, request, keys);
            server.table(table).add(row);
            return "success";
        });
        server.on("update" + kind, request -> {
            List<Map<String, Object>> rows = server.find(table, "shared_id", StandInServer.num(request, "shared_id"), "login_id", server.user(request));
            if (rows.isEmpty()) {
                return "not_found";
            }
            Map<String, Object> row = rows.get(0);
            char[] seq = ((String) row.get("images_seq")).toCharArray();
            String removed = StandInServer.str(request, "remove_screen_seq");
            for (int i = 0; i < removed.length() && i < seq.length; i++) {
                if (removed.charAt(i) == '1') {
                    seq[i] = '0';
                    ((Map<?, ?>) row.get("screens")).remove("screen" + (i + 1) + ".png");
                }
            }
            row.put("images_seq", new String(seq));
            store(server, row, request, keys);
            return "success";
        });
    }

    /**
     * Puts the sent fields, the new screenshots (into free screen slots) and, for a more block, the
     * files that the user uploaded since the last share into the row; those files are marked as taken.
     */
    @SuppressWarnings("unchecked")
    private static void store(StandInServer server, Map<String, Object> row, Map<String, Object> request, String... keys) {
        for (String key : keys) {
            row.put(key, StandInServer.str(request, key));
        }
        row.put("tags", request.get("tags") instanceof List ? request.get("tags") : new ArrayList<>());
        row.put("update_dt", StandInServer.now());
        Map<String, byte[]> screens = (Map<String, byte[]>) row.computeIfAbsent("screens", k -> new HashMap<String, byte[]>());
        char[] seq = ((String) row.get("images_seq")).toCharArray();
        for (byte[] image : StandInServer.byteList(request, "images")) {
            int slot = new String(seq).indexOf('0');
            if (slot < 0) {
                break;
            }
            seq[slot] = '1';
            screens.put("screen" + (slot + 1) + ".png", image);
        }
        row.put("images_seq", new String(seq));
        Map<String, byte[]> files = (Map<String, byte[]>) row.get("files");
        if (files == null) {
            return;
        }
        List<Map<String, Object>> uploads = server.table(FILES);
        synchronized (uploads) {
            for (Map<String, Object> file : uploads) {
                if (file.get("login_id").equals(row.get("login_id")) && file.putIfAbsent("more_block", row.get("shared_id")) == null) {
                    files.put((String) file.get("file_name"), (byte[]) file.get("file"));
                }
            }
        }
    }
}

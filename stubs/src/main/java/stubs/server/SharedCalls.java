// Stand-in server calls of the shared collection lists: sharing and updating a view, the lists of shared
// views (recent, most downloaded, most liked, mine, another user's), search, bookmarks, one collection's
// detail, the user's like and bookmark of it, and deleting it. Views are kept here; blocks and more
// blocks are read from the tables of the share wizards.
package stubs.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SharedCalls implements StandInServer.Calls {
    static final String VIEWS = "shared_view";
    static final String BOOKMARKS = "bookmark";
    /** The table of each status_type: 0 likes, 1 bookmarks; rows of login_id, collection_num, shared_id. */
    static final String[] STATUS_TABLES = {"like", BOOKMARKS};
    /** The table of each collection_num: 3 views, 4 blocks, 5 more blocks. */
    static final String[] TABLES = {VIEWS, "block", "more_block"};

    @Override
    public void register(StandInServer server) {
        server.on("shareView", request -> {
            String login = server.user(request);
            if (StandInServer.str(request, "view_name").isEmpty()) {
                return "invalid_data";
            }
            Map<String, Object> row = new HashMap<>();
            row.put("shared_id", server.table(VIEWS).size() + 1);
            row.put("login_id", login);
            row.put("user_alias", StandInServer.str(request, "user_alias"));
            row.put("user_id", StandInServer.num(request, "user_id"));
            putView(row, request);
            row.put("reg_dt", row.get("update_dt"));
            for (String key : new String[]{"like_cnt", "comment_cnt", "down_cnt"}) {
                row.put(key, 0);
            }
            server.table(VIEWS).add(row);
            return "success";
        });
        server.on("updateSharedView", request -> {
            List<Map<String, Object>> found = server.find(VIEWS, "shared_id", StandInServer.num(request, "shared_id"), "login_id", server.user(request));
            if (found.isEmpty()) {
                return "not_found";
            }
            if (StandInServer.str(request, "view_name").isEmpty()) {
                return "invalid_data";
            }
            putView(found.get(0), request);
            return "success";
        });
        String[] sorts = {"Recent", "MostDownloaded", "MostLiked"};
        String[] sortKeys = {"shared_id", "down_cnt", "like_cnt"};
        for (int i = 0; i < sorts.length; i++) {
            String key = sortKeys[i];
            list(server, "get" + sorts[i] + "SharedViews", request -> rows(server, VIEWS), key);
        }
        list(server, "getMySharedViews", request -> server.find(VIEWS, "login_id", server.user(request)), "shared_id");
        list(server, "getUserSharedViews", request -> server.find(VIEWS, "user_id", StandInServer.num(request, "user_id")), "shared_id");
        String[] kinds = {"Views", "Blocks", "MoreBlocks"};
        for (int i = 0; i < kinds.length; i++) {
            String table = TABLES[i];
            int collectionNum = i + 3;
            server.on("search" + kinds[i], page(request -> rows(server, table), "shared_id"));
            list(server, "getBookmarked" + kinds[i], request -> {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> bookmark : server.find(BOOKMARKS, "login_id", server.user(request), "collection_num", collectionNum)) {
                    found.addAll(server.find(table, "shared_id", bookmark.get("shared_id")));
                }
                return found;
            }, "shared_id");
        }
        server.on("getSharedCollectionDetail", request -> {
            Map<String, Object> row = collection(server, request);
            Map<String, Object> answer = answerRow(row);
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Object tag : tagsOf(row)) {
                tags.add(Map.of("tag_text", tag));
            }
            answer.put("tags", tags);
            answer.put("uploader_id", row.getOrDefault("user_id", 0));
            return answer;
        });
        server.on("getCollectionUserStatus", request -> !statusRows(server, request).isEmpty());
        // sets (status 1) or takes back (0) the user's like or bookmark; answers the collection's like count
        server.on("setCollectionUserStatus", request -> {
            Map<String, Object> row = collection(server, request);
            List<Map<String, Object>> mine = statusRows(server, request);
            String table = STATUS_TABLES[StandInServer.num(request, "status_type")];
            int change = 0;
            if (StandInServer.num(request, "status") == 1 && mine.isEmpty()) {
                server.table(table).add(new HashMap<>(Map.of("login_id", server.user(request), "shared_id", StandInServer.num(request, "shared_id"),
                        "collection_num", StandInServer.num(request, "collection_type"))));
                change = 1;
            } else if (StandInServer.num(request, "status") == 0 && !mine.isEmpty()) {
                server.table(table).removeAll(mine);
                change = -1;
            }
            if (table.equals(STATUS_TABLES[0])) {
                row.put("like_cnt", StandInServer.num(row, "like_cnt") + change);
            }
            return StandInServer.num(row, "like_cnt");
        });
        server.on("deleteSharedCollection", request -> {
            Map<String, Object> row = collection(server, request);
            if (!server.user(request).equals(row.get("login_id"))) {
                return "not_found";
            }
            // an emptied row matches no field and is left out of the lists; it keeps the table's size,
            // of which new shared ids are made
            row.clear();
            return "success";
        });
    }

    /** The view's fields that its uploader sets: name, descriptions and tags (comma-separated). */
    private static void putView(Map<String, Object> row, Map<String, Object> request) {
        for (String key : new String[]{"view_name", "short_desc", "long_desc"}) {
            row.put(key, StandInServer.str(request, key));
        }
        List<String> tags = new ArrayList<>();
        for (String tag : StandInServer.str(request, "tags").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim().toLowerCase(Locale.ROOT));
            }
        }
        row.put("tags", tags);
        row.put("update_dt", StandInServer.now());
    }

    /** The row of the request's collection_type (3/4/5) and shared_id. */
    private static Map<String, Object> collection(StandInServer server, Map<String, Object> request) {
        int type = StandInServer.num(request, "collection_type");
        List<Map<String, Object>> found = server.find(TABLES[type - 3], "shared_id", StandInServer.num(request, "shared_id"));
        if (found.isEmpty()) {
            throw new IllegalArgumentException("no such collection");
        }
        return found.get(0);
    }

    /** The signed-in user's like (status_type 0) or bookmark (1) of the request's collection. */
    private static List<Map<String, Object>> statusRows(StandInServer server, Map<String, Object> request) {
        return server.find(STATUS_TABLES[StandInServer.num(request, "status_type")], "login_id", server.user(request),
                "collection_num", StandInServer.num(request, "collection_type"), "shared_id", StandInServer.num(request, "shared_id"));
    }

    interface Source {
        List<Map<String, Object>> rows(Map<String, Object> request);
    }

    /** Registers a list call and its ByTag form, both answered by page. */
    private static void list(StandInServer server, String call, Source source, String sortKey) {
        server.on(call, page(source, sortKey));
        server.on(call + "ByTag", page(source, sortKey));
    }

    /**
     * One page of the source's rows: those that the request's query (in the name, descriptions or
     * tags) and tag_text (one of the tags) match, sorted by sortKey from the highest, row_unit rows
     * from row_start.
     */
    private static StandInServer.Handler page(Source source, String sortKey) {
        return request -> {
            String query = StandInServer.str(request, "query").toLowerCase(Locale.ROOT);
            String tag = StandInServer.str(request, "tag_text").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> row : source.rows(request)) {
                String text = (row.get("view_name") + " " + row.get("block_name") + " " + row.get("short_desc") + " "
                        + row.get("long_desc") + " " + tagsOf(row)).toLowerCase(Locale.ROOT);
                if (text.contains(query) && (tag.isEmpty() || tagsOf(row).contains(tag))) {
                    found.add(row);
                }
            }
            found.sort(Comparator.comparingInt((Map<String, Object> row) -> StandInServer.num(row, sortKey))
                    .thenComparingInt(row -> StandInServer.num(row, "shared_id")).reversed());
            int start = Math.min(StandInServer.num(request, "row_start"), found.size());
            int end = Math.min(start + StandInServer.num(request, "row_unit"), found.size());
            List<Map<String, Object>> page = new ArrayList<>();
            for (Map<String, Object> row : found.subList(start, end)) {
                page.add(answerRow(row));
            }
            return page;
        };
    }

    private static List<Map<String, Object>> rows(StandInServer server, String table) {
        List<Map<String, Object>> rows = server.table(table);
        synchronized (rows) {
            List<Map<String, Object>> kept = new ArrayList<>(rows);
            kept.removeIf(Map::isEmpty);
            return kept;
        }
    }

    static List<?> tagsOf(Map<String, Object> row) {
        return row.get("tags") instanceof List ? (List<?>) row.get("tags") : Arrays.asList();
    }

    /** A row as the app sees it: without the stored files and screenshots. */
    private static Map<String, Object> answerRow(Map<String, Object> row) {
        Map<String, Object> answer = new HashMap<>(row);
        answer.remove("files");
        answer.remove("screens");
        answer.remove("login_id");
        return answer;
    }
}

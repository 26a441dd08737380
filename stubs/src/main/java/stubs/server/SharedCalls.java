// Stand-in server calls of the shared collection lists: sharing a view, the lists of shared views
// (recent, most downloaded, most liked, mine, another user's), search, bookmarks and one collection's
// detail. Views are kept here; blocks and more blocks are read from the tables of the share wizards.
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
            for (String key : new String[]{"view_name", "user_alias", "short_desc", "long_desc"}) {
                row.put(key, StandInServer.str(request, key));
            }
            row.put("user_id", StandInServer.num(request, "user_id"));
            List<String> tags = new ArrayList<>();
            for (String tag : StandInServer.str(request, "tags").split(",")) {
                if (!tag.trim().isEmpty()) {
                    tags.add(tag.trim().toLowerCase(Locale.ROOT));
                }
            }
            row.put("tags", tags);
            row.put("reg_dt", StandInServer.now());
            row.put("update_dt", row.get("reg_dt"));
            for (String key : new String[]{"like_cnt", "comment_cnt", "down_cnt"}) {
                row.put(key, 0);
            }
            server.table(VIEWS).add(row);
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
            int type = StandInServer.num(request, "collection_type");
            List<Map<String, Object>> found = server.find(TABLES[type - 3], "shared_id", StandInServer.num(request, "shared_id"));
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no such collection");
            }
            Map<String, Object> answer = answerRow(found.get(0));
            List<Map<String, Object>> tags = new ArrayList<>();
            for (Object tag : tagsOf(found.get(0))) {
                tags.add(Map.of("tag_text", tag));
            }
            answer.put("tags", tags);
            answer.put("uploader_id", found.get(0).getOrDefault("user_id", 0));
            return answer;
        });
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
            return new ArrayList<>(rows);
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

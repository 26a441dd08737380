// Stand-in server calls of the competition screens: a user's entry in a competition, entering, submitting.
package stubs.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CompetitionCalls implements StandInServer.Calls {
    static final String ENTRIES = "competition_entry";

    @Override
    public void register(StandInServer server) {
        server.on("getCompetitionEntry", request -> {
            List<Map<String, Object>> entry = entries(server, request);
            Map<String, Object> answer = new HashMap<>();
            answer.put("competition_id", StandInServer.num(request, "competition_id"));
            if (!entry.isEmpty()) {
                answer.putAll(entry.get(0));
            }
            return answer;
        });
        server.on("enrollCompetition", request -> {
            if (!entries(server, request).isEmpty()) {
                return "already entered";
            }
            Map<String, Object> entry = new HashMap<>();
            entry.put("login_id", server.user(request));
            entry.put("competition_id", StandInServer.num(request, "competition_id"));
            entry.put("entry_dt", StandInServer.now());
            entry.put("submit_yn", "N");
            server.table(ENTRIES).add(entry);
            return "success";
        });
        server.on("submitCompetition", request -> {
            List<Map<String, Object>> entry = entries(server, request);
            if (entry.isEmpty()) {
                return "not entered";
            }
            entry.get(0).put("submit_yn", "Y");
            entry.get(0).put("submit_dt", StandInServer.now());
            entry.get(0).put("youtube_url", StandInServer.str(request, "youtube_url"));
            return "success";
        });
    }

    private static List<Map<String, Object>> entries(StandInServer server, Map<String, Object> request) {
        return server.find(ENTRIES, "login_id", server.user(request), "competition_id", StandInServer.num(request, "competition_id"));
    }
}

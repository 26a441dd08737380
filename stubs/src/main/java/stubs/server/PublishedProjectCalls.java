// Stand-in server calls of the publish steps: registering a published project. The project's backup
// files come before it through uploadFile (PublishCalls); a package belongs to the first user who
// registers it.
package stubs.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishedProjectCalls implements StandInServer.Calls {
    static final String PUBLISHED = "published_project";

    @Override
    public void register(StandInServer server) {
        server.on("registerPublishedProject", request -> {
            String user = server.user(request);
            String packageName = StandInServer.str(request, "package_name");
            if (server.find(PublishCalls.UPLOADS, "login_id", user, "file_name", "project").isEmpty()) {
                return "no backup";
            }
            List<Map<String, Object>> published = server.find(PUBLISHED, "package_name", packageName);
            if (!published.isEmpty() && !user.equals(published.get(0).get("login_id"))) {
                return "package of another user";
            }
            Map<String, Object> row = published.isEmpty() ? new HashMap<>() : published.get(0);
            for (String key : new String[]{"publish_id", "package_name", "ver_code", "ver_name", "app_name", "sketchware_ver"}) {
                row.put(key, StandInServer.str(request, key));
            }
            row.put("login_id", user);
            row.put("published_dt", StandInServer.now());
            if (published.isEmpty()) {
                server.table(PUBLISHED).add(row);
            }
            return "success";
        });
    }
}

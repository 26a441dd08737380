// Stand-in server calls of the publish screens: each user's release keystore per package (kept
// with the password as the app sends it, encrypted), and uploaded files such as the release APK.
package stubs.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishCalls implements StandInServer.Calls {
    static final String KEYSTORES = "keystore";
    static final String UPLOADS = "uploaded_file";

    @Override
    public void register(StandInServer server) {
        server.on("getKeystoreInfo", request -> {
            Map<String, Object> answer = new HashMap<>();
            List<Map<String, Object>> keystore = keystore(server, request);
            if (!keystore.isEmpty()) {
                answer.put("package_name", keystore.get(0).get("package_name"));
                answer.put("password", keystore.get(0).get("password"));
            }
            return answer;
        });
        server.on("registerKeystore", request -> {
            if (!keystore(server, request).isEmpty()) {
                return "already registered";
            }
            Map<String, Object> row = new HashMap<>();
            row.put("login_id", server.user(request));
            row.put("package_name", StandInServer.str(request, "package_name"));
            row.put("password", StandInServer.str(request, "password"));
            row.put("file", StandInServer.bytes(request, "file"));
            server.table(KEYSTORES).add(row);
            return "success";
        });
        server.on("downloadKeystore", request -> {
            List<Map<String, Object>> keystore = keystore(server, request);
            if (keystore.isEmpty()) {
                throw new IllegalArgumentException("no keystore for this package");
            }
            return keystore.get(0).get("file");
        });
        server.on("uploadFile", request -> {
            Map<String, Object> row = new HashMap<>(request);
            row.put("login_id", server.user(request));
            row.put("file", StandInServer.bytes(request, "file"));
            row.put("upload_dt", StandInServer.now());
            server.table(UPLOADS).add(row);
            return "success";
        });
    }

    private static List<Map<String, Object>> keystore(StandInServer server, Map<String, Object> request) {
        return server.find(KEYSTORES, "login_id", server.user(request), "package_name", StandInServer.str(request, "package_name"));
    }
}

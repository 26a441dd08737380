/*
 * Generates the user's app manifest and one Activity source file per screen from the "file" and
 * "logic" data. loadData fills screens and logic, so writeManifest and writeSources must come
 * after it. writeSources also needs the views map that ResourceCompiler loaded. activityName is
 * the single mapping from a screen to its class name, and the manifest, the source file names and
 * ProjectCleaner all use it.
 */
package app.common.util;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Writes the manifest and the Java source of the user's app. The "file" data lists the screens
 * (names such as "main"; the first one is launched), the "logic" data maps a screen to the Java
 * statements that run at the end of its onCreate. A project without screens gets "main".
 */
public class ProjectFileWriter {

    public final String scId;
    /**
     * Order matters here, because screens.get(0) becomes the launcher activity.
     */
    public ArrayList<String> screens = new ArrayList<>();
    public HashMap<String, String> logic = new HashMap<>();

    public ProjectFileWriter(String scId) {
        this.scId = scId;
    }

    public void loadData() throws Exception {
        screens = ProjectUtil.readData(scId, "file", new TypeToken<ArrayList<String>>() {}.getType(), screens);
        logic = ProjectUtil.readData(scId, "logic", new TypeToken<HashMap<String, String>>() {}.getType(), logic);
        // This check runs after both reads, so it also covers file data that parsed to an empty
        // list.
        if (screens.isEmpty()) screens.add("main");
    }

    /**
     * Splits the name on underscores, upper-cases the first letter of each non-empty part and
     * joins the parts. For example, "main" gives MainActivity, and "user__list_" gives
     * UserListActivity.
     */
    public static String activityName(String screen) {
        StringBuilder name = new StringBuilder();
        for (String part : screen.split("_")) {
            // Empty parts from leading, doubled or trailing underscores are skipped, so charAt(0)
            // is never called on an empty string.
            if (!part.isEmpty()) name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name + "Activity";
    }

    /**
     * Overwrites the file at path in UTF-8. The debuggable flag is the inverse of release.
     */
    public void writeManifest(String path, ProjectInfo info, boolean release) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                + "    package=\"" + info.packageName + "\"\n"
                + "    android:versionCode=\"" + info.versionCode + "\"\n"
                + "    android:versionName=\"" + ResourceCompiler.escape(info.versionName) + "\">\n"
                + "    <uses-sdk android:minSdkVersion=\"" + ApkBuilder.MIN_SDK + "\" android:targetSdkVersion=\"29\" />\n"
                + "    <application android:label=\"@string/app_name\" android:icon=\"@drawable/app_icon\"\n"
                + "        android:theme=\"@style/AppTheme\" android:debuggable=\"" + !release + "\">\n");
        for (String screen : screens) {
            xml.append("        <activity android:name=\".").append(activityName(screen)).append("\"");
            // Only the first screen, matched by name, is exported and gets the MAIN/LAUNCHER
            // filter that makes it the entry point. The other activities are closed as empty
            // elements.
            if (screen.equals(screens.get(0))) {
                xml.append(" android:exported=\"true\">\n            <intent-filter>\n"
                        + "                <action android:name=\"android.intent.action.MAIN\" />\n"
                        + "                <category android:name=\"android.intent.category.LAUNCHER\" />\n"
                        + "            </intent-filter>\n        </activity>\n");
            } else {
                xml.append(" />\n");
            }
        }
        xml.append("    </application>\n</manifest>\n");
        // Files.write creates or truncates the file, but the parent folder must already exist or
        // the call throws.
        Files.write(new File(path).toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One Activity per screen, with a field for each view of its layout. */
    public void writeSources(String srcDir, String packageName, HashMap<String, ArrayList<HashMap<String, String>>> views) throws IOException {
        // This is the same package folder that ProjectCleaner keeps sources in.
        File dir = new File(srcDir, packageName.replace('.', File.separatorChar));
        dir.mkdirs();
        for (String screen : screens) {
            // A screen with no views gets an Activity without fields or bindings.
            List<HashMap<String, String>> list = views.containsKey(screen) ? views.get(screen) : new ArrayList<>();
            StringBuilder fields = new StringBuilder();
            StringBuilder binds = new StringBuilder();
            for (HashMap<String, String> view : list) {
                // Each view becomes a private field of its type, bound in onCreate through R.id.
                // For example, {id: title, type: TextView} gives "private TextView title;" and
                // "title = (TextView) findViewById(R.id.title);".
                fields.append("    private ").append(view.get("type")).append(' ').append(view.get("id")).append(";\n");
                binds.append("        ").append(view.get("id")).append(" = (").append(view.get("type"))
                        .append(") findViewById(R.id.").append(view.get("id")).append(");\n");
            }
            // The logic text is inserted verbatim after the bindings, so it can use every view
            // field. A screen without logic gets an empty line.
            String code = logic.containsKey(screen) ? logic.get(screen) : "";
            // R.layout.<screen> must match the <screen>.xml file that
            // ResourceCompiler.writeLayouts writes.
            String java = "package " + packageName + ";\n\n"
                    + "import android.app.Activity;\nimport android.os.Bundle;\nimport android.view.View;\nimport android.widget.*;\n\n"
                    + "public class " + activityName(screen) + " extends Activity {\n" + fields + "\n"
                    + "    @Override\n    protected void onCreate(Bundle savedInstanceState) {\n"
                    + "        super.onCreate(savedInstanceState);\n"
                    + "        setContentView(R.layout." + screen + ");\n" + binds
                    + "        " + code + "\n    }\n}\n";
            Files.write(new File(dir, activityName(screen) + ".java").toPath(), java.getBytes(StandardCharsets.UTF_8));
        }
    }
}

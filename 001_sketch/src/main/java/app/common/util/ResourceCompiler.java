/*
 * Generates a layout XML file for every screen, plus one values file with the app name, the theme
 * colours and AppTheme. loadData must run before writeLayouts, and before
 * ProjectFileWriter.writeSources reads views. loadExtraData must run before writeValues. Without
 * them, the layouts have no views and the theme sets no colours. ProjectFileWriter also uses
 * escape for the version name.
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
import java.util.Map;

/**
 * Writes the resources of the user's app. The "view" data maps a screen to its views
 * ({"id", "type" (an android.widget class), optional "text" and "image" (an image file name)}), laid
 * out one below the other; the "library" data holds the theme colours (colorPrimary,
 * colorPrimaryDark, colorAccent) that the project sets.
 */
public class ResourceCompiler {

    public final String scId;
    /**
     * This map is shared with ProjectFileWriter.writeSources, so each id becomes both a layout id
     * and an Activity field.
     */
    public HashMap<String, ArrayList<HashMap<String, String>>> views = new HashMap<>();
    public HashMap<String, String> colors = new HashMap<>();

    public ResourceCompiler(String scId) {
        this.scId = scId;
    }

    public void loadData() throws Exception {
        // The current map is passed as the empty value, so a missing file leaves it unchanged.
        views = ProjectUtil.readData(scId, "view", new TypeToken<HashMap<String, ArrayList<HashMap<String, String>>>>() {}.getType(), views);
    }

    public void loadExtraData() throws Exception {
        colors = ProjectUtil.readData(scId, "library", new TypeToken<HashMap<String, String>>() {}.getType(), colors);
    }

    /**
     * Escapes the XML special characters and backslash-escapes apostrophes, as Android string
     * values require. For example, Tom's & Co becomes Tom\'s &amp; Co.
     */
    public static String escape(String text) {
        // The & replacement comes first, so the entities added after it are not escaped a second
        // time.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "\\'");
    }

    public void writeLayouts(String resDir, List<String> screens) throws IOException {
        File dir = new File(resDir, "layout");
        dir.mkdirs();
        // Every screen gets a layout, even one with no views, so setContentView(R.layout.<screen>)
        // always has a file to match.
        for (String screen : screens) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<LinearLayout xmlns:android=\"http://schemas.android.com/apk/res/android\"\n"
                    + "    android:layout_width=\"match_parent\" android:layout_height=\"match_parent\"\n"
                    + "    android:orientation=\"vertical\">\n");
            // Views are stacked in list order inside a vertical LinearLayout, each one sized to
            // its content.
            for (HashMap<String, String> view : views.containsKey(screen) ? views.get(screen) : new ArrayList<HashMap<String, String>>()) {
                xml.append("    <").append(view.get("type")).append(" android:id=\"@+id/").append(view.get("id")).append("\"\n")
                        .append("        android:layout_width=\"wrap_content\" android:layout_height=\"wrap_content\"");
                // The text is escaped so that quotes and ampersands in it keep the attribute
                // well-formed.
                if (view.containsKey("text")) xml.append("\n        android:text=\"").append(escape(view.get("text"))).append("\"");
                // This uses the same resourceName as the file that ProjectCleaner keeps. For
                // example, image "My Photo.PNG" becomes @drawable/my_photo.
                if (view.containsKey("image")) xml.append("\n        android:src=\"@drawable/").append(ProjectUtil.resourceName(view.get("image"))).append("\"");
                xml.append(" />\n");
            }
            xml.append("</LinearLayout>\n");
            // The file name is the screen name, which R.layout uses as the resource name.
            Files.write(new File(dir, screen + ".xml").toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    public void writeValues(String resDir, String appName) throws IOException {
        File dir = new File(resDir, "values");
        dir.mkdirs();
        StringBuilder values = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + "    <string name=\"app_name\">" + escape(appName) + "</string>\n");
        StringBuilder items = new StringBuilder();
        // Each colour is defined once and also applied to the theme attribute of the same name.
        // For example, colorPrimary yields a colour and the item android:colorPrimary =
        // @color/colorPrimary. HashMap order decides the order of entries.
        for (Map.Entry<String, String> color : colors.entrySet()) {
            values.append("    <color name=\"").append(color.getKey()).append("\">").append(color.getValue()).append("</color>\n");
            items.append("        <item name=\"android:").append(color.getKey()).append("\">@color/").append(color.getKey()).append("</item>\n");
        }
        // AppTheme is always written, with no items when no colours are set, because the manifest
        // refers to @style/AppTheme.
        values.append("    <style name=\"AppTheme\" parent=\"android:Theme.Material.Light.DarkActionBar\">\n")
                .append(items).append("    </style>\n</resources>\n");
        Files.write(new File(dir, "values.xml").toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
    }
}

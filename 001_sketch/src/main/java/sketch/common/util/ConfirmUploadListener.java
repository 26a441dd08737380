/*
 * The listener is built with the dialog and an optional language item. On tap it closes the dialog
 * and reads the local strings file as UTF-8. If the read fails it carries on with empty text. The
 * listener takes two values out of that text with a regex and sends them to the activity's upload
 * or modify screen.
 */
package sketch.common.util;

import android.view.View;

import app.common.util.FileBytesReader;
import app.common.util.PathUtil;
import app.core.util.AlertDialogBuilder;

import com.lanvalio.sketch.language.MySharedLanguageActivity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "Continue" on the upload dialog: reads the version and locale code that the local strings.xml
 * holds as the strings xmlversion and xmllanguagecode, then opens the upload of a new language
 * (no item) or the modify screen of the given one. A missing value is passed as "".
 */
public class ConfirmUploadListener implements View.OnClickListener {
    private final MySharedLanguageActivity activity;
    private final int position;
    private final HashMap<String, Object> item;
    private final AlertDialogBuilder dialog;

    public ConfirmUploadListener(MySharedLanguageActivity activity, int position, HashMap<String, Object> item, AlertDialogBuilder dialog) {
        this.activity = activity;
        this.position = position;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the file is read, so the dialog closes even if the read fails.
        dialog.dismiss();
        String xml = "";
        try {
            xml = new String(new FileBytesReader().readBytes(PathUtil.stringsXmlPath), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // an unreadable file holds neither value
        }
        String version = readString(xml, "xmlversion");
        String localeCode = readString(xml, "xmllanguagecode");
        // A null item means no language was passed, so the upload of a new one is started.
        if (item == null) {
            activity.startUploadActivity(version, localeCode);
        } else {
            activity.startModifyActivity(item, version, localeCode);
        }
    }

    private static String readString(String xml, String name) {
        // Matches only plain text with no '<' inside, and the first match wins. For example,
        // <string name="xmlversion">3</string> yields "3". The name is placed into the pattern
        // unescaped.
        Matcher m = Pattern.compile("<string\\s+name=\"" + name + "\"\\s*>([^<]*)</string>").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
}

/*
 * Copies the asset files that one project's resource data names into a build folder. `loadData`
 * must run before the copy methods; until it does, the map is empty and every copy does nothing.
 * Images and sounds are renamed through `ProjectUtil.resourceFileName`, while fonts keep their
 * names.
 */
package app.common.util;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Copies the images, sounds and fonts that the project's "resource" data lists
 * ({"images":[file names], "sounds":[...], "fonts":[...]}) from the project's folders into the build.
 * Images and sounds become resources, so they get names aapt accepts.
 */
public class AssetCopier {

    public final String scId;
    public final String imagesDir;
    public final String soundsDir;
    public final String fontsDir;
    /**
     * Starts empty, so a project with no resource data copies nothing rather than failing.
     */
    public HashMap<String, ArrayList<String>> resources = new HashMap<>();

    public AssetCopier(String scId, String imagesDir, String soundsDir, String fontsDir) {
        this.scId = scId;
        this.imagesDir = imagesDir;
        this.soundsDir = soundsDir;
        this.fontsDir = fontsDir;
    }

    public void loadData() throws Exception {
        // The current map is passed as the fallback, so missing data keeps the empty default.
        resources = ProjectUtil.readData(scId, "resource", new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType(), resources);
    }

    public void copyImages(String dest) throws IOException {
        copy("images", imagesDir, dest, true);
    }

    public void copySounds(String dest) throws IOException {
        copy("sounds", soundsDir, dest, true);
    }

    public void copyFonts(String dest) throws IOException {
        copy("fonts", fontsDir, dest, false);
    }

    private void copy(String kind, String from, String dest, boolean asResource) throws IOException {
        List<String> files = resources.get(kind);
        // A kind absent from the data copies nothing and does not create the destination folder.
        if (files == null) return;
        new File(dest).mkdirs();
        for (String file : files) {
            // With `asResource` set the target gets the aapt-safe name; otherwise the file keeps
            // its original name.
            String target = asResource ? ProjectUtil.resourceFileName(file) : file;
            // A missing source file throws and stops the remaining copies; existing targets are
            // overwritten.
            Files.copy(new File(from, file).toPath(), new File(dest, target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

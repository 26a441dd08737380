/*
 * Works out the set of build files the project still needs, then walks the build's source, layout,
 * drawable, raw and font folders and deletes every other plain file. loadData must run before
 * clean, because the image, sound and font lists come from it. With an empty map, only the
 * sources, the layouts and the icon survive.
 */
package app.common.util;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Drops from the build folders what an earlier build of the project left and the project no
 * longer has: sources and layouts of removed screens or of an old package, and images, sounds and
 * fonts no longer listed in its "resource" data.
 */
public class ProjectCleaner {

    public final String scId;
    /**
     * Maps a kind ("images", "sounds", "fonts") to its file names. If a kind is absent, none of
     * its files are kept.
     */
    public HashMap<String, ArrayList<String>> resources = new HashMap<>();

    public ProjectCleaner(String scId) {
        this.scId = scId;
    }

    public void loadData() throws Exception {
        // The current map is passed as the empty value, so a missing file leaves it unchanged.
        resources = ProjectUtil.readData(scId, "resource", new TypeToken<HashMap<String, ArrayList<String>>>() {}.getType(), resources);
    }

    /** screens: those that ProjectFileWriter read from the "file" data. */
    public void clean(ProjectInfo info, List<String> screens) {
        // Entries are compared with File.equals, which compares paths, so each one must be built
        // from the same parent strings that the walk below produces.
        Set<File> keep = new HashSet<>();
        File pkg = new File(info.srcDirectoryPath, info.packageName.replace('.', File.separatorChar));
        for (String screen : screens) {
            // For screen "main", this keeps <pkg>/MainActivity.java and layout/main.xml.
            keep.add(new File(pkg, ProjectFileWriter.activityName(screen) + ".java"));
            keep.add(new File(info.resDirectoryPath, "layout" + File.separator + screen + ".xml"));
        }
        // The launcher icon is kept even though no resource list names it.
        keep.add(new File(info.resDirectoryPath, "drawable-xhdpi" + File.separator + ProjectInfo.ICON_FILE));
        // Images and sounds sit in the build under their resource file names and fonts under their
        // given names, so the kept names are mapped the same way.
        keepResources(keep, "images", new File(info.resDirectoryPath, "drawable-xhdpi"), true);
        keepResources(keep, "sounds", new File(info.resDirectoryPath, "raw"), true);
        keepResources(keep, "fonts", new File(info.assetsDirectoryPath, "fonts"), false);
        // The whole source root is swept, so Java files in any other package folder are deleted.
        // The values folder is not swept.
        for (String dir : new String[]{info.srcDirectoryPath, info.resDirectoryPath + File.separator + "layout",
                info.resDirectoryPath + File.separator + "drawable-xhdpi", info.resDirectoryPath + File.separator + "raw",
                info.assetsDirectoryPath + File.separator + "fonts"}) {
            delete(new File(dir), keep);
        }
    }

    private void keepResources(Set<File> keep, String kind, File dir, boolean asResource) {
        List<String> files = resources.get(kind);
        if (files == null) return;
        for (String file : files) keep.add(new File(dir, asResource ? ProjectUtil.resourceFileName(file) : file));
    }

    /**
     * Recurses into anything listFiles can list. Folders are never removed, even when emptied. For
     * a missing root, listFiles gives null and isFile gives false, so nothing happens.
     */
    private void delete(File file, Set<File> keep) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child, keep);
        } else if (file.isFile() && !keep.contains(file)) {
            file.delete();
        }
    }
}

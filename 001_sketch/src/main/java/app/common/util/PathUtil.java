/*
 * Builds every storage path the app uses from one root string kept in static fields. The static
 * block sets that root once, under external storage. setRoot recomputes the export and strings.xml
 * fields, while each getter joins its parts onto root when it is called, so the getters also
 * follow a later setRoot. The only method here that creates folders is prepareProjectPath.
 */
package app.common.util;

import android.os.Environment;

import java.io.File;

/** The app's file locations, all under one root that setRoot changes (tests use a temporary folder). */
public class PathUtil {
    public static String root;
    public static String exportDirPath;
    public static String stringsXmlPath;

    static {
        // This runs on first use of the class, so any path read before setRoot is called points
        // under external storage.
        setRoot(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".sketch");
    }

    /**
     * exportDirPath and stringsXmlPath are derived only here, so assigning root directly would
     * leave them pointing at the old root.
     */
    public static void setRoot(String path) {
        root = path;
        exportDirPath = root + File.separator + "export";
        stringsXmlPath = root + File.separator + "localization" + File.separator + "strings.xml";
    }

    /**
     * Joins the parts with the platform separator. For example, under("resources", "icons") gives
     * root + "/resources/icons" on Android.
     */
    private static String under(String... parts) {
        return root + File.separator + String.join(File.separator, parts);
    }

    public static String getPathPrefix() {
        return root + File.separator;
    }

    public static String getProjectDataPath(String scId) {
        return under("data", scId);
    }

    public static String getProjectDir(String scId) {
        return under("mysc", "list", scId);
    }

    /**
     * mkdirs returns false both when it fails and when the folder already exists, and that result
     * is ignored, so the path is returned either way.
     */
    public static String prepareProjectPath(String scId) {
        String path = getProjectDataPath(scId);
        new File(path).mkdirs();
        return path;
    }

    public static String getIconsPath() {
        return under("resources", "icons");
    }

    public static String getImagesPath() {
        return under("resources", "images");
    }

    public static String getSoundsPath() {
        return under("resources", "sounds");
    }

    public static String getFontsPath() {
        return under("resources", "fonts");
    }

    public static String getWorkPath() {
        return under("mysc");
    }

    public static String getResourcePath(String name) {
        return under("resources", name);
    }

    public static String getProjectFilesPath() {
        return under("data", "files");
    }

    public static String getAssetFilesPath() {
        return under("data", "assets");
    }

    public static String getCustomFilesPath() {
        return under("data", "custom");
    }

    public static String getTmpPath() {
        return under("temp");
    }

    public static String getCollectionPath() {
        return under("collection");
    }

    public static String getLanguageDownloadDir() {
        return under("localization", "download");
    }

    /** The label of a grade level 1-4; any other level is labelled as level 1. */
    public static String getGradeName(int gradeLevel) {
        // For example, 3 gives "Level 3", while 0 or 7 give "Level 1".
        return "Level " + (gradeLevel >= 1 && gradeLevel <= 4 ? gradeLevel : 1);
    }
}

/*
 * Derives every path of one project's build from its data folder name and its project map, and
 * runs the file steps of a build on those paths. The constructor sets the fields once, and
 * ProjectCleaner and the steps here read them. prepareBuildDirectories must run before
 * generateSourceFiles, because writeManifest writes into the main folder without creating it.
 * resetBuildFiles clears old output first, and finishBuild removes bin at the end.
 */
package app.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import app.core.util.MapUtil;

import core.shared.util.ProjectDataLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

/** One project: its ids and names from its map, and the folders of its build. */
public class ProjectInfo {
    /** The launcher icon of the user's app, in res/drawable-xhdpi. */
    public static final String ICON_FILE = "app_icon.png";
    public String scId;
    public String appName;
    public String packageName;
    /**
     * The version code is kept as text and written into the manifest as it stands.
     */
    public String versionCode;
    public String versionName;
    public String releaseApkPath;
    public String resDirectoryPath;
    public String assetsDirectoryPath;
    public String buildPath;
    public String srcDirectoryPath;
    public String manifestPath;
    public String genDirectoryPath;
    public String binDirectoryPath;

    public ProjectInfo(Context context, String scId) {
        // The data folder's name is the scId, which is how the other constructor recovers it.
        this(context, PathUtil.getProjectDataPath(scId), ProjectDataLoader.getProjectMap(scId));
    }

    public ProjectInfo(Context context, String projectDataPath, HashMap<String, Object> project) {
        // scId is the last path element. For example, a path ending in .../data/601 gives "601".
        scId = new File(projectDataPath).getName();
        appName = MapUtil.getString(project, "my_app_name");
        packageName = MapUtil.getString(project, "my_sc_pkg_name");
        versionCode = MapUtil.getString(project, "sc_ver_code");
        versionName = MapUtil.getString(project, "sc_ver_name");
        // For example, scId "601" gives <root>/mysc/601, with the sources under
        // <root>/mysc/601/app/src/main/java.
        buildPath = PathUtil.getWorkPath() + File.separator + scId;
        // the path that the publish screen shows
        releaseApkPath = PathUtil.exportDirPath + File.separator + appName + "_release.apk";
        String main = buildPath + File.separator + "app" + File.separator + "src" + File.separator + "main";
        resDirectoryPath = main + File.separator + "res";
        assetsDirectoryPath = main + File.separator + "assets";
        srcDirectoryPath = main + File.separator + "java";
        manifestPath = main + File.separator + "AndroidManifest.xml";
        genDirectoryPath = buildPath + File.separator + "gen";
        binDirectoryPath = buildPath + File.separator + "bin";
    }

    public void prepareBuildDirectories() {
        // mkdirs creates missing parents, so this also creates the build root and app/src/main.
        for (String dir : new String[]{srcDirectoryPath, resDirectoryPath, assetsDirectoryPath, genDirectoryPath, binDirectoryPath}) {
            new File(dir).mkdirs();
        }
    }

    /** Drops what an earlier build made (R.java, classes, dex, APKs), so none of it reaches this APK. */
    public void resetBuildFiles() {
        // gen and bin are removed whole. Deleting the old release APK also makes isReleaseApkReady
        // false until a new APK is written.
        FileBytesReader files = new FileBytesReader();
        files.deleteDirectory(genDirectoryPath);
        files.deleteDirectory(binDirectoryPath);
        new File(releaseApkPath).delete();
    }

    /** Copies the app's bundled build inputs (assets/build, such as the default app icon) into the build folder. */
    public void copyBuildAssets(Context context) throws IOException {
        // The target is the main folder that the constructor uses for the manifest, res and
        // assets. So an asset build/res/a.png lands at main/res/a.png.
        copyAssets(context.getAssets(), "build", new File(buildPath + File.separator + "app" + File.separator + "src" + File.separator + "main"));
    }

    /**
     * A path with no listed children is treated as a file and copied, replacing any existing file.
     * Otherwise the method recurses into each child, extending the target with the same name.
     */
    private static void copyAssets(AssetManager assets, String path, File to) throws IOException {
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            // Parents are created only when a file is written.
            to.getParentFile().mkdirs();
            try (InputStream in = assets.open(path)) {
                Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return;
        }
        for (String child : children) {
            copyAssets(assets, path + "/" + child, new File(to, child));
        }
    }

    /** The folder of prebuilt build libraries; the app ships none, so it stays empty. */
    public void extractBuildResources(Context context, String path) {
        new File(path).mkdirs();
    }

    public void setCustomIcon(String iconPath) throws IOException {
        new FileBytesReader().copyFile(iconPath, resDirectoryPath + File.separator + "drawable-xhdpi" + File.separator + ICON_FILE);
    }

    public void createResourceDirectories() {
        // These are the folders that the writers and ProjectCleaner use for images, sounds,
        // layouts, values and fonts.
        for (String dir : new String[]{"drawable-xhdpi", "raw", "layout", "values"}) {
            new File(resDirectoryPath, dir).mkdirs();
        }
        new File(assetsDirectoryPath, "fonts").mkdirs();
    }

    /** The manifest, layouts, values and Java source of the user's app, from its project data. */
    public void generateSourceFiles(ProjectFileWriter fileWriter, ResourceCompiler resourceCompiler, ProjectCleaner cleaner, boolean release) throws IOException {
        // Cleaning comes first, so it removes only leftovers and never touches the files this call
        // writes.
        cleaner.clean(this, fileWriter.screens);
        fileWriter.writeManifest(manifestPath, this, release);
        resourceCompiler.writeLayouts(resDirectoryPath, fileWriter.screens);
        resourceCompiler.writeValues(resDirectoryPath, appName);
        // This uses the views that ResourceCompiler loaded, so each Activity's fields match the
        // ids in its layout.
        fileWriter.writeSources(srcDirectoryPath, packageName, resourceCompiler.views);
    }

    /** Ends a build, finished or not: its intermediate files go; a signed APK stays. */
    public void finishBuild() {
        // gen is left in place. The release APK lives in the export folder, outside bin, so it
        // survives.
        new FileBytesReader().deleteDirectory(binDirectoryPath);
    }

    public boolean isReleaseApkReady() {
        return new File(releaseApkPath).exists();
    }
}

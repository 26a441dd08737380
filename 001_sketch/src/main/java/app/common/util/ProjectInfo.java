package app.common.util;

import android.content.Context;

import app.core.util.MapUtil;

import core.shared.util.ProjectDataLoader;

import java.io.File;
import java.util.HashMap;

/** One project: its ids and names from its map, and the folders of its build. */
public class ProjectInfo {
    public String scId;
    public String appName;
    public String packageName;
    public String versionCode;
    public String versionName;
    public String releaseApkPath;
    public String resDirectoryPath;
    public String assetsDirectoryPath;

    public ProjectInfo(Context context, String scId) {
        this(context, PathUtil.getProjectDataPath(scId), ProjectDataLoader.getProjectMap(scId));
    }

    public ProjectInfo(Context context, String projectDataPath, HashMap<String, Object> project) {
        scId = new File(projectDataPath).getName();
        appName = MapUtil.getString(project, "my_app_name");
        packageName = MapUtil.getString(project, "my_sc_pkg_name");
        versionCode = MapUtil.getString(project, "sc_ver_code");
        versionName = MapUtil.getString(project, "sc_ver_name");
        String buildPath = PathUtil.getWorkPath() + File.separator + scId;
        releaseApkPath = buildPath + File.separator + "bin" + File.separator + appName + "_release.apk";
        resDirectoryPath = buildPath + File.separator + "app" + File.separator + "src" + File.separator + "main" + File.separator + "res";
        assetsDirectoryPath = buildPath + File.separator + "app" + File.separator + "src" + File.separator + "main" + File.separator + "assets";
    }
}

/*
 * Reads and writes each project's map as JSON in the "project" file inside that project's folder.
 * getProjects scans the projects folder and loads every subfolder, using the folder name as the
 * scId. updateProject writes a map back to the same path. All methods share one Gson.
 */
package core.shared.util;

import app.common.util.FileBytesReader;

import app.common.util.PathUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** Each project's map, kept as JSON in the file "project" of its folder. */
public class ProjectDataLoader {
    private static final Gson GSON = new Gson();

    /**
     * Returns null when the file can't be read, so callers must check for null.
     */
    public static HashMap<String, Object> getProjectMap(String scId) {
        try {
            return GSON.fromJson(new FileBytesReader().readText(PathUtil.getProjectDir(scId) + File.separator + "project"), new TypeToken<HashMap<String, Object>>() {}.getType());
        } catch (IOException e) {
            return null;
        }
    }

    public static ArrayList<HashMap<String, Object>> getProjects() {
        ArrayList<HashMap<String, Object>> projects = new ArrayList<>();
        // A getProjectDir("") call gives the folder that holds all project folders, and each
        // subfolder's name is taken as its scId.
        File[] dirs = new File(PathUtil.getProjectDir("")).listFiles(File::isDirectory);
        if (dirs != null) {
            for (File dir : dirs) {
                HashMap<String, Object> project = getProjectMap(dir.getName());
                // Folders whose "project" file can't be read are left out of the list and raise no
                // error.
                if (project != null) {
                    projects.add(project);
                }
            }
        }
        return projects;
    }

    public static void updateProject(String scId, HashMap<String, Object> project) {
        try {
            // Replaces the whole file with the given map. Keys missing from the map are gone after
            // the write.
            new FileBytesReader().writeFile(PathUtil.getProjectDir(scId) + File.separator + "project", GSON.toJson(project));
        } catch (IOException e) {
            // Rethrown unchecked, so callers need no throws clause, but a failed write still stops
            // them.
            throw new java.io.UncheckedIOException(e);
        }
    }
}

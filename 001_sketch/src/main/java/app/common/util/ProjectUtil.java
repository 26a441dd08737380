/*
 * Reads and parses a project's JSON data files, choosing plain text or the decoding reader by the
 * project's version number. It also maps file names to the resource names used in a build.
 * ResourceCompiler uses resourceName for @drawable references and ProjectCleaner uses
 * resourceFileName for kept files, so both come from one rule.
 */
package app.common.util;

import app.core.util.MapUtil;
import core.shared.util.ProjectDataLoader;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Locale;

/**
 * Reads a project's data files (file, view, logic, resource, library under
 * PathUtil.getProjectDataPath). They are JSON; from sketchware_ver 69 on they are stored through
 * the project's data codec. A missing file reads as the given empty value.
 */
public class ProjectUtil {

    public static boolean hasProjectResources(String scId) {
        return new File(PathUtil.getProjectDataPath(scId), "resource").exists();
    }

    public static <T> T readData(String scId, String name, Type type, T empty) throws Exception {
        String path = PathUtil.getProjectDataPath(scId) + File.separator + name;
        FileBytesReader reader = new FileBytesReader();
        // A missing file returns the given object itself, so a caller that passes its current
        // field keeps that field.
        if (!reader.exists(path)) return empty;
        // A version number of 69 or more reads the bytes through decode, while older projects read
        // the text directly. The project map is fetched on every call.
        String text = MapUtil.getInt(ProjectDataLoader.getProjectMap(scId), "sketchware_ver") >= 69
                ? reader.decode(reader.readBytes(path)) : reader.readText(path);
        T data = new Gson().fromJson(text, type);
        // Gson yields null for blank input, which also falls back to empty.
        return data == null ? empty : data;
    }

    /** The resource name aapt accepts for a file name: lower case, [a-z0-9_], no extension. */
    public static String resourceName(String fileName) {
        // The check dot > 0 keeps a name with a leading dot whole, so ".hidden" has no extension.
        int dot = fileName.lastIndexOf('.');
        String name = (dot > 0 ? fileName.substring(0, dot) : fileName).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        // For example, "My Photo.PNG" gives "my_photo", and "1st.png" gives "res_1st". A leading
        // underscore also gets the prefix.
        return name.isEmpty() || !Character.isLetter(name.charAt(0)) ? "res_" + name : name;
    }

    /** The file name that a copied image or sound gets in the build: its resource name and extension. */
    public static String resourceFileName(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The extension is lower-cased too, so "My Photo.PNG" gives "my_photo.png".
        return resourceName(fileName) + (dot > 0 ? fileName.substring(dot).toLowerCase(Locale.ROOT) : "");
    }
}

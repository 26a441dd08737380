/*
 * Two static helpers for %m parameter types: a fixed block type and a display name.
 */
package app.core.util;

/** Maps the type of a "%m.type.name" parameter to the block that stands for it. */
public class ParameterTypeUtil {

    /** Every %m type is an object (component) parameter, drawn as block type "p". */
    public static String getBlockType(String paramType) {
        // The argument is not used; every type gives "p".
        return "p";
    }

    /** The type's name as shown on its block, e.g. "view" gives "View". */
    public static String getTypeName(String paramType) {
        // Only the first character is raised, so "textView" gives "TextView". An empty string is
        // returned as is, because charAt(0) would throw on it.
        return paramType.isEmpty() ? paramType : Character.toUpperCase(paramType.charAt(0)) + paramType.substring(1);
    }
}

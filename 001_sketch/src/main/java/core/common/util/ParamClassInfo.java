/*
 * Works out a parameter's type name from its spec token when the object is built. isType then
 * compares against that name.
 */
package core.common.util;

/** The type of one block parameter, from its spec token such as "%m.sound.name" or "%s.text". */
public class ParamClassInfo {
    public final String type;

    public ParamClassInfo(String token) {
        // The token must be at least one character long. The leading character is dropped, and the
        // rest is split on dots.
        String[] parts = token.substring(1).split("\\.");
        // "%m.sound.name" gives "sound", "%s.text" gives "s", and a lone "%m" gives "m".
        type = parts.length > 1 && parts[0].equals("m") ? parts[1] : parts[0];
    }

    public boolean isType(String name) {
        return type.equals(name);
    }
}

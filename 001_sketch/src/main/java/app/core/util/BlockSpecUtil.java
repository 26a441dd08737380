/*
 * Breaks block specs into the tokens that BlockView reads.
 */
package app.core.util;

import java.util.ArrayList;

public class BlockSpecUtil {

    /** Splits a block spec at blanks into its words and parameter tokens ("%s.name", "%m.type.name"). */
    public static ArrayList<String> splitSpec(String spec) {
        ArrayList<String> tokens = new ArrayList<>();
        for (String token : spec.split(" ")) {
            // Repeated blanks leave empty pieces, which are skipped so every token has a first
            // character.
            if (token.length() > 0) tokens.add(token);
        }
        return tokens;
    }
}

/*
 * Turns saved text into lists of ViewBean or BlockBean. Both public methods share one generic
 * parser, which keeps the order of the lines.
 */
package core.common.util;

import com.google.gson.Gson;
import com.lanvalio.sketch.beans.BlockBean;
import com.lanvalio.sketch.beans.ViewBean;

import java.util.ArrayList;

/** Reads saved beans: one JSON object per line. */
public class BeanParser {

    public static ArrayList<ViewBean> parseViewBeans(Gson gson, String text) {
        return parse(gson, text, ViewBean.class);
    }

    public static ArrayList<BlockBean> parseBlockBeans(Gson gson, String text) {
        return parse(gson, text, BlockBean.class);
    }

    /**
     * The text must not be null. Empty text yields an empty list. Blank lines are skipped, and any
     * other line must be one complete JSON object of the given type.
     */
    private static <T> ArrayList<T> parse(Gson gson, String text, Class<T> type) {
        ArrayList<T> beans = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                beans.add(gson.fromJson(line, type));
            }
        }
        return beans;
    }
}

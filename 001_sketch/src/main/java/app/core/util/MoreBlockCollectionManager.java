/*
 * Reads the user's favourite more blocks from a single JSON file under the collection path,
 * through one shared instance. Every call re-reads and re-parses the file, so nothing is cached
 * between calls. A missing, empty or unparsable file gives an empty list rather than an error.
 */
package app.core.util;

import app.common.util.PathUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvalio.sketch.beans.MoreBlockCollectionBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The user's favourite more blocks, kept in the collection folder as one JSON list in
 * more_block/list.
 */
public class MoreBlockCollectionManager {

    private static MoreBlockCollectionManager instance;

    /**
     * Created on first use; synchronized so two threads asking at once still get the same
     * instance.
     */
    public static synchronized MoreBlockCollectionManager getInstance() {
        if (instance == null) {
            instance = new MoreBlockCollectionManager();
        }
        return instance;
    }

    /** A new list read from the file on each call; empty when there is none or it can't be read. */
    public ArrayList<MoreBlockCollectionBean> getMoreBlocks() {
        File file = new File(PathUtil.getCollectionPath() + File.separator + "more_block" + File.separator + "list");
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            // The TypeToken carries the generic ArrayList<MoreBlockCollectionBean> type to Gson,
            // which a plain class literal cannot. Gson gives null for an empty file, hence the
            // check below.
            ArrayList<MoreBlockCollectionBean> blocks = new Gson().fromJson(reader, new TypeToken<ArrayList<MoreBlockCollectionBean>>() {}.getType());
            if (blocks != null) return blocks;
        } catch (Exception e) {
            // no favourites yet
        }
        // Reached when the file is missing, unreadable, malformed or empty, so callers can add to
        // the result without a null check.
        return new ArrayList<>();
    }
}

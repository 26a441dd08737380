/*
 * Gson bean for one block, which derives its parameter types from its spec text through
 * BlockSpecUtil.splitSpec.
 */
package com.lanvalio.sketch.beans;

import java.util.ArrayList;

import app.core.util.BlockSpecUtil;
import core.common.util.ParamClassInfo;

/** One block of a block collection (read with Gson, one JSON object per line). */
public class BlockBean {
    public String spec;
    public ArrayList<String> parameters = new ArrayList<>();

    /** The types of the parameters, in order: one for each '%' token of the spec. */
    public ArrayList<ParamClassInfo> getParamClassInfo() {
        ArrayList<ParamClassInfo> types = new ArrayList<>();
        // A null spec is treated as empty, giving an empty list instead of an exception. Only
        // tokens starting with '%' count, so a spec with two such tokens gives two entries.
        for (String token : BlockSpecUtil.splitSpec(spec == null ? "" : spec)) {
            if (token.startsWith("%")) {
                types.add(new ParamClassInfo(token));
            }
        }
        return types;
    }
}

package com.lanvalio.sketch.beans;

import java.util.ArrayList;

/** One block of a block collection (read with Gson, one JSON object per line). */
public class BlockBean {
    public ArrayList<String> parameters = new ArrayList<>();
}

/*
 * One favourite more block with its blocks; isSelected is the row selection flag set by the list's
 * click handler.
 */
package com.lanvalio.sketch.beans;

import java.util.ArrayList;

public class MoreBlockCollectionBean {
    public String name;
    public String spec;
    public ArrayList<BlockBean> blocks = new ArrayList<>();
    public boolean isSelected;
}

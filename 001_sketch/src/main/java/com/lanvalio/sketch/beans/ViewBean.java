/*
 * Gson bean for one view; its nested beans start as new objects, so a bean built without those
 * keys still has them.
 */
package com.lanvalio.sketch.beans;

/** One view of a shared view collection (read with Gson). */
public class ViewBean {
    public LayoutBean layout = new LayoutBean();
    public ImageBean image = new ImageBean();

    public static class LayoutBean {
        public String backgroundResource;
    }

    public static class ImageBean {
        public String resName;
    }
}

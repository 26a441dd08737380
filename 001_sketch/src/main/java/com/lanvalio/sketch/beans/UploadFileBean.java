/*
 * One upload entry; the constructor stores the media type as text, so MediaType.PNG becomes
 * "image/png".
 */
package com.lanvalio.sketch.beans;

import com.google.common.net.MediaType;

/** One file to upload: its type, its name on the server and its local path. */
public class UploadFileBean {
    public String contentType;
    public String name;
    public String path;

    public UploadFileBean(MediaType type, String name, String path) {
        this.contentType = type.toString();
        this.name = name;
        this.path = path;
    }
}

/*
 * One project resource, with a flag for whether it is picked for sharing.
 */
package com.lanvalio.sketch.beans;

public class ProjectResourceBean {
    public boolean isSelected;
    public String resName;
    public String resFullName;
}

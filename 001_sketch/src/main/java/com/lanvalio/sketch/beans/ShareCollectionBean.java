/*
 * Holder passed to each share wizard page's fillData, gathering the collection's fields,
 * screenshots, tags and picked items.
 */
package com.lanvalio.sketch.beans;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

/** What the share wizard collects for one shared collection. */
public class ShareCollectionBean {
    /**
     * Free-form fields keyed by name, whose values can be of any type.
     */
    public HashMap<String, Object> collectionData = new HashMap<>();
    public ArrayList<String> arrExistScreens = new ArrayList<>();
    public ArrayList<Bitmap> arrScreens = new ArrayList<>();
    public ArrayList<String> arrAddedTags = new ArrayList<>();
    public ArrayList<String> arrAllTags = new ArrayList<>();
    /**
     * Null until a more block is picked, whereas the list fields start empty and never null.
     */
    public MoreBlockCollectionBean selectedMoreBlock;
    public ArrayList<ProjectResourceBean> selectedImages = new ArrayList<>();
    public ArrayList<ProjectResourceBean> selectedFonts = new ArrayList<>();
    public ArrayList<ProjectResourceBean> selectedSounds = new ArrayList<>();
}

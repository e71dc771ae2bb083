/*
 * A serializable record of one image: its paths, its name and a selected flag that the grid
 * adapter toggles.
 */
package com.qualarel.smh.client.photosmanger.album;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String thumbnail;
    public String path;
    public String name;
    public boolean selected = false;
}

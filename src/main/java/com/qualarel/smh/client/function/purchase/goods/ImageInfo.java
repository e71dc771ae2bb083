package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * A spec value of a combination (a "specification_value" entry), or an image. The same slots are
 * written under two sets of names: url = svId (sv_id), thumb = keyName (key_name), width =
 * valueName (value_name), height = sid (sid).
 */
public class ImageInfo implements Serializable {
    private String url;
    private String thumb;
    private String width;
    private String height;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSvId(String svId) {
        this.url = svId;
    }

    public String getImageUrl() {
        return url;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setKeyName(String keyName) {
        this.thumb = keyName;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setValueName(String valueName) {
        this.width = valueName;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setSid(String sid) {
        this.height = sid;
    }
}

package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * A goods detail as the detail head fragment shows it: its top (banner) image.
 */
public class GoodsDetailsBean implements Serializable {
    private ImageInfo top;

    public ImageInfo getTop() {
        return top;
    }
}

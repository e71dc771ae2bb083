/*
 * Holds one banner's fields and builds the banner list from a JSON response. parseBanners reads
 * the "data" array of the response body. It copies each element's string values into a new
 * BannerBean under the matching keys and returns the list.
 */
package com.qualarel.smh.client.function.index.bean;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerBean {
    private String id;
    private String name;
    private String url;
    private String image;
    private String urlType;
    private String urlId;

    /**
     * Never returns null: invalid JSON gives an empty list, and an error partway through the array
     * returns the banners built before it, because the catch only logs.
     */
    public static List<BannerBean> parseBanners(String response) {
        List<BannerBean> banners = new ArrayList<>();
        try {
            JsonHelper bodyHelper = new JsonHelper(new JSONObject(response));
            JSONArray data = bodyHelper.getArray("data");
            for (int i = 0; i < data.length(); i++) {
                BannerBean banner = new BannerBean();
                JsonHelper helper = new JsonHelper(data.getJSONObject(i));
                banner.setId(helper.getString("id"));
                banner.setName(helper.getString("name"));
                banner.setUrl(helper.getString("url"));
                banner.setImage(helper.getString("image"));
                // Keys are snake_case in the JSON, so url_type and url_id map to the urlType and
                // urlId fields.
                banner.setUrlType(helper.getString("url_type"));
                banner.setUrlId(helper.getString("url_id"));
                banners.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return banners;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrlType() {
        return urlType;
    }

    public void setUrlType(String urlType) {
        this.urlType = urlType;
    }

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }
}

package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;
import java.util.List;

/**
 * A spec group: its name (key_name) and its values. The group name is set as the key name and
 * read as the name; the values are set as list or items and read as list.
 */
public class KeyValue implements Serializable {
    private String keyName;
    private List<ListBean> list;

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getName() {
        return keyName;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public void setItems(List<ListBean> items) {
        this.list = items;
    }

    public List<ListBean> getList() {
        return list;
    }
}

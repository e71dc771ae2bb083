package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * One key of a goods' "temp" object: the spec group's key and its {@link KeyValue}, set as value
 * or key value. Sorted by key like {@link ListBean}.
 */
public class Temp implements Serializable, Comparable<Temp> {
    private String key;
    private KeyValue value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(KeyValue value) {
        this.value = value;
    }

    public void setKeyValue(KeyValue keyValue) {
        this.value = keyValue;
    }

    public KeyValue getValue() {
        return value;
    }

    @Override
    public int compareTo(Temp other) {
        return ListBean.compareKeys(key, other.key);
    }
}

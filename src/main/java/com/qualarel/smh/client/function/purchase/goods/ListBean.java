package com.qualarel.smh.client.function.purchase.goods;

import java.io.Serializable;

/**
 * One entry of a spec list: the value's key (its id) and the text shown for it. Sorted by key,
 * numerically when both keys are numbers.
 */
public class ListBean implements Serializable, Comparable<ListBean> {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int compareTo(ListBean other) {
        return compareKeys(key, other.key);
    }

    /** Numeric keys compare as numbers ("3" before "12"), any other as text; null comes first. */
    static int compareKeys(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        try {
            return Long.valueOf(a).compareTo(Long.valueOf(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }
}

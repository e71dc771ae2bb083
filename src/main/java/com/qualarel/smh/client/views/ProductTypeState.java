/*
 * Declares two yes/no queries: whether something is valid and whether it is selected.
 */
package com.qualarel.smh.client.views;

public interface ProductTypeState {

    boolean isValid();

    boolean isSelected();
}

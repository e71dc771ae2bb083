/*
 * Single-method callback; its flag gives the new state, true meaning expanded.
 */
package com.qualarel.smh.client.function.purchase;

public interface ToggleCallback {
	
	public void onToggle(boolean isExpand);
}

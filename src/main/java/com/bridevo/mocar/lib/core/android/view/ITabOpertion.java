/*
 * Asks whether the tab at a given index should show a red point.
 */
package com.bridevo.mocar.lib.core.android.view;

public interface ITabOpertion {
	boolean showRedPoint(int index);
}

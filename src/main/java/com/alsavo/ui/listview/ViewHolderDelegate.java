/*
 * Creates a new ViewHolder each time DataAdapter needs a fresh row.
 */
package com.alsavo.ui.listview;

public interface ViewHolderDelegate {
	ViewHolder getItemView();
}

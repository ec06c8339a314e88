/*
 * Callbacks a drag-and-drop list receives when an item moves or is dismissed.
 */
package com.telbeza.constellation.util.draganddropHelper;

public interface ItemTouchHelperAdapter {

    void onItemMove(int fromPosition, int toPosition);

    void onItemDismissed(int position);
}

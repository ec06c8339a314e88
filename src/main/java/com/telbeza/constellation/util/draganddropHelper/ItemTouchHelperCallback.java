package com.telbeza.constellation.util.draganddropHelper;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.ui.home.SwipeBackgroundHelper;

/**
 * Hands ItemTouchHelper's gestures to an ItemTouchHelperAdapter: a long press drags a row up or
 * down (onItemMove), and, when swiping is enabled, a swipe toward the start dismisses the row
 * (onItemDismissed) over the strip SwipeBackgroundHelper paints.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private final boolean mIsSwipeEnabled;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean isSwipeEnabled) {
        mAdapter = adapter;
        mIsSwipeEnabled = isSwipeEnabled;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = mIsSwipeEnabled ? ItemTouchHelper.START : 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismissed(viewHolder.getAdapterPosition());
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The distance at which SwipeBackgroundHelper turns the strip red: 40% of the width.
        return 0.4f;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            SwipeBackgroundHelper.paintDrawCommandToStart(c, viewHolder.itemView, R.drawable.ic_baseline_delete_24px, dX);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}

/*
 * Shows the current title's index items as a list in which each row has a name and an indicator
 * for its type. The title is read in onCreateView from the activity's TitleViewModel and passed to
 * TitleUtils.getIndexData, and IndexListAdapter binds the resulting items. A tap hands the row's
 * position to openIndex, and the toolbar's up button pops the back stack.
 */
package com.telbeza.constellation.ui.titleindexes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.IndexItem;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.index.HierarchicalListAdapter;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.util.ArrayList;

/**
 * Lists the indexes of the current title, opened from the index screen's menu. Picking one opens
 * that index at its position in the title's index list.
 */
public class SelectIndexFragment extends BaseFragment {
    private Toolbar mToolbar;
    private RecyclerView mIndexList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment does not receive the home item in onOptionsItemSelected,
        // so the up arrow would do nothing here.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_index, container, false);
        mToolbar = view.findViewById(R.id.list_toolbar);
        setupToolBar();

        // The title is the one the index screen shows, shared through the activity's view model.
        TitleViewModel titleViewModel = ViewModelProviders.of(getActivity()).get(TitleViewModel.class);
        // The adapter keeps this list itself, so each row's position is also the item's index in
        // the title's index list.
        ArrayList<IndexItem> indexItems = TitleUtils.getIndexData(titleViewModel.getTitle()).getIndexItems();
        mIndexList = view.findViewById(R.id.indexList_recycler_view);
        mIndexList.setAdapter(new IndexListAdapter(indexItems));
        return view;
    }

    private void setupToolBar() {
        // The heading comes from the layout; the toolbar keeps it when it becomes the action bar.
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // getSupportActionBar is nullable, so the up arrow is only enabled when an action bar is
        // present.
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Returning true consumes the home item, so the activity does not handle it as well.
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so each row's click can call the fragment's openIndex directly.
     */
    private class IndexListAdapter extends RecyclerView.Adapter<IndexListAdapter.ViewHolder> {
        private ArrayList<IndexItem> indexItems;

        private IndexListAdapter(ArrayList<IndexItem> indexItems) {
            this.indexItems = indexItems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_selection_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // A type of exactly "hierarchical" gets the hierarchical indicator. Any other value,
            // null included, gets the flat one, because equals is called on the literal.
            IndexItem indexItem = indexItems.get(position);
            holder.displayName.setText(indexItem.getDisplayName());
            // The same indicators the index list uses for its hierarchical and flat groups.
            holder.image.setImageResource("hierarchical".equals(indexItem.getType())
                    ? R.drawable.group_indicator_hierarchical_index : R.drawable.group_indicator_flat_index);
            // The listener is set again on every bind, so a recycled row opens the position it was
            // last bound to. For example, a row rebound from position 0 to position 3 opens index
            // 3.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is the one HierarchicalListFragment reads from the same list.
                    openIndex(position, false, HierarchicalListAdapter.BoxRowView);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count is read straight from the list, so an empty index list shows no rows.
            return indexItems.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView displayName;
            ImageView image;

            /**
             * Both ids come from the index_selection_item layout inflated in onCreateViewHolder.
             */
            private ViewHolder(View view) {
                super(view);
                displayName = view.findViewById(R.id.index_displayName);
                image = view.findViewById(R.id.index_image);
            }
        }
    }
}

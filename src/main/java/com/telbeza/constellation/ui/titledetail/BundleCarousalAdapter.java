/*
 * Shows a list of bundle models as rows in a RecyclerView carousel, each with a logo, title and
 * Android price, and passes taps back to a listener supplied by the caller. The adapter keeps a
 * reference to the caller's list, and both binding and getItemCount read from it. Click handlers
 * find the bundle by the holder's current adapter position, not the position it was bound at.
 */
package com.telbeza.constellation.ui.titledetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.Bundles;
import com.telbeza.constellation.util.TitleUtils;

import java.util.ArrayList;

public class BundleCarousalAdapter extends RecyclerView.Adapter<BundleCarousalAdapter.CarousalViewHolder> {
    private Context mContext;
    private ArrayList<Bundles> mBundlesList;
    private onItemClickListener mListener;

    /**
     * The list is stored as given, not copied, so the caller's later changes appear on the next
     * count or bind. The listener is called on every valid tap, so it must not be null.
     */
    BundleCarousalAdapter(Context context, ArrayList<Bundles> uploads, onItemClickListener listener) {
        mContext = context;
        mBundlesList = uploads;
        mListener = listener;
    }

    @NonNull
    @Override
    public CarousalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_detail_list_view, parent, false);
        return new CarousalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CarousalViewHolder holder, int position) {
        // Logo loading goes to TitleUtils with the context given to the constructor, not the
        // parent view's context.
        TitleUtils.setBundleLogo(mContext, holder.imageView, mBundlesList.get(position));
        holder.textView.setText(mBundlesList.get(position).getTitle());
        holder.tvPrice.setText(mBundlesList.get(position).getPrice_Android());
        // Each bind sets a new click listener, which replaces the one left over from the item this
        // recycled view showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time because the row may have moved since it was
                // bound. NO_POSITION means the item was removed or the data changed before the
                // next layout, so the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                mListener.onItemClick(mBundlesList.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBundlesList.size();
    }

    class CarousalViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView, tvPrice;

        CarousalViewHolder(@NonNull View itemView) {
            super(itemView);
            // These ids must exist in title_detail_list_view. Otherwise the fields stay null and
            // onBindViewHolder throws.
            imageView = itemView.findViewById(R.id.logo_progress_frame);
            textView = itemView.findViewById(R.id.title_text);
            tvPrice = itemView.findViewById(R.id.tvItemPrice);
        }
    }

    /**
     * Called with the Bundles object from the tapped row.
     */
    public interface onItemClickListener {
        void onItemClick(Bundles bundles);
    }
}

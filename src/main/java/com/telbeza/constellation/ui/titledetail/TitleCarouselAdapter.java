/*
 * Shows a list of Title models as carousel rows in a RecyclerView, each with a logo, name and Play
 * Store price, and passes taps to a caller-supplied listener. The adapter reads from the caller's
 * list reference for counting, binding and click lookup. The row layout and holder match the
 * bundle carousel, and only the model type and the getters used differ.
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
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.util.TitleUtils;

import java.util.ArrayList;

public class TitleCarouselAdapter extends RecyclerView.Adapter<TitleCarouselAdapter.CarousalViewHolder> {
    private Context mContext;
    private ArrayList<Title> mTitles;
    private onItemClickListener mListener;

    /**
     * The list reference is kept without a copy, so the caller must call the notify methods after
     * changing it. The listener must not be null, because each valid tap calls it.
     */
    TitleCarouselAdapter(Context context, ArrayList<Title> uploads, onItemClickListener listener) {
        mContext = context;
        mTitles = uploads;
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

        // TitleUtils loads the logo using the adapter's stored context, with its flag argument set
        // to false.
        TitleUtils.setTitleLogo(mContext, holder.imageView, mTitles.get(position), false);
        holder.textView.setText(mTitles.get(position).getTitleName());
        holder.tvPrice.setText(mTitles.get(position).getPlayStorePrice());
        // Each bind replaces the click listener, so a recycled row never reports its old title.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is resolved on tap instead of captured at bind time, because later
                // inserts or removals shift rows. A pending removal gives NO_POSITION, and the tap
                // is dropped.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                mListener.onItemClick(mTitles.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTitles.size();
    }

    class CarousalViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView, tvPrice;

        CarousalViewHolder(@NonNull View itemView) {
            super(itemView);
            // If any of these ids is missing from the inflated layout, the field is null and the
            // first bind fails.
            imageView = itemView.findViewById(R.id.logo_progress_frame);
            textView = itemView.findViewById(R.id.title_text);
            tvPrice = itemView.findViewById(R.id.tvItemPrice);
        }
    }

    /**
     * Receives the Title object from the tapped row.
     */
    public interface onItemClickListener {
        void onItemClick(Title title);
    }
}

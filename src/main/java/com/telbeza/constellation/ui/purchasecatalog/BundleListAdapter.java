/*
 * Builds one card page per bundle for a ViewPager, showing the bundle's title, logo and a
 * buy-or-restore button. Each page's view serves as its own key: instantiateItem inflates it and
 * adds it to the container, isViewFromObject matches it by equality, and destroyItem removes it.
 * Taps on the card and on the button go to the supplied listener with the bundle at that page's
 * position.
 */
package com.telbeza.constellation.ui.purchasecatalog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.telbeza.constellation.R;
import com.telbeza.constellation.repository.models.Bundles;
import com.telbeza.constellation.util.TitleUtils;

import java.util.ArrayList;

public class BundleListAdapter extends PagerAdapter {

    private String TAG = this.getClass().getSimpleName ();
    private Context mContext;
    private LayoutInflater inflator;
    private ArrayList<Bundles> mBundlesList;
    private onItemClickListener listener;

    public BundleListAdapter(Context context, ArrayList<Bundles> mBundlesList, onItemClickListener listener) {
        this.mContext = context;
        this.mBundlesList = mBundlesList;
        this.inflator = LayoutInflater.from (context);
        this.listener = listener;
    }

    public interface onItemClickListener {
        void onItemClick(Bundles bundles);

        void onButtonCLick(Bundles bundles);
    }

    @Override
    public int getCount() {
        return mBundlesList.size ();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated view itself as the page key.
        return view.equals (object);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        View itemView = inflator.inflate(R.layout.bundle_card_view, container, false);

        ImageView logoImage = itemView.findViewById(R.id.imageView);

        TextView bundleName = itemView.findViewById(R.id.tvBundleName);

        Button btnBuyRestore = itemView.findViewById(R.id.btnBundleBuyRestore);

        CardView bundleCard = itemView.findViewById(R.id.bundleCard);

        bundleName.setText(mBundlesList.get(position).getTitle());

        // Purchase values 1 and 2 both label the button RESTORE; any other value shows the
        // bundle's Android price text instead.
        if (mBundlesList.get(position).isPurchased() == 2 || mBundlesList.get(position).isPurchased() == 1) {
            btnBuyRestore.setText("RESTORE");
        } else {
            btnBuyRestore.setText(mBundlesList.get(position).getPrice_Android());
        }

        // Without a marketing image, the logo view keeps whatever the layout defines.
        if (mBundlesList.get(position).getMarketingImage() != null)
            TitleUtils.setBundleLogo(mContext, logoImage, mBundlesList.get(position));


        bundleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time, so the bundle reported is whatever sits at this
                // position when tapped.
                listener.onItemClick(mBundlesList.get(position));
            }
        });

        btnBuyRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonCLick(mBundlesList.get(position));
            }
        });
        // The page is added to the container here, and destroyItem undoes this with removeView.
        container.addView(itemView, 0);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}

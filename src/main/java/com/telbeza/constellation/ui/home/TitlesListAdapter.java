/*
 * Binds a list of Title objects to rows whose look depends on the source fragment name and on each
 * title's download status, which is read from the database. For "PurchaseFragment" rows show a
 * price, RESTORE or FREE button; for any other source they show a download, drag, progress or
 * extraction indicator. The adapter also takes drag and swipe events through
 * ItemTouchHelperAdapter: a move swaps two entries and reports the new order, and a dismissal
 * removes the title, marks it not downloaded, deletes its files and reports the removal. Row
 * clicks go to onItemClickListener with the Title at the row's current position.
 */
package com.telbeza.constellation.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.util.draganddropHelper.ItemTouchHelperAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter class for the titles RecyclerView
 */

public class TitlesListAdapter extends RecyclerView.Adapter<TitlesListAdapter.TitleViewHolder> implements ItemTouchHelperAdapter {

    private Context mContext;
    private ArrayList<Title> mTitlesList;
    /**
     * Called without a null check on every click, move and dismissal, so it must be set.
     */
    private onItemClickListener listener;
    /**
     * Compared with "PurchaseFragment" on each bind via equals, so it must not be null.
     */
    private String mSourceFragment;

    /**
     * The list passed in is held, not copied, so reordering and removals here change the caller's
     * list, and updateTitleList clears it when given another list.
     */
    public TitlesListAdapter(Context context, ArrayList<Title> titles, String sourceFragment, onItemClickListener listener) {
        this.mContext = context;
        this.mTitlesList = titles;
        this.mSourceFragment = sourceFragment;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_title_item, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TitleViewHolder holder, int position) {
        Title title = mTitlesList.get(holder.getAdapterPosition());
        if (title != null) {
            // Title names may carry HTML markup, which is rendered rather than shown as tags.
            holder.titleName.setText(Html.fromHtml(title.getTitleName()));
            // In both Fragment
            boolean isFileExists = AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(title.getProductKey()) == Constants.DOWNLOADED;
            if (mSourceFragment.equals("PurchaseFragment")) {
                /* If source is from Purchase fragment */
                holder.titleName.setTextColor(Color.BLACK);
                holder.btBuyRestore.setVisibility(View.VISIBLE);
                holder.imgTitleMore.setVisibility(View.GONE);
                holder.progressFrame.setVisibility(View.GONE);
                // The label is set three times in order and the last match wins: price, then
                // RESTORE if purchased, then FREE for free content; a free title that is also
                // purchased shows FREE.
                holder.btBuyRestore.setText(title.getPlayStorePrice());
                if (DataManager.isInAppPurchasedForTitle(title)) {
                    holder.btBuyRestore.setText("RESTORE");
                }
                if (title.getContentType() == Constants.FREE) {
                    holder.btBuyRestore.setText("FREE");

                }

            } else {/* Any other source: show the download state */
                // Reads the same status again to choose which indicator the row shows.
                int downloadSate = AppDatabase.getInstance(mContext).titleDao().getTitleDownloadedStatus(title.getProductKey());
                // The status codes 4 and 2 are written as literals; 2 gets the same download frame
                // as NOTDOWNLOADED. A status that matches no case leaves the row's views as an
                // earlier binding left them.
                switch (downloadSate) {
                    case Constants.NOTDOWNLOADED:
                        showDownloadFrame(holder);
                        break;
                    case Constants.DOWNLOADED:
                        // A downloaded buzz title gets no button or icon at all, while other
                        // downloaded titles show the drag handle.
                        if (title.isBuzz()) {
                            hideAllFrames(holder);
                        } else {
                            showDragFrame(holder);
                        }
                        break;
                    case 4:
                        showProgressFrame(holder, title);
                        break;
                    case Constants.EXTRACTING:
                        showZipExtraction(holder);
                        break;
                    case 2:
                        showDownloadFrame(holder);
                        break;
                }
                // Runs after the switch, so an external link hides every control whatever the
                // download status is.
                if (title.isExternalLink()) {
                    hideAllFrames(holder);
                }
            }

            // The downloaded flag is passed along with the title so the logo can depend on it.
            TitleUtils.setTitleLogo(mContext, holder.imgTitleImage, title, isFileExists);
        }

    }

    /**
     * Extraction shows only the indeterminate loading spinner: both percentage bars are hidden and
     * the percentage text is cleared.
     */
    private void showZipExtraction(TitleViewHolder holder) {
        holder.txtDownload.setText("");
        holder.titleName.setTextColor(Color.GRAY);
        holder.buttonFrame.setVisibility(View.GONE);
        holder.imgTitleMore.setVisibility(View.GONE);
        holder.progressFrame.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.backgroundProgressBar.setVisibility(View.GONE);
        holder.loadingBar.setVisibility(View.VISIBLE);

    }

    /**
     * Each show method sets every view it depends on, because a recycled holder still carries the
     * state of the last row bound to it.
     */
    private void showDownloadFrame(TitleViewHolder holder) {
        holder.titleName.setTextColor(Color.GRAY);
        holder.progressFrame.setVisibility(View.GONE);
        holder.btBuyRestore.setVisibility(View.GONE);
        holder.buttonFrame.setVisibility(View.VISIBLE);
        holder.imgTitleMore.setVisibility(View.VISIBLE);
        // Not downloaded: a cloud download icon in the theme color, with the title greyed. The
        // icon's scale is reset to 1 on every bind.
        holder.imgTitleMore.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_baseline_cloud_download_24px));
        holder.imgTitleMore.setColorFilter(mContext.getResources().getColor(R.color.theme_primary_color));
        holder.imgTitleMore.setScaleX(1f);
        holder.imgTitleMore.setScaleY(1f);

    }

    /**
     * Downloaded: a grey drag handle icon and a black title.
     */
    private void showDragFrame(TitleViewHolder holder) {
        holder.titleName.setTextColor(Color.BLACK);
        holder.progressFrame.setVisibility(View.GONE);
        holder.btBuyRestore.setVisibility(View.GONE);
        holder.buttonFrame.setVisibility(View.VISIBLE);
        holder.imgTitleMore.setVisibility(View.VISIBLE);
        holder.imgTitleMore.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_baseline_drag_indicator_24px));
        holder.imgTitleMore.setColorFilter(mContext.getResources().getColor(R.color.LightGrey));
        holder.imgTitleMore.setScaleX(1f);
        holder.imgTitleMore.setScaleY(1f);

    }

    private void hideAllFrames(TitleViewHolder holder) {
        holder.titleName.setTextColor(Color.BLACK);
        holder.progressFrame.setVisibility(View.GONE);
        holder.btBuyRestore.setVisibility(View.GONE);
        holder.buttonFrame.setVisibility(View.GONE);
        holder.imgTitleMore.setVisibility(View.GONE);
    }


    /**
     * The percentage feeds both the label and the bar; a value of 42 shows "42%" and fills the bar
     * to 42.
     */
    private void showProgressFrame(TitleViewHolder holder, Title title) {
        holder.titleName.setTextColor(Color.GRAY);
        holder.buttonFrame.setVisibility(View.GONE);
        holder.imgTitleMore.setVisibility(View.GONE);
        holder.progressFrame.setVisibility(View.VISIBLE);
        holder.loadingBar.setVisibility(View.GONE);
        holder.backgroundProgressBar.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);

        String downloadPer = title.getDownloadPercentage() + "%";
        holder.txtDownload.setText(downloadPer);
        holder.progressBar.setProgress(title.getDownloadPercentage());
    }

    /**
     * clear() runs on the held list before the reference is replaced, unless the same list object
     * is passed back.
     */
    public void updateTitleList(ArrayList<Title> updateTitleList) {
        if (this.mTitlesList != updateTitleList) this.mTitlesList.clear();
        this.mTitlesList = updateTitleList;
        // Every row is rebound, since no finer change information exists here.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mTitlesList.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Only the two entries trade places; the ones between them do not shift, so moving 1 to 2
        // in [A, B, C] gives [A, C, B]. The listener gets the reordered list before the view is
        // told about the move.
        Collections.swap(mTitlesList, fromPosition, toPosition);
        listener.onDragAndDrop(mTitlesList);
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public void onItemDismissed(int position) {
        // The title is fetched before removal because its product key is needed for the status
        // reset and the file paths.
        Title title = mTitlesList.get(position);
        mTitlesList.remove(position);

        /* deleteFolder title */
        AppDatabase.getInstance(mContext).titleDao().setTitleDownloadedStatus(Constants.NOTDOWNLOADED, title.getProductKey());
        removeTitleFiles(title);
        listener.onRemove(mTitlesList, title);
        notifyItemRemoved(position);
    }

    /**
     * Picks the folder name from the purchase state: a user who has not bought the title gets
     * currentEdition plus ".sample" under the regular store, and a buyer gets the purchased
     * edition under the purchase store for the customer. For product key ABC and current edition 7
     * without a purchase, this deletes the folder ABC.7.sample and the file ABC.7.sample.manifest.
     */
    private void removeTitleFiles(Title title) {
        String currentEdition = title.getCurrentEdition();
        String pariticularEdition;
        boolean isPurchased;
        // isPurchased simply records which branch ran, for use below.
        if (!DataManager.isPurchasedUser(title)) {
            pariticularEdition = currentEdition + ".sample";
            isPurchased = false;
        } else {
            pariticularEdition = DataManager.getPurchasedEdition(title);
            isPurchased = true;
        }

        String customerId =  PrefUtils.getSkyscapeCustomerId();
            if (isPurchased) {
                String titlePathTPurchasetTitleStore = TitleSchemaHelper.getTitleStorePurchasePath(mContext,customerId);
                String path = titlePathTPurchasetTitleStore + File.separator + title.getProductKey() + "." + pariticularEdition;
                String pathOfManifest = titlePathTPurchasetTitleStore + File.separator + title.getProductKey() + "." + pariticularEdition + ".manifest";
                // Each delete is guarded by an existence check, so a missing file or folder is
                // skipped rather than treated as an error.
                if (FileUtils.checkIfExist(pathOfManifest)) {
                    FileUtils.deleteFile(pathOfManifest);
                }
                File titlePathTitleDirectory = new File(path);
                if (titlePathTitleDirectory.exists()) {
                    FileUtils.deleteDir(titlePathTitleDirectory);
                }
            } else {
                // isPurchased is always false in this branch, so the regular store path is
                // requested.
                String titlePathTitleStore = TitleSchemaHelper.getTitleStorePath(mContext,customerId, isPurchased);
                String path = titlePathTitleStore + File.separator + title.getProductKey() + "." + pariticularEdition;
                String pathOfManifest = titlePathTitleStore + File.separator + title.getProductKey() + "." + pariticularEdition + ".manifest";
                if (FileUtils.checkIfExist(pathOfManifest)) {
                    FileUtils.deleteFile(pathOfManifest);
                }
                File titlePathTitleDirectory = new File(path);
                if (titlePathTitleDirectory.exists()) {
                    FileUtils.deleteDir(titlePathTitleDirectory);
                }
            }

            // The title-level manifest, named after the product key alone, is removed whether or
            // not the title was bought.
            String titlePathTitleStore = TitleSchemaHelper.getTitleManifestStorePath(mContext);
            String path = titlePathTitleStore + File.separator + title.getProductKey() + ".manifest";
            if (FileUtils.checkIfExist(path)) {
                FileUtils.deleteFile(path);
            }
    }


    /**
     * An inner, non-static class, so its click handlers can reach the adapter's listener and
     * current list.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleName;
        ImageView imgTitleImage;
        ImageView imgTitleMore;
        Button btBuyRestore;
        FrameLayout progressFrame;
        FrameLayout buttonFrame;
        TextView txtDownload;
        ProgressBar progressBar;
        ProgressBar backgroundProgressBar;
        ProgressBar loadingBar;

        TitleViewHolder(View view) {
            super(view);
            this.titleName = view.findViewById(R.id.txtTitleNameItem);
            this.imgTitleImage = view.findViewById(R.id.imgTitleItem);
            imgTitleMore = view.findViewById(R.id.imgMoreItem);
            btBuyRestore = view.findViewById(R.id.btn_buyorrestore);
            progressFrame = view.findViewById(R.id.progressFrame);
            buttonFrame = view.findViewById(R.id.buttonFrame);
            txtDownload = view.findViewById(R.id.txtPogressBarMessage);
            progressBar = view.findViewById(R.id.progressBarDownloadPercentage);
            backgroundProgressBar = view.findViewById(R.id.progressBarBackground);
            loadingBar = view.findViewById(R.id.loading_progress);

            // The title is looked up at click time by the holder's current position, not captured
            // at bind time, so it stays right after moves; NO_POSITION means the row is being
            // removed or is not yet laid out, and the click is dropped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onItemClick(mTitlesList.get(getAdapterPosition()));
                }
            });

            btBuyRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onButtonCLick(mTitlesList.get(getAdapterPosition()));
                }
            });

            // The more icon reports through the same onButtonCLick callback as the buy button, so
            // the listener has to tell the two apart from the title's state.
            imgTitleMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    listener.onButtonCLick(mTitlesList.get(getAdapterPosition()));
                }
            });
        }

    }

    public interface onItemClickListener {

        public void onItemClick(Title title);

        public void onButtonCLick(Title title);

        /**
         * Gets the list with the title already removed, plus the removed title.
         */
        void onRemove(ArrayList<Title> titles, Title removedTitle);

        /**
         * Gets the whole list after each single swap, not only when the drag ends.
         */
        void onDragAndDrop(ArrayList<Title> titles);
    }
}

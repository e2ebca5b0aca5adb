/*
 * Adapter for a promo list with an optional loading footer at the end. The footer is a list entry:
 * addLoading appends an empty PartnerPromo as a placeholder and sets isLoadingVisible.
 * getItemViewType then reports the last position as the loading type, which onCreateViewHolder
 * inflates as a FooterHolder with a progress bar. Real rows bind through ViewHolder.onBind, and
 * tapping one opens PartnerActivity with the promo as JSON. Callers should call removeLoading
 * before adding a page with addAll, so the placeholder is never left in the middle of the list.
 */
package com.rallalin.clstoeng.promo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.PartnerPromo;
import com.rallalin.clstoeng.partner.PartnerActivity;

import java.util.List;

public class PromoRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context mContext;
    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    /**
     * True only while the last list entry is the placeholder added by addLoading.
     */
    private boolean isLoadingVisible = false;
    private clsApplication app;
    /**
     * Held by reference; the add and remove methods here keep this list and the notify calls in
     * step.
     */
    private List<PartnerPromo> partnerPromoList;

    public PromoRecyclerAdapter(Context context, clsApplication app, List<PartnerPromo> promoList){
        partnerPromoList =promoList;
        mContext = context;
        this.app = app;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {

            case VIEW_TYPE_NORMAL:
                return new ViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.partner_card, parent, false));

            case VIEW_TYPE_LOADING:
                return new FooterHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false));

            default:
                // Not reached in practice, since getItemViewType returns only the two types above.
                return null;

        }

    }

    @Override
    public void onBindViewHolder(BaseViewHolder viewHolder, int position) {
        // Binding is delegated to the holder; FooterHolder does not override onBind, so the
        // loading row gets only BaseViewHolder's handling.
        viewHolder.onBind(position);
    }

    @Override
    public int getItemViewType(int position) {
        // With the flag set and 4 entries, position 3 is the placeholder and gets the loading
        // type, while positions 0 to 2 are normal.
        if (isLoadingVisible && position == partnerPromoList.size() - 1) {
            return VIEW_TYPE_LOADING;
        }else
            return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        return partnerPromoList == null ? 0 : partnerPromoList.size();
    }

    public void add(PartnerPromo promo) {
        partnerPromoList.add(promo);
        // Notifies just the appended position, so existing rows are not rebound.
        notifyItemInserted(partnerPromoList.size() - 1);
    }

    public void addAll(List<PartnerPromo> promos) {
        for (PartnerPromo promo : promos) {
            add(promo);
        }
    }

    /**
     * indexOf uses PartnerPromo's equals and finds the first match, so among equal duplicates the
     * earliest one is removed; an item that is not in the list is ignored.
     */
    private void remove(PartnerPromo promo) {
        int position = partnerPromoList.indexOf(promo);
        if (position > -1) {
            partnerPromoList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Must be paired with removeLoading before the next page is added; otherwise the blank
     * placeholder ends up ahead of the new rows and is no longer the last entry, so it gets the
     * normal row type.
     */
    public void addLoading() {
        isLoadingVisible = true;
        add(new PartnerPromo());
    }

    public void removeLoading() {
        isLoadingVisible = false;

        // Assumes the placeholder is the last entry; on an empty list getItem(-1) throws
        // IndexOutOfBoundsException.
        int position = partnerPromoList.size() - 1;
        PartnerPromo item = getItem(position);

        if (item != null) {
            partnerPromoList.remove(item);
            notifyItemRemoved(position);
        }
    }

    public void clear() {
        // The flag is cleared first so no row is typed as loading while items are removed;
        // removing position 0 one at a time sends a separate notifyItemRemoved for each item.
        isLoadingVisible = false;
        while (getItemCount() > 0) {
            remove(getItem(0));
        }
    }

    PartnerPromo getItem(int position) {
        return partnerPromoList.get(position);
    }

    public class ViewHolder extends BaseViewHolder {

        public ImageView thumbnail;
        public TextView mTitle;
        public TextView mStreet;
        public TextView mWaktu;
        public ImageView mLogo;
        public Button mReadMore;

        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            mTitle = itemView.findViewById(R.id.title);
            mStreet = itemView.findViewById(R.id.street);
            mWaktu = itemView.findViewById(R.id.waktu);
            mLogo = itemView.findViewById(R.id.logo);
            mReadMore = itemView.findViewById(R.id.readmore);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);

            // Address, information and logo are all read from the master partner, so each real
            // promo must carry one.
            final PartnerPromo partner = partnerPromoList.get(position);

            mTitle.setText(partner.getTitle());
            mStreet.setText(partner.getMasterPartner().getAddress());
            mWaktu.setText(partner.getMasterPartner().getInformation());

            Glide.with(mContext)
                    .load(partner.getImageBannerPath())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .fitCenter()
                    .placeholder(R.drawable.deals_default)
                    .into(thumbnail);

            Glide.with(mContext)
                    .load(partner.getMasterPartner().getLogoPath())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .fitCenter()
                    .placeholder(R.drawable.no_logo)
                    .into(mLogo);

            // Listeners are set on each bind so a recycled row always opens the promo now at its
            // position; the banner and the read-more button start the same screen with the promo
            // as JSON under "promo".
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PartnerActivity.class);
                    intent.putExtra("promo", app.getGson().toJson(partner));
                    mContext.startActivity(intent);
                }
            });

            mReadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PartnerActivity.class);
                    intent.putExtra("promo", app.getGson().toJson(partner));
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        protected void clear() {

        }
    }

    public class FooterHolder extends BaseViewHolder {

        ProgressBar mProgressBar;

        public FooterHolder(View itemView) {
            super(itemView);
            mProgressBar =  itemView.findViewById(R.id.progress_circular);
        }

        @Override
        protected void clear() {

        }
    }

}

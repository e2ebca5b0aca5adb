/*
 * Shows partner promos as cards with a banner, the partner's logo, and its address and information
 * text. Tapping the banner or the read-more button opens PartnerActivity for that promo. Both taps
 * send the promo as JSON under the "promo" extra, built with the application's Gson instance. Each
 * bind reads partner data through getMasterPartner, so every promo in the list needs a non-null
 * master partner.
 */
package com.rallalin.clstoeng.partner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.PartnerPromo;

import java.util.List;

public class PartnerAdapter extends RecyclerView.Adapter<PartnerAdapter.MyViewHolder> {

    private Context mContext;
    private List<PartnerPromo> partnerPromoList;
    private clsApplication app;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView mTitle,mStreet,mWaktu;
        public ImageView mLogo;
        public Button mReadMore;


        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            mTitle = view.findViewById(R.id.title);
            mStreet = view.findViewById(R.id.street);
            mWaktu = view.findViewById(R.id.waktu);
            mLogo = view.findViewById(R.id.logo);
            mReadMore = view.findViewById(R.id.readmore);

        }
    }


    public PartnerAdapter(Context mContext, List<PartnerPromo> partnerPromoList,clsApplication app) {
        this.mContext = mContext;
        this.partnerPromoList = partnerPromoList;
        this.app = app;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.partner_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Position indexes straight into the list given to the constructor, so the caller owns
        // that list and must notify the adapter after changing it.
        final PartnerPromo partner = partnerPromoList.get(position);

        holder.mTitle.setText(partner.getTitle());
        holder.mStreet.setText(partner.getMasterPartner().getAddress());
        holder.mWaktu.setText(partner.getMasterPartner().getInformation());

        // The banner and the logo skip both Glide's disk cache and its memory cache, so each bind
        // fetches them again from their paths.
        Glide.with(mContext).load(partner.getImageBannerPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .fitCenter()
                .placeholder(R.drawable.deals_default)
                .into(holder.thumbnail);

        Glide.with(mContext).load(partner.getMasterPartner().getLogoPath()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .fitCenter()
                .placeholder(R.drawable.no_logo)
                .into(holder.mLogo);

        // Two listeners build the same intent, so the banner and the read-more button lead to the
        // same screen; a change to one should be mirrored in the other.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PartnerActivity.class);
                intent.putExtra("promo",app.getGson().toJson(partner));
                mContext.startActivity(intent);
            }
        });

        holder.mReadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PartnerActivity.class);
                intent.putExtra("promo",app.getGson().toJson(partner));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return partnerPromoList.size();
    }

}

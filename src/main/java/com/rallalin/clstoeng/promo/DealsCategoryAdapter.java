/*
 * Shows each member card from a list as a logo tile and opens the deals screen for the tapped
 * card. onBindViewHolder loads the logo with Glide. It passes the card to DealsByCategoryActivity
 * as JSON under the "category" extra, the key that activity reads to choose which deals to fetch.
 */
package com.rallalin.clstoeng.promo;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.MasterMemberCard;

import java.util.List;

public class DealsCategoryAdapter extends RecyclerView.Adapter<DealsCategoryAdapter.MyViewHolder> {

    /**
     * Held by reference and not copied; callers that change this list must notify the adapter
     * themselves.
     */
    private List<MasterMemberCard> masterMemberCardList;
    private Context mContext;
    private clsApplication app;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);

            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public DealsCategoryAdapter(Context mContext, List<MasterMemberCard> masterMemberCardList, clsApplication app) {
        this.mContext = mContext;
        this.masterMemberCardList = masterMemberCardList;
        this.app = app;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_deals_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture it; the listener is replaced on
        // every bind, so a recycled tile always opens the card now at its position.
        final MasterMemberCard card = masterMemberCardList.get(position);
        // The default deals image is shown until the logo loads; disk caching is left to Glide's
        // automatic strategy.
        Glide.with(mContext)
                .load(card.getLogoPath())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .fitCenter()
                .placeholder(R.drawable.deals_default)
                .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DealsByCategoryActivity.class);
                intent.putExtra("category", app.getGson().toJson(card));
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return masterMemberCardList.size();
    }
}

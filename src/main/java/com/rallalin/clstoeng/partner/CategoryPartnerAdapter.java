/*
 * Shows partner categories as cards with a name and a logo, and opens the list of partners for a
 * category when its card is tapped. Each bind loads the logo through Glide and installs a click
 * listener that serialises the bound category to JSON with the application's Gson instance.
 * PartnerByCategoryActivity reads the same "category" extra back. The clsApplication passed in is
 * used only for that Gson instance.
 */
package com.rallalin.clstoeng.partner;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.MasterPartnerCategory;

import java.util.List;

public class CategoryPartnerAdapter extends RecyclerView.Adapter<CategoryPartnerAdapter.MyViewHolder> {

    private Context mContext;
    private List<MasterPartnerCategory> partnerCategories;
    private clsApplication app;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView mName;
        public CardView mCategory;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            mName = view.findViewById(R.id.name);
            mCategory = view.findViewById(R.id.category);

        }
    }


    public CategoryPartnerAdapter(Context mContext, List<MasterPartnerCategory> partnerCategories,clsApplication app) {
        this.mContext = mContext;
        this.partnerCategories = partnerCategories;
        this.app = app;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_partner_category, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MasterPartnerCategory category = partnerCategories.get(position);

        holder.mName.setText(category.getName());

        // Logos use Glide's automatic disk cache and the memory cache, unlike the promo banners in
        // PartnerAdapter. A placeholder shows while loading and a broken-picture icon shows when
        // the load fails.
        Glide.with(mContext).load(category.getLogoPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false)
                        .fitCenter()
                        .placeholder(R.drawable.ic_picture)
                        .error(R.drawable.ic_picture_broken)
                        .into(holder.thumbnail);

        // The listener captures the final category of this bind, so a recycled holder gets a fresh
        // listener for its new item instead of keeping the old one.
        holder.mCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PartnerByCategoryActivity.class);
                intent.putExtra("category", app.getGson().toJson(category));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return partnerCategories.size();
    }

}

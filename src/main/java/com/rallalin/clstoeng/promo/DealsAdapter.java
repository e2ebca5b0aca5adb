/*
 * Binds a list of Deals to RecyclerView cards that each show only a banner image. A tap opens
 * DealsActivity with the whole deal serialised to JSON under the "promo" extra when the deal has a
 * description. Without a description it opens the deal's website in a browser, and it does nothing
 * when neither is set.
 */
package com.rallalin.clstoeng.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.Deals;

import java.util.List;

public class DealsAdapter extends RecyclerView.Adapter<DealsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Held by reference rather than copied here, so getItemCount and binding follow whatever the
     * list holds at that moment.
     */
    private List<Deals> dealsList;
    private clsApplication app;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }


    public DealsAdapter(Context mContext, List<Deals> dealsList, clsApplication app) {
        this.mContext = mContext;
        this.dealsList = dealsList;
        this.app = app;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.deals_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each bind reads the deal at the given position and replaces the thumbnail's previous
        // listener, so a recycled card never acts on an older deal.
        final Deals deals = dealsList.get(position);
        // The banner is cached on disk and in memory, with the default drawable shown while it
        // loads.
        Glide.with(mContext).load(deals.getImageBannerPath())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .fitCenter()
                .placeholder(R.drawable.deals_default)
                .into(holder.thumbnail);

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "promo" key matches the extra that DealsActivity decodes with the same
                // application Gson.
                if (deals.getDescription() != null && !deals.getDescription().isEmpty()) {
                    Intent i = new Intent(mContext, DealsActivity.class);
                    i.putExtra("promo",
                            app.getGson().toJson(deals));
                    mContext.startActivity(i);
                } else {
                    try {
                        if (deals.getWebsite() != null && !deals.getWebsite().isEmpty()) {
                            String url = deals.getWebsite();
                            if (!deals.getWebsite().contains("http://") && !deals.getWebsite().contains("https://"))
                                url = "https://" + deals.getWebsite();

                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            mContext.startActivity(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return dealsList.size();
    }
}

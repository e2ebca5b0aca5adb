/*
 * Shows a list of adverts as banner cards in a RecyclerView, one AdvertJoin per position. Each
 * holder inflates card_advert, and its constructor sizes the banner image once from the device
 * screen width, so binding only loads content. onBindViewHolder looks up the advert at the
 * position and hands it to the holder, which loads either an animated GIF or a still image through
 * Glide.
 */
package com.rallalin.clstoeng.advert;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.model.AdvertJoin;

import java.math.BigDecimal;
import java.util.List;

public class AdvertViewPagerAdapter extends RecyclerView.Adapter<AdvertViewPagerAdapter.AdvertViewHolder> {
    /**
     * The caller's list is kept by reference and may be null, in which case the adapter reports no
     * items.
     */
    private final List<AdvertJoin> advertList;

    public AdvertViewPagerAdapter(List<AdvertJoin> advertList) {
        this.advertList = advertList;
    }

    @NonNull
    @Override
    public AdvertViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View itemView = inflater.inflate(R.layout.card_advert, parent, false);
        // Return a new holder instance
        return new AdvertViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdvertViewHolder viewHolder, int position) {
        AdvertJoin advert = advertList.get(position);
        viewHolder.bind(advert);
    }

    @Override
    public int getItemCount() {
        if(advertList != null){
            return advertList.size();
        }else{
            return 0;
        }
    }

    // Provide a direct reference to each of the views with data items
    static class AdvertViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPoster;

        AdvertViewHolder(View view) {
            super(view);
            ivPoster = view.findViewById(R.id.imageadvert);
            // Banner height scaled from a 600x150 design to the screen width
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            BigDecimal screenWidth = new BigDecimal(width);
            BigDecimal designWidth = new BigDecimal(600);
            // Seven decimal places rounded down keep the scale slightly low: on a 1000-pixel-wide
            // screen the scale is 1.6666666, the height 249.999990, and intValue truncates it to
            // 249; on a 1080-pixel screen it is exactly 270.
            BigDecimal scale = screenWidth.divide(designWidth, 7, BigDecimal.ROUND_DOWN);
            BigDecimal designHeight = new BigDecimal(150);
            BigDecimal bannerHeight = scale.multiply(designHeight);

            // Width matches the parent and height is the computed banner height in pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight.intValue());
            ivPoster.setLayoutParams(params);
        }

        void bind(AdvertJoin advert){
            // An advert with a video part is loaded as a GIF from its video path; otherwise the
            // image path of the base advert is used, so getAdvert must be non-null in that case.
            // Both show blank_advert until the load finishes and allow disk and memory caching.
            if(advert.getVideoAdvert() != null){
                Glide.with(itemView.getContext())
                        .asGif()
                        .load(advert.getVideoAdvert().getVideoPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(false)
                        .placeholder(R.drawable.blank_advert)
                        .into(ivPoster);
            }else {

                Glide.with(itemView.getContext())
                        .load(advert.getAdvert().getImagePath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(false)
                        .placeholder(R.drawable.blank_advert)
                        .into(ivPoster);
            }
        }
    }
}

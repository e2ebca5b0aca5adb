/*
 * Dialog that shows one promo's banner image and opens PartnerActivity for that promo when the
 * image is tapped. The banner is loaded through Glide without disk or memory caching. The
 * application's Gson instance serialises the promo when it has no id.
 */
package com.rallalin.clstoeng.partner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.PartnerPromo;

public class PartnerPromoDialog extends Dialog {

    private clsApplication app;
    private ImageView imageView;

    public PartnerPromoDialog(Context context, PartnerPromo partnerPromo) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.partnerpromo_dialog);

        imageView = findViewById(R.id.image);

        app = (clsApplication) context.getApplicationContext();

        Glide.with(context).load(partnerPromo.getImageBannerPath())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .fitCenter()
                .placeholder(R.drawable.deals_default)
                .into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,PartnerActivity.class);
                // A non-zero id is passed as a string under "id". An id of 0 counts as absent, so
                // the whole promo goes as JSON under "promo" instead.
                if (partnerPromo.getId() != 0){
                    intent.putExtra("id",String.valueOf(partnerPromo.getId()));
                } else {
                    intent.putExtra("promo", app.getGson().toJson(partnerPromo));
                }
                context.startActivity(intent);
            }
        });
    }
}

/*
 * Lists a promo's partner addresses with title and street, and offers call and map actions that
 * are handed to an onClickListerner supplied by the caller. Each bind shows the call action only
 * when a phone string is present, and the map action only when both coordinates are non-zero. It
 * then installs click handlers that turn the address data into a phone number or a geo URI. The
 * adapter starts no call or map app itself; the listener decides what to do.
 */
package com.rallalin.clstoeng.partner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.MasterPartnerAddress;
import com.rallalin.clstoeng.model.PartnerPromoAddress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PartnerPromoAddressAdapter extends RecyclerView.Adapter<PartnerPromoAddressAdapter.MyViewHolder> {

    private Context mContext;
    private List<PartnerPromoAddress> addressList;
    private clsApplication app;
    private onClickListerner listerner;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView mTitle,mStreet;
        public LinearLayout mCall, mMaps;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            mTitle = view.findViewById(R.id.title);
            mStreet = view.findViewById(R.id.street);
            mCall = view.findViewById(R.id.call);
            mMaps = view.findViewById(R.id.location);

        }
    }

    public PartnerPromoAddressAdapter(Context mContext, List<PartnerPromoAddress> addressList, clsApplication app, onClickListerner listener) {
        this.mContext = mContext;
        this.addressList = addressList;
        this.app = app;
        this.listerner = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.partner_promo_address_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each list entry wraps a MasterPartnerAddress, and only that inner address is used for
        // display and actions.
        final MasterPartnerAddress address = addressList.get(position).getAddress();
        holder.mTitle.setText(address.getTitle());
        holder.mStreet.setText(address.getAddress());

        if (address.getPhone() != null && !address.getPhone().isEmpty()){
            holder.mCall.setVisibility(View.VISIBLE);
        } else {
            holder.mCall.setVisibility(View.GONE);
        }

        // A coordinate of exactly 0.0 counts as missing, so an address with a latitude or
        // longitude of zero gets no map action.
        if (address.getLat() != 0.0 && address.getLon() != 0.0){
            holder.mMaps.setVisibility(View.VISIBLE);
        } else {
            holder.mMaps.setVisibility(View.GONE);
        }

        holder.mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (address.getPhone() != null && !address.getPhone().isEmpty()){
                    // The phone field may hold several numbers separated by semicolons: "111;222"
                    // gives two entries and a choice dialog, while a single number skips the
                    // dialog.
                    List<String> items = new ArrayList<>(Arrays.asList(address.getPhone().split(";")));
                    if (items.size() > 1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mContext.getResources().getString(R.string.title_dialog_choose_phone));
                        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.select_dialog_singlechoice, new ArrayList<String>(items));
                        builder.setNegativeButton(mContext.getResources().getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listerner.onCall(arrayAdapter.getItem(which));
                            }
                        });

                        builder.show();
                    } else {
                        // With one entry, the whole phone string goes to onCall unchanged.
                        listerner.onCall(address.getPhone());
                    }
                }
            }
        });

        holder.mMaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locale.ENGLISH keeps a dot as the decimal separator. %f prints six decimals, so
                // latitude -6.2 and longitude 106.8 give geo:-6.200000,106.800000, followed by the
                // URI-encoded search name as the query.
                String GEO = String.format(Locale.ENGLISH,"geo:%f,%f?q=%s",address.getLat(),address.getLon(),Uri.encode(address.getSearchName()));
                // A non-empty share link selects the two-argument onLocation, so the listener gets
                // the link as well as the geo URI.
                if (address.getLinkShare() != null && !address.getLinkShare().isEmpty()){
                    listerner.onLocation(Uri.parse(GEO),address.getLinkShare());
                } else {
                    listerner.onLocation(Uri.parse(GEO));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    /**
     * Callbacks for the two row actions; onLocation comes in two forms, with and without a share
     * link.
     */
    public interface onClickListerner{
        void onCall(String pnumber);
        void onLocation(Uri uri);
        void onLocation(Uri uri, String link);
    }
}

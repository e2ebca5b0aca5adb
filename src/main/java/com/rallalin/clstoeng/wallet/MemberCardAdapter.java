/*
 * Binds each ListCard, cast to CardItem, to one card page. getItemViewType passes on the entry's
 * own type, onCreateViewHolder picks the layout and the view ids from that type, and
 * onBindViewHolder fills number and name and sets a click that opens a BarcodeDialog sized to the
 * screen. The list is kept by reference, not copied, so the caller must notify the adapter when it
 * changes it.
 */
package com.rallalin.clstoeng.wallet;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.BarcodeDialog;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.model.CardItem;
import com.rallalin.clstoeng.model.ListCard;
import com.rallalin.clstoeng.model.MemberCard;

import java.util.List;

/**
 * Member-card carousel of the wallet tab: one full-width card a page (toma_card or zojirushi_card
 * by ListCard.getType). Tapping a card shows its number as a barcode.
 */
public class MemberCardAdapter extends RecyclerView.Adapter<MemberCardAdapter.CardViewHolder> {

    private Context mContext;
    private List<ListCard> items;

    public MemberCardAdapter(Context context, List<ListCard> items) {
        this.mContext = context;
        this.items = items;
    }

    /**
     * The zojirushi flag picks ids for the same layout that onCreateViewHolder inflated with that
     * flag; the two layouts use different ids for number and name.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView mNomor, mNama;

        public CardViewHolder(View v, boolean zojirushi) {
            super(v);
            mNomor = v.findViewById(zojirushi ? R.id.nomor_zojirushi : R.id.nomor);
            mNama = v.findViewById(zojirushi ? R.id.nama_zojirushi : R.id.nama);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than CARD_ZOJIRUSHI gets toma_card.
        boolean zojirushi = viewType == ListCard.CARD_ZOJIRUSHI;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(zojirushi ? R.layout.zojirushi_card : R.layout.toma_card, parent, false);
        return new CardViewHolder(v, zojirushi);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        // Every entry must be a CardItem; any other ListCard subtype throws ClassCastException
        // here.
        final CardItem cardItem = (CardItem) items.get(position);
        final MemberCard memberCard = cardItem.getMemberCard();
        String no = memberCard.getCardNo();
        // grouped 4-4-4-rest like the barcode dialog
        if (no.length() > 12) {
            no = no.substring(0, 4) + " " + no.substring(4, 8) + " " + no.substring(8, 12) + " " + no.substring(12);
        }
        holder.mNomor.setText(no);
        String name = cardItem.getMember().getFullName();
        // Only the zojirushi layout shows the name in capitals, using the default locale.
        holder.mNama.setText(getItemViewType(position) == ListCard.CARD_ZOJIRUSHI ? name.toUpperCase() : name);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Screen size is read when tapped, so it follows the current orientation.
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                new BarcodeDialog(mContext, memberCard, metrics.widthPixels, metrics.heightPixels).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

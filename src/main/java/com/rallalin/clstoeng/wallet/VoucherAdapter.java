/*
 * Binds each Voucher to a voucher_card: a picture by type, the amount in the app's money format,
 * the expiry date, and the code. Tapping a card opens a BarcodeDialog for the code string, sized
 * to the screen as read at tap time. The list is kept by reference, not copied, so the caller must
 * notify the adapter after changing it.
 */
package com.rallalin.clstoeng.wallet;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.BarcodeDialog;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.Voucher;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Voucher carousel of the wallet tab: one full-width voucher_card a page, its picture chosen by
 * the voucher type. Tapping a voucher shows its code as a barcode.
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {

    private Context mContext;
    private List<Voucher> voucherList;

    public VoucherAdapter(Context context, List<Voucher> voucherList) {
        this.mContext = context;
        this.voucherList = voucherList;
    }

    public static class VoucherViewHolder extends RecyclerView.ViewHolder {
        ImageView mThumbnail;
        TextView mAmount, mExp, mCode;

        public VoucherViewHolder(View v) {
            super(v);
            mThumbnail = v.findViewById(R.id.thumbnail);
            mAmount = v.findViewById(R.id.amount);
            mExp = v.findViewById(R.id.exp);
            mCode = v.findViewById(R.id.nomor);
        }
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.voucher_card, parent, false);
        return new VoucherViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VoucherViewHolder holder, int position) {
        final Voucher voucher = voucherList.get(position);
        // The application object must be clsApplication, since it supplies the shared money
        // format; any other class throws ClassCastException.
        clsApplication app = (clsApplication) mContext.getApplicationContext();

        // ZOJIRUSHI_ONLY gets the zojirushi picture, TOMA_ONLY and TOMA_ZOJIRUSHI share the toeng
        // picture, and any other type falls to the generic vouchertoeng.
        if (voucher.getType() == Voucher.ZOJIRUSHI_ONLY) {
            holder.mThumbnail.setImageResource(R.drawable.e_voucher_zojirushi);
        } else if (voucher.getType() == Voucher.TOMA_ONLY || voucher.getType() == Voucher.TOMA_ZOJIRUSHI) {
            holder.mThumbnail.setImageResource(R.drawable.e_voucher_toeng);
        } else {
            holder.mThumbnail.setImageResource(R.drawable.vouchertoeng);
        }
        // The "Rp " prefix is fixed here; digits and grouping come from the app-wide money format.
        holder.mAmount.setText("Rp " + app.getMoneyFormat().format(voucher.getAmount()));
        // A new formatter each bind; the pattern gives a two-digit day, the short month name in
        // the default locale and a four-digit year, placed into text_in_voucher.
        holder.mExp.setText(mContext.getString(R.string.text_in_voucher,
                new SimpleDateFormat("dd MMM yyyy").format(voucher.getActiveUntil())));
        holder.mCode.setText(voucher.getCode());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                // The dialog gets the code string itself, where the member card adapter hands over
                // the whole MemberCard.
                new BarcodeDialog(mContext, voucher.getCode(), metrics.widthPixels, metrics.heightPixels).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return voucherList.size();
    }
}

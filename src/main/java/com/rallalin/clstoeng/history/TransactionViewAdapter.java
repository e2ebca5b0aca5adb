/*
 * Lists the lines of one reference, with one transaction_view_card per RefLine in list order. Each
 * bind writes the item code, quantity, description, price and amount, and money values go through
 * the application's money format with an "Rp " prefix. The tax and discount rows appear only when
 * those values are nonzero. The list is kept as passed, so the row count follows the caller's
 * list.
 */
package com.rallalin.clstoeng.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.RefLine;

import java.math.BigDecimal;
import java.util.List;

public class TransactionViewAdapter extends RecyclerView.Adapter<TransactionViewAdapter.MyViewHolder> {

    private Context mContext;
    private List<RefLine> refLines;
    private clsApplication app;

    public TransactionViewAdapter(Context mContext, List<RefLine> refLines, clsApplication app){
        this.mContext = mContext;
        this.refLines = refLines;
        this.app = app;
    }

    /**
     * Caches the row's views, found by id when the row is created, so each bind only sets text and
     * visibility.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView mItemCode, mQty, mDescription, mDiscount, mTax, mCost, mPrice;
        private LinearLayout mLayoutDiscount, mLayoutTax;

        public MyViewHolder(View itemView) {
            super(itemView);

            mItemCode = itemView.findViewById(R.id.item_code);
            mQty = itemView.findViewById(R.id.salesline_qty);
            mPrice = itemView.findViewById(R.id.salesline_price);
            mDescription = itemView.findViewById(R.id.salesline_description);
            mDiscount = itemView.findViewById(R.id.salesline_discount);
            mTax = itemView.findViewById(R.id.salesline_panel_tax);
            mCost = itemView.findViewById(R.id.salesline_panel_cost);

            mLayoutDiscount = itemView.findViewById(R.id.salesline_layout_discount);
            mLayoutTax = itemView.findViewById(R.id.salesline_layout_tax);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_view_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        RefLine r = refLines.get(position);
        holder.mItemCode.setText(r.getItemCode());
        holder.mQty.setText(String.valueOf(r.getQuantity()));
        // Price and amount share the same money format and "Rp " prefix as the activity's total.
        holder.mPrice.setText("Rp ".concat(app.getMoneyFormat().format(r.getPrice())));
        holder.mDescription.setText(String.valueOf(r.getItemDescription()));
        holder.mCost.setText("Rp ".concat(app.getMoneyFormat().format(r.getAmount())));

        // compareTo is used instead of equals so that scale is ignored. A tax of 0.00 counts as
        // zero here, while equals would treat it as different from BigDecimal.ZERO.
        if(r.getTax().compareTo(BigDecimal.ZERO) == 0) {
            // Visibility is set in both branches because holders are reused. A row hidden for a
            // zero-tax line must be shown again when it is bound to a line that has tax.
            holder.mLayoutTax.setVisibility(View.GONE);
        } else {
            holder.mLayoutTax.setVisibility(View.VISIBLE);
            // Tax is shown as the plain BigDecimal string without the money format, so 1500.00
            // prints as "1500.00".
            holder.mTax.setText(String.valueOf(r.getTax()));
        }

        // Discount follows the same zero rule and the same reuse reason as tax.
        if(r.getDiscount().compareTo(BigDecimal.ZERO) == 0) {
            holder.mLayoutDiscount.setVisibility(View.GONE);
        } else {
            holder.mLayoutDiscount.setVisibility(View.VISIBLE);
            // Like tax, the discount is shown as the plain BigDecimal string with no currency
            // prefix.
            holder.mDiscount.setText(String.valueOf(r.getDiscount()));
        }
    }

    @Override
    public int getItemCount() {
        return refLines.size();
    }
}

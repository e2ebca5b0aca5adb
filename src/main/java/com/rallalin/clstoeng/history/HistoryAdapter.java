/*
 * Shows one history list in a single RecyclerView, mixing date header rows and transaction rows.
 * getItemViewType asks each ListItem for its type, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder casts the item at that position back to DateItem or
 * TransactionItem to fill the row. A transaction row takes its number, label, store, description,
 * point text and colour from the reference object that belongs to its transaction type. Tapping an
 * earn or redeem row turns that reference into JSON with the application's Gson and opens
 * TransactionViewActivity with it. The caller's list is kept without copying, so the caller
 * decides the order and which header comes before which transactions.
 */
package com.rallalin.clstoeng.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Transaction;

import java.util.Collections;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts as an empty list, and the constructor replaces it with the caller's list.
     */
    private List<ListItem> items = Collections.emptyList();
    private Context mContext;
    private clsApplication app;

    /**
     * mContext supplies colours and starts the detail screen, and app supplies the Gson used in
     * the click handler.
     */
    public HistoryAdapter(Context mContext, List<ListItem> items, clsApplication app){
        this.items = items;
        this.mContext = mContext;
        this.app = app;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // viewType comes from getItemViewType, so a ListItem subclass that returns anything other
        // than the two constants reaches the exception below.
        switch (viewType) {
            case ListItem.TYPE_HEADER:
                v = inflater.inflate(R.layout.history_date_card, parent, false);
                return new HeaderViewHolder(v);
            case ListItem.TYPE_TRANSACTION:
                v = inflater.inflate(R.layout.history_card, parent, false);
                return  new HistoryViewHolder(v);
        }

        throw new IllegalStateException("Unsupported item type");

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is worked out again from the item, and the holder cast below matches it because
        // RecyclerView binds a holder created for the same view type.
        switch (getItemViewType(position)) {
            case ListItem.TYPE_HEADER:
                final DateItem item = (DateItem) items.get(position);

                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                headerHolder.tDate.setText(item.getTanggal());

                break;
            case ListItem.TYPE_TRANSACTION:
                final TransactionItem transItem = (TransactionItem) items.get(position);

                HistoryViewHolder historyHolder = (HistoryViewHolder) holder;

                // Only a card name equal to MasterMemberCard.CARD_1 gets the first label, and
                // every other name gets the second.
                if(transItem.getTransaction().getMemberCard().getCardType().getCardName().equals(MasterMemberCard.CARD_1)){
                    historyHolder.tCardType.setText("Toma Card");
                } else {
                    historyHolder.tCardType.setText("Zojirushi Card");
                }

                // Each branch reads a different reference of Transaction: getAdjRef for adjust,
                // getRef for earn, redeem and extra point, getBonusRef for bonus, and
                // getExpPointRef for expired. The reference matching the type must be present.
                if (transItem.getTransaction().getType().equals(Transaction.TYPE_ADJUST)) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getAdjRef().getDocNum());
                    historyHolder.tMsgType.setText("ADJUST");
                    historyHolder.tStore.setText(transItem.getTransaction().getAdjRef().getMerchant().getName());
                    historyHolder.tDescribe.setText(" -  " + transItem.getTransaction().getAdjRef().getRemarks());
                    historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Gray));
                    // Adjust, bonus and extra point rows are gray and earn rows are blue, and all
                    // of them get a "+" prefix, so 20 shows as "+20". Redeem and expired rows are
                    // orange and show the stored value with no prefix added.
                    historyHolder.tPoint.setText("+" + String.valueOf(transItem.getTransaction().getPoint()));
                } else if (transItem.getTransaction().getType().equals(Transaction.TYPE_REDEEM) || transItem.getTransaction().getType().equals(Transaction.TYPE_EARN)) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getRef().getDocNum());
                    // Earn and redeem rows take their label from the reference's own type instead
                    // of a fixed string.
                    historyHolder.tMsgType.setText(transItem.getTransaction().getRef().getType());
                    // The store name is reached through the reference's client, while the extra
                    // point branch reads the merchant straight from the reference.
                    historyHolder.tStore.setText(transItem.getTransaction().getRef().getClient().getMerchant().getName());
                    historyHolder.tDescribe.setText(" -  " + transItem.getTransaction().getRef().getClient().getDescription());

                    if (transItem.getTransaction().getType().equals(Transaction.TYPE_REDEEM)) {
                        historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.OrangeFFC200));
                        historyHolder.tPoint.setText(String.valueOf(transItem.getTransaction().getPoint()));
                    } else {
                        historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Blue0F3574));
                        historyHolder.tPoint.setText("+" + String.valueOf(transItem.getTransaction().getPoint()));
                    }
                } else if (transItem.getTransaction().getType().equals(Transaction.TYPE_BONUS)) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getBonusRef().getDocNum());
                    historyHolder.tMsgType.setText("BONUS");
                    historyHolder.tStore.setText(transItem.getTransaction().getBonusRef().getMerchant().getName());
                    historyHolder.tDescribe.setText(" -  " + transItem.getTransaction().getBonusRef().getRemarks());
                    historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Gray));
                    historyHolder.tPoint.setText("+" + String.valueOf(transItem.getTransaction().getPoint()));
                } else if (transItem.getTransaction().getType().equals(Transaction.TYPE_EXPIRED)) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getExpPointRef().getDocNum());
                    historyHolder.tMsgType.setText("EXPIRED");
                    // Expired points have no store or description, so dashes fill those fields.
                    historyHolder.tStore.setText(" - ");
                    historyHolder.tDescribe.setText(" -  ");
                    historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.OrangeFFC200));
                    historyHolder.tPoint.setText(String.valueOf(transItem.getTransaction().getPoint()));
                } else if (transItem.getTransaction().getType().equals(Transaction.TYPE_EXTRAPOINT)) {
                    historyHolder.tNoTrax.setText(transItem.getTransaction().getRef().getDocNum());
                    historyHolder.tMsgType.setText("EXTRAPOINT");
                    historyHolder.tStore.setText(transItem.getTransaction().getRef().getMerchant().getName());
                    historyHolder.tDescribe.setText(" - ");
                    historyHolder.tPoint.setTextColor(mContext.getResources().getColor(R.color.Gray));
                    historyHolder.tPoint.setText("+" + String.valueOf(transItem.getTransaction().getPoint()));
                }

                // The listener is set again on every bind, which replaces the one left from the
                // holder's earlier item. Because transItem is final, each listener captures the
                // item at this position.
                historyHolder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only earn and redeem rows open the detail screen, and taps on other
                        // types do nothing.
                        if (transItem.getTransaction().getType().equals(Transaction.TYPE_REDEEM) || transItem.getTransaction().getType().equals(Transaction.TYPE_EARN)) {
                            Intent intent;
                            intent = new Intent(mContext, TransactionViewActivity.class);
                            // The reference travels as a JSON string under the key "ref", and
                            // TransactionViewActivity parses it back into a Reference.
                            intent.putExtra("ref", app.getGson().toJson(transItem.getTransaction().getRef()));

                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each item decides its own type, so a new row kind needs a constant in ListItem plus a case
     * in both onCreateViewHolder and onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * The views of history_card are looked up once when the row is created and reused each time it
     * is bound again.
     */
    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tNoTrax;
        private TextView tMsgType;
        private TextView tPoint;
        private TextView tStore;
        private TextView tDescribe;
        private LinearLayout mLinearLayout;
        private TextView tCardType;

        HistoryViewHolder(View itemView) {
            super(itemView);

            tNoTrax = itemView.findViewById(R.id.notrax);
            tMsgType = itemView.findViewById(R.id.msg);
            tPoint = itemView.findViewById(R.id.point);
            tStore = itemView.findViewById(R.id.store);
            tDescribe = itemView.findViewById(R.id.desc);
            mLinearLayout = itemView.findViewById(R.id.linearLayout);
            tCardType = itemView.findViewById(R.id.cardType);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tDate;

        HeaderViewHolder(View itemView) {
            super(itemView);

            tDate = itemView.findViewById(R.id.header);
        }
    }
}

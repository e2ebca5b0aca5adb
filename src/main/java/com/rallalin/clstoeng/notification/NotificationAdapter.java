/*
 * Renders a mixed list of date headers and notification rows in a RecyclerView. getItemViewType
 * asks each item for its type code, onCreateViewHolder inflates the card layout for that code, and
 * onBindViewHolder casts the item and holder back to the classes chosen for the same code. The
 * adapter keeps the list reference it is given, so changes to that list show only after the caller
 * notifies the adapter.
 */
package com.rallalin.clstoeng.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.R;

import java.util.Collections;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ListItemNotification> items = Collections.emptyList();

    public NotificationAdapter(Context context,List<ListItemNotification> items) {
        this.items = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The viewType here comes from getItemViewType, so a new subclass of ListItemNotification
        // needs a case in this switch or view creation throws.
        switch (viewType) {
            case ListItemNotification.TYPE_DATE:
                return new HeaderViewHolder(inflater.inflate(R.layout.notification_date_card, parent, false));
            case ListItemNotification.TYPE_NOTIFICATION:
                return new NotificationViewHolder(inflater.inflate(R.layout.notification_card, parent, false));
            default:
                throw new IllegalStateException("Unsupported item type");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts rely on the type code matching the class: TYPE_DATE items must be
        // DateItemNotification and TYPE_NOTIFICATION items must be NotificationItem.
        switch (getItemViewType(position)) {
            case ListItemNotification.TYPE_DATE:
                DateItemNotification header = (DateItemNotification) items.get(position);
                ((HeaderViewHolder) holder).mDate.setText(header.getTanggal());
                break;
            case ListItemNotification.TYPE_NOTIFICATION:
                // The news description is shown after a leading " -  " marker.
                NotificationItem subItem = (NotificationItem) items.get(position);
                ((NotificationViewHolder) holder).mDescription.setText(" -  "+subItem.getNews().getDescription());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder{
        private TextView mDate;

        HeaderViewHolder(View itemView) {
            super(itemView);

            mDate = itemView.findViewById(R.id.header);
        }
    }

    private static class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView mDescription;

        NotificationViewHolder(View itemView) {
            super(itemView);

            mDescription = itemView.findViewById(R.id.desc);
        }
    }

}

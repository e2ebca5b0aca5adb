/*
 * Fills the home screen list with member cards, choosing one of three card faces by view type: 0
 * and 1 for the two kinds of member card, and -1 for a placeholder card shown when the list is
 * empty. Every face inflates the same home_card layout, and each view holder picks its face once
 * by setting the ViewFlipper's displayed child to 0, 1 or 2. getItemCount and getItemViewType
 * together produce the single placeholder row, and onBindViewHolder casts entries of types 0 and 1
 * to CardItem to fill names, card numbers, vouchers, points and expiring points. Amounts are
 * formatted with the money format held by the clsApplication passed in.
 */
package com.rallalin.clstoeng.beranda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalin.clstoeng.BarcodeDialog;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.CardItem;
import com.rallalin.clstoeng.model.ListCard;
import com.rallalin.clstoeng.wallet.AddMemberCardActivity;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class BerandaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to open the barcode dialog, start the add-card screen and read string resources and
     * screen size.
     */
    private Context mContext;
    /**
     * Replaced by the constructor argument; size() is called on it, so it must not be null.
     */
    private List<ListCard> items = Collections.emptyList();
    /**
     * Supplies the shared money format used for every amount shown on the cards.
     */
    private clsApplication app;


    /**
     * The list is kept by reference, so changes made to it and followed by a notify call show in
     * the adapter without a new instance.
     */
    public BerandaAdapter(Context context, List<ListCard> list, clsApplication app) {
        mContext = context;
        items = list;
        this.app = app;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = null;

        // View types 0 and 1 come from ListCard.getType() and -1 from getItemViewType on an empty
        // list; any other type throws IllegalStateException.
        switch(viewType){
            case 0:
                view = inflater.inflate(R.layout.home_card, parent, false);
                return new TomaViewHolder(view);
            case 1:
                view = inflater.inflate(R.layout.home_card, parent, false);
                return new ZojirushiViewHolder(view);
            case -1:
                view = inflater.inflate(R.layout.home_card, parent, false);
                return new BlankViewHolder(view);
            default:
                throw new IllegalStateException("Unsupported item type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branching on getItemViewType again keeps the cast below in step with the holder class
        // that onCreateViewHolder built for this type.
        switch(getItemViewType(position)){
            case 0:
                // Entries of type 0 must be CardItem instances, otherwise this cast throws
                // ClassCastException.
                final CardItem cardItem = (CardItem) items.get(position);
                TomaViewHolder tomaViewHolder = (TomaViewHolder) holder;
                // The entry must carry a member, a member card with a card number and a grade, and
                // a voucher summary; each is read without a null check.
                tomaViewHolder.nama.setText(cardItem.getMember().getFullName());
                // Numbers longer than 12 characters are split into groups of four with the rest at
                // the end: 1234567890123456 becomes "1234 5678 9012 3456". Numbers of 12
                // characters or fewer are shown unchanged.
                if(cardItem.getMemberCard().getCardNo().length() > 12){
                    tomaViewHolder.nomor.setText(
                            cardItem.getMemberCard().getCardNo().substring(0,4) + " " +
                            cardItem.getMemberCard().getCardNo().substring(4,8)+ " " +
                            cardItem.getMemberCard().getCardNo().substring(8,12) + " " +
                            cardItem.getMemberCard().getCardNo().substring(12));
                }else{
                    tomaViewHolder.nomor.setText(cardItem.getMemberCard().getCardNo());
                }
                // Voucher count and point total are shown as plain numbers, while money amounts go
                // through the shared money format.
                tomaViewHolder.mVoucher.setText(String.valueOf(cardItem.getSummaryVoucher().getQuantity()));
                tomaViewHolder.mPoin.setText(String.valueOf(cardItem.getMemberCard().getPoint()));
                tomaViewHolder.mAmountVoucher.setText(app.getMoneyFormat().format(cardItem.getSummaryVoucher().getAmount()));
                // The listener is set on every bind so a recycled holder opens the dialog for the
                // card it now shows; the dialog receives the member card and the screen size in
                // pixels.
                tomaViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BarcodeDialog barcodeDialog = new BarcodeDialog(mContext,
                                cardItem.getMemberCard(),
                                mContext.getResources().getDisplayMetrics().widthPixels,
                                mContext.getResources().getDisplayMetrics().heightPixels);
                        barcodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The window attributes are copied, widened to MATCH_PARENT and applied
                        // after show(), so the dialog spans the full screen width.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(barcodeDialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        barcodeDialog.show();
                        barcodeDialog.getWindow().setAttributes(lp);
                    }
                });
                try {
                    if (cardItem.getConversion().getRedeemAmount() != null) {
                        // The multiply runs before the division, so the rate is not cut to a whole
                        // number: 1000 per 300 points makes 833 for 250 points. A zero redeem
                        // point throws ArithmeticException, which is logged and shows 0.
                        long intAmountPoint = cardItem.getConversion().getRedeemAmount().longValue() * cardItem.getMemberCard().getPoint() / cardItem.getConversion().getRedeemPoint();
                        tomaViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(intAmountPoint));
                    } else {
                        // A missing redeem amount shows 0 without going through the exception path
                        // or the log.
                        tomaViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(0));
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null", and the exception
                    // is passed along so its stack trace is logged too.
                    Log.e("error", String.valueOf(e.getMessage()), e);
                    tomaViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(0));
                }
                tomaViewHolder.mMemberGroup.setText(cardItem.getMemberCard().getGrade().getGrade());

                // The expiring-points row shows only when there are expiring points and a date for
                // them; for example 500 points due shows the text_point string filled with "500"
                // and the date as day, abbreviated month and year.
                if (cardItem.getMemberCard().getExpiredPoint() != 0 && cardItem.getMemberCard().getExpiredPointDate() != null) {
                    tomaViewHolder.mExpiredLayout.setVisibility(View.VISIBLE);
                    tomaViewHolder.mExpiredPoint.setText(mContext.getResources().getString(R.string.text_point, app.getMoneyFormat().format(cardItem.getMemberCard().getExpiredPoint())));
                    // A new formatter is built on each bind and uses the default locale for the
                    // month name.
                    tomaViewHolder.mExpiredPointDate.setText(new SimpleDateFormat("dd MMM yyyy").format(cardItem.getMemberCard().getExpiredPointDate()));
                } else {
                    // INVISIBLE, unlike GONE, keeps the row's space in the layout; the texts are
                    // still reset because the holder may be reused from a card that showed them.
                    tomaViewHolder.mExpiredLayout.setVisibility(View.INVISIBLE);
                    tomaViewHolder.mExpiredPoint.setText(app.getMoneyFormat().format(0));
                    tomaViewHolder.mExpiredPointDate.setText("0");
                }
                break;
            case 1:
                // Type 1 entries must also be CardItem instances; this face shows the name in
                // upper case and adds a card expiry text.
                final CardItem cardItemZ = (CardItem) items.get(position);
                ZojirushiViewHolder zojirushiViewHolder = (ZojirushiViewHolder) holder;
                zojirushiViewHolder.nama.setText(cardItemZ.getMember().getFullName().toUpperCase());
                if(cardItemZ.getMemberCard().getCardNo().length() > 12){
                    zojirushiViewHolder.nomor.setText(
                            cardItemZ.getMemberCard().getCardNo().substring(0,4) + " " +
                            cardItemZ.getMemberCard().getCardNo().substring(4,8)+ " " +
                            cardItemZ.getMemberCard().getCardNo().substring(8,12) + " " +
                            cardItemZ.getMemberCard().getCardNo().substring(12));
                }else{
                    zojirushiViewHolder.nomor.setText(cardItemZ.getMemberCard().getCardNo());
                }
                zojirushiViewHolder.mVoucher.setText(String.valueOf(cardItemZ.getSummaryVoucher().getQuantity()));
                zojirushiViewHolder.mPoin.setText(String.valueOf(cardItemZ.getMemberCard().getPoint()));
                zojirushiViewHolder.mAmountVoucher.setText(app.getMoneyFormat().format(cardItemZ.getSummaryVoucher().getAmount()));
                // The card expiry is shown as an abbreviated month and two-digit year in the
                // default locale, after an "EXP. " prefix.
                SimpleDateFormat expFormat = new SimpleDateFormat("MMM yy");
                zojirushiViewHolder.exp.setText("EXP. " + expFormat.format(cardItemZ.getMemberCard().getExpired()));
                zojirushiViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BarcodeDialog barcodeDialog = new BarcodeDialog(mContext,
                                cardItemZ.getMemberCard(),
                                mContext.getResources().getDisplayMetrics().widthPixels,
                                mContext.getResources().getDisplayMetrics().heightPixels);
                        barcodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.copyFrom(barcodeDialog.getWindow().getAttributes());
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        barcodeDialog.show();
                        barcodeDialog.getWindow().setAttributes(lp);
                    }
                });
                // Any failure here, including a null redeem amount or a zero redeem point, shows 0.
                try {
                    long intAmountPointz = cardItemZ.getConversion().getRedeemAmount().longValue() * cardItemZ.getMemberCard().getPoint() / cardItemZ.getConversion().getRedeemPoint();
                    zojirushiViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(intAmountPointz));
                } catch (Exception e) {
                    // Unlike type 0, the failure here is not logged.
                    zojirushiViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(0));
                }
                zojirushiViewHolder.mMemberGroup.setText(cardItemZ.getMemberCard().getGrade().getGrade());
                if (cardItemZ.getMemberCard().getExpiredPoint() != 0 && cardItemZ.getMemberCard().getExpiredPointDate() != null) {
                    zojirushiViewHolder.mExpiredLayout.setVisibility(View.VISIBLE);
                    zojirushiViewHolder.mExpiredPoint.setText(mContext.getResources().getString(R.string.text_point, app.getMoneyFormat().format(cardItemZ.getMemberCard().getExpiredPoint())));
                    zojirushiViewHolder.mExpiredPointDate.setText(new SimpleDateFormat("dd MMM yyyy").format(cardItemZ.getMemberCard().getExpiredPointDate()));
                } else {
                    zojirushiViewHolder.mExpiredLayout.setVisibility(View.INVISIBLE);
                    zojirushiViewHolder.mExpiredPoint.setText(app.getMoneyFormat().format(0));
                    zojirushiViewHolder.mExpiredPointDate.setText("0");
                }
                break;

            case -1:
                BlankViewHolder blankViewHolder = (BlankViewHolder) holder;
                // Tapping the placeholder starts AddMemberCardActivity from mContext.
                blankViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, AddMemberCardActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                // Counters are zeroed on every bind since the placeholder has no card data, and
                // the expiring-points row is hidden.
                blankViewHolder.mVoucher.setText(String.valueOf(0));
                blankViewHolder.mAmountVoucher.setText(app.getMoneyFormat().format(0));
                blankViewHolder.mAmountPoin.setText(app.getMoneyFormat().format(0));
                blankViewHolder.mPoin.setText(String.valueOf(0));
                blankViewHolder.mExpiredLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }


    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder card is drawn at position 0.
        if (items.size() == 0) {
            return 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matches getItemCount: with no entries the only position gets type -1; otherwise each
        // entry's own type is used, so entries with types [1, 0] give the two card faces in that
        // order.
        if (items.size() == 0) {
            return -1;
        }
        return items.get(position).getType();
    }

    /**
     * Holder for type 0 cards; the counter and expiry view ids it looks up are the same in all
     * three holders, while name, number, thumbnail and grade ids are face-specific.
     */
    private static class TomaViewHolder extends RecyclerView.ViewHolder {
        private TextView nama, nomor;
        private ViewFlipper viewFlipper;
        private ImageView thumbnail;
        private TextView mVoucher, mPoin;
        private TextView mAmountVoucher, mAmountPoin;
        private TextView mMemberGroup;
        private FrameLayout mExpiredLayout;
        private TextView mExpiredPoint;
        private TextView mExpiredPointDate;

        TomaViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            nomor = view.findViewById(R.id.nomor);
            nama = view.findViewById(R.id.nama);
            viewFlipper = view.findViewById(R.id.vf);
            // Set once here because RecyclerView reuses a holder only for its own view type, so
            // the face never has to change on bind.
            viewFlipper.setDisplayedChild(0);
            mPoin = view.findViewById(R.id.point);
            mAmountPoin = view.findViewById(R.id.amountpoint);
            mVoucher = view.findViewById(R.id.voucher);
            mAmountVoucher = view.findViewById(R.id.amountvoucher);
            // Name and number text shrink uniformly to fit their views.
            TextViewCompat.setAutoSizeTextTypeWithDefaults(nomor, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(nama, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            mMemberGroup = view.findViewById(R.id.membergroup);
            mExpiredLayout = view.findViewById(R.id.expired_layout);
            mExpiredPoint = view.findViewById(R.id.expired_point);
            mExpiredPointDate = view.findViewById(R.id.expired_date);


        }
    }

    /**
     * Holder for type 1 cards; it adds the exp view for the card expiry and shows the second
     * flipper face.
     */
    private static class ZojirushiViewHolder extends RecyclerView.ViewHolder {
        private TextView nama, nomor, exp;
        private ViewFlipper viewFlipper;
        public ImageView thumbnail;

        private TextView mVoucher, mPoin;
        private TextView mAmountVoucher, mAmountPoin;
        private TextView mMemberGroup;
        private FrameLayout mExpiredLayout;
        private TextView mExpiredPoint;
        private TextView mExpiredPointDate;

        ZojirushiViewHolder(View view) {
            super(view);
            // This face uses its own _zojirushi ids and membergroupz for the grade, while the
            // counters use the same ids as the other holders.
            thumbnail = view.findViewById(R.id.thumbnail_zojirushi);
            nomor = view.findViewById(R.id.nomor_zojirushi);
            nama = view.findViewById(R.id.nama_zojirushi);
            exp = view.findViewById(R.id.exp_zojirushi);
            viewFlipper = view.findViewById(R.id.vf);
            viewFlipper.setDisplayedChild(1);
            mPoin = view.findViewById(R.id.point);
            mAmountPoin = view.findViewById(R.id.amountpoint);
            mVoucher = view.findViewById(R.id.voucher);
            mAmountVoucher = view.findViewById(R.id.amountvoucher);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(nomor, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(exp, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeWithDefaults(nama, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            mMemberGroup = view.findViewById(R.id.membergroupz);
            mExpiredLayout = view.findViewById(R.id.expired_layout);
            mExpiredPoint = view.findViewById(R.id.expired_point);
            mExpiredPointDate = view.findViewById(R.id.expired_date);

        }
    }

    /**
     * Holder for the empty-list placeholder; it has no name, number or grade fields.
     */
    private static class BlankViewHolder extends RecyclerView.ViewHolder {


        private ViewFlipper viewFlipper;
        public ImageView thumbnail;
        private TextView mText1, mText2;

        private TextView mVoucher, mPoin;
        private TextView mAmountVoucher, mAmountPoin;
        private FrameLayout mExpiredLayout;
        private TextView mExpiredPoint;
        private TextView mExpiredPointDate;

        BlankViewHolder(View view) {
            super(view);
            viewFlipper = view.findViewById(R.id.vf);
            // Third flipper face; only thumbnailblank and the counters are bound later, and mText1
            // is set to auto-size here.
            viewFlipper.setDisplayedChild(2);
            thumbnail = view.findViewById(R.id.thumbnailblank);
            mPoin = view.findViewById(R.id.point);
            mAmountPoin = view.findViewById(R.id.amountpoint);
            mVoucher = view.findViewById(R.id.voucher);
            mAmountVoucher = view.findViewById(R.id.amountvoucher);
            mText1 = view.findViewById(R.id.text);
            // The placeholder text size scales uniformly from 6 to 24 dip in 1 dip steps to fit
            // its view.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mText1, 6, 24, 1, TypedValue.COMPLEX_UNIT_DIP);
            mExpiredLayout = view.findViewById(R.id.expired_layout);
            mExpiredPoint = view.findViewById(R.id.expired_point);
            mExpiredPointDate = view.findViewById(R.id.expired_date);
        }
    }
}

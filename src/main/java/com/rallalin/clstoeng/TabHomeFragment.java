/*
 * Shows the member's active cards in a horizontal, snapping carousel with prev and next arrows and
 * a row of indicator dots. Card data arrives only by local broadcast. refresh() asks for member
 * data with ACTION_MAIN_MEMBER when a stored member JSON exists, and the ACTION_HOME_MEMBER
 * receiver rebuilds the items list from the broadcast's JSON extras. The same items list object is
 * handed to BerandaAdapter, so it is cleared and refilled in place, followed by
 * notifyDataSetChanged. The scroll listeners and that receiver keep arrow visibility, dots and the
 * application's stored position in step with the last visible card.
 */
package com.rallalin.clstoeng;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallalin.clstoeng.beranda.BerandaAdapter;
import com.rallalin.clstoeng.model.CardItem;
import com.rallalin.clstoeng.model.Conversion;
import com.rallalin.clstoeng.model.ListCard;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.SummaryVoucher;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;

import java.util.ArrayList;
import java.util.List;

public class TabHomeFragment extends Fragment {
    private static final String LOG_TAG = "TabHomeFragment";
    private RecyclerView memberCardRecyclerView;
    private clsApplication app;
    private ImageButton prev,next;
    private LinearLayoutManager linearLayoutManagerMemberCard;
    private BerandaAdapter memberCardAdapter;
    private LinearLayout mLinearCount;
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private BroadcastReceiver mBroReceivMember;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * The same list object is passed to BerandaAdapter in onActivityCreated. The receiver adds
     * CardItem objects to it, so it is only cleared and refilled, never reassigned.
     */
    private List<ListCard> items = new ArrayList<>();
    public static TabHomeFragment newInstance(String param1, String param2) {
        TabHomeFragment fragment = new TabHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        memberCardRecyclerView = view.findViewById(R.id.recycler);

        prev = view.findViewById(R.id.prev);
        next = view.findViewById(R.id.next);

        mLinearCount = view.findViewById(R.id.panelcount);

        // Created here but registered only in onResume, so each ACTION_REFRESH broadcast runs
        // refresh() while the fragment is resumed.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.app = (clsApplication) getActivity().getApplication();
        // Fields outlive a re-created view, so cards from an earlier view of this same instance
        // are dropped before the new adapter is bound.
        items.clear();
        linearLayoutManagerMemberCard = new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false);
        memberCardRecyclerView.setLayoutManager(linearLayoutManagerMemberCard);
        // Snapping to Gravity.START aligns the nearest card's start edge with the start of the
        // list after a fling.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(memberCardRecyclerView);
        memberCardAdapter = new BerandaAdapter(getActivity(),items,app);
        memberCardRecyclerView.setAdapter(memberCardAdapter);
        // The first fill is asynchronous, because refresh() only sends a broadcast and the cards
        // appear when mBroReceivMember handles the reply.
        refresh();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on and off within the same call, since refresh() returns
                // right after sending its broadcast and nothing here waits for the data.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        memberCardRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The last visible card is highlighted, so when cards 0 and 1 are both partly on
                // screen, dot 1 is marked.
                int posLast = linearLayoutManager.findLastVisibleItemPosition();
                count(items.size(),posLast);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // findLastVisibleItemPosition gives -1 when no card is laid out. With cards
                // present, -1 matches neither branch below, so prev keeps its previous visibility
                // and next is shown.
                final int pos = linearLayoutManager.findLastVisibleItemPosition();
                if (items.size() > 0) {
                    if (pos == 0) {
                        prev.setVisibility(View.INVISIBLE);
                    }else if (pos > 0) {
                        prev.setVisibility(View.VISIBLE);
                    }

                    // With a single card, pos 0 equals size - 1, so both arrows end up hidden.
                    if (pos == items.size() - 1) {
                        next.setVisibility(View.INVISIBLE);
                    }else {
                        next.setVisibility(View.VISIBLE);
                    }
                }else {
                    prev.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.INVISIBLE);
                }
                // Kept in the application so the member receiver can highlight the same dot after
                // it rebuilds the list.
                app.setPosition(pos);
            }
        });

        // Current page index is derived from the horizontal scroll offset divided by the visible extent
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quotient is taken in double, so ceil rounds a card that is partly scrolled
                // past up: offset 1500 and extent 1000 give 2.
                int pos2 = (int) Math.ceil((double) memberCardRecyclerView.computeHorizontalScrollOffset()/memberCardRecyclerView.computeHorizontalScrollExtent());
                // At offset 0, pos2 is 0, so the list scrolls to card 1 and dot 1 is highlighted.
                linearLayoutManagerMemberCard.scrollToPosition(pos2+1);
                count(items.size(),pos2+1);
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos2 = (int) Math.ceil((double) memberCardRecyclerView.computeHorizontalScrollOffset()/memberCardRecyclerView.computeHorizontalScrollExtent());
                // At the first card, prev scrolls to 0 instead of to -1.
                if (pos2 != 0) {
                    linearLayoutManagerMemberCard.scrollToPosition(pos2 - 1);
                    count(items.size(),pos2 - 1);
                }else {
                    linearLayoutManagerMemberCard.scrollToPosition(0);
                    count(items.size(),0);
                }
            }
        });

        // This receiver reads the JSON extras "member", "summaryvoucher" and "conversion". It then
        // rebuilds the cards from them, keeping only entries whose status is "ACTIVE".
        mBroReceivMember = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getExtras() != null) {
                    // Each extra is a JSON string that the application's Gson turns into its model
                    // class.
                    Member member = app.getGson().fromJson(intent.getStringExtra("member"), Member.class);
                    SummaryVoucher summaryVoucher = app.getGson().fromJson(intent.getStringExtra("summaryvoucher"), SummaryVoucher.class);
                    Conversion conversion = app.getGson().fromJson(intent.getStringExtra("conversion"), Conversion.class);

                    // When the member has no card list or an empty one, the current items stay as
                    // they are and the adapter is not notified.
                    if (member.getListCard() != null && member.getListCard().size() > 0) {
                        items.clear();
                        for (int i = 0;i < member.getListCard().size();i++){
                            // Only cards whose status equals "ACTIVE" become CardItem objects.
                            // Each one carries the same member, summary voucher and conversion
                            // objects.
                            if (member.getListCard().get(i).getStatus().equals("ACTIVE")) {
                                items.add(new CardItem(member.getListCard().get(i),member,summaryVoucher,conversion));
                            }
                        }
                        memberCardAdapter.notifyDataSetChanged();
                        // The highlighted dot comes from the position stored by the last scroll or
                        // receiver run, not from the new layout.
                        count(items.size(),app.getPosition());
                    }
                }

                // This block runs even when the intent carried no extras, so the arrows and the
                // stored position are recomputed on every ACTION_HOME_MEMBER broadcast.
                int pos = linearLayoutManagerMemberCard.findLastVisibleItemPosition();
                if (items.size() > 0) {
                    if (pos == 0) {
                        prev.setVisibility(View.INVISIBLE);
                    }else if (pos > 0) {
                        prev.setVisibility(View.VISIBLE);
                    }

                    if (pos == items.size() - 1) {
                        next.setVisibility(View.INVISIBLE);
                    }else {
                        next.setVisibility(View.VISIBLE);
                    }
                }else {
                    prev.setVisibility(View.INVISIBLE);
                    next.setVisibility(View.INVISIBLE);
                }
                // The stored position is overwritten with the last visible card, ready for the
                // next rebuild.
                app.setPosition(pos);
            }
        };
    }

    @Override
    public void onResume() {
        // The receivers use mContext, which onAttach sets. They are registered on every resume and
        // removed on pause.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroadcastReceiver, new IntentFilter(Constants.ACTION_REFRESH));
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroReceivMember, new IntentFilter(Constants.ACTION_HOME_MEMBER));
        super.onResume();
    }

    @Override
    public void onPause() {
        // Both receivers are removed here, so broadcasts sent while the fragment is paused are not
        // handled.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroReceivMember);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            // mContext is set only when the host is an Activity. The receivers, refresh() and
            // count() all depend on it.
            this.mContext=context;
        }
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager ignores receivers that are no longer registered, so repeating the
        // removal after onPause has no effect.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroadcastReceiver);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroReceivMember);
        super.onDestroy();
    }

    /**
     * The member JSON is read from the same preferences file the app uses for its model. A missing
     * key falls back to "", and then no broadcast is sent.
     */
    public void refresh() {
        SharedPreferences prefMember = mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
        String json = prefMember.getString(Constants.KEYMODEL_MEMBER, "");
        if (!"".equals(json)) {
            // The list is not changed here. Cards change only when an ACTION_HOME_MEMBER broadcast
            // reaches mBroReceivMember.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Constants.ACTION_MAIN_MEMBER));
        }
    }

    // Draws one indicator dot per card, highlighting the one at pos
    private void count(int size, int pos) {
        // Every call rebuilds the dots from scratch. removeAllViewsInLayout skips its own layout
        // request, and the addView calls below trigger one.
        mLinearCount.removeAllViewsInLayout();
        for (int i = 0;i < size;i++) {
            try {
                ImageView dot = new ImageView(mContext);
                // A pos outside 0..size-1, such as -1, leaves every dot in the plain circle style.
                if (i == pos) {
                    dot.setBackgroundResource(R.drawable.ic_choose);
                } else {
                    dot.setBackgroundResource(R.drawable.ic_circle);
                }
                dot.setAdjustViewBounds(true);
                dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // LayoutParams take pixels, so each dot is 24 by 24 px with 5 px margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(8 * 3, 8 * 3);
                lp.setMargins(5, 5, 5, 5);
                dot.setLayoutParams(lp);

                mLinearCount.addView(dot);
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "exception", e);
            }
        }
    }
}

/*
 * Shows a member's transaction history in two tabs, one per card type, each with its own
 * pull-to-refresh list and endless scrolling. The host activity, cast to HistoryHandler on attach,
 * does the fetching: swipes and scrolls call its refresh and load-next methods with a page size
 * and a tab number (1 or 2). Results come back as local broadcasts carrying a JSON list of
 * transactions. Each broadcast rebuilds that tab's item list as date headers followed by that
 * date's transactions, newest date first. Receivers are created in onActivityCreated, registered
 * in onResume and unregistered in onDestroy, so they must exist before the first resume.
 */
package com.rallalin.clstoeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.history.DateItem;
import com.rallalin.clstoeng.history.HistoryAdapter;
import com.rallalin.clstoeng.history.HistoryHandler;
import com.rallalin.clstoeng.history.ListItem;
import com.rallalin.clstoeng.history.TransactionItem;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.Transaction;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TabHistoryFragment extends Fragment {

    private TabHost tabHost;
    /**
     * Fields ending in 2 belong to the second tab (Zojirushi, tab number 2); the unsuffixed ones
     * belong to the first tab (TOMA, tab number 1).
     */
    private RecyclerView recyclerView,recyclerView2;
    private HistoryAdapter adapter,adapter2;
    private EndlessScrollListener scrollListener,scrollListener2;
    private BroadcastReceiver mBroReceivHistory,mBroReceivHistoryPage,mBroReceivHistory2,mBroReceivHistoryPage2;
    /**
     * Page size passed to the handler for every refresh and next-page request, on both tabs.
     */
    private static int sizePage = 10;

    /**
     * These lists are handed to the adapters, then cleared and refilled in place by the receivers,
     * followed by notifyDataSetChanged.
     */
    private List<ListItem> items = new ArrayList<>();
    private List<ListItem> items2 = new ArrayList<>();
    private clsApplication app;
    private LinearLayoutManager linearLayoutManager,linearLayoutManager2;
    private SwipeRefreshLayout swipeRefreshLayout,swipeRefreshLayout2;
    private TextView mNotFound;
    private HistoryHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_history, container, false);

        recyclerView =  v.findViewById(R.id.recycler1);
        recyclerView2 =  v.findViewById(R.id.recycler2);
        swipeRefreshLayout = v.findViewById(R.id.swipe1);
        swipeRefreshLayout2 = v.findViewById(R.id.swipe2);
        mNotFound = v.findViewById(R.id.notfound);
        tabHost = v.findViewById(R.id.tabHost);
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement HistoryHandler, or this cast throws ClassCastException
        // while attaching.
        handler = (HistoryHandler) context;

        Log.d(getClass().getSimpleName(),"on attach");

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // From here on, scroll or refresh callbacks have no handler to call; it is only valid
        // between onAttach and onDetach.
        handler = null;

        Log.d(getClass().getSimpleName(),"on detach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the first tab empty, so the not-found label shows until a history broadcast fills
        // a list, unless the card check below hides it.
        items.clear();
        if(items.size() > 0)mNotFound.setVisibility(View.GONE);
        else mNotFound.setVisibility(View.VISIBLE);

        app = (clsApplication) getActivity().getApplication();

        
        tabHost.setup();
        SharedPreferences spPreferences = getActivity().getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
        // The member is stored as JSON in private preferences and parsed with the application's
        // shared Gson instance.
        Member member = app.getGson().fromJson(spPreferences.getString(Constants.KEYMODEL_MEMBER, ""), Member.class);
        // A member with no cards at all gets the not-found message and no tabs. Any card, active
        // or not, takes the else branch.
        if(member.getListCard().size() == 0){
            mNotFound.setVisibility(View.VISIBLE);
            mNotFound.setText(getResources().getString(R.string.history_not_found));
            tabHost.setVisibility(View.GONE);
        }else{
            mNotFound.setVisibility(View.GONE);
            tabHost.setVisibility(View.VISIBLE);
            TabHost.TabSpec spec;
            
            spec = tabHost.newTabSpec("TOENG MARKET");
            spec.setContent(R.id.tab1);
            spec.setIndicator("TOMA");
            tabHost.addTab(spec);

            spec = tabHost.newTabSpec("Zojirushi");
            spec.setContent(R.id.tab2);
            spec.setIndicator("Zojirushi");
            tabHost.addTab(spec);

            // Defaults to the second tab and switches to the first only if an active CARD_1 card
            // is found. A member whose only active card is CARD_2 therefore opens on Zojirushi,
            // and a member with both active opens on TOMA.
            int selectedTab = 1;

            // Child indexes follow addTab order: 0 is TOMA and 1 is Zojirushi. Both start hidden
            // and are shown only by a matching card below.
            tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
            tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.GONE);

            // Show only the tabs of the member's active cards
            for (int i = 0; i < member.getListCard().size() ; i++){
                // A card counts only if its status string is exactly "ACTIVE". If the member has
                // cards but none is active, both tabs stay hidden and tab 1 is still selected.
                if(member.getListCard().get(i).getCardType().getCardName().equals(MasterMemberCard.CARD_1)
                && member.getListCard().get(i).getStatus().equals("ACTIVE")){
                    tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.VISIBLE);
                    selectedTab = 0;
                }else if(member.getListCard().get(i).getCardType().getCardName().equals(MasterMemberCard.CARD_2)
                && member.getListCard().get(i).getStatus().equals("ACTIVE")){
                    tabHost.getTabWidget().getChildTabViewAt(1).setVisibility(View.VISIBLE);
                }
            }

            tabHost.setCurrentTab(selectedTab);
        }



        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager2 = new LinearLayoutManager(getActivity());

        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900,R.color.RedA700);
        swipeRefreshLayout2.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900,R.color.RedA700);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned off again at the end of refresh, right after the handler
                // call returns.
                swipeRefreshLayout.setRefreshing(true);
                refresh(1);
            }
        });

        swipeRefreshLayout2.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout2.setRefreshing(true);
                refresh(2);
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView2.setLayoutManager(linearLayoutManager2);



        adapter = new HistoryAdapter(getActivity(),items,app);
        adapter2 = new HistoryAdapter(getActivity(),items2,app);
        recyclerView.setAdapter(adapter);
        recyclerView2.setAdapter(adapter2);



        // Each listener reports the next page to the handler along with its tab number, which is
        // how the handler knows which tab's data to load.
        scrollListener = new EndlessScrollListener(linearLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        handler.handleloadNextData(
                                page,sizePage,1
                        );
            }
        };

        scrollListener2 = new EndlessScrollListener(linearLayoutManager2) {

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                handler.handleloadNextData(
                        page,sizePage,2
                );
            }
        };


        recyclerView.addOnScrollListener(scrollListener);
        recyclerView2.addOnScrollListener(scrollListener2);

        // Clears the listeners' paging state so that loading starts again from the beginning for
        // these fresh adapters.
        scrollListener.resetState();

        scrollListener2.resetState();


        // Handles the first tab's ACTION_HISTORY result. An intent with no extras is ignored.
        // Otherwise the "history" JSON replaces the whole first-tab list. The not-found label
        // reflects both tabs: it shows only when both lists are empty.
        mBroReceivHistory = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getExtras() != null) {
                    items.clear();
                    String historyString = intent.getStringExtra("history");

                    // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                    // Transaction objects rather than untyped maps.
                    Type listType = new TypeToken<List<Transaction>>() {}.getType();
                    List<Transaction> listTransaction = app.getGson().fromJson(historyString, listType);
                    Map<String, List<Transaction>> mapTransaction = toMap(listTransaction);
                    // Flattens the grouped map into one list for the adapter. For example, two
                    // transactions on date A and one on an earlier date B become header A,
                    // transaction, transaction, header B, transaction.
                    for (String date : mapTransaction.keySet()) {
                        DateItem dateItem = new DateItem(date);
                        items.add(dateItem);
                        for (Transaction oTransaction : mapTransaction.get(date)) {
                            TransactionItem itemTransaction = new TransactionItem(oTransaction);
                            items.add(itemTransaction);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if(items.size() <= 0 && items2.size() <= 0)mNotFound.setVisibility(View.VISIBLE);
                    else mNotFound.setVisibility(View.GONE);
                }
            }
        };

        // Handles ACTION_HISTORY2 for the second tab, mirroring the first-tab receiver but filling
        // items2 and adapter2.
        mBroReceivHistory2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getExtras() != null) {
                    items2.clear();
                    String historyString = intent.getStringExtra("history");

                    Type listType = new TypeToken<List<Transaction>>() {}.getType();
                    List<Transaction> listTransaction = app.getGson().fromJson(historyString, listType);
                    Map<String, List<Transaction>> mapTransaction = toMap(listTransaction);
                    for (String date : mapTransaction.keySet()) {
                        DateItem dateItem = new DateItem(date);
                        items2.add(dateItem);
                        for (Transaction oTransaction : mapTransaction.get(date)) {
                            TransactionItem itemTransaction = new TransactionItem(oTransaction);
                            items2.add(itemTransaction);
                        }
                    }
                    adapter2.notifyDataSetChanged();
                    if(items2.size() <= 0 && items.size() <= 0)mNotFound.setVisibility(View.VISIBLE);
                    else mNotFound.setVisibility(View.GONE);
                }
            }
        };

        // Handles a next-page result for the first tab. It also clears the list first, so the
        // adapter shows only what this broadcast carried. Unlike the history receivers, it leaves
        // the not-found label as it is.
        mBroReceivHistoryPage = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getExtras() != null) {
                    items.clear();
                    String historyString = intent.getStringExtra("history");

                    Type listType = new TypeToken<List<Transaction>>() {}.getType();
                    List<Transaction> listTransaction = app.getGson().fromJson(historyString, listType);
                    Map<String, List<Transaction>> mapTransaction = toMap(listTransaction);
                    for (String date : mapTransaction.keySet()) {
                        DateItem dateItem = new DateItem(date);
                        items.add(dateItem);
                        for (Transaction oTransaction : mapTransaction.get(date)) {
                            TransactionItem itemTransaction = new TransactionItem(oTransaction);
                            items.add(itemTransaction);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Handles a next-page result for the second tab, with the same replace-all behaviour as
        // the first-tab page receiver.
        mBroReceivHistoryPage2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getExtras() != null) {
                    items2.clear();
                    String historyString = intent.getStringExtra("history");

                    Type listType = new TypeToken<List<Transaction>>() {}.getType();
                    List<Transaction> listTransaction = app.getGson().fromJson(historyString, listType);
                    Map<String, List<Transaction>> mapTransaction = toMap(listTransaction);
                    for (String date : mapTransaction.keySet()) {
                        DateItem dateItem = new DateItem(date);
                        items2.add(dateItem);
                        for (Transaction oTransaction : mapTransaction.get(date)) {
                            TransactionItem itemTransaction = new TransactionItem(oTransaction);
                            items2.add(itemTransaction);
                        }
                    }
                    adapter2.notifyDataSetChanged();
                }
            }
        };

    }

    @Override
    public void onResume() {
        // Registration happens on every resume, and paging state is reset each time. So after
        // returning to the screen, the next scroll-triggered load starts again from the listener's
        // initial page.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroReceivHistory, new IntentFilter(Constants.ACTION_HISTORY));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroReceivHistory2, new IntentFilter(Constants.ACTION_HISTORY2));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroReceivHistoryPage, new IntentFilter(Constants.ACTION_HISTORY_PAGE));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroReceivHistoryPage2, new IntentFilter(Constants.ACTION_HISTORY_PAGE2));

        scrollListener.resetState();
        scrollListener2.resetState();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering here, rather than in a pause callback, keeps the receivers listening while
        // the fragment is paused but still alive.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivHistory);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivHistory2);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivHistoryPage);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroReceivHistoryPage2);
        super.onDestroy();
    }

    /**
     * listData must be non-null, and every transaction needs a non-null getTanggal, because the
     * reverse-order TreeMap throws NullPointerException when comparing a null key. Dates are
     * compared as strings, not parsed. The newest-first order therefore holds only when the date
     * strings sort lexicographically in date order.
     */
    private Map<String, List<Transaction>> toMap(List<Transaction> listData) {
        // Groups transactions by date; the TreeMap keeps the dates in descending order.
        Map<String, List<Transaction>> mapData = new TreeMap<String, List<Transaction>>(Collections.reverseOrder());
        for (Transaction data : listData) {
            // Get the list for this date, creating it if the date is not in the map yet.
            List<Transaction> list = mapData.get(data.getTanggal());
            // Transactions sharing a date go into one list, in the order they arrived, so each
            // date gets only one header.
            if (list == null) {
                list = new ArrayList<Transaction>();
                mapData.put(data.getTanggal(), list);
            }
            list.add(data);
        }
        return mapData;
    }


    /**
     * Only 1 and 2 are handled; any other tab number does nothing. Resetting the scroll state
     * first makes later load-more calls count pages from the start again, to match the refreshed
     * first page the handler is asked for.
     */
    public void refresh(int tab){
        if(tab == 1) {
            scrollListener.resetState();
            handler.handleRefresh(
                    sizePage, tab
            );
            // Stops the spinner as soon as the request has been handed off; the data itself
            // arrives later through the broadcast receivers.
            swipeRefreshLayout.setRefreshing(false);
        }else if(tab == 2) {
            scrollListener2.resetState();
            handler.handleRefresh(
                    sizePage, tab
            );
            swipeRefreshLayout2.setRefreshing(false);
        }
    }


}

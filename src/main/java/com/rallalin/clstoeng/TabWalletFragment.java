/*
 * Shows the member's wallet tab: a horizontal carousel of active member cards and another of
 * vouchers, both snapping to the start edge and each with previous and next arrows. Vouchers are
 * fetched page by page from a web API, using the member email and bearer token read from shared
 * preferences. Only vouchers not yet expired are kept, and they are appended to the list the
 * adapter holds. Card data comes instead through a local broadcast, registered only between
 * onResume and onPause. After each change, setupFirst syncs the voucher arrows, the empty panel,
 * the position counter and the add-card button.
 */
package com.rallalin.clstoeng;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.model.CardItem;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.ListCard;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.model.Voucher;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.rallalin.clstoeng.wallet.AddMemberCardActivity;
import com.rallalin.clstoeng.wallet.MemberCardAdapter;
import com.rallalin.clstoeng.wallet.TransferVoucherActivity;
import com.rallalin.clstoeng.wallet.VoucherAdapter;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabWalletFragment extends Fragment {

    /**
     * Cast from the host activity in onActivityCreated; supplies the Gson instance used for every
     * JSON conversion in this class.
     */
    private clsApplication app;
    private static final String LOG_TAG = "TabWalletFragment";
    /**
     * Set in onAttach only when the host is an Activity; all shared-preference reads and local
     * broadcast registration go through it.
     */
    private Context mContext;
    private MemberCardAdapter memberCardAdapter;
    private VoucherAdapter voucherAdapter;
    private LinearLayoutManager linearLayoutManagerMemberCard;
    private LinearLayoutManager linearLayoutManagerVoucher;
    private RecyclerView memberCardRecyclerView;
    private RecyclerView voucherRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout addCard, transferVoucher, voucherNotFound,voucherPanel;
    private TextView mMessageError,mPositionVoucher;
    private ImageButton memberNext,memberPrev,voucherNext,voucherPrev;
    /**
     * The same list instance is handed to MemberCardAdapter, so the receiver clears and refills it
     * in place instead of replacing it, then notifies the adapter.
     */
    private List<ListCard> items =new ArrayList<>();
    /**
     * Created in onActivityCreated and shared with VoucherAdapter; loads mutate it in place, page
     * 0 clearing it and later pages appending.
     */
    private List<Voucher> voucherList;
    private BroadcastReceiver mBroReceivMember;
    /**
     * Sent as the size query parameter of every voucher request.
     */
    private static int sizePage = 10;
    /**
     * Page index the current walk has reached: refresh resets it to 0, each non-last response
     * increments it, and responses whose requested page differs from it are dropped.
     */
    private int page = 0;

    public TabWalletFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout and looks up views; adapters and listeners are wired in
        // onActivityCreated, once the application object and lists exist.
        View view = inflater.inflate(R.layout.fragment_tab_wallet, container, false);
        memberCardRecyclerView = view.findViewById(R.id.cardrecycler);
        voucherRecyclerView = view.findViewById(R.id.voucherrecycler);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900,R.color.RedA700);
        memberNext = view.findViewById(R.id.membernext);
        memberPrev = view.findViewById(R.id.memberprev);
        voucherNext = view.findViewById(R.id.vouchernext);
        voucherPrev = view.findViewById(R.id.voucherprev);
        addCard= view.findViewById(R.id.add_card);
        transferVoucher= view.findViewById(R.id.transfer_voucher);

        voucherNotFound = view.findViewById(R.id.notfound);
        voucherPanel = view.findViewById(R.id.voucher);
        mMessageError=  view.findViewById(R.id.text_error);
        mPositionVoucher = view.findViewById(R.id.count);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application must be this app's clsApplication subclass, or the cast throws.
        app = (clsApplication)getActivity().getApplication();
        voucherList = new ArrayList<>();

        memberCardRecyclerView.setHasFixedSize(false);
        voucherRecyclerView.setHasFixedSize(false);
        // Both carousels scroll horizontally in normal order, so position 0 is at the left.
        linearLayoutManagerMemberCard = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);
        linearLayoutManagerVoucher = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,false);

        memberCardRecyclerView.setLayoutManager(linearLayoutManagerMemberCard);
        voucherRecyclerView.setLayoutManager(linearLayoutManagerVoucher);


        // Snap cards to the start edge
        SnapHelper startSnapHelperMemberCard = new GravitySnapHelper(Gravity.START);
        startSnapHelperMemberCard.attachToRecyclerView(memberCardRecyclerView);
        // The adapter keeps the items list itself, which is why later code mutates items rather
        // than reassigning it.
        memberCardAdapter = new MemberCardAdapter(getActivity(),items);
        memberCardRecyclerView.setAdapter(memberCardAdapter);

        SnapHelper startSnapHelperVoucher = new GravitySnapHelper(Gravity.START);
        startSnapHelperVoucher.attachToRecyclerView(voucherRecyclerView);
        voucherAdapter = new VoucherAdapter(getActivity(),voucherList);
        voucherRecyclerView.setAdapter(voucherAdapter);




        // Starts the first voucher walk; the network answer arrives later through the response
        // listener in loadNextDataFromApi.
        refresh();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared again only by a response or error listener in
                // loadNextDataFromApi.
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });


        memberCardRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Arrow visibility follows the last fully or partly visible card: with 3 cards and
                // index 2 visible, next hides and previous shows; with index 0, previous hides.
                int pos =((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if(items.size()>0){
                    if(pos==0){
                        memberPrev.setVisibility(View.INVISIBLE);
                    }
                    else if(pos>0){
                        memberPrev.setVisibility(View.VISIBLE);
                    }

                    if(pos==(items.size()-1)){
                        memberNext.setVisibility(View.INVISIBLE);
                    }
                    else{
                        memberNext.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // With no cards, both arrows are hidden whatever the scroll position.
                    memberNext.setVisibility(View.INVISIBLE);
                    memberPrev.setVisibility(View.INVISIBLE);
                }
            }
        });
        memberNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Offset divided by extent is integer division before ceil, so an offset of 1500
                // over an extent of 1000 gives 1, and next scrolls to position 2.
                int ref =  (int) Math.ceil((
                        memberCardRecyclerView.computeHorizontalScrollOffset() /
                                memberCardRecyclerView.computeHorizontalScrollExtent()));
                linearLayoutManagerMemberCard.scrollToPosition(ref + 1);
            }
        });

        memberPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int ref =  (int) Math.ceil((
                        memberCardRecyclerView.computeHorizontalScrollOffset() /
                                memberCardRecyclerView.computeHorizontalScrollExtent()));

                // At position 0 the previous arrow stays at 0 rather than asking for index -1.
                if(ref==0){
                    linearLayoutManagerMemberCard.scrollToPosition(0);
                }
                else{
                    linearLayoutManagerMemberCard.scrollToPosition(ref - 1);
                }

            }
        });

        voucherRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same arrow rules as the card carousel, plus the empty panel and a one-based
                // counter: last visible index 2 shows "3".
                int pos =((LinearLayoutManager)recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if(voucherList.size()>0){
                    if(pos==0){
                        voucherPrev.setVisibility(View.INVISIBLE);
                    }
                    else if(pos>0){
                        voucherPrev.setVisibility(View.VISIBLE);
                    }

                    if(pos==(voucherList.size()-1)){
                        voucherNext.setVisibility(View.INVISIBLE);
                    }
                    else{
                        voucherNext.setVisibility(View.VISIBLE);
                    }

                    voucherPanel.setVisibility(View.VISIBLE);
                    voucherNotFound.setVisibility(View.GONE);
                    mPositionVoucher.setVisibility(View.VISIBLE);
                    mPositionVoucher.setText(String.valueOf(pos + 1));
                }
                else{
                    // With no vouchers the carousel is replaced by the not-found panel and the
                    // counter is hidden.
                    voucherNext.setVisibility(View.INVISIBLE);
                    voucherPrev.setVisibility(View.INVISIBLE);
                    voucherPanel.setVisibility(View.GONE);
                    voucherNotFound.setVisibility(View.VISIBLE);
                    mPositionVoucher.setVisibility(View.INVISIBLE);
                }
            }
        });


        voucherNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same page index as the card arrows: offset 2000 over extent 1000 gives 1,
                // scrolling to 2.
                int ref =  (int) Math.ceil((
                        voucherRecyclerView.computeHorizontalScrollOffset() /
                                voucherRecyclerView.computeHorizontalScrollExtent()));
                linearLayoutManagerVoucher.scrollToPosition(ref + 1);
            }
        });

        voucherPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int ref =  (int) Math.ceil((
                        voucherRecyclerView.computeHorizontalScrollOffset() /
                                voucherRecyclerView.computeHorizontalScrollExtent()));

                if(ref==0){
                    linearLayoutManagerVoucher.scrollToPosition(0);
                }
                else{
                    linearLayoutManagerVoucher.scrollToPosition(ref - 1);
                }


            }
        });

        addCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddMemberCardActivity.class);
                // The current card list travels to AddMemberCardActivity as JSON under "mmc".
                intent.putExtra("mmc",app.getGson().toJson(items));
                startActivity(intent);

            }
        });

        transferVoucher.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The voucher to transfer is picked by the same offset-over-extent index the
                // arrows use.
                int ref =  (int) Math.ceil((
                        voucherRecyclerView.computeHorizontalScrollOffset() /
                                voucherRecyclerView.computeHorizontalScrollExtent()));

                final Voucher voucher = voucherList.get(ref);
                if(voucher.getStatus().equals(Voucher.VOUCHER_CANCEL)){
                    // canceled vouchers cannot be transferred
                }
                else{
                    // The selected voucher is passed to TransferVoucherActivity as JSON under
                    // "voucher".
                    String vo = app.getGson().toJson(voucher);
                    // go to transfer voucher
                    Intent intent = new Intent(getActivity(),TransferVoucherActivity.class);
                    intent.putExtra("voucher", vo);
                    startActivity(intent);
                }

            }
        });

        // refresh member Card
        mBroReceivMember = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Card lists are rebuilt only when the broadcast carries extras; otherwise only
                // the arrows and setupFirst run.
                if(intent.getExtras()!=null) {
                   // The "member" extra holds the member as JSON; only cards whose status is
                   // "ACTIVE" are kept, each wrapped together with its member.
                   Member mr = app.getGson().fromJson(intent.getStringExtra("member"),Member.class);

                    items.clear();
                    if(mr.getListCard().size()>0){
                        for(int i=0;i<mr.getListCard().size();i++){
                            if(mr.getListCard().get(i).getStatus().equals("ACTIVE")){
                                items.add(new CardItem(mr.getListCard().get(i),mr));
                            }
                        }
                    }
                    memberCardAdapter.notifyDataSetChanged();

                }

                // Arrows are recomputed here for the refilled list, using the same rules as the
                // scroll listener.
                int pos =((LinearLayoutManager)memberCardRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if(items.size()>0){
                    if(pos==0){
                        memberPrev.setVisibility(View.INVISIBLE);
                    }
                    else if(pos>0){
                        memberPrev.setVisibility(View.VISIBLE);
                    }

                    if(pos==(items.size()-1)){
                        memberNext.setVisibility(View.INVISIBLE);
                    }
                    else{
                        memberNext.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    memberPrev.setVisibility(View.INVISIBLE);
                    memberNext.setVisibility(View.INVISIBLE);
                }
                // setupFirst rereads the stored member from preferences, so the add-card button
                // reflects the stored member rather than the broadcast copy.
                setupFirst();


            }
        };






    }

    @Override
    public void onResume() {
        // Registered on resume and removed on pause, so wallet broadcasts are received only while
        // the fragment is in the foreground.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mBroReceivMember,
                new IntentFilter(Constants.ACTION_WALLET_MEMBER));
        super.onResume();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroReceivMember);
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; with any other context mContext stays null.
        if (context instanceof Activity){
            mContext = context;
        }
    }

    @Override
    public void onDestroy() {

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mBroReceivMember);
        super.onDestroy();
    }

    /**
     * Syncs the panels from the current lists first, then restarts paging at 0 only when a member
     * JSON is stored; with none, no request is made.
     */
    public void refresh(){
        setupFirst();
        // get voucher to API
        String json = mContext.getSharedPreferences(Constants.PREFS_MODEL,Context.MODE_PRIVATE).getString(Constants.KEYMODEL_MEMBER, "");
        if(!json.equals("")){
            page=0;
            loadNextDataFromApi(page);
        }
    }


    /**
     * Reads the member and token from preferences on each call, requests page pg, and on a
     * non-last answer calls itself with the next page, so one refresh walks every page in order.
     */
    public void loadNextDataFromApi(int pg) {

        String url="";
        Member mem = app.getGson().fromJson(mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE).
                getString(Constants.KEYMODEL_MEMBER, ""),Member.class);

        Token token = app.getGson().fromJson(mContext.getSharedPreferences(Constants.PREFS_MODEL,Context.MODE_PRIVATE).
                getString(Constants.KEYMODEL_TOKEN, ""),Token.class);

            // Builds a URL such as .../api/voucher/v2/getbyemail?email=...&status=0&page=0&size=10
            // with Uri.Builder, which encodes the query values.
            url = Uri.parse("https://wallet.example/api/voucher").buildUpon()
                    .appendPath("v2")
                    .appendPath("getbyemail")
                    .appendQueryParameter("email", mem.getEmail())
                    .appendQueryParameter("status", String.valueOf(0))
                    .appendQueryParameter("page", String.valueOf(pg))
                    .appendQueryParameter("size", String.valueOf(sizePage))
                    .build().toString();


        Log.d(LOG_TAG,"url get voucher : " + url);



 /* GET VOUCHER */

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url,null, new Response.Listener<JSONObject>()
                {

                    @Override
                    public void onResponse(JSONObject response) {
                        if(response!=null){
                            Log.d(LOG_TAG, response.toString());
                            try {
                                // An answer of an older walk (a refresh restarted paging since it
                                // was asked) is dropped. This clears the list only on the first
                                // page of a walk, so later pages append to it.
                                if(pg!=page){
                                    return;
                                }
                                if(page==0){
                                    voucherList.clear();
                                    voucherAdapter.notifyDataSetChanged();
                                }

                                Gson gson = app.getGson();
                                // The answer must carry a "content" array and a "last" flag; a
                                // missing key throws, and the catch below then leaves the list as
                                // it was.
                                JSONArray jsonar = response.getJSONArray("content");
                                boolean last = response.getBoolean("last");
                                Type type = new TypeToken<List<Voucher>>() {}.getType();
                                List<Voucher> vouchers = gson.fromJson(jsonar.toString(), type);
                                // Comparing yyyyMMdd strings checks whether two dates fall on the
                                // same calendar day, ignoring the time.
                                SimpleDateFormat sdfDateExpired = new SimpleDateFormat("yyyyMMdd");

                                // keep vouchers that are still active or expire today
                                for(Voucher v:vouchers){
                                    // With activeUntil at 08:00 today and now at 15:00, after()
                                    // fails but both strings match, so the voucher is kept; one
                                    // from yesterday fails both tests.
                                    if(v.getActiveUntil().after(new Date()) || ( sdfDateExpired.format(v.getActiveUntil()).equals(sdfDateExpired.format(new Date()))) ){
                                        voucherList.add(v);
                                    }

                                }
                                // Sync runs after every page, so arrows and counter follow the
                                // list as it grows.
                                voucherAdapter.notifyDataSetChanged();
                                setupFirst();

                                swipeRefreshLayout.setRefreshing(false);

                                // The next page is asked for only after this one is added, so
                                // pages arrive and append in order.
                                if(!last){
                                    page = page + 1;
                                    loadNextDataFromApi(page);
                                }



                            } catch (Exception ex) {
                                // On a parse failure only a log line is written; paging stops for
                                // this walk because no further request is made.
                                Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                                ErrorInfo infoError = new ErrorInfo();
                                infoError.setCode(1);
                                infoError.setExceptionMessage("Invalid response, error parsing result");
                                infoError.setInternalMessage("Invalid response, error parsing result");
                                infoError.setUrl("");

                            }
                        }
                        // Also runs when the response is null, so the spinner stops in that case
                        // too.
                        swipeRefreshLayout.setRefreshing(false);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the spinner stops, the list keeps its pages
                        // and no later page is requested.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<String, String>();
                        // Every voucher request sends the stored access token as "bearer <token>"
                        // in the Authorization header.
                        String auth = "bearer " + token.getAccess_token();

                        headers.put("Authorization", auth );
                        return headers;
                    }


                };
        // The request is handed to the app's shared Volley queue; the listeners above run when it
        // completes.
        QueueManager.getInstance().addRequest(jsObjRequest);

           /* END VOUCHER */

    }



    /**
     * Shared sync step called from refresh, each voucher page and the member broadcast; it applies
     * the voucher carousel rules from the current list, then decides the add-card button.
     */
    private void setupFirst(){
        int pos =((LinearLayoutManager)voucherRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if(voucherList.size()>0){
            if(pos==0){
                voucherPrev.setVisibility(View.INVISIBLE);
            }
            else if(pos>0){
                voucherPrev.setVisibility(View.VISIBLE);
            }

            if(pos==(voucherList.size()-1)){
                voucherNext.setVisibility(View.INVISIBLE);
            }
            else{
                voucherNext.setVisibility(View.VISIBLE);
            }

            voucherPanel.setVisibility(View.VISIBLE);
            voucherNotFound.setVisibility(View.GONE);
            mPositionVoucher.setVisibility(View.VISIBLE);
            mPositionVoucher.setText(String.valueOf(pos + 1));
        }
        else{
            voucherNext.setVisibility(View.INVISIBLE);
            voucherPrev.setVisibility(View.INVISIBLE);
            voucherPanel.setVisibility(View.GONE);
            voucherNotFound.setVisibility(View.VISIBLE);
            mPositionVoucher.setVisibility(View.INVISIBLE);
        }

        // hide "add card" once the member holds an active card of every type
        try{
            List<Long> availCardType = new ArrayList<>();
            // Master card types come from preferences as a JSON list, with "[]" as the default
            // when none is stored.
            List<MasterMemberCard> mmc = app.getGson().fromJson(mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE).getString(Constants.KEYMODEL_MASTERMEMBERCARD, "[]"), new TypeToken<List<MasterMemberCard>>()
            {
            }.getType());
            Member mr  = app.getGson().fromJson(mContext.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE).
                    getString(Constants.KEYMODEL_MEMBER, ""),Member.class);
            // A stored member without a card list leaves availCardType empty.
            if(mr.getListCard()!=null){
                if(mr.getListCard().size()>0){
                    for(int i=0;i<mr.getListCard().size();i++){
                        // Each active card type id is counted once: two active cards of type 5 and
                        // one of type 7 give [5, 7].
                        if(mr.getListCard().get(i).getStatus().equals("ACTIVE") && !availCardType.contains(mr.getListCard().get(i).getCardType().getId()))
                            availCardType.add(mr.getListCard().get(i).getCardType().getId());
                    }
                }
            }

            // Counts the distinct types of the active cards against the number of master card
            // types. For example, 3 master types and active cards of those 3 types hide the
            // button. With "mmc" absent, the default "[]" gives 0, so a member with no active
            // cards also hides it.
            if(availCardType.size() == mmc.size()){
                addCard.setVisibility(View.GONE);
            }
            else{
                addCard.setVisibility(View.VISIBLE);
            }
        }
        catch(Exception ex){
            // Any failure here, such as no stored member, is logged and leaves the add-card button
            // as it was.
            Log.e(getClass().getName(), String.valueOf(ex.getMessage()), ex);

        }

    }
}

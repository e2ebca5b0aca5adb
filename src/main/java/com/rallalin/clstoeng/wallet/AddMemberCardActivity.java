/*
 * Shows the card types a member can still add. onCreate reads the cached master card list and the
 * stored member from shared preferences, and it collects the card types of the member's ACTIVE
 * cards in currentMMC. It then fills offeredCards with the master cards whose id matches none of
 * those types, or with all master cards when there are none. refresh fetches the master list over
 * HTTP with a bearer token, overwrites the cache and repeats the same filtering before notifying
 * the adapter. Parse failures are built into an ErrorInfo and passed to handleError; request
 * failures are turned into one by getErrorInfo.
 */
package com.rallalin.clstoeng.wallet;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.net.BaseNetActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class AddMemberCardActivity extends BaseNetActivity {

    private Toolbar toolbar;
    private RecyclerView mmcRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MasterMemberCardAdapter masterMemberCardAdapter;
    private clsApplication app;
    private TextView notFound;
    /**
     * currentMMC holds the card types of the member's active cards; offeredCards is the list the
     * adapter displays, so it is only ever changed in place.
     */
    private List<MasterMemberCard> currentMMC, offeredCards;

    /**
     * Filled first from the cached list, then replaced by the server's list when refresh succeeds.
     */
    private List<MasterMemberCard> masterMemberCardList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member_card);

        toolbar = findViewById(R.id.toolbar_);
        mmcRecyclerView = findViewById(R.id.recycler);
        notFound = findViewById(R.id.notfoundmmc);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_addmembercard));

        // The window draws behind the system bars, so the helper pads the toolbar and container by
        // the bar insets, and both bars are made transparent to show the content under them.
        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        com.rallalin.clstoeng.util.InsetsHelper.applyStatusBarPadding(toolbar);
        com.rallalin.clstoeng.util.InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        app = (clsApplication) getApplication();

        masterMemberCardList = new ArrayList<>();
        currentMMC = new ArrayList<>();
        offeredCards = new ArrayList<>();
        // start from the cached master card list
        List<MasterMemberCard> listMMC = app.getGson().fromJson(getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE).getString(Constants.KEYMODEL_MASTERMEMBERCARD, "[]").toString(), new TypeToken<List<MasterMemberCard>>() {
        }.getType());

        // With nothing cached the default "[]" parses to an empty list, so the screen starts empty
        // until refresh answers.
        masterMemberCardList.clear();
        masterMemberCardList.addAll(listMMC);

        linearLayoutManager = new LinearLayoutManager(this);
        mmcRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is given the offeredCards list itself, so it is always cleared and refilled in
        // place and followed by notifyDataSetChanged; assigning a new list to it would leave the
        // adapter showing the old one.
        masterMemberCardAdapter = new MasterMemberCardAdapter(this, offeredCards, app);

        mmcRecyclerView.setAdapter(masterMemberCardAdapter);

        // The "{}" default yields a Member whose card list is unset, so the loop below is skipped
        // and every master card is offered.
        Member member = app.getGson().fromJson(getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE).getString(Constants.KEYMODEL_MEMBER, "{}"), Member.class);
        if(member.getListCard()!=null&&member.getListCard().size()>0)
        {
            for (int i =0;i<member.getListCard().size();i++)
            {
                // The match is exact and case-sensitive, so a card with any other status leaves
                // its type available to add again.
                if(member.getListCard().get(i).getStatus().equals("ACTIVE")) {
                    currentMMC.add(member.getListCard().get(i).getCardType());
                }
            }

        }

        // only offer card types the member does not already hold
        if (currentMMC!=null&&currentMMC.size()>0)
        {offeredCards.clear();
            // Each master card is checked against every held type, for example master ids 1, 2 and
            // 3 with active type 2 give offered cards 1 and 3.
            for (int i =0; i<masterMemberCardList.size();i++) {
                boolean held = false;
                for (int j = 0; j < currentMMC.size(); j++) {
                    if (masterMemberCardList.get(i).getId() == currentMMC.get(j).getId()) {
                        // held only moves from false to true, so duplicate matches for the same
                        // master card change nothing and it is skipped once.
                        if (held == false) {
                            held = true;
                        }


                    }
                }

                if (held == false) {
                    offeredCards.add(masterMemberCardList.get(i));
                }
            }

        }
        else{
            offeredCards.clear();
            offeredCards.addAll(masterMemberCardList);
        }
        // The empty message shows when no card type is left on offer.
        if(offeredCards.size()==0)
        {
            notFound.setVisibility(View.VISIBLE);
        }
        else
        {
            notFound.setVisibility(View.GONE);
        }
        // Needed after the in-place refill so the RecyclerView redraws; the adapter is not told
        // about the change otherwise.
        masterMemberCardAdapter.notifyDataSetChanged();

        // Called after the cached list is shown, so the screen has content while the request runs
        // and the response then replaces it.
        refresh();

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Queues an authorised GET for the master card list; the listener parses it, caches it and
     * rebuilds offeredCards, while the error listener reports the failure.
     */
    void refresh()
    {
        //ambil token
        final Token finalToken = app.getGson().fromJson(getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE).getString(Constants.KEYMODEL_TOKEN, ""), Token.class);

        String url = "https://cls.market.example/clsapi/mastermembercard";
        // Nothing is added to the builder, so build is the parsed url written back as a string.
        final String build = Uri.parse(url).buildUpon().build().toString();

        Log.d("AddMemberCardAcitivy", "url put update request status : " + build);
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, build, null, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray response) {

                Log.d("asd", "received response from master member card command");
                try {
                    Type tipeListMMC = new TypeToken<List<MasterMemberCard>>() {
                    }.getType();
                    // The response array is turned back into text so Gson can map it onto the same
                    // list type used for the cache.
                    List<MasterMemberCard> listMMC = app.getGson().fromJson(response.toString(), tipeListMMC);

                    masterMemberCardList.clear();
                    masterMemberCardList.addAll(listMMC);
                    // apply writes in the background; the next onCreate starts from this list.
                    getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE).edit().putString(Constants.KEYMODEL_MASTERMEMBERCARD, app.getGson().toJson(listMMC)).apply();

                    // currentMMC is not recomputed here, so the filter uses the member's cards as
                    // read in onCreate.
                    if (currentMMC!=null&&currentMMC.size()>0)
                    {  offeredCards.clear();

                        for (int i =0; i<masterMemberCardList.size();i++) {
                            boolean held = false;
                            for (int j = 0; j < currentMMC.size(); j++) {
                                if (masterMemberCardList.get(i).getId() == currentMMC.get(j).getId()) {
                                    if (held == false) {
                                        held = true;
                                    }


                                }
                            }

                            if (held == false) {
                                offeredCards.add(masterMemberCardList.get(i));
                            }
                        }

                    }
                    else{
                        offeredCards.clear();
                        offeredCards.addAll(masterMemberCardList);
                    }
                    if(offeredCards.size()==0)
                    {
                        notFound.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        notFound.setVisibility(View.GONE);
                    }
                    masterMemberCardAdapter.notifyDataSetChanged();


                } catch (Exception ex) {
                    // Any exception from parsing or filtering lands here and is reported with code
                    // 1 and the activity name as tag.
                    ErrorInfo ei = new ErrorInfo();
                    ei.setCode(1);
                    ei.setExceptionMessage("Invalid response, error parsing result");
                    ei.setInternalMessage("Invalid response, error parsing result");
                    ei.setUrl("");
                    handleError("AddMemberCardActivity", ei);


                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // HTTP and connection failures are converted by getErrorInfo below.
                getErrorInfo(error);


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley asks for headers when it sends the request, and the value comes from the
                // token read at the start of refresh.
                params.put("Authorization", "bearer " + finalToken.getAccess_token());
                return params;
            }
        };
        // The request runs later on the shared queue, and its listeners run after refresh has
        // already returned.
        QueueManager.getInstance().addRequest(req);


    }
    /**
     * Has three outcomes. A server reply with a JSON body keeps the parsed fields and the HTTP
     * status, so a 401 gives code 401. A reply whose body cannot be parsed gets code 1 with
     * Volley's message or fixed text. No reply at all gets code 0 and "network error".
     */
    protected ErrorInfo getErrorInfo(VolleyError error)
    {
        ErrorInfo ei;
        Gson gson= app.getGson();
        if(error.networkResponse!=null)
        {
            int code= error.networkResponse.statusCode;
            Log.e(getClass().getName(), "status code: " + code);

            // Builds the text from the raw response bytes with the platform default charset.
            String errJson=new String(error.networkResponse.data);

            Log.e(getClass().getName(), "errJson: " + errJson);
            try
            {
                // An empty body makes Gson return null, so setCode throws, and the catch below
                // turns it into a code 1 ErrorInfo.
                ei= gson.fromJson(errJson, ErrorInfo.class);
                ei.setCode(code);

            }
            catch(Exception ex)
            {
                Log.e(getClass().getName(), "error parsing json string: " + errJson);
                ei=new ErrorInfo();
                ei.setCode(1);
                ei.setUrl("");
                if(error.getMessage() != null)
                {
                    ei.setExceptionMessage(error.getMessage());
                    ei.setInternalMessage(error.getMessage());
                }
                else
                {
                    ei.setExceptionMessage("error parsing message");
                    ei.setInternalMessage("error parsing message");
                }
            }

        }
        else
        {
            ei=new ErrorInfo();
            ei.setCode(0);
            ei.setUrl("");
            ei.setExceptionMessage("network error");
            ei.setInternalMessage("network error");
        }
        return ei;
    }

}

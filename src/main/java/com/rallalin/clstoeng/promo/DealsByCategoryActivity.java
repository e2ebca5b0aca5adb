/*
 * Shows a paged list of deals for one member-card category, which arrives as JSON in the intent,
 * and fetches them from a promo service with Volley. onCreate wires the toolbar, the views and a
 * RecyclerView whose DealsAdapter shares the dealsList instance, so filling that list and calling
 * notifyDataSetChanged is how results reach the screen. getPromo requests page 0 and replaces the
 * list. loadNextDataFromApi is driven by the endless scroll listener and appends later pages, and
 * swipe-to-refresh resets the scroll state and calls getPromo again. Both requests send a bearer
 * token read from shared preferences, and mNotFound shows the loading, empty or error state.
 */
package com.rallalin.clstoeng.promo;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.EndlessScrollListener;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.Deals;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.util.InsetsHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DealsByCategoryActivity extends AppCompatActivity {
    private static final String LOG_TAG = "DealsByCategory";

    /**
     * Page size sent as the size query parameter on both the first-page and later-page requests,
     * so each request asks for up to 5 deals.
     */
    private static int sizePage= 5;
    private RecyclerView recyclerView;

    private clsApplication app;

    /**
     * The same list object is handed to DealsAdapter, so it must be changed in place (clear,
     * addAll) and never reassigned, or the adapter would keep showing the old list.
     */
    private List<Deals> dealsList;
    private LinearLayoutManager layoutManager;
    private DealsAdapter adapter;
    private EndlessScrollListener scrollListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only from the "category" intent extra; its id is the cardtype_id sent with every
     * request, so the request methods depend on it being set first.
     */
    private MasterMemberCard category;
    /**
     * Status text that shows the loading placeholder, the no-deals message or the load-error
     * message when the list has nothing to show.
     */
    private TextView mNotFound;

    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deals_by_category);
        initToolbar();
        initView();

        // Assigned before the adapter is built and before any request runs, since both use its
        // shared Gson instance.
        app = (clsApplication) this.getApplication();
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        dealsList = new ArrayList<>();

        layoutManager =  new LinearLayoutManager(DealsByCategoryActivity.this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DealsAdapter(DealsByCategoryActivity.this, dealsList, app);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(5);
        // Retain an instance so that you can call `resetState()` for fresh searches
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The page index comes from EndlessScrollListener and is passed unchanged as the
                // page query parameter.
                loadNextDataFromApi(page);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        scrollListener.resetState();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("category")) {
            // Parses the JSON that DealsCategoryAdapter writes under the same key; getPromo is
            // called only after category is set because it reads the category id.
            category = app.getGson().fromJson(bundle.getString("category", "{}"), MasterMemberCard.class);
            getPromo();
            // Only the two known card names get a fixed title; any other card keeps the default
            // title set in initToolbar.
            if (this.category.getCardName().equals(MasterMemberCard.CARD_1)){
                toolbar.setTitle("TOMA");
            } else if (this.category.getCardName().equals(MasterMemberCard.CARD_2)){
                toolbar.setTitle("ZOJIRUSHI");
            }
        }
        swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting first lets the scroll listener count pages from the start again, to
                // match getPromo, which clears the list and reloads page 0.
                scrollListener.resetState();
                getPromo();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Installs the toolbar as the action bar with an up arrow and lays the window out edge to
     * edge. Decor fitting is turned off so content draws under the system bars. The toolbar gets
     * status-bar padding and the container gets navigation-bar padding so nothing sits under those
     * bars, and both bars are made transparent so the content shows through.
     */
    void initToolbar(){
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(getResources().getString(R.string.title_activity_partner));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        androidx.core.view.WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        InsetsHelper.applyStatusBarPadding(toolbar);

        View container = findViewById(R.id.container);
        InsetsHelper.applyNavigationBarPadding(container);

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * Must run before onCreate touches swipeRefreshLayout, recyclerView or mNotFound, since these
     * fields are null until looked up here.
     */
    void initView(){
        recyclerView = findViewById(R.id.recycler);
        swipeRefreshLayout =  findViewById(R.id.swipe);
        mNotFound = findViewById(R.id.notfound);
    }

    /**
     * Requests the first page for the current category and replaces the list with the result. For
     * a category with id 7 the URL ends in bycardtype?cardtype_id=7&page=0&size=5.
     */
    void getPromo(){


        String lsUrl= Uri.parse("https://promo-service.example/api/promo")
                .buildUpon()
                .appendPath("bycardtype")
                .appendQueryParameter("cardtype_id", String.valueOf(category.getId()) )
                .appendQueryParameter("page", String.valueOf(0))
                .appendQueryParameter("size", String.valueOf(sizePage))
                .build().toString();

        Log.d(LOG_TAG, "url get promo : " + lsUrl);


        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, lsUrl, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG, "received response from find command");
                        try {
                            Log.d(LOG_TAG, response.toString());
                            // Clearing before adding makes this a full reload, so a refresh does
                            // not duplicate deals already shown.
                            dealsList.clear();

                            Type listType = new TypeToken<List<Deals>>() {
                            }.getType();

                            // Gson maps the array into Deals objects using the List<Deals> type
                            // captured by the TypeToken subclass; a parse failure goes to the
                            // catch below with the list already cleared.
                            List<Deals> deals = app.getGson().fromJson(response.toString(), listType);
                            dealsList.addAll(deals);

                            adapter.notifyDataSetChanged();
                            // An empty array shows the no-deals message in place of the list.
                            if (dealsList.size() > 0) {
                                mNotFound.setVisibility(View.GONE);
                            }else {
                                mNotFound.setVisibility(View.VISIBLE);
                                mNotFound.setText(getResources().getString(R.string.deals_not_found));
                            }
                        } catch (Exception e2) {
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When a request fails, deals already on screen stay visible; the
                        // load-error message appears only when the list is empty.
                        if (dealsList.size() > 0) {
                            mNotFound.setVisibility(View.GONE);
                        }else {
                            mNotFound.setVisibility(View.VISIBLE);
                            mNotFound.setText(getResources().getString(R.string.deals_message_loading_data_error));
                        }
                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Volley asks for headers when it sends the request, so the token is read
                        // at send time: the stored Token JSON is parsed and its access token is
                        // sent as a bearer Authorization header.
                        SharedPreferences pref = getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE);
                        String lsTokenModel= pref.getString(Constants.KEYMODEL_TOKEN, "");
                        Token token = app.getGson().fromJson(lsTokenModel, Token.class);

                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("Authorization", "bearer " + token.getAccess_token());

                        return params;
                    }
                };

        QueueManager.getInstance().addRequest(jsArrayRequest);
        // Shown only when nothing is listed yet, as a placeholder while the request is pending.
        if (dealsList.size() == 0) {
            mNotFound.setVisibility(View.VISIBLE);
            mNotFound.setText("Looking for a deals");
        }
    }

    /**
     * Fetches the given page for the same category, for example page=2&size=5, and appends it to
     * dealsList without clearing it, so pages build up in the order their responses arrive.
     */
    public void loadNextDataFromApi(int page) {

        String lsUrl= Uri.parse("https://promo-service.example/api/promo")
                .buildUpon()
                .appendPath("bycardtype")
                .appendQueryParameter("cardtype_id", String.valueOf(category.getId()) )
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(sizePage))
                .build().toString();

        Log.d(getClass().getName(), "url get promo : " + lsUrl);


        JsonArrayRequest jsArrayRequest = new JsonArrayRequest
                (Request.Method.GET, lsUrl, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG, "received response from find command");
                        try {
                            Log.d(LOG_TAG, response.toString());

                            Type listType = new TypeToken<List<Deals>>() {
                            }.getType();

                            List<Deals> deals = app.getGson().fromJson(response.toString(), listType);
                            // The new deals are appended rather than replacing the list, so
                            // earlier pages stay on screen.
                            dealsList.addAll(deals);

                            adapter.notifyDataSetChanged();
                            if (dealsList.size() > 0) {
                                mNotFound.setVisibility(View.GONE);
                            }else {
                                mNotFound.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e2) {
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
                {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Same header logic as getPromo: each page request carries the bearer
                        // token that is stored when it is sent.
                        SharedPreferences pref = getSharedPreferences(Constants.PREFS_MODEL, MODE_PRIVATE);
                        String lsTokenModel= pref.getString(Constants.KEYMODEL_TOKEN, "");
                        Token token = app.getGson().fromJson(lsTokenModel, Token.class);

                        Map<String, String>  params = new HashMap<String, String>();
                        params.put("Authorization", "bearer " + token.getAccess_token());

                        return params;
                    }
                };

        QueueManager.getInstance().addRequest(jsArrayRequest);

    }

    /**
     * Closes this screen when the toolbar up arrow is pressed, returning to the activity that
     * started it.
     */
    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return super.onSupportNavigateUp();
    }
}

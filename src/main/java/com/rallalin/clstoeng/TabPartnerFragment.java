/*
 * Shows partner categories in a three-column grid, loaded with Volley from a REST endpoint that
 * needs a bearer token read from shared preferences. Both onActivityCreated and the swipe gesture
 * go through refresh() to getCategories(). getCategories() queues a GET request and right away
 * shows a loading message if the grid is empty. The response listener replaces the categories
 * list, which the adapter was given, in place. It then switches between the "not found" text and
 * the category heading. Tapping the search bar opens SearchPartnerPromoActivity.
 */
package com.rallalin.clstoeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterPartnerCategory;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.partner.CategoryPartnerAdapter;
import com.rallalin.clstoeng.promo.SearchPartnerPromoActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class TabPartnerFragment extends Fragment {
    private static final String LOG_TAG = "TabPartnerFragment";
    /**
     * The root view is kept from onCreateView, because onActivityCreated looks up its children
     * through it.
     */
    private View view;
    private Activity activity;
    private clsApplication app;
    private TextView mNotFound,mTextCategory;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<MasterPartnerCategory> categories = new ArrayList<>();
    private CategoryPartnerAdapter adapter;
    private LinearLayout mSearching;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_partner, container, false);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity=(Activity) context;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // activity must already be set by onAttach, since the application and every view setup
        // below go through it.
        this.app = (clsApplication) activity.getApplication();

        RecyclerView recyclerView = view.findViewById(R.id.recycler);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        mNotFound = view.findViewById(R.id.notfound);
        mTextCategory = view.findViewById(R.id.txt_category);
        mSearching = view.findViewById(R.id.search_bar);

        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        // The grid uses three columns. The adapter receives the categories list object that the
        // response listener later clears and refills.
        recyclerView.setLayoutManager(new GridLayoutManager(activity,3));
        adapter = new CategoryPartnerAdapter(activity,categories, app);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemViewCacheSize(5);

        mSearching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchPartnerPromoActivity.class);
                activity.startActivity(intent);
            }
        });

        refresh();
        // The spinner stays on until the response or error listener turns it off.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });
    }

    public void refresh() {
        getCategories();
    }

    void getCategories() {
        // buildUpon().build() adds no query parameters, so fullUrl is the fixed endpoint string.
        Uri url = Uri.parse("https://api.loyalty.example/api/partner/master/categoryorderbysequence").buildUpon().build();
        String fullUrl = url.toString();
        Log.d(LOG_TAG,"url get category partner : "+fullUrl);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, fullUrl,null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG, "received response from find command");
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            Log.d(LOG_TAG,response.toString());

                            categories.clear();
                            // The anonymous TypeToken subclass keeps the generic type
                            // List<MasterPartnerCategory>, which erasure would otherwise lose, so
                            // Gson builds MasterPartnerCategory elements.
                            Type listType = new TypeToken<List<MasterPartnerCategory>>() {}.getType();
                            List<MasterPartnerCategory> masterPartnerCategories = app.getGson().fromJson(response.toString(), listType);
                            categories.addAll(masterPartnerCategories);
                            adapter.notifyDataSetChanged();
                            // A non-empty result hides the message and shows the category heading.
                            // An empty array shows the "no category found" text and hides the
                            // heading.
                            if (categories.size() > 0) {
                                mNotFound.setVisibility(View.GONE);
                                mTextCategory.setVisibility(View.VISIBLE);
                            }else {
                                mNotFound.setVisibility(View.VISIBLE);
                                mNotFound.setText(getResources().getString(R.string.partner_not_category_found));
                                mTextCategory.setVisibility(View.GONE);
                            }
                        }catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: "+response.toString());
                            ErrorInfo error = new ErrorInfo();
                            error.setCode(1);
                            error.setExceptionMessage("Invalid response, error parsing result");
                            error.setInternalMessage("Invalid response, error parsing result");
                            error.setUrl("");
                        }
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The views are updated only while the fragment still has a view when the
                        // error arrives.
                        if (getView() != null) {
                            swipeRefreshLayout.setRefreshing(false);
                            // On error the old list is left as it was. A grid that was already
                            // filled keeps its heading, and an empty one shows the "no category
                            // found" text.
                            if (categories.size() > 0) {
                                mNotFound.setVisibility(View.GONE);
                                mTextCategory.setVisibility(View.VISIBLE);
                            }else {
                                mNotFound.setVisibility(View.VISIBLE);
                                mNotFound.setText(getResources().getString(R.string.partner_not_category_found));
                                mTextCategory.setVisibility(View.GONE);
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Token token = app.getGson().fromJson(activity.getSharedPreferences(Constants.PREFS_MODEL,Context.MODE_PRIVATE).getString(Constants.KEYMODEL_TOKEN,""),Token.class);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "bearer "+token.getAccess_token());
                return headers;
            }
        };

        // The request runs asynchronously, so the block below runs before any response. On the
        // first load it shows the loading message, and later calls keep the current grid and
        // heading visible.
        QueueManager.getInstance().addRequest(jsonArrayRequest);
        if(categories.size() == 0){
            mNotFound.setVisibility(View.VISIBLE);
            mNotFound.setText(getResources().getString(R.string.partner_promo_category_message_loading_data));
            mTextCategory.setVisibility(View.GONE);
        }else{
            mNotFound.setVisibility(View.GONE);
            mTextCategory.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Lists the partner promos of one category, which is passed in as JSON. The promos are loaded page
 * by page from a headless REST fragment and shown in a PromoRecyclerAdapter. onCreate decodes the
 * category and requests page 0, the scroll listener asks for further pages through loadMoreItems,
 * and pull-to-refresh clears the list and starts again from page 0. Results arrive in
 * onPostGetListPartnerPromo, which appends them, manages the loading footer and decides whether
 * more pages exist. The scroll listener, refresh and the result callback share currentPage,
 * isLoading and isLastPage.
 */
package com.rallalin.clstoeng.partner;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallalin.clstoeng.R;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterPartnerCategory;
import com.rallalin.clstoeng.model.PartnerPromo;
import com.rallalin.clstoeng.net.RestPartnerPromoFragment;
import com.rallalin.clstoeng.promo.PromoRecyclerAdapter;
import com.rallalin.clstoeng.util.InsetsHelper;
import com.rallalin.clstoeng.util.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PartnerByCategoryActivity extends AppCompatActivity implements RestPartnerPromoFragment.TaskCallBacks,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG = "PartnerByCategory";

    private clsApplication app;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private PromoRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mNotFound;
    private int currentPage = PAGE_START;
    private boolean isLastPage = false;
    /**
     * Page size sent with every request; a result of exactly this many items is taken to mean
     * another page may follow.
     */
    private int sizePage = 20;
    private boolean isLoading = false;
    private MasterPartnerCategory category;

    private static final String PARTNER_FRAGMENT = "partner_fragment";

    public static final int PAGE_START = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_partner_by_category);
        initToolbar();
        initView();
        // app must be set before the extras are parsed below, because the category is decoded with
        // its Gson instance.
        app = (clsApplication) getApplication();

        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter= new PromoRecyclerAdapter(PartnerByCategoryActivity.this,app,new ArrayList<PartnerPromo>());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(false);

        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // The loading flag is set and the page advanced before the request, so the
                // listener's isLoading check holds back further requests until the result callback
                // clears the flag.
                isLoading = true;
                currentPage ++;
                searching(currentPage,sizePage);
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        //GET EXTRAS INTENT
        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("category")){
            // GET CATEGORY PARTNER
            swipeRefreshLayout.setRefreshing(true);
            mNotFound.setVisibility(View.GONE);
            // A null extra string falls back to "{}", which Gson turns into an empty category.
            // category must be set before searching, because it is sent with the request.
            category = app.getGson().fromJson(extras.getString("category","{}"),MasterPartnerCategory.class);
            searching(currentPage,sizePage);
            toolbar.setTitle(category.getName());
        }

    }

    void initToolbar(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.title_activity_partner));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        InsetsHelper.applyStatusBarPadding(toolbar);
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    void initView(){
        recyclerView = findViewById(R.id.recycler);
        swipeRefreshLayout = findViewById(R.id.swipe);
        mNotFound = findViewById(R.id.notfound);
    }

    /**
     * A request goes out only when the REST fragment is found under PARTNER_FRAGMENT and is not
     * running; otherwise the call does nothing.
     */
    void searching(int current,int limit){
        RestPartnerPromoFragment fragment =
                (RestPartnerPromoFragment) getSupportFragmentManager().findFragmentByTag(PARTNER_FRAGMENT);
        if (fragment != null && !fragment.isRunning()) {
            fragment.findPartnerPromoByCategory(category,current,limit);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // Clearing first and resetting to PAGE_START makes the result callback skip removeLoading,
        // since the cleared list has no footer to remove.
        adapter.clear();
        currentPage = PAGE_START;
        searching(currentPage,sizePage);
        mNotFound.setVisibility(View.GONE);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        RestPartnerPromoFragment fragmentPartner =
                (RestPartnerPromoFragment) getSupportFragmentManager().findFragmentByTag(PARTNER_FRAGMENT);
        // The REST fragment is created only when no fragment carries the tag yet, so later lookups
        // by PARTNER_FRAGMENT find the same instance.
        if (fragmentPartner == null) {
            // Create the fragment
            fragmentPartner = RestPartnerPromoFragment.newInstance(PARTNER_FRAGMENT);
            getSupportFragmentManager().beginTransaction().add(fragmentPartner, PARTNER_FRAGMENT).commit();
        }

    }

    @Override
    public void onPreExecute(String message) {
        Log.d(LOG_TAG, message);
    }

    @Override
    public void onPostGetPartnerPromo(ErrorInfo errorInfo, PartnerPromo partnerPromo) {

    }

    @Override
    public void onPostGetListPartnerPromo(ErrorInfo errorInfo, List<PartnerPromo> partnerPromoList) {
        swipeRefreshLayout.setRefreshing(false);
        // On error the list is kept, and the error text appears only when nothing has been loaded
        // yet.
        if (errorInfo != null){
            if (adapter.getItemCount() > 0){
                mNotFound.setVisibility(View.GONE);
            } else {
                mNotFound.setVisibility(View.VISIBLE);
                mNotFound.setText(getResources().getString(R.string.partner_promo_message_loading_data_error));
            }
        } else {
            // A 404 comes with no list: nothing (more) was found.
            if (partnerPromoList == null) {
                partnerPromoList = new ArrayList<>();
            }
            // The not-found text shows only when both this page and the list so far are empty, so
            // an empty later page keeps earlier results visible.
            if (partnerPromoList.size() > 0 || adapter.getItemCount() > 0){
                mNotFound.setVisibility(View.GONE);
            } else {
                mNotFound.setVisibility(View.VISIBLE);
                mNotFound.setText(getResources().getString(R.string.partner_not_found));
            }
            // Later pages arrive while a loading footer is shown, so the footer is removed before
            // appending and added again only if more may follow.
            if (currentPage != PAGE_START) adapter.removeLoading();
            adapter.addAll(partnerPromoList);
            // A full page means more may follow: with sizePage 20, a page of 20 items adds a
            // footer and keeps paging open, while 7 items, or none, mark the last page.
            if (partnerPromoList.size() == sizePage) {
                adapter.addLoading();
                isLastPage = false;
            }
            else isLastPage = true;
            isLoading = false;
        }
    }

}

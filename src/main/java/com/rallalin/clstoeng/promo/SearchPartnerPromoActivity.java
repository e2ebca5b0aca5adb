/*
 * Drives a paged text search over partner promos through a headless RestPartnerPromoFragment found
 * by its tag. The search button, the keyboard search action and pull to refresh all call search,
 * which resets the list and asks for page 0. The scroll listener's loadMoreItems asks for the next
 * page through request. Each answer arrives in onPostGetListPartnerPromo, which removes the
 * loading row, appends the results and uses the page size to decide whether more pages exist.
 * query, currentPage, isLastPage and isLoading are shared by these paths, and a request is sent
 * only while the fragment's isRunning reports false.
 */
package com.rallalin.clstoeng.promo;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.rallalin.clstoeng.model.PartnerPromo;
import com.rallalin.clstoeng.net.RestPartnerPromoFragment;
import com.rallalin.clstoeng.util.InsetsHelper;
import com.rallalin.clstoeng.util.PaginationScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches partner promos by the typed text, a page of sizePage at a time, and lists them as
 * PartnerByCategoryActivity does. A result opens PartnerActivity (PromoRecyclerAdapter).
 */
public class SearchPartnerPromoActivity extends AppCompatActivity implements RestPartnerPromoFragment.TaskCallBacks,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String LOG_TAG = "SearchPartnerPromo";
    private static final String PARTNER_FRAGMENT = "partner_search_fragment";
    /**
     * Pages count from 0, so currentPage equals PAGE_START only while the first page of a search
     * is loading or shown.
     */
    private static final int PAGE_START = 0;

    private clsApplication app;
    private Toolbar toolbar;
    private EditText mSearchView;
    private View mSearchButton;
    private RecyclerView recyclerView;
    private PromoRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mNotFound;

    /**
     * This is the text of the last search that started. Later pages reuse it even if the box has
     * been edited since, so scrolling continues the old search.
     */
    private String query = "";
    private int currentPage = PAGE_START;
    /**
     * Starts true and becomes false only when a full page arrives, so before any search the
     * listener's isLastPage() reports no more pages.
     */
    private boolean isLastPage = true;
    /**
     * A page that comes back with exactly sizePage items is taken to have a successor: 20 items
     * allows another request, while 19 ends paging.
     */
    private int sizePage = 20;
    /**
     * Set while a page request is out and cleared by each answer; the scroll listener reads it
     * through isLoading().
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_partner_promo);
        app = (clsApplication) getApplication();

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.tab_partner_search));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Lets the layout draw behind the status and navigation bars, which the following lines
        // make transparent.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        InsetsHelper.applyStatusBarPadding(toolbar);
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        mSearchView = findViewById(R.id.searchView);
        mSearchButton = findViewById(R.id.search_button);
        recyclerView = findViewById(R.id.recycler);
        swipeRefreshLayout = findViewById(R.id.swipe);
        mNotFound = findViewById(R.id.notfound);

        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        swipeRefreshLayout.setOnRefreshListener(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PromoRecyclerAdapter(this, app, new ArrayList<PartnerPromo>());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // The page counter moves only when request has handed the page to the fragment.
                // For example, from page 0 a successful request(1) makes currentPage 1. If the
                // fragment is busy or missing, nothing changes, and the next call to loadMoreItems
                // tries the same page again.
                if (request(currentPage + 1)) {
                    isLoading = true;
                    currentPage++;
                }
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

        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });

        mNotFound.setVisibility(View.VISIBLE);
        mNotFound.setText(getResources().getString(R.string.msg_searching_input));

        // The fragment is looked up by tag first, so a recreated activity, for example after
        // rotation, reuses the fragment the FragmentManager restored instead of adding a second
        // one.
        if (getSupportFragmentManager().findFragmentByTag(PARTNER_FRAGMENT) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(RestPartnerPromoFragment.newInstance(PARTNER_FRAGMENT), PARTNER_FRAGMENT).commit();
        }
    }

    /**
     * Starts a new search for the typed text from the first page.
     */
    void search() {
        String text = mSearchView.getText().toString().trim();
        // Empty or whitespace-only text stops the spinner and shows the prompt again, while the
        // current results stay in the list.
        if (text.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            mNotFound.setVisibility(View.VISIBLE);
            mNotFound.setText(getResources().getString(R.string.msg_searching_input));
            return;
        }
        RestPartnerPromoFragment fragment = getRestFragment();
        // A missing fragment or a request still in flight refuses the search with a toast and
        // leaves query, the page state and the list untouched.
        if (fragment == null || fragment.isRunning()) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, getResources().getString(R.string.msg_searching_isrunning), Toast.LENGTH_SHORT).show();
            return;
        }
        // State is reset before the request: the list is emptied, the page goes back to 0, and
        // paging is held off by isLastPage and isLoading until the answer decides.
        query = text;
        adapter.clear();
        currentPage = PAGE_START;
        isLastPage = true;
        isLoading = true;
        swipeRefreshLayout.setRefreshing(true);
        mNotFound.setVisibility(View.VISIBLE);
        mNotFound.setText(getResources().getString(R.string.partner_promo_message_loading_data));
        fragment.findPartnerPromo(query, currentPage, sizePage);
    }

    /**
     * Asks for one more page of the current query; false when the fragment is busy or missing.
     */
    boolean request(int page) {
        RestPartnerPromoFragment fragment = getRestFragment();
        // This does not touch currentPage or isLoading; loadMoreItems updates those only when it
        // gets true back.
        if (fragment != null && !fragment.isRunning()) {
            fragment.findPartnerPromo(query, page, sizePage);
            return true;
        }
        return false;
    }

    RestPartnerPromoFragment getRestFragment() {
        return (RestPartnerPromoFragment) getSupportFragmentManager().findFragmentByTag(PARTNER_FRAGMENT);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reruns the search from page 0 with the text now in the box, not the
        // previous query.
        search();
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
        // The loading row of the previous page goes whatever the answer.
        if (currentPage != PAGE_START) {
            adapter.removeLoading();
        }
        // Cleared before the error check, so an error does not leave the listener thinking a
        // request is still out.
        isLoading = false;
        if (errorInfo != null) {
            // Paging stops here; a pull to refresh starts the search again.
            isLastPage = true;
            // On error the results already shown stay, and the error text appears only when the
            // list is empty, for example when page 0 itself failed.
            if (adapter.getItemCount() > 0) {
                mNotFound.setVisibility(View.GONE);
            } else {
                mNotFound.setVisibility(View.VISIBLE);
                mNotFound.setText(getResources().getString(R.string.partner_promo_message_loading_data_error));
            }
            return;
        }
        // A 404 means nothing (more) was found.
        if (partnerPromoList == null) {
            partnerPromoList = new ArrayList<>();
        }
        // Results are appended, so page 2 lands after pages 0 and 1; only search clears the list
        // for a new query.
        adapter.addAll(partnerPromoList);
        // This checks the whole list, not just this page, so an empty later page keeps earlier
        // results visible, and partner_not_found shows only when nothing was found at all.
        if (adapter.getItemCount() > 0) {
            mNotFound.setVisibility(View.GONE);
        } else {
            mNotFound.setVisibility(View.VISIBLE);
            mNotFound.setText(getResources().getString(R.string.partner_not_found));
        }
        // A full page adds a loading row at the end and reopens paging. The next answer removes
        // that row, because currentPage is then above PAGE_START. With sizePage at 20, an answer
        // of 20 adds the row, while an answer of 7, or an empty one, ends paging.
        if (partnerPromoList.size() == sizePage) {
            adapter.addLoading();
            isLastPage = false;
        } else {
            isLastPage = true;
        }
    }
}

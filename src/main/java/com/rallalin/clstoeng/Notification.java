/*
 * Shows the user's news notifications as a list grouped by date, fetched page by page through a
 * headless RestNewsFragment looked up by the NOTIFICATION_FRAGMENT tag. onAttachFragment adds that
 * fragment when none is registered yet. onResume clears the app badge and the posted notification,
 * then asks for the first page if a member is stored. Pull-to-refresh goes through refresh, and
 * scrolling near the end goes through EndlessScrollListener. The fragment reports back through
 * onPostGetNews, which replaces the accumulated news, or onPostGetNewsPage, which appends to it.
 * Both rebuild the shared items list through toMap and notify the adapter.
 */
package com.rallalin.clstoeng;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.News;
import com.rallalin.clstoeng.net.BaseNetActivity;
import com.rallalin.clstoeng.net.RestNewsFragment;
import com.rallalin.clstoeng.notification.DateItemNotification;
import com.rallalin.clstoeng.notification.ListItemNotification;
import com.rallalin.clstoeng.notification.NotificationAdapter;
import com.rallalin.clstoeng.notification.NotificationItem;
import com.rallalin.clstoeng.util.InsetsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.leolin.shortcutbadger.ShortcutBadger;

public class Notification extends BaseNetActivity implements RestNewsFragment.TaskCallBacks {

    /**
     * Log Tag
     */
    private static final String LOG_TAG = "NotificationActivity";

    /**
     * Constant
     */
    private static final String NOTIFICATION_FRAGMENT = "NOTIFICATION_FRAGMENT";
    /**
     * Page size sent with every load request; it is static, so all instances of this activity
     * share it.
     */
    private static int sizePage = 1;

    /**
     * variable
     */
    private LinearLayoutManager linearLayoutManager;
    private clsApplication app;
    private TextView mNotFound;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private EndlessScrollListener scrollListener;

    /**
     * Data
     */
    private List<ListItemNotification> items = new ArrayList<>();
    /**
     * Raw news accumulated across pages; items is always rebuilt from this list rather than from
     * the latest batch alone.
     */
    private List<News> newsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        /*Action Bar*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(R.string.text_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Draws behind the system bars, so the toolbar and container get their own inset padding
        // instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // Apply insets to toolbar and content container
        InsetsHelper.applyStatusBarPadding(toolbar);
        InsetsHelper.applyNavigationBarPadding(findViewById(R.id.container));

        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        getWindow().setNavigationBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        recyclerView = findViewById(R.id.recycler);
        swipeRefreshLayout = findViewById(R.id.swipe);


        /**
         * Data Notification
         */
        mNotFound = findViewById(R.id.notfound);
        newsList = new ArrayList<>();
        // items is empty here, so the "not found" label always starts visible and is hidden only
        // once a callback fills the list.
        items.clear();
        if (items.size() > 0) {
            mNotFound.setVisibility(View.GONE);
        }
        else
        {

            mNotFound.setVisibility(View.VISIBLE);
        }

        /**
         * Instance Class
         */
        app = (clsApplication) getApplication();
        linearLayoutManager = new LinearLayoutManager(this);

        /**
         * Action Refresh
         */
        swipeRefreshLayout.setColorSchemeResources(R.color.DeepSkyBlue, R.color.Blue900, R.color.RedA700);
        // Pull-to-refresh restarts pagination via refresh; the spinner is turned off again at the
        // top of both result callbacks.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
            }
        });

        /**
         * Set Recycle View
         */
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NotificationAdapter(this, items);
        recyclerView.setAdapter(adapter);

        /**
         * Handling Pagination
         */
        scrollListener = new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                RestNewsFragment restNewsFragment = (RestNewsFragment) getSupportFragmentManager()
                        .findFragmentByTag(NOTIFICATION_FRAGMENT);
                // Expects the fragment registered under NOTIFICATION_FRAGMENT to be present; the
                // cast result is used directly.
                if (!restNewsFragment.isRunning()) {
                    restNewsFragment.loadNextDataFromApi(page, sizePage);
                }
            }

        };
        recyclerView.addOnScrollListener(scrollListener);
        // Starts page counting from the listener's initial state for a freshly created screen.
        scrollListener.resetState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the launcher icon badge; the boolean result is only logged.
        boolean res = ShortcutBadger.removeCount(this);


        SharedPreferences prefs = getSharedPreferences(Constants.PREF_USERDATA, Context.MODE_PRIVATE);
        // Drops the stored badge count so it matches the cleared icon.
        prefs.edit().remove(Constants.KEY_BADGE).apply();
        Log.d("Firebase Count Badge", String.valueOf(res));
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(nMgr!=null)
            nMgr.cancel(Constants.NOTIFICATION_ID);
        SharedPreferences model = this.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
        // Loads only when a member string is stored; with the empty default nothing is requested
        // and the "not found" label stays visible.
        if(!model.getString(Constants.KEYMODEL_MEMBER,"").equals("")) {
            RestNewsFragment fragment = (RestNewsFragment) getSupportFragmentManager()
                    .findFragmentByTag(NOTIFICATION_FRAGMENT);
            if (!fragment.isRunning()) {
                fragment.loadNextData(sizePage);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        RestNewsFragment restNewsFragment = (RestNewsFragment) getSupportFragmentManager()
                .findFragmentByTag(NOTIFICATION_FRAGMENT);
        // Creates the headless fragment only when the tag lookup finds nothing, so repeated attach
        // calls don't add a second copy.
        if (restNewsFragment == null) {
            restNewsFragment = RestNewsFragment.newInstance(NOTIFICATION_FRAGMENT);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(restNewsFragment, NOTIFICATION_FRAGMENT);
            fragmentTransaction.commit();
        }
    }

    /*=============================================================
     *                              ACTION BAR
     *=============================================================*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // Toolbar up arrow behaves exactly like the back button.
        if (id == android.R.id.home){
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /*=============================================================
     *                              INTERACTION WITH ASYNC TASK
     *=============================================================*/
    @Override
    public void onPreExecute(String message) {
        Log.d(LOG_TAG, message);
    }

    @Override
    public void onPostGetNews(ErrorInfo error, List<News> added) {
        // Stops the spinner before any branch, so the error path also ends the refresh animation.
        swipeRefreshLayout.setRefreshing(false);
        //If error has occurred
        if (error != null && error.getCode() != 404) {
            handleError(LOG_TAG, error);
            return;
        }
        //clear the items
        items.clear();
        newsList.clear();
        //If found the news
        if (added != null) {
            //put data in model
            String jsonString = app.getGson().toJson(added);
            // Caches this batch as JSON under KEYMODEL_NEWS, replacing whatever was stored before.
            SharedPreferences.Editor editor = this.getSharedPreferences(
                    Constants.PREFS_MODEL, Context.MODE_PRIVATE).edit();
            editor.putString(Constants.KEYMODEL_NEWS, jsonString);
            editor.apply();

            newsList = new ArrayList<>();
            newsList.addAll(added);
            Map<String, List<News>> dateToEvents = toMap(newsList);
            // Emits one date header followed by that date's news. Example: n1(d1), n2(d2), n3(d1)
            // with d2 sorting above d1 gives [header d2, n2, header d1, n1, n3].
            for (String date : dateToEvents.keySet()) {
                DateItemNotification dateItem = new DateItemNotification(date);
                items.add(dateItem);
                for (News n : dateToEvents.get(date)) {
                    NotificationItem notificationItem = new NotificationItem(n);
                    items.add(notificationItem);
                }
            }
        }
        //refresh the adapter
        adapter.notifyDataSetChanged();
        // Label visibility follows the rebuilt list, which also covers the null and 404 cases.
        if(items.size() > 0) {
            mNotFound.setVisibility(View.GONE);
        }
        else
        {
            mNotFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPostGetNewsPage(ErrorInfo error, List<News> added) {
        swipeRefreshLayout.setRefreshing(false);
        //If error has occurred
        if (error != null && error.getCode() != 404) {
            handleError(LOG_TAG, error);
            return;
        }
        //If found the news
        if (added != null) {
            //put new in model
            String jsonString = app.getGson().toJson(added);
            SharedPreferences.Editor editor = this.getSharedPreferences(
                    Constants.PREFS_MODEL, Context.MODE_PRIVATE).edit();
            editor.putString(Constants.KEYMODEL_NEWS, jsonString);
            editor.apply();

            // Appends, then rebuilds all rows from every page, so news whose date already has a
            // header merges under it instead of producing a duplicate header.
            newsList.addAll(added);
            items.clear();
            Map<String, List<News>> dateToEvents = toMap(newsList);
            for (String date : dateToEvents.keySet()) {
                DateItemNotification dateItem = new DateItemNotification(date);
                items.add(dateItem);
                for (News n : dateToEvents.get(date)) {
                    NotificationItem notificationItem = new NotificationItem(n);
                    items.add(notificationItem);
                }
            }
            if(items.size() > 0) {
                mNotFound.setVisibility(View.GONE);
            }
            else
            {
                mNotFound.setVisibility(View.VISIBLE);
            }
            // Only runs when added is non-null; with a null page neither the rows nor the label
            // change.
            adapter.notifyDataSetChanged();
        }
    }


    /*=============================================================
     *                              DATA HANDLER
     *=============================================================*/

    /**
     * refresh the data
     */
    public void refresh() {
        // Resets the scroll listener so page indices restart from the beginning after a refresh.
        scrollListener.resetState();

        RestNewsFragment fragment = (RestNewsFragment) getSupportFragmentManager()
                .findFragmentByTag(NOTIFICATION_FRAGMENT);

        // Skips the request when the fragment is missing or a load is already in progress, and the
        // spinner is left to the result callback.
        if (fragment != null && !fragment.isRunning()) {
            fragment.loadNextData(sizePage);
        }

    }

    /**
     * Groups news by getTanggal into a TreeMap with reversed natural String order, so keys come
     * out in descending lexicographic order (not parsed as dates) and each group keeps its arrival
     * order. A null getTanggal makes the comparator throw NullPointerException.
     */
    private Map<String, List<News>> toMap(List<News> newsList) {
        Map<String, List<News>> events = new TreeMap<>(Collections.<String>reverseOrder());
        for (News newNotification : newsList) {
            List<News> group = events.get(newNotification.getTanggal());
            if (group == null) {
                group = new ArrayList<>();
                events.put(newNotification.getTanggal(), group);
            }
            group.add(newNotification);
        }
        return events;
    }




}

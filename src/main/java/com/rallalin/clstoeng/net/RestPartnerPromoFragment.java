/*
 * Looks up partner promos through a retained fragment with no UI and reports to the host activity
 * through TaskCallBacks. findPartnerPromo searches by text and findPartnerPromoByCategory filters
 * by category id, both with page and size, and both deliver a List of PartnerPromo to
 * onPostGetListPartnerPromo. findPartnerPromoById fetches one object and delivers it to
 * onPostGetPartnerPromo. All three queue a Volley GET on QueueManager with a bearer token header
 * read from the host activity's shared preferences. Their listeners clear running and report a 404
 * as null info with null data, while other errors and parse failures go out as an ErrorInfo.
 */
package com.rallalin.clstoeng.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.MasterPartnerCategory;
import com.rallalin.clstoeng.model.PartnerPromo;
import com.rallalin.clstoeng.model.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * To handle rest request
 * 1. partner promo by category
 * 2. partner promo search
 * 3. partner promo by id
 */
public class RestPartnerPromoFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestPartnerPromo";

    /**
     * Application object taken in onCreate through the activity field; supplies the Gson used both
     * for parsing responses and for reading the token.
     */
    private clsApplication app;
    /**
     * Label from the newInstance arguments, returned unchanged in every onPreExecute call.
     */
    private String tag = " ";
    /**
     * Set after a request is queued and cleared by whichever listener of a pending request fires
     * first; isRunning exposes it.
     */
    private boolean running = false;
    /**
     * Host activity cast in onAttach and cleared in onDetach; each delivery below is skipped while
     * it is null.
     */
    private TaskCallBacks mCallBack;

    /**
     * Host activity stored in onAttach; onCreate and every getHeaders override reach the
     * application and the preferences through it.
     */
    private Activity activity;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; values travel
     * through the newInstance arguments.
     */
    public RestPartnerPromoFragment() {
    }

    /**
     * callback methods
     */
    public interface TaskCallBacks {
        /**
         * Called right after any of the three requests is queued, with this fragment's tag.
         */
        void onPreExecute(String tag);

        /**
         * Shared by the search and the category lookup: a list with null info on success, null for
         * both arguments on a 404, otherwise an ErrorInfo with a null list.
         */
        void onPostGetListPartnerPromo(ErrorInfo info, List<PartnerPromo> partnerPromos);

        /**
         * Result of findPartnerPromoById: one PartnerPromo on success, null for both arguments on
         * a 404, otherwise an ErrorInfo.
         */
        void onPostGetPartnerPromo(ErrorInfo info, PartnerPromo partnerPromo);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Stores the tag in the arguments Bundle so it survives re-creation; onCreate reads it back.
     */
    public static RestPartnerPromoFragment newInstance(String tag) {
        RestPartnerPromoFragment fragment = new RestPartnerPromoFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
        // Uses the activity stored by onAttach, which the framework calls before onCreate; because
        // the fragment is retained, onCreate does not run again when it is re-attached.
        app = (clsApplication) activity.getApplication();
        tag = getArguments().getString("tag");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement TaskCallBacks.
        mCallBack = (TaskCallBacks) context;
        // The Activity check only decides whether the activity field is set; the cast above
        // already requires the context to implement TaskCallBacks.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference keeps late responses from reaching a detached activity; the
        // activity field is left as it is.
        mCallBack = null;
    }

    /**
     * search partner promote paginated
     *
     * @param query
     * @param page
     * @param size
     */
    public void findPartnerPromo(String query, final int page, final int size) {
        Uri uri = Uri.parse("https://api.vendor.example/mobileapi/partner")
                .buildUpon()
                .appendPath("search")
                .appendQueryParameter("query", query)
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(size))
                .build();
        // appendQueryParameter encodes the search text, so query "red shoes", page 0 and size 10
        // give search?query=red%20shoes&page=0&size=10.
        String url = uri.toString();
        Log.d(LOG_TAG, "url search partner promo : " + url);

        // create http request using volley
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(LOG_TAG, "received response from find command");
                Log.d(LOG_TAG, response.toString());
                // Cleared before parsing, so the flag is false whether parsing succeeds or fails.
                running = false;

                List<PartnerPromo> results = null;
                try {
                    // There is no length check here: an empty array parses into an empty list and
                    // is delivered as a success with null info.
                    Type listType = new TypeToken<List<PartnerPromo>>() {
                    }.getType();
                    results = app.getGson().fromJson(response.toString(), listType);
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(null, results);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                    // Any exception from Gson becomes an ErrorInfo with code 1, a fixed message
                    // and an empty url.
                    ErrorInfo info = new ErrorInfo();
                    info.setCode(1);
                    info.setExceptionMessage("Invalid response, error parsing result");
                    info.setInternalMessage("Invalid response, error parsing result");
                    info.setUrl("");
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(info, null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo info = getErrorInfo(error);
                // A 404 is reported as no results with null info, so the host receives neither an
                // error nor a list.
                if (info.getCode() == 404) {
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(null, null);
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(info, null);
                    }
                }
            }
        }) {
            // override to add bearer token header
            @Override
            public Map<String, String> getHeaders() {
                // read token from shared prefs
                Gson gson = app.getGson();
                // The token is read through the activity's preferences when Volley sends the
                // request; the header value is "bearer " plus the access token.
                SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                Token token = gson.fromJson(json, Token.class);

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }
        };

        // Queued first, then marked running and announced through onPreExecute.
        QueueManager.getInstance().addRequest(req);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

    /**
     * get partner promo by category
     *
     * @param category
     */
    public void findPartnerPromoByCategory(MasterPartnerCategory category, final int page, final int size) {
        Uri uri = Uri.parse("https://api.vendor.example/mobileapi/partner")
                .buildUpon()
                .appendPath("bycategory")
                .appendQueryParameter("id", String.valueOf(category.getId()))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(size))
                .build();
        // Only the category's id is sent, so id 5, page 1 and size 20 give
        // bycategory?id=5&page=1&size=20.
        String url = uri.toString();
        Log.d(LOG_TAG, "url search partner promo : " + url);

        // create http request using volley
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(LOG_TAG, "received response from find command");
                Log.d(LOG_TAG, response.toString());
                running = false;

                List<PartnerPromo> results = null;
                try {
                    // Parsed and reported exactly as in findPartnerPromo and to the same callback,
                    // so the callback alone does not show which lookup produced the list.
                    Type listType = new TypeToken<List<PartnerPromo>>() {
                    }.getType();
                    results = app.getGson().fromJson(response.toString(), listType);
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(null, results);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                    ErrorInfo info = new ErrorInfo();
                    info.setCode(1);
                    info.setExceptionMessage("Invalid response, error parsing result");
                    info.setInternalMessage("Invalid response, error parsing result");
                    info.setUrl("");
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(info, null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo info = getErrorInfo(error);
                // Same 404 handling as the search: null info and a null list.
                if (info.getCode() == 404) {
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(null, null);
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.onPostGetListPartnerPromo(info, null);
                    }
                }
            }
        }) {
            // override to add bearer token header
            @Override
            public Map<String, String> getHeaders() {
                // read token from shared prefs
                Gson gson = app.getGson();
                SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                Token token = gson.fromJson(json, Token.class);

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }
        };

        // Queued before running is set and onPreExecute is called.
        QueueManager.getInstance().addRequest(req);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

    /**
     * get partner promo based on its id
     *
     * @param id
     */
    public void findPartnerPromoById(String id) {
        Uri uri = Uri.parse("https://api.vendor.example/mobileapi/partner")
                .buildUpon()
                .appendPath(id)
                .build();
        // appendPath encodes the id as a single segment, so an id of "a/b" becomes a%2Fb instead
        // of two path levels.
        String url = uri.toString();
        Log.d(LOG_TAG, "url search partner promo : " + url);

        // create http request using volley
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOG_TAG, "received response from find command");
                Log.d(LOG_TAG, response.toString());
                // Cleared before parsing, matching the list requests.
                running = false;

                PartnerPromo result = null;
                try {
                    // Expects one JSON object, which Gson maps to a single PartnerPromo.
                    result = app.getGson().fromJson(response.toString(), PartnerPromo.class);
                    if (mCallBack != null) {
                        mCallBack.onPostGetPartnerPromo(null, result);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                    ErrorInfo info = new ErrorInfo();
                    info.setCode(1);
                    info.setExceptionMessage("Invalid response, error parsing result");
                    info.setInternalMessage("Invalid response, error parsing result");
                    info.setUrl("");
                    if (mCallBack != null) {
                        mCallBack.onPostGetPartnerPromo(info, null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo info = getErrorInfo(error);
                // A 404 for this id reaches onPostGetPartnerPromo with both arguments null.
                if (info.getCode() == 404) {
                    if (mCallBack != null) {
                        mCallBack.onPostGetPartnerPromo(null, null);
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.onPostGetPartnerPromo(info, null);
                    }
                }
            }
        }) {
            // override to add bearer token header
            @Override
            public Map<String, String> getHeaders() {
                // read token from shared prefs
                Gson gson = app.getGson();
                // Same token lookup through the activity's preferences as the two list requests.
                SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                Token token = gson.fromJson(json, Token.class);

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }
        };

        // Queued, then marked running and announced with the fragment's tag.
        QueueManager.getInstance().addRequest(req);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

}

/*
 * Fetches news for the member saved in shared preferences through a retained fragment with no UI,
 * and reports results to its host activity through TaskCallBacks. loadNextData always requests
 * page 0 and reports to onPostGetNews, while loadNextDataFromApi requests any page and reports to
 * onPostGetNewsPage. Both build a GET URL from the stored member's email, queue a Volley
 * JsonArrayRequest whose headers carry the stored bearer token, then set running and call
 * onPreExecute with the tag from newInstance. The listeners clear running, turn the JSON array
 * into a List of News with the application's Gson, and deliver either a list or an ErrorInfo.
 * Every delivery is skipped while mCallBack is null, so results arrive only while a host is
 * attached.
 */
package com.rallalin.clstoeng.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.News;
import com.rallalin.clstoeng.model.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * To handle rest request of news
 * 1. get first page of news
 * 2. get paginated news
 */
public class RestNewsFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestNewsFragment";

    /**
     * Application object taken once in onCreate; it supplies the shared Gson and, inside
     * getHeaders, the preferences that hold the token.
     */
    private clsApplication app;
    /**
     * Label read from the newInstance arguments in onCreate and passed back unchanged in each
     * onPreExecute call.
     */
    private String tag = " ";
    /**
     * True from the moment a request is queued until one of that request's listeners fires; a
     * second call while one is pending queues another request, and whichever response arrives
     * first clears the flag.
     */
    private boolean running = false;
    /**
     * Host activity cast in onAttach and cleared in onDetach; while it is null, finished requests
     * drop their results.
     */
    private TaskCallBacks mCallBack;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; values go
     * through the newInstance arguments instead.
     */
    public RestNewsFragment() {
    }

    /**
     * callback methods
     */
    public interface TaskCallBacks {
        /**
         * Called right after a request is queued, with this fragment's tag.
         */
        void onPreExecute(String tag);

        /**
         * Result of loadNextData: info is null on success, and newsList is null both for an empty
         * array and on any error.
         */
        void onPostGetNews(ErrorInfo info, List<News> newsList);

        /**
         * Result of loadNextDataFromApi: a 404 or an empty array arrives as null info and a null
         * list, and other failures arrive as a non-null info with a null list.
         */
        void onPostGetNewsPage(ErrorInfo info, List<News> newsList);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * The tag goes into the arguments Bundle rather than a field, so it survives re-creation of
     * the fragment; onCreate reads it back.
     */
    public static RestNewsFragment newInstance(String tag) {
        RestNewsFragment fragment = new RestNewsFragment();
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

        // Retaining keeps this instance, with its pending Volley listeners, across re-creation of
        // the host activity. onCreate is then not called again, so app and tag are set once while
        // onAttach re-binds mCallBack to the new activity.
        app = (clsApplication) getActivity().getApplication();
        tag = getArguments().getString("tag");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement TaskCallBacks.
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops a late response from calling into a detached activity;
        // every callback below checks for null first.
        mCallBack = null;
    }

    /**
     * get news paginated
     */
    public void loadNextDataFromApi(final int page, final int size) {
        // get member saved data in shared prefs
        Gson gson = app.getGson();
        // Reads the Member JSON saved under KEYMODEL_MEMBER; getActivity() means the fragment must
        // be attached when this method is called.
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
        String json = prefs.getString(Constants.KEYMODEL_MEMBER, "");
        Member member = gson.fromJson(json, Member.class);

        // get all news for member
        Uri uri = Uri.parse("https://api.vendor.example/mobileapi/news")
                .buildUpon()
                .appendPath("bymember")
                .appendQueryParameter("email", member.getEmail())
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(size))
                .build();
        // The Uri builder encodes the query values, so page 2 and size 10 give a URL ending in
        // bymember?email=<encoded email>&page=2&size=10.
        String url = uri.toString();
        Log.d(getClass().getName(), "url get news : " + url);

        // create http request using volley
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Inside the anonymous listener, getClass() names the listener class, so this log
                // tag differs from the one on the URL line.
                Log.d(getClass().getName(), "received response from find command");
                Log.d(getClass().getName(), response.toString());
                // running is cleared before parsing, so it is false even when parsing fails.
                running = false;

                List<News> results = null;
                try {
                    // An empty array skips Gson and is reported as a null list, the same way a 404
                    // is reported below.
                    if (response.length() > 0) {
                        // TypeToken captures the generic List<News> type, which a class literal
                        // cannot express, so Gson builds News elements instead of maps.
                        Type listType = new TypeToken<List<News>>() {
                        }.getType();
                        results = app.getGson().fromJson(response.toString(), listType);
                        if (mCallBack != null) {
                            mCallBack.onPostGetNewsPage(null, results);
                        }
                    } else {
                        if (mCallBack != null) {
                            mCallBack.onPostGetNewsPage(null, null);
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                    // Any exception thrown while parsing lands here; the host gets code 1 with a
                    // fixed message and an empty url in place of a list.
                    ErrorInfo info = new ErrorInfo();
                    info.setCode(1);
                    info.setExceptionMessage("Invalid response, error parsing result");
                    info.setInternalMessage("Invalid response, error parsing result");
                    info.setUrl("");
                    if (mCallBack != null) {
                        mCallBack.onPostGetNewsPage(info, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo info = getErrorInfo(error);
                // In the paged request a 404 is passed on as no data rather than as an error,
                // unlike loadNextData, which forwards every error.
                if (info.getCode() == 404) {
                    if (mCallBack != null) {
                        mCallBack.onPostGetNewsPage(null, null);
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.onPostGetNewsPage(info, null);
                    }
                }
            }
        }) {
            // override to add bearer token header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // read token from shared prefs
                Gson gson = app.getGson();
                // Volley calls getHeaders when it sends the request, so the token saved under
                // KEYMODEL_TOKEN at that moment is used, sent as "bearer " followed by the access
                // token.
                SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                Token token = gson.fromJson(json, Token.class);
                headers.put("Authorization", "bearer " + token.getAccess_token());
                return headers;
            }

        };

        // The request is queued first, then marked running and announced through onPreExecute;
        // both listeners set running back to false.
        QueueManager.getInstance().addRequest(req);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

    /**
     * get first page of news with the given size
     */
    public void loadNextData(final int size) {
        // get member saved data in shared prefs
        Gson gson = app.getGson();
        // Same member lookup as loadNextDataFromApi, but the page is fixed at 0, so size 20 gives
        // a URL ending in page=0&size=20.
        SharedPreferences prefs = getActivity().getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
        String json = prefs.getString(Constants.KEYMODEL_MEMBER, "");
        Member member = gson.fromJson(json, Member.class);

        // get all news for member
        Uri uri = Uri.parse("https://api.vendor.example/mobileapi/news")
                .buildUpon()
                .appendPath("bymember")
                .appendQueryParameter("email", member.getEmail())
                .appendQueryParameter("page", String.valueOf(0))
                .appendQueryParameter("size", String.valueOf(size))
                .build();
        String url = uri.toString();
        Log.d(getClass().getName(), "url get news : " + url);

        // create http request using volley
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(getClass().getName(), "received response from find command");
                Log.d(getClass().getName(), response.toString());
                running = false;

                List<News> results = null;
                try {
                    // As in the paged variant, an empty array gives onPostGetNews a null list
                    // rather than an empty one.
                    if (response.length() > 0) {
                        Type listType = new TypeToken<List<News>>() {
                        }.getType();
                        results = app.getGson().fromJson(response.toString(), listType);
                        if (mCallBack != null) {
                            mCallBack.onPostGetNews(null, results);
                        }
                    } else {
                        if (mCallBack != null) {
                            mCallBack.onPostGetNews(null, null);
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                    ErrorInfo info = new ErrorInfo();
                    info.setCode(1);
                    info.setExceptionMessage("Invalid response, error parsing result");
                    info.setInternalMessage("Invalid response, error parsing result");
                    info.setUrl("");
                    if (mCallBack != null) {
                        mCallBack.onPostGetNews(info, null);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                // There is no 404 case here: any Volley error, a 404 included, reaches
                // onPostGetNews with its ErrorInfo and a null list.
                ErrorInfo info = getErrorInfo(error);
                if (mCallBack != null) {
                    mCallBack.onPostGetNews(info, null);
                }
            }
        }) {
            // override to add bearer token header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // read token from shared prefs
                Gson gson = app.getGson();
                // The token is read from the application's preferences at send time, the same as
                // in the paged request.
                SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                Token token = gson.fromJson(json, Token.class);
                headers.put("Authorization", "bearer " + token.getAccess_token());

                return headers;
            }

        };

        // Queued before running is set; onPreExecute then follows with this fragment's tag.
        QueueManager.getInstance().addRequest(req);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

}

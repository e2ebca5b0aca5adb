/*
 * Fetches the list of video adverts, ordered by sequence, and passes them to the host activity.
 * getVideo builds a GET URL, queues a JsonArrayRequest authorized with the stored bearer token,
 * sets running and calls onPreExecute. The response listener clears running and converts the JSON
 * array into VideoAdvert objects with the application's Gson. Both listeners report through
 * onPostGetVideo. The fragment is retained across configuration changes, and the host is attached
 * in onAttach and cleared in onDetach, so results that arrive while no activity is attached are
 * dropped.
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
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.model.VideoAdvert;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Keeps one request flag, one host callback and the tag given to newInstance, with the same
 * lifecycle as the other REST fragments.
 */
public class RestVideoFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestVideoFragment";
    private clsApplication app;
    private boolean running = false;
    private TaskCallBacks mCallBack;
    private String tag = " ";

    /**
     * The tag is stored in the arguments Bundle so onCreate can read it back after creation.
     */
    public static RestVideoFragment newInstance(String tag) {
        RestVideoFragment fragment = new RestVideoFragment();
        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * onPostGetVideo gets (null, list) on data, (null, null) for an empty array, and (errorInfo,
     * null) on failure.
     */
    public interface TaskCallBacks {
        void onPreExecute(String tag);
        void onPostGetVideo(ErrorInfo errorInfo, List<VideoAdvert> videoList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        // Runs once because the instance is retained; the fragment must come from newInstance or
        // getArguments() is null here.
        app = (clsApplication) getActivity().getApplication();
        tag = getArguments().getString("tag");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement TaskCallBacks.
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    /**
     * The URL is built from count alone and page is always 0, so count 15 gives
     * getallorderbysequence?page=0&size=15; offset does not reach the request.
     */
    public void getVideo(final int offset, final int count)
    {
        final String url = Uri.parse(
                "https://api.example/api/videoadvert")
                .buildUpon()
                .appendPath("getallorderbysequence")
                .appendQueryParameter("page", String.valueOf(0))
                .appendQueryParameter("size", String.valueOf(count))
                .build()
                .toString();

        Log.d(LOG_TAG, "url get video advert : " + url);

        JsonArrayRequest getVideoRequest =
                new JsonArrayRequest(Request.Method.GET,
                        url,
                        null,

                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d(this.getClass().getName(), "received response from find command");
                                Log.d(this.getClass().getName(), response.toString());

                                // Cleared before parsing, so a Gson failure cannot leave running
                                // true.
                                running = false;
                                try {
                                    // An empty array is reported as (null, null) instead of an
                                    // empty list.
                                    if (response.length() > 0) {
                                        Type type = new TypeToken<List<VideoAdvert>>() {
                                        }.getType();
                                        // The TypeToken carries the generic List<VideoAdvert> type
                                        // so Gson builds VideoAdvert elements.
                                        List<VideoAdvert> result = app.getGson().fromJson(response.toString(), type);

                                        if (mCallBack != null)
                                            mCallBack.onPostGetVideo(null, result);
                                    } else {
                                        if (mCallBack != null)
                                            mCallBack.onPostGetVideo(null, null);
                                    }
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    // A parse failure is reported as ErrorInfo code 1 with an
                                    // empty URL.
                                    errorInfo.setCode(1);
                                    errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                    errorInfo.setInternalMessage("Invalid response, error parsing result");
                                    errorInfo.setUrl("");
                                    if (mCallBack != null) {
                                        mCallBack.onPostGetVideo(errorInfo, null);
                                    }
                                }
                            }
                        },

                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                running = false;
                                // getErrorInfo, from BaseVolleyFragment, turns any Volley failure,
                                // 404 included, into the ErrorInfo sent to the host.
                                ErrorInfo errorInfo = getErrorInfo(e);
                                if (mCallBack != null) {
                                    mCallBack.onPostGetVideo(errorInfo, null);
                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        // Volley calls getHeaders when it sends the request, so the token is read
                        // from preferences at that moment and its access token sent as a bearer
                        // credential.
                        SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                        String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                        Token token = app.getGson().fromJson(json, Token.class);
                        String authorization = "bearer " + token.getAccess_token();
                        headers.put("Authorization", authorization);
                        return headers;
                    }
                };

        QueueManager.getInstance().addRequest(getVideoRequest);
        // Set after queuing and before onPreExecute, so the host sees a running task when
        // notified.
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(this.tag);
        }
    }
}

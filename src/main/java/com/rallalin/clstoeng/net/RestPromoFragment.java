/*
 * Fetches the deals for a member email through a retained fragment with no UI and hands them to
 * the host activity through TaskCallBacks. findPromoByEmail builds a GET URL with the email as a
 * query value and queues a Volley JsonObjectRequest on QueueManager with no Authorization header.
 * It then sets running and calls onPreExecute with the tag from newInstance. The listeners clear
 * running and call onPostGetPromo once, with a Deals object on success, null for both arguments on
 * a 404 and an ErrorInfo otherwise, skipping the call while no host is attached.
 */
package com.rallalin.clstoeng.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.Deals;
import com.rallalin.clstoeng.model.ErrorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * To handle rest request
 * 1. get info deals by member email
 */
public class RestPromoFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestPromoFragment";

    private clsApplication app;
    private String tag = " ";
    /**
     * Set after the request is queued and cleared by either listener; isRunning exposes it.
     */
    private boolean running = false;
    /**
     * Host activity cast in onAttach and cleared in onDetach; null means results are dropped.
     */
    private TaskCallBacks mCallBack;

    public RestPromoFragment() {
    }

    /**
     * callback methods
     */
    public interface TaskCallBacks {
        void onPreExecute(String tag);

        /**
         * info is null on success and on a 404; deals is null on a 404 and on every error.
         */
        void onPostGetPromo(ErrorInfo info, Deals deals);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * The tag goes into the arguments Bundle so it survives re-creation; onCreate reads it back.
     */
    public static RestPromoFragment newInstance(String tag) {
        RestPromoFragment fragment = new RestPromoFragment();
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

        // getActivity() is available because onAttach runs before onCreate; retaining means this
        // runs only once per instance.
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
        // Clearing the reference keeps late responses from reaching a detached activity.
        mCallBack = null;
    }

    /**
     * get promo based on member email
     *
     * @param email
     */
    public void findPromoByEmail(String email) {
        // get info promo based on member email
        Uri uri = Uri.parse("https://api.vendor.example/mobileapi/promo")
                .buildUpon()
                .appendPath("byemail")
                .appendQueryParameter("email", email)
                .build();
        // The email comes from the caller rather than from the stored member, and the builder
        // encodes it, so a "+" in the address is sent as %2B.
        String url = uri.toString();
        Log.d(LOG_TAG, "url get member by email : " + url);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(LOG_TAG, "received response from find command");
                running = false;
                Deals result = null;
                try {
                    // Gson maps the JSON object to Deals; any exception it throws is turned into
                    // an ErrorInfo with code 1 below.
                    result = app.getGson().fromJson(response.toString(), Deals.class);
                    if (mCallBack != null) {
                        mCallBack.onPostGetPromo(null, result);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                    ErrorInfo info = new ErrorInfo();
                    info.setCode(1);
                    info.setExceptionMessage("Invalid response, error parsing result");
                    info.setInternalMessage("Invalid response, error parsing result");
                    info.setUrl("");
                    if (mCallBack != null) {
                        mCallBack.onPostGetPromo(info, null);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                running = false;
                ErrorInfo info = getErrorInfo(error);
                // A 404 is treated as no deals rather than as an error.
                if (info.getCode() == 404) {
                    if (mCallBack != null) {
                        mCallBack.onPostGetPromo(null, null);
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.onPostGetPromo(info, null);
                    }
                }
            }
        }) {
            // override to send no auth header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Returns an empty map, so this request carries no Authorization header, unlike
                // the requests in the news and partner promo fragments.
                HashMap<String, String> headers = new HashMap<String, String>();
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

}

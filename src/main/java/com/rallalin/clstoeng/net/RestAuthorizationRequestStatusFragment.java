/*
 * Handles authorization requests for a card, each through a Volley call whose result goes back to
 * the host activity via TaskCallBacks. approveReqStatus fetches the last authorization request for
 * a card number. updateReqStatus sends an approve or reject decision for one request id. Both read
 * the stored token once when called and reuse it in the Authorization header. Both raise running
 * and fire onPreExecute before queuing, and every listener path lowers running again. On success
 * the host gets onPostGetLastReqStatus or onPostUpdateReqStatus with a null error; on failure it
 * gets an ErrorInfo and a null result.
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
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.AuthorizationRequest;
import com.rallalin.clstoeng.model.AuthorizationRequestStatus;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestAuthorizationRequestStatusFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestAuthoReqStatus";

    private TaskCallBacks mCallBack;

    private clsApplication app;

    /**
     * Shadows the base-class flag. isRunning reports this copy, which is true from just before a
     * request is queued until one of its listeners runs.
     */
    private boolean running = false;

    /**
     * onCreate replaces this with the "tag" argument, and onPreExecute passes it back to the host.
     */
    private String tag = " ";

    @Override
    public boolean isRunning() {
        return running;
    }

    public static interface TaskCallBacks {
        public void onPreExecute(String tag);
        public void onPostGetLastReqStatus(ErrorInfo err, AuthorizationRequest result);
        public void onPostUpdateReqStatus(ErrorInfo err, AuthorizationRequestStatus result);
    }

    public static RestAuthorizationRequestStatusFragment newInstance(String tag){
        RestAuthorizationRequestStatusFragment myFragment = new RestAuthorizationRequestStatusFragment();

        Bundle args = new Bundle();
        args.putString("tag", tag);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);

        // A private copy of the application object, which the base class also holds.
        app = (clsApplication) getActivity().getApplication();
        tag = getArguments().getString("tag");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement TaskCallBacks or this cast throws ClassCastException.
        // onDetach clears the reference, so replies that arrive while detached are not delivered.
        mCallBack = (TaskCallBacks) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    /**
     * Sends a GET for the card's last authorization request and reports it through
     * onPostGetLastReqStatus. It changes no status; updateReqStatus sends the decision.
     */
    public void approveReqStatus(String cardNo){
        // The token is parsed here, when the method is called, and getHeaders below uses this
        // copy. A token saved after this call is not used by this request. getActivity must be
        // attached.
        final Token token = app.getGson().fromJson(getActivity().getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE)
                .getString(Constants.KEYMODEL_TOKEN, ""), Token.class);

        String url = Uri.parse("https://api.example/api/transaction/lastauthreq")
                .buildUpon()
                .appendQueryParameter("cardno", cardNo)
                .build()
                .toString();

        Log.d(LOG_TAG, "url get last request status : " + url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG, "received response from find command");
                        try{
                            // An exception thrown here, by Gson or by the host's callback, goes to
                            // the catch below, which reports code 1 through the same callback.
                            AuthorizationRequest result = app.getGson().fromJson(response.toString(), AuthorizationRequest.class);
                            if (mCallBack != null) mCallBack.onPostGetLastReqStatus(null, result);
                        } catch(Exception e){
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            //invalid response
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack != null) mCallBack.onPostGetLastReqStatus(errorInfo, null);
                        } finally {
                            // Placed in finally so the flag drops whether or not parsing
                            // succeeded.
                            running = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running = false;

                        ErrorInfo errorInfo = getErrorInfo(error);

                        if(mCallBack != null) mCallBack.onPostGetLastReqStatus(errorInfo, null);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                // Uses the token captured when the method ran, not a fresh read from preferences.
                headers.put("Authorization", "bearer " + token.getAccess_token());
                return headers;
            }
        };

        // The flag is raised and onPreExecute fires before the request is queued, so the host sees
        // the start before any reply can be handled.
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }

        // Add the request to the RequestQueue.
        QueueManager.getInstance().addRequest(jsonObjectRequest);
    }

    /**
     * PUTs the decision to .../authreq/<requestId> with status=1 for approve and 2 otherwise.
     * Example: "A1" with approve false gives .../authreq/A1?status=2.
     */
    public void updateReqStatus(String requestId, boolean approve){
        // Same one-time token read as approveReqStatus. The PUT carries no body, so the decision
        // travels only in the URL.
        final Token token = app.getGson().fromJson(getActivity().getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE)
                .getString(Constants.KEYMODEL_TOKEN, ""), Token.class);

        // appendPath encodes requestId as a single path segment, so an id that contains "/" does
        // not add extra path levels.
        String url = Uri.parse("https://api.example/api/transaction/authreq")
                .buildUpon()
                .appendPath(requestId)
                .appendQueryParameter("status", approve ? "1":"2")
                .build()
                .toString();

        Log.d(LOG_TAG, "url put update request status : " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG, "received response from find command");
                        try{
                            // Decodes into AuthorizationRequestStatus, a different type from the
                            // GET above, and the host receives it through onPostUpdateReqStatus.
                            AuthorizationRequestStatus result = app.getGson().fromJson(response.toString(), AuthorizationRequestStatus.class);

                            if (mCallBack != null) mCallBack.onPostUpdateReqStatus(null, result);
                        } catch(Exception e){
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            //invalid response
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack != null) mCallBack.onPostUpdateReqStatus(errorInfo, null);
                        } finally {
                            running = false;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running = false;

                        // Any HTTP failure, 404 included, reaches the host as an error with a null
                        // result.
                        ErrorInfo errorInfo = getErrorInfo(error);

                        if(mCallBack != null) mCallBack.onPostUpdateReqStatus(errorInfo, null);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization", "bearer " + token.getAccess_token());
                return headers;
            }
        };

        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }

        // Add the request to the RequestQueue.
        QueueManager.getInstance().addRequest(jsonObjectRequest);
    }
}

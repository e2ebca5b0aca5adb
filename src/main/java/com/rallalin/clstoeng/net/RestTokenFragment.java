/*
 * Obtains an OAuth access token and refresh token by posting a username and password to the token
 * endpoint, and reports the outcome to the host activity. The fragment is retained across
 * configuration changes, so a request it started survives an activity restart. The host must
 * implement TaskCallBacks: onAttach stores it and onDetach clears it. getTokenUser queues a Volley
 * request and sets running, then calls onPreExecute. When a response or error arrives, running is
 * cleared and onPostGetTokenAndRefreshToken receives either a Token or an ErrorInfo, never both.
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
import com.android.volley.toolbox.StringRequest;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Token;

import java.util.HashMap;
import java.util.Map;

public class RestTokenFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestTokenFragment";
    private TaskCallBacks mCallBack;
    /**
     * True from the moment a request is queued until its response or error listener runs;
     * isRunning reports it so the host can tell whether a result is still pending.
     */
    private boolean running = false;
    private String tag = " ";
    private clsApplication app;

    /**
     * Host activities must implement this; onPostGetTokenAndRefreshToken gets (null, token) on
     * success and (errorInfo, null) on any failure.
     */
    public interface TaskCallBacks {
        void onPreExecute(String tag);
        void onPostGetTokenAndRefreshToken(ErrorInfo errorInfo, Token token);
    }

    /**
     * The tag travels in the arguments Bundle so onCreate can read it back; building the fragment
     * any other way leaves getArguments() null and onCreate fails.
     */
    public static RestTokenFragment newInstance(String tag) {
        RestTokenFragment fragment = new RestTokenFragment();

        Bundle args = new Bundle();
        args.putString("tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        // Because the instance is retained, onCreate runs once, so app and tag are set once and
        // survive activity restarts.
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
        // While no activity is attached, results are dropped by the null checks below, though
        // running is still cleared.
        mCallBack = null;
    }

    /**
     * Sends a POST with form-encoded credentials; the result arrives asynchronously through
     * TaskCallBacks rather than as a return value.
     */
    public void getTokenUser(final String username, final String password) {
        final String urlToken = Uri.parse(
                "https://api.example/auth/oauth/token")
                .buildUpon()
                .build()
                .toString();

        Log.d(LOG_TAG, "get token and refresh token: " + urlToken);

        StringRequest getTokenRequest = new StringRequest(Request.Method.POST, urlToken,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG_TAG, "received response from get token command");
                        try {
                            // A body that Gson cannot map to Token throws and is reported as
                            // ErrorInfo code 1 with an empty URL.
                            Token result = app.getGson().fromJson(response, Token.class);
                            if (mCallBack != null) {
                                mCallBack.onPostGetTokenAndRefreshToken(null, result);
                            }
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "error parsing json result: " + response);
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if (mCallBack != null) {
                                mCallBack.onPostGetTokenAndRefreshToken(errorInfo, null);
                            }
                        } finally {
                            // In finally, so running is cleared whether parsing succeeded or
                            // failed.
                            running = false;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                running = false;
                // getErrorInfo is inherited from BaseVolleyFragment and converts the Volley
                // failure into the ErrorInfo passed to the host.
                ErrorInfo errorInfo = getErrorInfo(e);
                if (mCallBack != null) {
                    mCallBack.onPostGetTokenAndRefreshToken(errorInfo, null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                // Client credentials for the token endpoint, sent as HTTP Basic authorization; the
                // user's own credentials go in the body.
                headers.put("Authorization", "Basic <BASE64_CLIENT_CREDENTIALS>");
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // Volley encodes these as the POST body; grant_type=password asks the server to
                // exchange the user's username and password for tokens.
                params.put("grant_type","password");
                params.put("username",username);
                params.put("password",password);
                return params;
            }

        };

        QueueManager.getInstance().addRequest(getTokenRequest);
        // Set after queuing and before onPreExecute, so the host sees a running task when it is
        // notified.
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(this.tag);
        }
    }
}

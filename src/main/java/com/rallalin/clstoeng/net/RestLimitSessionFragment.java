/*
 * Fetches one member record by email from the store API for a host Activity and reports the
 * outcome through TaskCallBacks. checkLimitSession builds a GET request and queues it on the
 * shared QueueManager, then raises running and sends the pre-execute notice. Volley later calls
 * either the success or the error listener, which lowers running and sends at most one
 * onPostLimitSessionExecute. Every request carries a bearer token that getHeaders reads from the
 * app's private preferences.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Member;
import com.rallalin.clstoeng.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Retained fragment that owns one member lookup at a time; the host should create it through
 * newInstance so that onCreate finds its tag argument.
 */
public class RestLimitSessionFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestLimitFragment";
    /**
     * True from the moment checkLimitSession queues a request until its success or error listener
     * runs; isRunning exposes it.
     */
    private boolean running = false;

    @Override
    public boolean isRunning() {
        return running;
    }

    // container Activity must implement this interface
    public interface TaskCallBacks {
        /**
         * Called from checkLimitSession right after the request is queued, with the tag given to
         * newInstance, so the host can tell which fragment started work.
         */
        void onPreLimitSessionExecute(String tag);

        /**
         * On success errorInfo is null and member holds the parsed record; on any failure member
         * is null and errorInfo describes the cause.
         */
        void onPostLimitSessionExecute(ErrorInfo errorInfo, Member member);
    }

    private String tokenFirebase;
    /**
     * Overwritten in onCreate by the "tag" argument, so the single space only shows if
     * onPreLimitSessionExecute is reached before onCreate.
     */
    private String tag=" ";
    /**
     * Callback interface through which the fragment will report the
     * task's progress and results back to the Activity.
     */
    private RestLimitSessionFragment.TaskCallBacks mCallBack;

    private clsApplication app;

    /**
     * The tag goes into the arguments Bundle rather than a field, because the framework keeps
     * arguments when it re-creates a fragment.
     */
    public static RestLimitSessionFragment newInstance(String tag){
        RestLimitSessionFragment myFragment = new RestLimitSessionFragment();
        Bundle args = new Bundle();
        args.putString("tag",tag);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        //this is to make sure the fragment is retained when there
        //is configuration change like rotation
        setRetainInstance(true);
        // getActivity() is available here because onAttach always runs before onCreate; the
        // application object supplies the shared Gson and the preferences read in getHeaders.
        app=(clsApplication)getActivity().getApplication();
        tag=getArguments().getString("tag");
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // This will ensure that the container (activity or fragment) implements
        // the callback interface. If not, it throws an exception
        mCallBack = (RestLimitSessionFragment.TaskCallBacks) context;
    }

    // Override onDetach().
    @Override
    public void onDetach() {
        super.onDetach();

        // Set the callback to null so we won't accidentally leak the
        // Activity instance.
        mCallBack = null;
    }


    public void checkLimitSession(String email) {

        String url = Uri.parse("https://api.store.example/storeapi/members").buildUpon()
                .appendPath("byemail")
                .appendQueryParameter("email", email)
                .build().toString();
        Log.d(LOG_TAG,"url get member by email : " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG,"received response from find command");
                        // Cleared before parsing, so the fragment is idle again even when parsing
                        // throws.
                        running=false;
                        try {
                            // Any Gson failure, including JSON whose shape does not match Member,
                            // lands in the catch below and is reported instead of propagating into
                            // Volley.
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if(mCallBack != null) {
                                mCallBack.onPostLimitSessionExecute(null, member);
                            }
                        } catch(Exception ex) {
                            Log.e(LOG_TAG,"error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            // Code 1 marks a response that arrived but could not be turned into a
                            // Member, as distinct from the network and HTTP codes built by
                            // getErrorInfo.
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if(mCallBack != null) {
                                mCallBack.onPostLimitSessionExecute(errorInfo,null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running=false;
                        // Network and HTTP failures are converted by the base class's
                        // getErrorInfo; no status code gets special treatment in this fragment.
                        ErrorInfo errorInfo = getErrorInfo(error);
                        if(mCallBack != null) {
                            mCallBack.onPostLimitSessionExecute(errorInfo, null);
                        }
                    }
                }) {
                    /**
                     * Passing some request headers
                     * */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Volley calls this when it performs the request, not when the request is
                        // built, so a token saved after checkLimitSession returned is still used.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        SharedPreferences preferences = app.getSharedPreferences(
                                Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                        String jsonToken=preferences.getString(Constants.KEYMODEL_TOKEN,"");
                        // The token is stored as serialized JSON under KEYMODEL_TOKEN; only its
                        // access token is sent, prefixed with "bearer ".
                        Token tokenObj = app.getGson().fromJson(jsonToken, Token.class);
                        headers.put("Authorization", "bearer " + tokenObj.getAccess_token());
                        return headers;
                    }

                };

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsObjRequest);
        running=true;
        // Without an attached host the pre-execute notice is skipped, but the request has already
        // been queued and still runs.
        if(mCallBack != null) {
            mCallBack.onPreLimitSessionExecute(tag);
        }
    }

}

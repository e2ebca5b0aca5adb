/*
 * Loads the full list of master member cards from the store API and hands it to a host Activity
 * through TaskCallBacks. getMasterMemberCard queues a GET request whose top-level JSON is an
 * array, then raises running and sends onPreExecute with the fragment's tag. When Volley answers,
 * the success listener turns the array into a typed list with Gson, while the error listener
 * converts the VolleyError. Either listener lowers running and sends at most one
 * onPostGetListMasterMemberCard. Each request carries a bearer token that getHeaders reads from
 * the app's private preferences.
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
import com.rallalin.clstoeng.model.MasterMemberCard;
import com.rallalin.clstoeng.model.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Retained fragment with the same lifecycle contract as the other REST fragments: build it with
 * newInstance, and attach it to a host that implements TaskCallBacks.
 */
public class RestMasterMemberCardFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestMMCardFragment";
    /**
     * Raised after the request is queued and lowered in whichever listener Volley calls; isRunning
     * exposes it.
     */
    private boolean running = false;

    @Override
    public boolean isRunning() {
        return running;
    }

    // container Activity must implement this interface
    public interface TaskCallBacks {
        /**
         * Sent once per getMasterMemberCard call, after the request is queued, carrying the tag
         * from newInstance.
         */
        void onPreExecute(String tag);

        /**
         * On success errorInfo is null and the list is non-null (possibly empty); on failure the
         * list is null.
         */
        void onPostGetListMasterMemberCard(ErrorInfo errorInfo,List<MasterMemberCard> masterMemberCard);
    }

    /**
     * Replaced by the "tag" argument in onCreate.
     */
    private String tag=" ";
    /**
     * Callback interface through which the fragment will report the
     * task's progress and results back to the Activity.
     */
    private RestMasterMemberCardFragment.TaskCallBacks mCallBack;

    private clsApplication app;

    /**
     * The tag is kept in the arguments Bundle so that it survives framework re-creation of the
     * fragment.
     */
    public static RestMasterMemberCardFragment newInstance(String tag){
        RestMasterMemberCardFragment myFragment = new RestMasterMemberCardFragment();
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
        // Safe to call getActivity() here, since onAttach runs first; the application provides
        // Gson and the preferences used by getHeaders.
        app=(clsApplication)getActivity().getApplication();
        tag=getArguments().getString("tag");
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // This will ensure that the container (activity or fragment) implements
        // the callback interface. If not, it throws an exception
        mCallBack = (RestMasterMemberCardFragment.TaskCallBacks) context;
    }

    // Override onDetach().
    @Override
    public void onDetach() {
        super.onDetach();

        // Set the callback to null so we won't accidentally leak the
        // Activity instance.
        mCallBack = null;
    }


    /**
     * Takes no parameters; the endpoint path is fixed, and the result arrives asynchronously
     * through mCallBack.
     */
    public void getMasterMemberCard() {

        String url = Uri.parse("https://api.store.example/storeapi/mastermembercard").buildUpon()
                .build().toString();
        Log.d(LOG_TAG,"url get master member card : " + url);
        // JsonArrayRequest is used because the server returns a bare JSON array; a JSON object
        // body would fail inside Volley and reach the error listener rather than this parser.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG,"received response from find command");
                        // Cleared before parsing so the fragment is idle even if Gson throws.
                        running=false;
                        try {
                            // An anonymous TypeToken subclass keeps the generic element type that
                            // erasure would drop, so Gson builds MasterMemberCard objects rather
                            // than maps. For example, an input of [] yields an empty list.
                            Type listType = new TypeToken<List<MasterMemberCard>>() {}.getType();
                            List<MasterMemberCard> masterMemberCard = app.getGson().fromJson(
                                    response.toString(),listType);
                            if(mCallBack != null) {
                                mCallBack.onPostGetListMasterMemberCard(null, masterMemberCard);
                            }
                        } catch(Exception ex) {
                            Log.e(LOG_TAG,"error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            // Code 1 means the array arrived but could not be mapped to
                            // MasterMemberCard objects.
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if(mCallBack != null) {
                                mCallBack.onPostGetListMasterMemberCard(errorInfo,null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running=false;
                        // getErrorInfo in the base class turns network and HTTP failures into an
                        // ErrorInfo; every such failure is passed on unchanged.
                        ErrorInfo errorInfo = getErrorInfo(error);
                        if(mCallBack != null) {
                            mCallBack.onPostGetListMasterMemberCard(errorInfo, null);
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built by Volley at send time, so the token read here is whatever is stored when
                // the request actually runs.
                HashMap<String, String> headers = new HashMap<String, String>();
                SharedPreferences preferences = app.getSharedPreferences(
                        Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                String jsonToken=preferences.getString(Constants.KEYMODEL_TOKEN,"");
                // The preference holds the token as JSON; only its access token goes into the
                // Authorization header.
                Token tokenObj = app.getGson().fromJson(jsonToken, Token.class);
                headers.put("Authorization", "bearer " + tokenObj.getAccess_token());
                return headers;
            }

        };

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsonArrayRequest);
        running=true;
        // With no host attached the notice is dropped, although the queued request still runs.
        if(mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }


}

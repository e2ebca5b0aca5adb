/*
 * Fetches adverts from the REST API with a Volley GET and passes the parsed list to the host
 * activity through TaskCallBacks. The host must implement TaskCallBacks. onAttach stores it and
 * onDetach clears it, so a reply that arrives while no activity is attached is parsed and then
 * dropped. getAdvert queues the request, raises running and fires onPreExecute. The response or
 * error listener then lowers running and reports through onPostGetAdvert, with a null error on
 * success.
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.Constants;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.Advert;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Token;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RestAdvertFragment extends BaseVolleyFragment{
    private static final String LOG_TAG = "RestAdvertFragment";

    private TaskCallBacks mCallBack;

    private clsApplication app;

    /**
     * This flag shadows the one in BaseVolleyFragment. isRunning below reads this copy, which
     * getAdvert and its listeners update.
     */
    private boolean running = false;

    /**
     * onCreate replaces this with the "tag" argument from newInstance. It is passed back unchanged
     * in onPreExecute, so the host can tell which task started.
     */
    private String tag = " ";

    @Override
    public boolean isRunning() {
        return running;
    }

    public static interface TaskCallBacks {
        public void onPreExecute(String tag);
        public void onPostGetAdvert(ErrorInfo err, List<Advert> result);
    }

    /**
     * Create the fragment through this method so the tag is stored in the arguments Bundle, which
     * onCreate reads.
     */
    public static RestAdvertFragment newInstance(String tag){
        RestAdvertFragment myFragment = new RestAdvertFragment();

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

    public void getAdvert(int start, int limit){
        String url = Uri.parse("https://api.example/api/advert")
                .buildUpon()
                .appendPath("getallorderbysequence")
                .appendQueryParameter("page", String.valueOf(0))
                .appendQueryParameter("size", String.valueOf(limit))
                .build()
                .toString();

        Log.d(LOG_TAG, "url get advert : " + url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        Log.d(getClass().getName(), "received response from find command");
                        Log.d(getClass().getName(), response.toString());

                        // Cleared before parsing, so the flag is already down if parsing throws.
                        running = false;

                        try{
                            // An empty array is reported as a null error with a null list, not an
                            // empty list, so the host must treat null as "no adverts".
                            if(response.length() > 0){
                                Type listType = new TypeToken<List<Advert>>(){}.getType();
                                // TypeToken keeps the generic List<Advert> type that Gson needs. A
                                // plain List.class would produce untyped maps instead of Advert
                                // objects.
                                List<Advert> advertList = app.getGson().fromJson(response.toString(), listType);

                                if (mCallBack != null) mCallBack.onPostGetAdvert(null, advertList);
                            } else {
                                if (mCallBack != null) mCallBack.onPostGetAdvert(null, null);
                            }
                        } catch(Exception e){
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            //invalid response
                            ErrorInfo errorInfo = new ErrorInfo();
                            // Code 1 marks a reply that arrived but could not be parsed, the same
                            // value getErrorInfo uses for an unparseable error body.
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack != null) mCallBack.onPostGetAdvert(errorInfo, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running = false;
                        // Unlike the conversion fragment, there is no 404 special case here, so
                        // every failure reaches the host as an error with a null list.
                        ErrorInfo errorInfo = getErrorInfo(error);

                        if(mCallBack != null) mCallBack.onPostGetAdvert(errorInfo, null);
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Needs a token saved under "token" in the "model" preferences. It is read when
                // Volley builds the headers, not when the request is queued.
                headers.put("Authorization", "bearer " + app.getGson().fromJson(app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE)
                        .getString(Constants.KEYMODEL_TOKEN, ""), Token.class).getAccess_token());
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        QueueManager.getInstance().addRequest(jsonArrayRequest);

        // Raised after the request is queued; one of the listeners lowers it when the reply is
        // handled.
        running = true;

        if(mCallBack != null)
            mCallBack.onPreExecute(tag);
    }
}

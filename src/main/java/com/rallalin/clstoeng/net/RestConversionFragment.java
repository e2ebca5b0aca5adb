/*
 * Loads the conversion record for the current merchant with a Volley GET and reports it to the
 * host activity through TaskCallBacks. The host must implement TaskCallBacks. onAttach stores it
 * and onDetach clears it, so replies that arrive while detached are dropped. findConversion queues
 * the request, then raises running and fires onPreExecute; the listeners lower running and call
 * onPostGetConversion. A 404 counts as "no conversion yet" and reaches the host as a null error
 * with a null result, while other failures carry an ErrorInfo.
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
import com.rallalin.clstoeng.model.Conversion;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Token;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestConversionFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestConversionFragment";

    private TaskCallBacks mCallBack;

    private clsApplication app;

    /**
     * Shadows the base-class flag; isRunning reads this copy.
     */
    private boolean running = false;

    /**
     * onCreate sets this from the "tag" argument, and onPreExecute passes it back to the host.
     */
    private String tag = " ";

    @Override
    public boolean isRunning() {
        return running;
    }

    public static interface TaskCallBacks {
        public void onPreExecute(String tag);
        public void onPostGetConversion(ErrorInfo err, Conversion result);

    }

    public static RestConversionFragment newInstance(String tag){
        RestConversionFragment myFragment = new RestConversionFragment();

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
        // The fragment must be created through newInstance; otherwise getArguments returns null
        // and this line throws.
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

    public void findConversion(){
        String url = Uri.parse("https://api.example/api/members/conversion")
                .buildUpon()
                .appendPath("bymerchant")
                .build()
                .toString();

        Log.d(LOG_TAG, "url get conversion by merchant : " + url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG, "received response from find command");

                        // Cleared before parsing, so the flag is already down when the host
                        // callback runs.
                        running = false;

                        try{
                            // A JSON object that does not match Conversion's fields can still
                            // parse, with missing fields left at their defaults; only malformed
                            // input reaches the catch.
                            Conversion result = app.getGson().fromJson(response.toString(), Conversion.class);

                            if (mCallBack != null) mCallBack.onPostGetConversion(null, result);
                        } catch(Exception e){
                            Log.e(LOG_TAG, "error parsing json result: " + response.toString());

                            //invalid response
                            ErrorInfo errorInfo = new ErrorInfo();
                            // Code 1 means a reply arrived but could not be parsed.
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack != null) mCallBack.onPostGetConversion(errorInfo, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running = false;
                        ErrorInfo errorInfo = getErrorInfo(error);
                        //return not found means empty
                        if(errorInfo.getCode()== 404){
                            if(mCallBack != null) mCallBack.onPostGetConversion(null, null);
                        }else{
                            // Covers code 0 (no response), code 1 (unparseable body) and every
                            // other status; BaseNetActivity.handleError turns each of these into
                            // an alert.
                            if(mCallBack != null) mCallBack.onPostGetConversion(errorInfo, null);
                        }
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Needs a stored token. It is read when Volley builds the headers.
                headers.put("Authorization", "bearer " + app.getGson().fromJson(app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE)
                        .getString(Constants.KEYMODEL_TOKEN, ""), Token.class).getAccess_token());
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        QueueManager.getInstance().addRequest(jsonObjectRequest);

        // Raised after the request is queued; the listeners lower it when the reply is handled.
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }
}

/*
 * Sends authenticated voucher calls to a REST endpoint through a shared Volley queue and reports
 * the results to the hosting activity. Each request method builds a URL, queues a JSON request
 * whose headers carry a bearer token read from shared preferences, sets the running flag and calls
 * onPreExecute. Volley later calls the success or error listener, which clears the flag and hands
 * either a parsed model or an ErrorInfo to the matching onPost callback. The host must implement
 * TaskCallBacks, and results that arrive while no activity is attached are not delivered.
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
import com.rallalin.clstoeng.model.SummaryVoucher;
import com.rallalin.clstoeng.model.Token;
import com.rallalin.clstoeng.model.Voucher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RestVoucherFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RestVoucherFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestVoucherFragment";

    /**
     * Set true only after a request is queued and cleared by that request's listeners; it is read
     * through isRunning(). postTransfer and getSummary share this one flag, so it reflects the
     * latest request started, not each request separately.
     */
    private boolean running=false;
    /**
     * Replaced in onCreate by the "tag" argument from newInstance and passed back through
     * onPreExecute, so a host with several fragments can tell which one started.
     */
    private String tag=" ";

    /**
     * Holds the host activity, set in onAttach and nulled in onDetach. Every listener checks it
     * for null, so a response that lands while no activity is attached is not delivered.
     */
    private TaskCallBacks mCallBack;

    /**
     * On success each onPost method receives a null ErrorInfo and the parsed model. On failure it
     * receives an ErrorInfo and a null model. onPreExecute fires right after a request is queued.
     */
    public interface TaskCallBacks{

        void onPreExecute(String tag);
        void onPostTransferVoucher(ErrorInfo errorInfo, Voucher voucher);
        void onPostGetSummaryVoucher(ErrorInfo errorInfo, SummaryVoucher summaryVoucher);

    }

    private clsApplication app;



    @Override
    public boolean isRunning(){
        return running;
    }

    public RestVoucherFragment() {
        // Required empty public constructor
    }

    /**
     * The tag goes into the arguments Bundle so it is still there when the framework re-creates
     * the fragment through the empty constructor.
     */
    public static RestVoucherFragment newInstance(String tag) {
        RestVoucherFragment fragment = new RestVoucherFragment();
        Bundle args = new Bundle();
        args.putString("tag",tag);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Retaining the instance keeps this fragment and its in-flight requests across
         // configuration changes. onAttach then points mCallBack at the new activity, so pending
         // results reach it.
         setRetainInstance(true);
         // The application supplies the shared Gson instance used for request bodies, responses
         // and the stored token.
         app = (clsApplication)getActivity().getApplication();
         tag = getArguments().getString("tag");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement TaskCallBacks.
        mCallBack = (TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }

    /**
     * Posts the voucher as JSON to the transfer endpoint, with the recipient in the query string.
     * For emailTo "user@host" the URL becomes .../clsapi/voucher/transfer?emailto=user%40host,
     * because appendQueryParameter percent-encodes the value.
     */
    public void postTransfer(String emailTo, Voucher voucher){
        String url = Uri.parse("https://api.market.example/clsapi/voucher").buildUpon().appendPath("transfer")
                .appendQueryParameter("emailto",emailTo)
                .build().toString();

        Log.d(LOG_TAG,"post transfer voucher: "+ url);

        // Gson serialises the voucher, and the result is then reparsed into an org.json object
        // because JsonObjectRequest takes a JSONObject body.
        String voucherJson = app.getGson().toJson(voucher);
        JSONObject jsonObject=null;
        try {
            jsonObject = new JSONObject(voucherJson);
        } catch (JSONException e) {
            Log.e(LOG_TAG,"error creating JSONObject from: "+voucherJson);
            ErrorInfo errorInfo = new ErrorInfo();
            // Code 2 marks a failure before anything was sent, unlike code 1, which marks an
            // unparsable response. The host gets this callback without a preceding onPreExecute.
            errorInfo.setCode(2);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("error preparing request object");
            errorInfo.setInternalMessage("error preparing request object");

            // notify user and exit
            setRunning(false);
            if (mCallBack!=null)
                mCallBack.onPostTransferVoucher(errorInfo,null);
            return;
        }


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG,"received response from transfer voucher");

                        try{
                            Voucher voucher = app.getGson().fromJson(response.toString(),Voucher.class);

                            if (mCallBack!=null)
                                mCallBack.onPostTransferVoucher(null,voucher);
                        }catch (Exception e){
                            Log.e(LOG_TAG,"error parsing json result: "+response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack!=null)
                                mCallBack.onPostTransferVoucher(errorInfo,null);

                        } finally {
                            // Runs after the callback in both branches, so a host that calls
                            // isRunning() from inside onPostTransferVoucher still sees true.
                            running=false;
                        }
                    }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                running=false;
                // getErrorInfo is inherited. It turns the VolleyError into the same ErrorInfo type
                // the host receives for parse failures.
                ErrorInfo errorInfo = getErrorInfo(error);
                if (mCallBack!=null)
                    mCallBack.onPostTransferVoucher(errorInfo,null);

            }
        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // get token from shared preference
                SharedPreferences sharedPref = app.getSharedPreferences(
                        Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                // Volley calls getHeaders when it sends the request, so the token is read from
                // preferences at that moment rather than when postTransfer was called. It is
                // stored as Gson JSON and parsed back into a Token here.
                String strToken = sharedPref.getString(Constants.KEYMODEL_TOKEN,"");
                Token token = app.getGson().fromJson(strToken,Token.class);

                HashMap<String, String> headers = new HashMap<String, String>();
                // The value is "bearer " followed by the access token, e.g. "bearer abc123" for an
                // access_token of abc123.
                headers.put("Authorization", "bearer "+token.getAccess_token());
                return headers;
            }

        };


        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsonObjectRequest);

        // Set after addRequest returns. The listeners that clear it run later, once the response
        // or error comes back.
        running=true;
        if (mCallBack!=null)
            mCallBack.onPreExecute(tag);

    }

    /**
     * Fetches the voucher summary for the member's email with an authenticated GET, then maps the
     * response object to SummaryVoucher.
     */
    public void getSummary(Member member){
        String url = Uri.parse("https://api.market.example/clsapi/voucher").buildUpon().appendPath("summary")
                .appendQueryParameter("email",member.getEmail()).build().toString();
        Log.d(LOG_TAG,"url get voucher : "+ url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG,"received response from find command");
                        // Cleared before parsing, unlike in postTransfer, so isRunning() already
                        // reads false inside onPostGetSummaryVoucher.
                        running=false;

                        try{
                            SummaryVoucher summaryVoucher = app.getGson().fromJson(response.toString(),SummaryVoucher.class);

                            if (mCallBack!=null)
                                mCallBack.onPostGetSummaryVoucher(null,summaryVoucher);
                        }catch (Exception e){
                            Log.e(LOG_TAG,"error parsing json result: "+response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack!=null)
                                mCallBack.onPostGetSummaryVoucher(errorInfo,null);

                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                running=false;
                ErrorInfo errorInfo = getErrorInfo(error);

                if (mCallBack!=null)
                    mCallBack.onPostGetSummaryVoucher(errorInfo,null);

            }
        }){
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // get token from shared preference
                SharedPreferences sharedPref = app.getSharedPreferences(
                        Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                String strToken = sharedPref.getString(Constants.KEYMODEL_TOKEN,"");
                // Same token lookup as in postTransfer, so a change to the header format must be
                // made in both places.
                Token token = app.getGson().fromJson(strToken,Token.class);

                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "bearer "+token.getAccess_token());
                return headers;
            }

        };


        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsonObjectRequest);

        running=true;
        if (mCallBack!=null)
            mCallBack.onPreExecute(tag);
    }
}

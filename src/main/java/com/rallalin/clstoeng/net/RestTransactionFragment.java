/*
 * Fetches lists of Transaction records from a paged REST API and delivers them to the host
 * activity. Each of the three loaders builds a GET URL with page and size parameters, queues a
 * JsonArrayRequest, sets running and calls onPreExecute. Each loader's listeners answer through
 * its own callback, so the host can tell which query a result belongs to. All requests authorize
 * with the access token that is stored as JSON in shared preferences, read at the moment Volley
 * builds the headers. The fragment is retained across configuration changes, and results that
 * arrive while no activity is attached are dropped.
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
import com.rallalin.clstoeng.model.Transaction;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Shares lifecycle handling with the token fragment: arguments carry the tag, the host is the
 * callback, and running tracks one outstanding request.
 */
public class RestTransactionFragment extends BaseVolleyFragment {
    private static final String LOG_TAG = "RestTransactionFragment";
    private clsApplication app;
    /**
     * One flag shared by all three loaders, so starting a second load before the first finishes
     * leaves it describing whichever request completes last.
     */
    private boolean running = false;
    private TaskCallBacks mCallBack;
    private String tag = " ";

    /**
     * The tag goes through the arguments Bundle so onCreate can read it; onPreExecute hands it
     * back to the host.
     */
    public static RestTransactionFragment newInstance(String tag) {
        RestTransactionFragment fragment = new RestTransactionFragment();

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
     * Results share one shape: (null, list) on data, (null, null) when the server returns an empty
     * array, and (errorInfo, null) on failure.
     */
    public interface TaskCallBacks {
        void onPreExecute(String tag);
        /**
         * Receives the result of loadData, the unfiltered first page for the member.
         */
        void onPostGetTransactionMember(ErrorInfo errorInfo, List<Transaction> transactionList);
        /**
         * Receives the result of loadNextData, the first page filtered by card type.
         */
        void onPostGetTransaction(ErrorInfo errorInfo, List<Transaction> transactionList);
        /**
         * Receives the result of loadNextDataFromApi, an arbitrary page filtered by card type.
         */
        void onPostGetTransactionPage(ErrorInfo errorInfo, List<Transaction> transactionList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        app = (clsApplication) getActivity().getApplication();
        // Runs once for a retained fragment, so app and tag persist across activity restarts; the
        // fragment must come from newInstance or getArguments() is null.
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
        // From here until the next onAttach, responses still clear running but reach no callback.
        mCallBack = null;
    }

    /**
     * Fetches one page filtered by card type: page 2, count 10 and productTypeId 3 give
     * ?page=2&size=10&type_id=3. Results go to onPostGetTransactionPage.
     */
    public void loadNextDataFromApi(final int page, final int count, final int productTypeId)
    {
        final String url = Uri.parse(
                "https://api.example/api/transaction/listbymemberandcardtype")
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("size", String.valueOf(count))
                .appendQueryParameter("type_id", String.valueOf(productTypeId))
                .build()
                .toString();

        Log.d(this.getClass().getName(), "url get transaction : " + url);

        JsonArrayRequest getTransactionsRequest =
                new JsonArrayRequest(Request.Method.GET,
                        url,
                        null,

                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d(this.getClass().getName(), "received response from find command");
                                Log.d(this.getClass().getName(), response.toString());

                                // Cleared before parsing, so running is already false even if Gson
                                // throws below.
                                running = false;
                                try {
                                    // An empty array skips Gson and is reported as (null, null),
                                    // not as an empty list, so the host must treat null as no more
                                    // data.
                                    if (response.length() > 0) {
                                        Type type = new TypeToken<List<Transaction>>() {
                                        }.getType();
                                        // The TypeToken captures the generic List<Transaction>
                                        // type, which a plain class literal cannot express, so
                                        // Gson builds Transaction elements rather than generic
                                        // maps.
                                        List<Transaction> result = app.getGson().fromJson(response.toString(), type);

                                        if (mCallBack != null)
                                            mCallBack.onPostGetTransactionPage(null, result);
                                    } else {
                                        if (mCallBack != null)
                                            mCallBack.onPostGetTransactionPage(null, null);
                                    }
                                } catch (Exception e) {
                                    // A parse failure becomes ErrorInfo code 1 with an empty URL,
                                    // the same shape the other loaders use.
                                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode(1);
                                    errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                    errorInfo.setInternalMessage("Invalid response, error parsing result");
                                    errorInfo.setUrl("");
                                    if (mCallBack != null) {
                                        mCallBack.onPostGetTransactionPage(errorInfo, null);
                                    }
                                }
                            }
                        },

                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                running = false;
                                ErrorInfo errorInfo = getErrorInfo(e);
                                // A 404 is treated like an empty page, so asking past the last
                                // page, such as page 5 when only 4 exist, gives
                                // onPostGetTransactionPage(null, null) rather than an error.
                                if (errorInfo.getCode() == 404) {
                                    if (mCallBack != null) {
                                        mCallBack.onPostGetTransactionPage(null, null);
                                    }
                                } else {
                                    if (mCallBack != null) {
                                        mCallBack.onPostGetTransactionPage(errorInfo, null);
                                    }
                                }
                            }
                        }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    Map<String, String> headers = new HashMap<>();
                                    // Volley calls getHeaders when it performs the request, so the
                                    // token is read from preferences at send time, and a token
                                    // stored after queuing is still used.
                                    SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                                    String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                                    Token token = app.getGson().fromJson(json, Token.class);
                                    // The stored Token JSON is deserialized and its access token
                                    // sent as a bearer credential.
                                    String authorization = "bearer " + token.getAccess_token();
                                    headers.put("Authorization", authorization);
                                    return headers;
                                }
                            };

        // Queued first, then running set, then the host notified, the same order as in the other
        // loaders.
        QueueManager.getInstance().addRequest(getTransactionsRequest);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(this.tag);
        }
    }

    /**
     * Always asks for page 0, so count 20 and productTypeId 3 give ?page=0&size=20&type_id=3;
     * unlike loadNextDataFromApi, a 404 here is reported as an error.
     */
    public void loadNextData(final int count, final int productTypeId)
    {
        final String url = Uri.parse(
                "https://api.example/api/transaction/listbymemberandcardtype")
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(0))
                .appendQueryParameter("size", String.valueOf(count))
                .appendQueryParameter("type_id", String.valueOf(productTypeId))
                .build()
                .toString();

        Log.d(this.getClass().getName(), "url get transaction : " + url);

        JsonArrayRequest getTransactionsRequest =
                new JsonArrayRequest(Request.Method.GET,
                        url,
                        null,

                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d(this.getClass().getName(), "received response from find command");
                                Log.d(this.getClass().getName(), response.toString());

                                // Cleared before parsing so a Gson failure cannot leave running
                                // stuck at true.
                                running = false;
                                try {
                                    // Empty array gives (null, null) to onPostGetTransaction.
                                    if (response.length() > 0) {
                                        Type type = new TypeToken<List<Transaction>>() {
                                        }.getType();
                                        List<Transaction> result = app.getGson().fromJson(response.toString(), type);

                                        if (mCallBack != null)
                                            mCallBack.onPostGetTransaction(null, result);
                                    } else {
                                        if (mCallBack != null)
                                            mCallBack.onPostGetTransaction(null, null);
                                    }
                                } catch (Exception e) {
                                    // Parse failures are reported as ErrorInfo code 1 with an
                                    // empty URL.
                                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode(1);
                                    errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                    errorInfo.setInternalMessage("Invalid response, error parsing result");
                                    errorInfo.setUrl("");
                                    if (mCallBack != null) {
                                        mCallBack.onPostGetTransaction(errorInfo, null);
                                    }
                                }
                            }
                        },

                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                running = false;
                                // Every failure, 404 included, is passed on as an error to
                                // onPostGetTransaction.
                                ErrorInfo errorInfo = getErrorInfo(e);
                                if (mCallBack != null) {
                                    mCallBack.onPostGetTransaction(errorInfo, null);
                                }
                            }
                        }) {
                    // Reads and deserializes the stored token when Volley sends the request, and
                    // sends its access token as the bearer credential.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                        String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                        Token token = app.getGson().fromJson(json, Token.class);
                        String authorization = "bearer " + token.getAccess_token();
                        headers.put("Authorization", authorization);
                        return headers;
                    }
                };

        QueueManager.getInstance().addRequest(getTransactionsRequest);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(this.tag);
        }
    }

    /**
     * Lists the member's transactions without a card-type filter, always page 0; count 10 gives
     * ?page=0&size=10.
     */
    public void loadData(final int count)
    {
        final String url = Uri.parse(
                "https://api.example/api/transaction/listbymember")
                .buildUpon()
                .appendQueryParameter("page", String.valueOf(0))
                .appendQueryParameter("size", String.valueOf(count))
                .build()
                .toString();

        Log.d(this.getClass().getName(), "url get transaction : " + url);

        JsonArrayRequest getTransactionsRequest =
                new JsonArrayRequest(Request.Method.GET,
                        url,
                        null,

                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                Log.d(this.getClass().getName(), "received response from find command");
                                Log.d(this.getClass().getName(), response.toString());

                                // Cleared before parsing, so running is false even if parsing
                                // fails.
                                running = false;
                                try {
                                    // Empty array gives (null, null) to
                                    // onPostGetTransactionMember.
                                    if (response.length() > 0) {
                                        Type type = new TypeToken<List<Transaction>>() {
                                        }.getType();
                                        List<Transaction> result = app.getGson().fromJson(response.toString(), type);

                                        if (mCallBack != null)
                                            mCallBack.onPostGetTransactionMember(null, result);
                                    } else {
                                        if (mCallBack != null)
                                            mCallBack.onPostGetTransactionMember(null, null);
                                    }
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                                    ErrorInfo errorInfo = new ErrorInfo();
                                    errorInfo.setCode(1);
                                    errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                    errorInfo.setInternalMessage("Invalid response, error parsing result");
                                    errorInfo.setUrl("");
                                    if (mCallBack != null) {
                                        mCallBack.onPostGetTransactionMember(errorInfo, null);
                                    }
                                }
                            }
                        },

                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError e) {
                                // Every failure, 404 included, goes to onPostGetTransactionMember
                                // as an error.
                                running = false;
                                ErrorInfo errorInfo = getErrorInfo(e);
                                if (mCallBack != null) {
                                    mCallBack.onPostGetTransactionMember(errorInfo, null);
                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                        String json = prefs.getString(Constants.KEYMODEL_TOKEN, "");
                        Token token = app.getGson().fromJson(json, Token.class);
                        String authorization = "bearer " + token.getAccess_token();
                        headers.put("Authorization", authorization);
                        return headers;
                    }
                };

        // Queue, mark running, then notify the host through onPreExecute with this fragment's tag.
        QueueManager.getInstance().addRequest(getTransactionsRequest);
        running = true;
        if (mCallBack != null) {
            mCallBack.onPreExecute(this.tag);
        }
    }
}

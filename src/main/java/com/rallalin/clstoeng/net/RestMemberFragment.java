/*
 * Wraps the store API's member operations, namely lookup by email, creation, device-token update,
 * activation and password reset, for a host Activity that implements TaskCallBacks. Each public
 * method builds one Volley request and queues it on the shared QueueManager, then raises running
 * and sends onPreExecute with the fragment's tag; the listener Volley picks later lowers running
 * and reports through an onPost callback. The lookup and token-update requests add a bearer token
 * from the app's private preferences when they are sent; create, activate and forgot requests add
 * no Authorization header here. Activation and password-reset results are delivered through
 * onPostGetMember.
 */
package com.rallalin.clstoeng.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retained fragment that issues member requests for its host; several methods share the single
 * running flag and the single tag.
 */
public class RestMemberFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestMemberFragment";
    /**
     * One flag serves every request method: it is raised after any request is queued and lowered
     * by that request's listener, so isRunning reports the last-started request's state.
     */
    private boolean running = false;

    @Override
    public boolean isRunning() {
        return running;
    }

    // container Activity must implement this interface
    public interface TaskCallBacks {
        /**
         * Sent by every request method right after queueing, with the tag from newInstance; the
         * host cannot tell from this call which operation started.
         */
        void onPreExecute(String tag);

        /**
         * Receives results of findMemberByEmail, aktivasiMember and forgotPasswordMember. Both
         * arguments null means the lookup answered 404, that is, no such member.
         */
        void onPostGetMember(ErrorInfo errorInfo, Member member);

        /**
         * Receives the result of createMember, including error code 2 when the request body could
         * not be prepared and nothing was sent.
         */
        void onPostCreateMember(ErrorInfo errorInfo, Member member);

        /**
         * Receives the result of updateTokenFCMInMember; both arguments null means the server
         * answered 404.
         */
        void onPostUpdateMember(ErrorInfo errorInfo, Member member);
    }

    private String tokenFirebase;
    /**
     * Replaced by the "tag" argument in onCreate.
     */
    private String tag=" ";
    /**
     * Callback interface through which the fragment will report the
     * task's progress and results back to the Activity.
     */
    private TaskCallBacks mCallBack;

    private clsApplication app;

    /**
     * The tag is stored in the arguments Bundle so it survives re-creation of the fragment by the
     * framework.
     */
    public static RestMemberFragment newInstance(String tag){
        RestMemberFragment myFragment = new RestMemberFragment();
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
        // getActivity() is non-null here because onAttach precedes onCreate; the application
        // supplies Gson and the preferences read by the header overrides.
        app=(clsApplication)getActivity().getApplication();
        tag=getArguments().getString("tag");
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // This will ensure that the container (activity or fragment) implements
        // the callback interface. If not, it throws an exception
        mCallBack = (TaskCallBacks) context;
    }

    // Override onDetach().
    @Override
    public void onDetach() {
        super.onDetach();

        // Set the callback to null so we won't accidentally leak the
        // Activity instance.
        mCallBack = null;
    }


    public void findMemberByEmail(String email) {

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
                        // Lowered before parsing so the fragment is idle even when Gson throws.
                        running=false;
                        try {
                            // Any mapping failure falls to the catch and is reported as code 1
                            // instead of escaping into Volley.
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(null, member);
                            }
                        } catch(Exception ex) {
                            Log.e(LOG_TAG,"error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(errorInfo,null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running=false;
                        ErrorInfo errorInfo = getErrorInfo(error);
                        // A 404 is turned into a not-found result with both arguments null. For
                        // example, getErrorInfo reporting 404 leads to onPostGetMember(null,
                        // null), while a 500 passes the ErrorInfo on.
                        if(errorInfo.getCode()==404) {
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(null,null);
                            }
                        } else {
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(errorInfo, null);
                            }
                        }
                    }
                }) {
                    /**
                     * Passing some request headers
                     * */
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Volley calls this at send time, so the token used is the one stored when
                        // the request runs, not when findMemberByEmail was called.
                        HashMap<String, String> headers = new HashMap<String, String>();
                        SharedPreferences preferences = app.getSharedPreferences(
                                Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                        String jsonToken=preferences.getString(Constants.KEYMODEL_TOKEN,"");
                        // The token is stored as JSON under KEYMODEL_TOKEN; only its access token
                        // is sent, with a "bearer " prefix.
                        Token tokenObj = app.getGson().fromJson(jsonToken, Token.class);
                        headers.put("Authorization", "bearer " + tokenObj.getAccess_token());
                        return headers;
                    }

                };

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsObjRequest);
        running=true;
        if(mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

    /**
     * Sends the member as the JSON body of a POST. The request has no header override, so no
     * Authorization header is added by this class.
     */
    public void createMember(Member member) {

        //create request
        String url = Uri.parse("https://api.store.example/storeapi/members").buildUpon()
                .appendPath("create")
                .build().toString();
        Log.d(LOG_TAG,"url post member : " + url);
        // Gson output is re-parsed into a JSONObject because JsonObjectRequest takes its body as a
        // JSONObject.
        String jsonAsString = app.getGson().toJson(member);
        JSONObject jsonBody = null;
        try {
            jsonBody=new JSONObject(jsonAsString);
        } catch (JSONException e) {
            Log.e(LOG_TAG,"error creating JSONObject from: " + jsonAsString);
            ErrorInfo errorInfo = new ErrorInfo();
            // Code 2 marks a failure before anything was sent, as distinct from code 1 for an
            // unreadable response.
            errorInfo.setCode(2);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("error preparing request object");
            errorInfo.setInternalMessage("error preparing request object");

            // The request was never queued, so running is reset and the host is told at once; the
            // early return also skips onPreExecute.
            setRunning(false);
            if(mCallBack != null) {
                mCallBack.onPostCreateMember(errorInfo, null);
            }

            return;

        }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonBody, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before parsing so the flag is reset on both the parse success
                        // and parse failure paths.
                        running=false;
                        Log.d(LOG_TAG,"received response from find command");
                        try {
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if(mCallBack != null) {
                                mCallBack.onPostCreateMember(null, member);
                            }
                        } catch(Exception ex) {
                            Log.e(LOG_TAG,"error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setUrl("");
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");

                            if(mCallBack != null) {
                                mCallBack.onPostCreateMember(errorInfo,null);
                            }

                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running=false;
                        // Unlike the lookup, a 404 here is not special-cased and reaches the host
                        // as an ordinary error.
                        ErrorInfo errorInfo = getErrorInfo(error);

                        if(mCallBack != null) {
                            mCallBack.onPostCreateMember(errorInfo, null);
                        }
                    }
                });

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsObjRequest);
        running=true;
        if(mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

    /**
     * When forLogin is true the request registers this device's stored registration token with the
     * member; otherwise it sends an empty token. Both variants also send the fixed os value, the
     * SDK level and the device model.
     */
    public void updateTokenFCMInMember(Member member, final boolean forLogin) {

        // Read from the default preferences, not from PREFS_MODEL where the bearer token lives.
        String deviceRegistrationToken = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(Constants.REGISTRATION_TOKEN, null);

        String url="";
        //create request
        if(forLogin) {
            // Uri.Builder encodes every value, so a model name with spaces such as Pixel 7 becomes
            // Pixel%207 in the query.
            url = Uri.parse("https://api.store.example/storeapi/members/updatetoken").buildUpon()
                    .appendQueryParameter("email", member.getEmail())
                    .appendQueryParameter("token",deviceRegistrationToken)
                    .appendQueryParameter("os","ANDROID")
                    .appendQueryParameter("version",String.valueOf(Build.VERSION.SDK_INT))
                    .appendQueryParameter("model",Build.MODEL)
                    .build().toString();
        } else {
            url = Uri.parse("https://api.store.example/storeapi/members/updatetoken").buildUpon()
                    .appendQueryParameter("email", member.getEmail())
                    .appendQueryParameter("token","")
                    .appendQueryParameter("os","ANDROID")
                    .appendQueryParameter("version",String.valueOf(Build.VERSION.SDK_INT))
                    .appendQueryParameter("model",Build.MODEL)
                    .build().toString();
        }

        Log.d(LOG_TAG,"url post update token fcm in member : " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response produces no callback.
                        if(response!=null) {
                            Log.d(LOG_TAG, response.toString());
                            try {
                                Member member = app.getGson().fromJson(response.toString(), Member.class);
                                if (mCallBack != null) {
                                    mCallBack.onPostUpdateMember(null, member);
                                }
                            } catch (Exception ex) {
                                Log.e(LOG_TAG, "error parsing json result: " + response.toString());
                                ErrorInfo errorInfo = new ErrorInfo();
                                errorInfo.setCode(1);
                                errorInfo.setExceptionMessage("Invalid response, error parsing result");
                                errorInfo.setInternalMessage("Invalid response, error parsing result");
                                errorInfo.setUrl("");
                                if (mCallBack != null) {
                                    mCallBack.onPostUpdateMember(errorInfo, null);
                                }
                            } finally {
                                // Runs after the callback returns on both the parse success and
                                // parse failure paths, so the host still sees isRunning() true
                                // while handling the result.
                                running=false;
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running=false;
                        ErrorInfo errorInfo = getErrorInfo(error);
                        // A 404 is reported as onPostUpdateMember(null, null), the same not-found
                        // convention used by findMemberByEmail.
                        if(errorInfo.getCode()==404) {
                            if(mCallBack != null) {
                                mCallBack.onPostUpdateMember(null,null);
                            }
                        } else {
                            if(mCallBack != null) {
                                mCallBack.onPostUpdateMember(errorInfo, null);
                            }
                        }
                    }
                }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                SharedPreferences preferences = app.getSharedPreferences(
                        Constants.PREFS_MODEL, Context.MODE_PRIVATE);
                // Read at send time; the stored JSON token is parsed and its access token is sent
                // as a bearer credential.
                String jsonToken=preferences.getString(Constants.KEYMODEL_TOKEN,"");
                Token tokenObj = app.getGson().fromJson(jsonToken, Token.class);
                headers.put("Authorization", "bearer " + tokenObj.getAccess_token());
                return headers;
            }

        };

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsObjRequest);
        running=true;
        if(mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

    /**
     * POSTs the email as a query parameter with no body and no Authorization header, and reports
     * the returned member through onPostGetMember, so the host handles it like a lookup result.
     */
    public void aktivasiMember(String email) {

        String url = Uri.parse("https://api.store.example/storeapi/members").buildUpon()
                .appendPath("activate")
                .appendQueryParameter("email",email)
                .build().toString();
        Log.d(LOG_TAG,"url post active member with email : " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG,"received response from find command");
                        try {
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(null, member);
                            }
                        } catch(Exception ex) {
                            Log.e(LOG_TAG,"error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(errorInfo,null);
                            }
                        } finally {
                            // In the finally block running is lowered only after the host callback
                            // has run.
                            running=false;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running=false;
                        // Every error, including 404, is passed on as an ErrorInfo; only
                        // findMemberByEmail and updateTokenFCMInMember map 404 to a not-found
                        // result.
                        ErrorInfo errorInfo = getErrorInfo(error);

                        if(mCallBack != null) {
                            mCallBack.onPostGetMember(errorInfo, null);
                        }
                    }
                });

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsObjRequest);
        running=true;
        if(mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

    /**
     * Same request shape as aktivasiMember with the forgot path segment; the returned member, or
     * the error, reaches the host through onPostGetMember.
     */
    public void forgotPasswordMember(String email) {

        String url = Uri.parse("https://api.store.example/storeapi/members").buildUpon()
                .appendPath("forgot")
                .appendQueryParameter("email",email)
                .build().toString();
        Log.d(LOG_TAG,"url post active member with email : " + url);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(LOG_TAG,"received response from find command");
                        try {
                            Member member = app.getGson().fromJson(response.toString(), Member.class);
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(null, member);
                            }
                        } catch(Exception ex) {
                            Log.e(LOG_TAG,"error parsing json result: " + response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");
                            if(mCallBack != null) {
                                mCallBack.onPostGetMember(errorInfo,null);
                            }
                        } finally {
                            // Lowered after the callback on both the parsed and failed-parse
                            // paths.
                            running=false;
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        running=false;
                        // No status is special-cased, so a 404 arrives at the host as an ErrorInfo
                        // rather than as a null pair.
                        ErrorInfo errorInfo = getErrorInfo(error);

                        if(mCallBack != null) {
                            mCallBack.onPostGetMember(errorInfo, null);
                        }
                    }
                });

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsObjRequest);
        // Set after queueing, which matches every other request method in this fragment.
        running=true;
        if(mCallBack != null) {
            mCallBack.onPreExecute(tag);
        }
    }

}

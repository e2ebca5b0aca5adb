/*
 * Loads lists of countries, states by country, and cities by state and country from REST endpoints
 * through the shared Volley queue, sending no auth headers. Each getter builds a URL, queues a
 * JsonArrayRequest, sets the running flag and calls onPreExecute. The listener then clears the
 * flag and either deserialises the array into a typed list for the matching onPost callback or
 * passes an ErrorInfo instead. The retained fragment survives configuration changes and re-binds
 * to the new host in onAttach, and all three getters share one flag and one host callback.
 */
package com.rallalin.clstoeng.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.gson.reflect.TypeToken;
import com.rallalin.clstoeng.QueueManager;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.City;
import com.rallalin.clstoeng.model.Country;
import com.rallalin.clstoeng.model.ErrorInfo;
import com.rallalin.clstoeng.model.Province;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RestWilayahFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RestWilayahFragment extends BaseVolleyFragment {

    private static final String LOG_TAG = "RestWilayahFragment";

    /**
     * One flag is shared by all three getters. If two requests are pending, the first listener to
     * finish sets it false even though the other request has not answered.
     */
    private boolean running=false;
    /**
     * Overwritten in onCreate from the "tag" argument and passed back through onPreExecute.
     */
    private String tag=" ";

    /**
     * Bound to the host activity between onAttach and onDetach. Listeners skip delivery while it
     * is null.
     */
    private TaskCallBacks mCallBack;

    /**
     * On success each onPost method gets a null ErrorInfo and the parsed list. On failure it gets
     * an ErrorInfo and a null list.
     */
    public interface TaskCallBacks{

        void onPreExecute(String tag);

        void onPostGetCountry(ErrorInfo errorInfo, List<Country> countryList);
        void onPostGetState(ErrorInfo errorInfo, List<Province> stateList);
        void onPostGetCity(ErrorInfo errorInfo, List<City> cityList);

    }

    private clsApplication app;


    @Override
    public boolean isRunning(){
        return running;
    }

    public RestWilayahFragment() {
        // Required empty public constructor
    }

    /**
     * The tag goes into the arguments Bundle so it is still available when the framework
     * re-creates the fragment through the empty constructor.
     */
    public static RestWilayahFragment newInstance(String tag) {
        RestWilayahFragment fragment = new RestWilayahFragment();
        Bundle args = new Bundle();
        args.putString("tag",tag);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Retaining the instance keeps pending requests tied to this object when the activity is
         // re-created. onAttach then re-points mCallBack at the new activity.
         setRetainInstance(true);
         app = (clsApplication)getActivity().getApplication();
         tag = getArguments().getString("tag");
        }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement RestWilayahFragment.TaskCallBacks, or this cast throws
        // ClassCastException.
        mCallBack = (RestWilayahFragment.TaskCallBacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallBack = null;
    }


    /**
     * A GET of the whole country list; no path segment or query parameter is added to the base
     * URL.
     */
    public void getCountry(){
        String url = Uri.parse("https://api.market.example/clsapi/country").buildUpon()
                .build().toString();
        Log.d(LOG_TAG,"url get voucher : "+ url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG,"received response from find command");
                        // Cleared before parsing, so isRunning() is already false when
                        // onPostGetCountry runs, both on success and on a parse failure.
                        running=false;

                        try{
                            // The anonymous TypeToken subclass keeps the generic List<Country>
                            // type that erasure would otherwise lose, so Gson builds Country
                            // elements for the list.
                            Type listType = new TypeToken<List<Country>>() {}.getType();
                            List<Country> countryList = app.getGson().fromJson(response.toString(),listType);

                            if (mCallBack!=null)
                                mCallBack.onPostGetCountry(null,countryList);
                        }catch (Exception e){
                            Log.e(LOG_TAG,"error parsing json result: "+response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            // Code 1 marks a body that arrived but did not map to the list type.
                            // Transport and HTTP failures go through getErrorInfo instead.
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack!=null)
                                mCallBack.onPostGetCountry(errorInfo,null);

                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                running=false;
                // getErrorInfo, inherited from the base fragment, converts the VolleyError into
                // the ErrorInfo handed to the host.
                ErrorInfo errorInfo = getErrorInfo(error);

                if (mCallBack!=null)
                    mCallBack.onPostGetCountry(errorInfo,null);

            }
        });

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsonArrayRequest);

        // Set after queuing. The listener that clears it runs later, after the response arrives.
        running=true;
        if (mCallBack!=null)
            mCallBack.onPreExecute(tag);
    }


    /**
     * Lists the states of one country. For country "ID" the URL is
     * .../clsapi/state/bycountry?country=ID, and results go to onPostGetState.
     */
    public void getProvince(String country){
        String url = Uri.parse("https://api.market.example/clsapi/state").buildUpon()
                .appendPath("bycountry")
                .appendQueryParameter("country",country)
                .build().toString();
        Log.d(LOG_TAG,"url get voucher : "+ url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG,"received response from find command");
                        running=false;

                        try{
                            // Same TypeToken pattern, here producing Province elements for the
                            // state list.
                            Type listType = new TypeToken<List<Province>>() {}.getType();
                            List<Province> stateList = app.getGson().fromJson(response.toString(),listType);

                            if (mCallBack!=null)
                                mCallBack.onPostGetState(null,stateList);
                        }catch (Exception e){
                            Log.e(LOG_TAG,"error parsing json result: "+response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack!=null)
                                mCallBack.onPostGetState(errorInfo,null);

                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                running=false;
                ErrorInfo errorInfo = getErrorInfo(error);

                if (mCallBack!=null)
                    mCallBack.onPostGetState(errorInfo,null);

            }
        });

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsonArrayRequest);

        running=true;
        if (mCallBack!=null)
            mCallBack.onPreExecute(tag);
    }

    /**
     * Lists the cities of one state within a country, passing both as query parameters.
     * getCity("ID", "West Java") yields
     * .../clsapi/city/bystatecountry?country=ID&state=West%20Java, with the space percent-encoded
     * by appendQueryParameter.
     */
    public void getCity(String country,String state){
        String url = Uri.parse("https://api.market.example/clsapi/city").buildUpon()
                .appendPath("bystatecountry")
                .appendQueryParameter("country",country)
                .appendQueryParameter("state",state)
                .build().toString();
        Log.d(LOG_TAG,"url get voucher : "+ url);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,url,
                null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(LOG_TAG,"received response from find command");
                        running=false;

                        try{
                            // A List<City> token, so each array element becomes a City.
                            Type listType = new TypeToken<List<City>>() {}.getType();
                            List<City> cityList = app.getGson().fromJson(response.toString(),listType);

                            if (mCallBack!=null)
                                mCallBack.onPostGetCity(null,cityList);
                        }catch (Exception e){
                            Log.e(LOG_TAG,"error parsing json result: "+response.toString());
                            ErrorInfo errorInfo = new ErrorInfo();
                            errorInfo.setCode(1);
                            errorInfo.setExceptionMessage("Invalid response, error parsing result");
                            errorInfo.setInternalMessage("Invalid response, error parsing result");
                            errorInfo.setUrl("");

                            if (mCallBack!=null)
                                mCallBack.onPostGetCity(errorInfo,null);

                        }
                    }
                },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                running=false;
                ErrorInfo errorInfo = getErrorInfo(error);

                if (mCallBack!=null)
                    mCallBack.onPostGetCity(errorInfo,null);

            }
        });

        // Access the RequestQueue through your singleton class.
        QueueManager.getInstance().addRequest(jsonArrayRequest);

        // As in the other getters, the host's onPreExecute runs after the request is queued and
        // before any response.
        running=true;
        if (mCallBack!=null)
            mCallBack.onPreExecute(tag);
    }




}

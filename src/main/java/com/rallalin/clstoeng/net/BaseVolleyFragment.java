/*
 * Base fragment for the Volley request fragments. It is retained across configuration changes and
 * keeps the application object from onCreate. It also turns a VolleyError into an ErrorInfo whose
 * code tells the caller what went wrong. The code is 0 when no response arrived, the HTTP status
 * when the body parsed as ErrorInfo, and 1 when the body could not be parsed.
 */
package com.rallalin.clstoeng.net;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rallalin.clstoeng.clsApplication;
import com.rallalin.clstoeng.model.ErrorInfo;

public class BaseVolleyFragment  extends Fragment {

    private boolean running = false;

    private clsApplication app;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public clsApplication getApp() {
        return app;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);

        // getActivity must be non-null at this point. getErrorInfo reads app, so it only works
        // after onCreate has run.
        app = (clsApplication) getActivity().getApplication();
    }

    protected ErrorInfo getErrorInfo(VolleyError error) {
        ErrorInfo errorInfo = null;

        Gson gson = app.getGson();

        if(error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            Log.e(this.getClass().getName(), "status code: " + code);

            // The body bytes are decoded with the platform's default charset.
            String errJson = new String(error.networkResponse.data);
            Log.e(this.getClass().getName(), "errJson: " + errJson);



            try {
                errorInfo = gson.fromJson(errJson, ErrorInfo.class);
                // The HTTP status replaces any code carried in the body; for example, a 409
                // response gives code 409 whatever the JSON says.
                errorInfo.setCode(code);
            } catch (Exception e) {
                Log.e(this.getClass().getName(), "error parsing json string: " + errJson);

                errorInfo = new ErrorInfo();
                // Any exception thrown while parsing the body or setting the code lands here and
                // yields code 1. handleError shows its default message for that code.
                errorInfo.setCode(1);
                errorInfo.setUrl("");

                if (error.getMessage() != null) {
                    errorInfo.setExceptionMessage(error.getMessage());
                    errorInfo.setInternalMessage(error.getMessage());
                } else {
                    errorInfo.setExceptionMessage("error parsing message");
                    errorInfo.setInternalMessage("error parsing message");
                }
            }
        } else {
            errorInfo = new ErrorInfo();
            errorInfo.setCode(0);
            errorInfo.setUrl("");
            errorInfo.setExceptionMessage("network error");
            errorInfo.setInternalMessage("network error");
        }

        return errorInfo;
    }
}

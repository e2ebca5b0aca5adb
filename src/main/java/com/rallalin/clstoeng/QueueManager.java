package com.rallalin.clstoeng;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the app. When the system property clstoeng.server is set (for
 * example http://127.0.0.1:8089) each request's scheme and host are replaced by it, so the URLs stay
 * as the code writes them; unset, requests go out as written.
 */
public class QueueManager {

    private static QueueManager instance;
    private final RequestQueue requestQueue;

    private QueueManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String server = System.getProperty("clstoeng.server");
                if (server == null || server.isEmpty()) {
                    return originalUrl;
                }
                // keep the path and query: everything after "scheme://host"
                int pathStart = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
                return server + (pathStart < 0 ? "" : originalUrl.substring(pathStart));
            }
        }));
    }

    /** Called once a process, by clsApplication; a new application gets a new queue. */
    public static synchronized void init(Context context) {
        if (instance != null) {
            instance.requestQueue.cancelAll(request -> true);
            instance.requestQueue.stop();
        }
        instance = new QueueManager(context);
    }

    public static QueueManager getInstance() {
        return instance;
    }

    public <T> void addRequest(Request<T> request) {
        requestQueue.add(request);
    }
}

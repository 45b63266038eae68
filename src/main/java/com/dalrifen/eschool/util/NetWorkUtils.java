/*
 * Sends form requests through the application's shared Volley queue, optionally showing a loading
 * dialog until the answer or the error arrives. The four public entry points differ only in HTTP
 * method and whether a dialog is created. All of them hand off to send, which builds the URL or
 * body, wires the listeners and queues the request. The OPT value from params is captured once and
 * passed back with each answer, so one callback can serve several kinds of request. Responses are
 * decoded as UTF-8 and parsed to JSON before the callback sees them.
 */
package com.dalrifen.eschool.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.dialog.LoadingProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求（Volley）。Every request goes to Constant.API_URL; the server dispatches on the "OPT"
 * entry of the params.
 */
public class NetWorkUtils {

    public interface ResponseCallBack {
        /**
         * Called with every JSON answer, success or not; opt is the request's own OPT.
         */
        void response(JSONObject obj, String opt) throws JSONException;
    }

    /**
     * Receives text for network failures and for bodies that are not valid JSON; a JSONException
     * thrown by the callback itself is only logged and never reaches it.
     */
    public interface ErrorListener {
        /**
         * Transport or JSON parse error.
         */
        void errorCallBack(String msg);
    }

    /**
     * The dialog is shown before the request is queued, and whichever listener fires dismisses it.
     */
    public static void volleyHttpGetWithDialog(Context ctx, Map<String, String> params,
                                               ResponseCallBack cb, ErrorListener el) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(ctx);
        dialog.show();
        send(Request.Method.GET, params, null, cb, el, dialog);
    }

    public static void volleyHttpGetWithOutDialog(Map<String, String> params,
                                                  ResponseCallBack cb, ErrorListener el) {
        send(Request.Method.GET, params, null, cb, el, null);
    }

    /**
     * For POST, picParams entries are merged into the same form body after params, so a key
     * present in both takes the picParams value.
     */
    public static void volleyHttpPost(Context ctx, Map<String, String> params, Map<String, String> picParams,
                                      ResponseCallBack cb, ErrorListener el) {
        LoadingProgressDialog dialog = new LoadingProgressDialog(ctx);
        dialog.show();
        send(Request.Method.POST, params, picParams, cb, el, dialog);
    }

    public static void volleyHttpPostWithOutDialog(Map<String, String> params, Map<String, String> picParams,
                                                   ResponseCallBack cb, ErrorListener el) {
        send(Request.Method.POST, params, picParams, cb, el, null);
    }

    private static void send(int method, Map<String, String> params, Map<String, String> picParams,
                             final ResponseCallBack cb, final ErrorListener el,
                             final LoadingProgressDialog dialog) {
        // Read before the null filtering, so it is null when params has no OPT key; it is then
        // logged and passed on as null.
        final String opt = params.get("OPT");
        // Null values are left out (Volley rejects them in a form body).
        final Map<String, String> form = new HashMap<String, String>();
        putAll(form, params);
        String url = Constant.API_URL;
        // GET puts every non-null parameter into the query string; picParams are dropped for GET.
        if (method == Request.Method.GET) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> e : form.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            url = builder.build().toString();
        } else if (picParams != null) {
            putAll(form, picParams);
        }
        L.d("request " + url + " OPT=" + opt);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                if (dialog != null) {
                    // Dismissed before parsing so the dialog also closes when the body is bad.
                    dialog.dissmiss();
                }
                JSONObject obj;
                try {
                    // A body that is not a JSON object goes only to el; cb is not called.
                    obj = new JSONObject(body);
                } catch (JSONException e) {
                    L.d("OPT=" + opt + " " + e.getMessage());
                    if (el != null) {
                        el.errorCallBack(e.getMessage());
                    }
                    return;
                }
                try {
                    // cb is called without a null check, while el is optional.
                    cb.response(obj, opt);
                } catch (JSONException e) {
                    L.d("OPT=" + opt + " " + e.getMessage());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dialog != null) {
                    dialog.dissmiss();
                }
                L.d("OPT=" + opt + " " + error);
                if (el != null) {
                    el.errorCallBack(error.toString());
                }
            }
        };

        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes as UTF-8 whatever charset the Content-Type header names, where
                    // StringRequest would otherwise follow the header.
                    return Response.success(new String(response.data, "UTF-8"),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new VolleyError(e));
                }
            }
        };
        // Each request goes to the network; no response is served from Volley's cache.
        request.setShouldCache(false);
        // DefaultRetryPolicy(30000, 0, 1f) means a 30-second timeout, zero retries and no backoff,
        // so a POST is sent only once.
        if (method == Request.Method.POST) {
            // Picture uploads are slow, and a retried POST would store the data twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        }
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Skips entries with a null key or value; a later put replaces an earlier one with the same
     * key.
     */
    private static void putAll(Map<String, String> to, Map<String, String> from) {
        for (Map.Entry<String, String> e : from.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                to.put(e.getKey(), e.getValue());
            }
        }
    }
}

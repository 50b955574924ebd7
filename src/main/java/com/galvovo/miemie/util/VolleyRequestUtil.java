/*
 * Sends JSON requests through the application's shared Volley queue: GET requests go straight out,
 * while POST requests send a string map as a form body and add auth and device headers. Each call
 * first cancels pending requests with the same tag, then tags and enqueues its own request and
 * stores it in the static field. The POST path reads new tokens from response headers and turns
 * error bodies into the error message. AddRequestPost only enqueues, and RequestPost follows it
 * with startRequest, which starts the queue.
 */
package com.galvovo.miemie.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.galvovo.miemie.application.LocationApplication;
import com.galvovo.miemie.travel.config.AppConstant;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyRequestUtil {


    /**
     * Holds the most recently built request; each call overwrites it, so it only ever refers to
     * the last one.
     */
    public static JsonObjectRequest jsonObjectRequest;
    public static Context context;

    /**
     * Get请求
     */
    public static void RequestGet(final Context mContext, String url, String tag, JSONObject jsonRequest, VolleyListenerInterface listener){
        // Drops any still-pending request with this tag, so only the newest request for a tag
        // delivers a response.
        LocationApplication.getRequestQueue().cancelAll(tag);
        jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,url,jsonRequest, listener.responseListener(), listener.errorListener());


        // First attempt times out after 120000 ms, with one retry; Volley adds timeout times the
        // 1.0 multiplier, so the retry waits 240000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));

        jsonObjectRequest.setTag(tag);
        LocationApplication.getRequestQueue().add(jsonObjectRequest);
        // Starting the queue here sends the GET at once, unlike AddRequestPost.
        LocationApplication.getRequestQueue().start();
    }

    /**
     * POST请求
     */
    public static void AddRequestPost(final Context mContext, String url, String tag, Map<String, String> jsonRequest, VolleyListenerInterface listener){
        LocationApplication.getRequestQueue().cancelAll(tag);
        // The body is the encoded query built from the URL plus the map, so any query already in
        // the URL is also sent in the body.
        final String mRequestBody = appendParameter(url, jsonRequest);

        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,url,(JSONObject) null, listener.responseListener(), listener.errorListener()) {

            @Override
            public String getBodyContentType() {
                // Declares a form-encoded body; the charset named is Volley's parameter encoding,
                // while getBody below always encodes with UTF-8.
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getPostBody() {
                // Routes the older post-body path to the same bytes as getBody.
                return getBody();
            }

            @Override
            public byte[] getBody() {
                // Stays null when no body was built, and also when UTF-8 encoding throws, after
                // logging it.
                byte[] body = null;
                try {
                    if (mRequestBody == null) {
                        body = null;
                    } else {
                        body = mRequestBody.getBytes("utf-8");
                    }
                } catch (UnsupportedEncodingException uee2) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                            mRequestBody, "utf-8");
                }
                return body;
            }

            //增加请求头信息
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // uid and bearer token are sent together and only when a user token is set; IMEI
                // and IMSI are each added only when non-empty.
                if (LocationApplication.userToken != null) {
                    headers.put("uid", LocationApplication.uid);
                    headers.put("X-Authorization", "Bearer " + LocationApplication.userToken);
                }

                if (AppConstant.IMEI != null && !"".equals(AppConstant.IMEI)) {
                    headers.put("IMEI", AppConstant.IMEI);
                }

                if (AppConstant.IMSI != null && !"".equals(AppConstant.IMSI)) {
                    headers.put("IMSI", AppConstant.IMSI);
                }

                return headers;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> res = null;
                try {
                    // Decodes the body with the charset from the Content-Type header, or Volley's
                    // default when none is given.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    // A response carrying X-Authorization replaces the stored tokens; the refresh
                    // token comes from X-RefAuthorization and may be absent.
                    if (response.headers.get("X-Authorization") != null)
                    {
                        LocationApplication.setTokens(response.headers.get("X-Authorization"), response.headers.get("X-RefAuthorization"));
                    }
                    // Both branches parse the text; an empty body makes the JSONObject constructor
                    // throw, which ends in the JSONException catch as a ParseError.
                    if(jsonString!=null && !"".equals(jsonString)) {
                        res = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        res = Response.success(new JSONObject(jsonString) , HttpHeaderParser.parseCacheHeaders(response));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    //编码错误时
                    res = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    je.printStackTrace();
                    res = Response.error(new ParseError(je));
                }
                return res;
            }
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // When the failed response has a body, the error becomes a new VolleyError whose
                // message is that body decoded with the platform charset; the new error has no
                // networkResponse, so listeners no longer see the status code.
                if(volleyError.networkResponse!=null) {//这个可以用于log
                    if (volleyError.networkResponse.data != null) {
                        volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                        Log.e("VolleyError", volleyError.toString());
                    }
                }
                return volleyError;
            }
        };

        // First attempt times out after 50000 ms, and the single retry after 100000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));

        jsonObjectRequest.setTag(tag);
        // Only enqueued; nothing is sent until the queue is running.
        LocationApplication.getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 开始请求
     */
    public static void startRequest() {
        LocationApplication.getRequestQueue().start();
    }

    /**
     * Enqueues the POST, then starts the queue so it is sent.
     */
    public static void RequestPost(final Context mContext, String url, String tag, Map<String, String> jsonRequest, VolleyListenerInterface listener){
        AddRequestPost(mContext,  url,  tag,  jsonRequest,  listener);
        startRequest();
    }


    //拼接请求参数
    public static String appendParameter(String url, Map<String, String> params) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build().getEncodedQuery();
    }

}

/*
 * Base class that adapts Volley callbacks into two abstract hooks, onMySuccess and onMyError. The
 * one-argument constructor builds a JSON listener, an error listener and a string listener and
 * stores them in static fields. Because those fields are static, each new instance replaces the
 * listeners of the previous one. Both response listeners inspect errorCode: 901–904 clears the
 * stored user info and tokens, starts LoginActivity and calls finishAllActivity. 999 shows a toast
 * and still delivers the response.
 */
package com.galvovo.miemie.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galvovo.miemie.activity.login.LoginActivity;
import com.galvovo.miemie.application.LocationApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract  class VolleyListenerInterface {
  public Context mContext;
  /**
   * Static and shared by all instances; callers reading these fields get the most recently built
   * listeners.
   */
  public static Response.Listener<JSONObject>mListener;
  public static Response.Listener<String> mStringListener;
  public static  Response.ErrorListener mErrorListener;
  public VolleyListenerInterface(Context context){
    this.mContext = context;
      responseListener();
      errorListener();
      stringListener();
  }


  /**
   * Only stores the given listeners in the shared fields. It builds no wrappers, so nothing here
   * routes to onMySuccess.
   */
  public VolleyListenerInterface(Context mContext,Response.Listener<JSONObject> mListener
          ,Response.ErrorListener mErrorListener){

    this.mContext = mContext;
    this.mErrorListener = mErrorListener;
    this.mListener = mListener;

  }
  //成功回调
  public abstract void onMySuccess(JSONObject result);
  //响应回调
  public Response.Listener<JSONObject> responseListener(){
       mListener = new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {

          try {
              // Any exception while checking errorCode, such as a missing key, is printed, and
              // onMySuccess still receives the raw response.
              if(response.getInt("errorCode") != 0){
                  if(response.getInt("errorCode") == 902 ||
                          response.getInt("errorCode") == 901 || response.getInt("errorCode") == 903
                          ||response.getInt("errorCode") ==904){
                      // If activities exist and the current one is already LoginActivity, the
                      // response is dropped without calling onMySuccess. With no activities, the
                      // login flow runs.
                      if(!AppManager.getAppManager().isNone()
                              && AppManager.getAppManager().currentActivity().getClass() == LoginActivity.class) {
                          return;
                      }
                      Intent intent = new Intent(VolleyListenerInterface.this.mContext, LoginActivity.class);
                      LocationApplication.setUserInfo(null,null,null,null);
                      LocationApplication.setTokens(null,null);
                      VolleyListenerInterface.this.mContext.startActivity(intent);
                      AppManager.getAppManager().finishAllActivity();
                      return;
                  }
                  else if(response.getInt("errorCode") == 999){
                      Toast.makeText(VolleyListenerInterface.this.mContext,"服务获取失败",Toast.LENGTH_SHORT).show();
                  }

              }
          }catch (Exception e){
              e.printStackTrace();
          }
            VolleyListenerInterface.this.onMySuccess(response);
          }
      };
      return mListener;
  }
    public Response.Listener<String> stringListener(){
         mStringListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The text is parsed first so that errorCode can be read; a parse failure goes
                    // to the catch below.
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.getInt("errorCode") != 0){
                        if(jsonObject.getInt("errorCode") == 902 || jsonObject.getInt("errorCode") == 901
                                || jsonObject.getInt("errorCode") == 903 || jsonObject.getInt("errorCode") ==904){
                            // Unlike the JSON listener, this has no isNone check. The return below
                            // drops the response even when LoginActivity is already showing.
                            if(AppManager.getAppManager().currentActivity().getClass() != LoginActivity.class){
                                Intent intent = new Intent(VolleyListenerInterface.this.mContext,LoginActivity.class);
                                LocationApplication.setUserInfo(null,null,null,null);
                                LocationApplication.setTokens(null,null);
                                VolleyListenerInterface.this.mContext.startActivity(intent);
                                AppManager.getAppManager().finishAllActivity();
                            }
                            return;
                        } else if(jsonObject.getInt("errorCode") == 999){
                            Toast.makeText(VolleyListenerInterface.this.mContext,"服务获取失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                    VolleyListenerInterface.this.onMySuccess(jsonObject);
                } catch (JSONException e) {
                    // Unparseable text or a missing errorCode goes to onMyError instead of
                    // onMySuccess.
                    e.printStackTrace();
                    VolleyListenerInterface.this.onMyError(new ParseError(e));
                }

            }
        };
        return mStringListener;
    }
  //错误响应
  public Response.ErrorListener errorListener(){
       // Network and HTTP failures skip all errorCode handling and go straight to onMyError.
       mErrorListener = new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            VolleyListenerInterface.this.onMyError(volleyError);
          }
      };
      return mErrorListener;
  }
//错误回调
  public abstract void onMyError(VolleyError volleyError);
}

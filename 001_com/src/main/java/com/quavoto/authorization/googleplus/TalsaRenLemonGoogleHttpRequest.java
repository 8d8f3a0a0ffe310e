/*
 * Runs the network part of Google login. It builds the authorization URL, exchanges the code for a
 * token with a form POST on a new thread, fetches the profile, then registers the user with the
 * game server and stores the account locally. Each step starts the next from its success callback:
 * requestForAccessToken, then requestForUserInfo, then googlePlusAutoRegister. Failures report to
 * the listener instead, and the static nick_name carries the profile name from the profile step to
 * the registration step. Several failure paths close the authorization dialog through its static
 * handler, so that dialog must already have been created.
 */
package com.quavoto.authorization.googleplus;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.talsaren.android.TalsaRenUtil;
import com.talsaren.android.ad.TalsaRenADSetting;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenLogUtil;
import com.quavoto.TalsaRenLemonLoginCenter;
import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.quavoto.useragree.TalsaRenUserAgree;
import com.quavoto.useragree.TalsaRenUserAgreeSharedPreferences;
import com.quavoto.useragree.TalsaRenUserAgreeShow;
import com.welberel.TalsaRenHttpConstant;
import com.unionconfig.constant.TalsaRenURLMessage;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TalsaRenLemonGoogleHttpRequest
{
  private static final String TAG = "TalsaRenGoogleHttpRequest";

  /**
   * Only builds and returns a URL of the form requestForTokenUrl + "?" + encoded parameters; no
   * request is sent. approval_prompt=force asks for consent on every login, and state is always
   * "profile".
   */
  public static String requestForCode(Context context, TalsaRen.ILemonLoginCenterListener googlePlusLoginListener)
  {
    Bundle params = new Bundle();
    params.putString("response_type", "code");
    params.putString("client_id", TalsaRenAdstrack.googleClientId);
    params.putString("redirect_uri", TalsaRenHttpConstant.googleRedirectUri);
    params.putString("scope", TalsaRenHttpConstant.googleScope);
    params.putString("state", "profile");
    params.putString("approval_prompt", "force");

    return TalsaRenHttpConstant.requestForTokenUrl + "?" + TalsaRenUtil.encodeUrl(params);
  }

  /**
   * Posts an authorization_code grant through asyncRequestGooglePlus, so the callback runs on that
   * background thread.
   */
  public static void requestForAccessToken(final Context context, String code, final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener)
  {
    Bundle params = new Bundle();
    params.putString("code", code);
    params.putString("client_id", TalsaRenAdstrack.googleClientId);
    params.putString("client_secret", TalsaRenAdstrack.googleApiKey);
    params.putString("redirect_uri", TalsaRenHttpConstant.googleRedirectUri);
    params.putString("grant_type", "authorization_code");

    String data = TalsaRenUtil.encodeUrl(params);
    Log.i(TAG, "requestForAccessToken");
    asyncRequestGooglePlus(TalsaRenHttpConstant.requestForAccessToken, data, new TalsaRen.IRequestUploadListener()
    {
      public void onComplete(int code, String response)
      {
        Log.i(TAG, "code=" + code);
        if (code == 0) {
          try {
            // access_token, expires_in and id_token must all be present, or getString throws and
            // the listener gets -1 with the JSON error message.
            JSONObject jsonObject = new JSONObject(response);
            String access_token = jsonObject.getString("access_token");
            String expires_in = jsonObject.getString("expires_in");
            String id_token = jsonObject.getString("id_token");
            Log.i(TAG, "expires_in=" + expires_in);
            TalsaRenLemonGoogleHttpRequest.requestForUserInfo(context, access_token, googlePlusLoginListener);
          } catch (JSONException e) {
            googlePlusLoginListener.onComplete("google", -1, e.getMessage(), "");
            e.printStackTrace();
          }
        } else {
          // Any nonzero status from asyncRequestGooglePlus or postGooglePlusAuth (-1, -2, -3 or
          // -4) is passed to the listener along with the raw response text, after the dialog is
          // closed.
          TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
          TalsaRenLemonGoogleHttpAuthoOjbect.handler.sendEmptyMessage(1);
          googlePlusLoginListener.onComplete("google", code, response, "");
        }
      }
    });
  }

  /**
   * Written by requestForUserInfo and read by googlePlusAutoRegister; each new profile response
   * overwrites it.
   */
  static String nick_name;

  /**
   * GETs the profile with alt=json and the access token. The three exception callbacks close the
   * dialog and report -2, -3 or -4, one per exception type.
   */
  public static void requestForUserInfo(final Context context, final String accessToken, final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener)
  {
    Bundle parameters = new Bundle();
    parameters.putString("alt", "json");
    parameters.putString("access_token", accessToken);
    TalsaRen.asyncRequestWithoutTicket(TalsaRenHttpConstant.requestForUserInfo, parameters, "GET", new TalsaRen.IRequestWithoutTicketListener() {
      public void onIOException(IOException ex) {
        TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
        TalsaRenLemonGoogleHttpAuthoOjbect.handler.sendEmptyMessage(1);
        googlePlusLoginListener.onComplete("google", -2, ex.getMessage(), "");
        ex.printStackTrace();
      }

      public void onFileNotFoundException(FileNotFoundException ex) {
        TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
        TalsaRenLemonGoogleHttpAuthoOjbect.handler.sendEmptyMessage(1);
        googlePlusLoginListener.onComplete("google", -3, ex.getMessage(), "");
        ex.printStackTrace();
      }

      public void onMalformedURLException(MalformedURLException ex) {
        TalsaRen.TalsaRenHandler.sendEmptyMessage(4);
        TalsaRenLemonGoogleHttpAuthoOjbect.handler.sendEmptyMessage(1);
        googlePlusLoginListener.onComplete("google", -4, ex.getMessage(), "");
        ex.printStackTrace();
      }

      public void onComplete(String response) {
        Log.i(TAG, "userinfo response:" + response);
        try {
          // Both id and name are required; a missing field reports -5, and registration is not
          // started.
          JSONObject jsonObject = new JSONObject(response);
          String id = jsonObject.getString("id");
          nick_name = jsonObject.getString("name");
          TalsaRenLemonGoogleHttpRequest.googlePlusAutoRegister(context, id, accessToken, googlePlusLoginListener);
        } catch (JSONException e) {
          googlePlusLoginListener.onComplete("google", -5, e.getMessage(), "");
          e.printStackTrace();
        }

        // Sent whether parsing succeeded or failed, so the authorization dialog closes in both
        // cases.
        Message msg = new Message();
        msg.what = 1;
        TalsaRenLemonGoogleHttpAuthoOjbect.handler.sendMessage(msg);
      }
    });
  }

  public static void googlePlusAutoRegister(final Context context, final String uid, final String access_token, final TalsaRen.ILemonLoginCenterListener googlePlusLoginListener)
  {
    Bundle parameters = new Bundle();
    parameters.putString("mob_id", uid);
    parameters.putString("access_token", access_token);
    parameters.putString("ip", TalsaRenUtil.getLocalIpAddress(context));
    parameters.putString("expand_mark", "google");
    // The device ID is used when available, otherwise the MAC address.
    if (TalsaRenUtil.getLocalDeviceId(context) != null)
      parameters.putString("udid", TalsaRenUtil.getLocalDeviceId(context));
    else {
      parameters.putString("udid", TalsaRenUtil.getLocalMacAddress(context));
    }
    parameters.putString("udid2", TalsaRen.LMGooggleID);
    parameters.putString("product_id", TalsaRen.GAME_ID);
    parameters.putString("union_id", TalsaRen.UNION_ID);
    parameters.putString("child_union_id", TalsaRen.UNION_SUB_ID);
    parameters.putString("game_code", TalsaRen.GAMECODE);
    parameters.putString("v", "Android2.0.0");
    parameters.putString("user_lang", TalsaRen.USER_LANG);
    // MD5 of uid, GAMECODE and KEY concatenated in that order; changing the order or any part
    // changes the sign value.
    parameters.putString("sign", TalsaRenUtil.md5(uid + TalsaRen.GAMECODE + TalsaRenURLMessage.KEY));
    TalsaRen.asyncRequest(TalsaRenURLMessage.API_FREGIST_URL, parameters, "POST", new TalsaRen.IRequestListener()
    {
      // Each exception callback sends what=4 and reports -2, -3 or -4 with type "googleplus".
      public void onIOException(IOException ex)
      {
        Message pd_msg = new Message();
        pd_msg.what = 4;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        googlePlusLoginListener.onComplete("googleplus", -2, ex.getMessage(), "");
      }

      public void onFileNotFoundException(FileNotFoundException ex) {
        Message pd_msg = new Message();
        pd_msg.what = 4;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        googlePlusLoginListener.onComplete("googleplus", -3, ex.getMessage(), "");
      }

      public void onMalformedURLException(MalformedURLException ex) {
        Message pd_msg = new Message();
        pd_msg.what = 4;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);
        googlePlusLoginListener.onComplete("googleplus", -4, ex.getMessage(), "");
      }

      public void onComplete(int code, String message, String data)
      {
        // what=4 is sent first on every completion, success or not.
        Message pd_msg = new Message();
        pd_msg.what = 4;
        TalsaRen.TalsaRenHandler.sendMessage(pd_msg);

        if (code == 0)
        {
          // With no saved accounts, what=1 carries the login-center popup; otherwise what=2
          // carries the second dialog. A what=7 message with the context follows in both cases.
          if (TalsaRen.db.select_lemonaccount().getCount() == 0)
          {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = TalsaRenLemonLoginCenter.popup;
            TalsaRen.TalsaRenHandler.sendMessage(msg);
          } else if (TalsaRen.db.select_lemonaccount().getCount() != 0)
          {
            Message msg = new Message();
            msg.what = 2;
            msg.obj = TalsaRenLemonLoginCenterTwice.dialog;
            TalsaRen.TalsaRenHandler.sendMessage(msg);
          }

          Message msg = new Message();
          msg.what = 7;
          msg.obj = context;
          TalsaRen.TalsaRenHandler.sendMessage(msg);

          try {
            // user_id and sign become the session's LOGIN_AUTH values, and the full data string is
            // kept as LOGIN_AUTH_DATA.
            JSONObject json_data = new JSONObject(data);
            String userid = json_data.getString("user_id");
            String token = json_data.getString("sign");

            TalsaRen.LOGIN_AUTH_USERID = userid;
            TalsaRen.LOGIN_AUTH_TOKEN = token;
            TalsaRen.LOGIN_AUTH_DATA = data;

            boolean flag = TalsaRenUserAgreeSharedPreferences.TalsaRenUserAgreeGetBool(context, userid);
            TalsaRenLogUtil.i(TAG, "当前用户的userId：" + userid);
            TalsaRenLogUtil.i(TAG, "当前用户的UserAgree：" + flag);

            if ((!flag) && 
              (TalsaRenUserAgreeShow.useragree_showin_loginafter)) {
              TalsaRenUserAgree.talsaRenUserAgreeNotice_atLogin(context, userid);
            }

            // When isHaveLemonColumn(userid) is true, a new row is inserted; otherwise the
            // existing row is updated. The second table gets an insert only when it has no rows at
            // all.
            if (TalsaRen.db.isHaveLemonColumn(userid)) {
              TalsaRen.db.insert_lemonaccount_pwd("googleplus", TalsaRenLemonGoogleHttpRequest.nick_name, uid, access_token, userid);
            } else {
              TalsaRen.db.updateLemonData("googleplus", TalsaRenLemonGoogleHttpRequest.nick_name, uid, access_token, userid);
            }

            if (TalsaRen.db.select_lemonaccountTwice().getCount() == 0)
              TalsaRen.db.insert_lemonaccount_pwdTwice("googleplus", TalsaRenLemonGoogleHttpRequest.nick_name, uid, access_token, userid);
            else
              TalsaRen.db.updateLemonDataTwice("googleplus", TalsaRenLemonGoogleHttpRequest.nick_name, uid, access_token, userid);
          }
          catch (Exception e) {
            // Any exception here reports -1 and returns, so adLogin and the final onComplete below
            // are skipped and the listener gets exactly one call.
            Message exception_msg = new Message();
            exception_msg.what = 4;
            TalsaRen.TalsaRenHandler.sendMessage(exception_msg);
            e.printStackTrace();
            googlePlusLoginListener.onComplete("googleplus", -1, e.getMessage(), "");
            return;
          }

          TalsaRenADSetting.adLogin(context);
        }

        // Reached for success and for server error codes alike; on success the listener receives
        // the server's data JSON.
        googlePlusLoginListener.onComplete("googleplus", code, message, data);
      }
    });
  }

  public static void asyncRequestGooglePlus(final String requestUrl, final String data, final TalsaRen.IRequestUploadListener requestListener)
  {
    // An empty URL only logs and returns, without calling the listener.
    if (requestUrl.equals(""))
    {
      TalsaRenUtil.logd(TAG, "Async request url is empty.");
      return;
    }
    new Thread() {
      public void run() {
        try {
          TalsaRenLemonGoogleHttpRequest.postGooglePlusAuth(requestUrl, data, requestListener);
        } catch (FileNotFoundException e) {
          TalsaRenUtil.logd(TAG, "onFileNotFoundException:" + e.getMessage());
          requestListener.onComplete(-3, e.getMessage());
        } catch (MalformedURLException e) {
          TalsaRenUtil.logd(TAG, "MalformedURLException:" + e.getMessage());
          requestListener.onComplete(-4, e.getMessage());
        } catch (IOException e) {
          TalsaRenUtil.logd(TAG, "IOException:" + e.getMessage());
          requestListener.onComplete(-2, e.getMessage());
        }
      }
    }
    .start();
  }

  /**
   * Delivers the result to the listener and also returns it. Exceptions from connecting or writing
   * the body propagate to the caller.
   */
  public static String postGooglePlusAuth(String url, String data, TalsaRen.IRequestUploadListener requestUploadListener)
    throws MalformedURLException, IOException
  {
    TalsaRenUtil.logd(TAG, "POST URL: " + url);
    URL requestURL = new URL(url);
    HttpURLConnection conn = (HttpURLConnection)requestURL.openConnection();

    byte[] entity = data.getBytes();
    conn.setRequestMethod("POST");
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    // Content-Length is computed from the same bytes written below, so header and body agree.
    conn.setRequestProperty("Content-Length", String.valueOf(entity.length));
    conn.setRequestProperty("Accept-Charset", "UTF-8");
    conn.setDoOutput(true);
    conn.setDoInput(true);
    conn.setRequestProperty("Connection", "Keep-Alive");
    conn.connect();

    OutputStream os = new BufferedOutputStream(conn.getOutputStream());
    os.write(entity);
    os.flush();
    os.close();

    // Status mapping: HTTP 200 gives 0 with the body, any other status gives -1 with the error
    // stream, FileNotFoundException gives -1, and other IOException gives -2.
    int code = -1;
    String response = "";
    try {
      int responseCode = conn.getResponseCode();
      Log.e(TAG, "response code:" + responseCode);
      if (responseCode == HttpURLConnection.HTTP_OK) {
        code = 0;
        response = read(conn.getInputStream());
      } else {
        code = -1;
        response = read(conn.getErrorStream());
      }
    } catch (FileNotFoundException ex) {
      Log.i(TAG, "FileNotFoundException connection responseMessage=" + conn.getResponseMessage());
      code = -1;
      response = read(conn.getErrorStream());
    } catch (IOException ex) {
      code = -2;
      Log.i(TAG, "IOException connection responseMessage=" + conn.getResponseMessage());
      response = read(conn.getErrorStream());
    }
    conn.disconnect();

    // An empty response replaces any code, even 0, with -3 and "Network error". For example, a 400
    // reply with an empty error body ends as -3 rather than -1.
    if ((response.equals("")) || (response == null)) {
      code = -3;
      response = "Network error";
    }
    TalsaRenUtil.logd(TAG, "Response:" + response);
    requestUploadListener.onComplete(code, response);
    return response;
  }

  /**
   * Returns "" for a null stream, which postGooglePlusAuth then turns into -3.
   */
  private static String read(InputStream in) throws IOException
  {
    if (in == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    BufferedReader r = new BufferedReader(new InputStreamReader(in), 1024);
    String line = r.readLine();
    while (line != null) {
      // Lines are joined without separators, so "{\n\"a\":1\n}" becomes "{\"a\":1}". JSON still
      // parses, but line breaks inside the text are lost.
      sb.append(line);
      line = r.readLine();
    }
    in.close();
    return sb.toString();
  }
}

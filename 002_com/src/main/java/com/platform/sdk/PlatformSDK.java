/*
 * Adapts union SDK calls to TalsaRen through one lazily created shared instance. Config strings
 * parsed from SDKConfigData feed TalsaRen.init, and TalsaRen results come back to LTUnionSDK as
 * numeric callback codes. Login turns the returned user JSON into a user id and token pair. Pay
 * reads the server id from the role stored by sendRoleInfo, so sendRoleInfo must run before pay.
 * The lifecycle methods forward Activity events to TalsaRen, and exitgame and accountcenter are
 * empty.
 */
package com.platform.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bh.sdk.Interface.LTUnionSDK;
import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.SDKConfigData;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.utils.SDKTools;
import com.talsaren.android.TalsaRen;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         渠道SDK信息
 */
public class PlatformSDK {

    public static LTEntity entity = null;

    private static final String TAG = "PlatformSDK_LT";
    private static PlatformSDK instance;
    private String LTgameID;
    private String versionnumber;
    private String language;
    private String show_language;

    private PlatformSDK() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * wrapper shares its parsed config and stored role.
     */
    public static PlatformSDK getInstance() {
        if (instance == null) {
            instance = new PlatformSDK();
        }
        return instance;
    }

    /**
     * Must run before initSDK(Activity), which passes these fields to TalsaRen.init.
     */
    private void parseSDKParams(SDKConfigData sdkConfigData) {
        LTgameID = sdkConfigData.getString("LTgameID");
        versionnumber = sdkConfigData.getString("versionnumber");
        language = sdkConfigData.getString("language");
        show_language = sdkConfigData.getString("showlanguage");
    }

    public void initSDK(Activity context, SDKConfigData sdkConfigData) {
        // The one-argument overload used alone sends whatever fields were parsed earlier, or nulls
        // if none were.
        parseSDKParams(sdkConfigData);
        initSDK(context);
    }

    public void initSDK(final Activity context) {
        TalsaRen.init(context, language, LTgameID, SDKTools.GetVersionName(context), SDKTools
                .GetCPSID(context), "", "Hahaplay_Taiwan_Android", show_language, new TalsaRen.IInitCallbackListener() {
            @Override
            public void onComplete(int code, String data) {
                // Code 0 from TalsaRen is reported to LTUnionSDK as 1 and any other code as 2,
                // always with an empty message.
                switch (code) {
                    case 0:
                        LTUnionSDK.getInstance().LTUnionSDKInitCallBack(1, "");
                        break;
                    default:
                        LTUnionSDK.getInstance().LTUnionSDKInitCallBack(2, "");
                        break;
                }
            }
        });
    }

    public void login(final Activity context) {
        TalsaRen.lemonLoginCenter(context, new TalsaRen.ILemonLoginCenterListener() {
            @Override
            public void onComplete(String type, int code, String data, String userData) {
                // Only code 0 is handled, so a failed or cancelled login sends no login callback
                // at all.
                if (code == 0) {
                    Bean b = new Bean();
                    // If userData fails to parse, no callback is sent either.
                    try {
                        JSONObject jo = new JSONObject(userData);
                        // getString throws when a key is missing, so sign, user_name, user_id,
                        // need_bind and expand_user_name are required; optString lets
                        // field_expand_int_02 and activated be absent, yielding "".
                        b.setSign(jo.getString("sign"));
                        b.setUser_name(jo.getString("user_name"));
                        b.setUser_id(jo.getString("user_id"));
                        b.setField_expand_int_02(jo.optString("field_expand_int_02"));
                        b.setNeed_bind(jo.getString("need_bind"));
                        b.setExpand_user_name(jo.getString("expand_user_name"));
                        b.setActivated(jo.optString("activated"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    String signtoken = b.getSign();
                    String userid = b.getUser_id();
                    // Only the user id and sign go on, as "userid" and "token" with login code 4;
                    // for example, user_id "42" and sign "s" give userid=42 and token=s.
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("userid", userid));
                    params.add(new BasicNameValuePair("token", signtoken));
                    LTUnionSDK.getInstance().LTUnionSDKLoginCallBack(4, "", params);
                }
            }
        });
    }

    public void pay(final Activity context, final LTProduct data) {
        // With no TalsaRen login, nothing is bought and no pay callback fires.
        if (TalsaRen.isLogin()) {
            // The order string joins the CPS id and the game order id with "|" (CPS id "7" and
            // order "A1" give "7|A1"), and the product id is mapped to the channel's product id.
            TalsaRen.LemonPurchase(context, SDKTools.GetCPSID(context) + "|" + data.getOrderId(),
                    UnionSDKInterface.getInstance().getChannelProductid(data.getProductId()), String.valueOf(roleinfo
                            .getServerid()), new TalsaRen.IPurchaseListener() {
                @Override
                public void onComplete(int code, String data) {
                    // Code 0 reports 11 and code 1 reports 12; any other code sends no pay
                    // callback.
                    switch (code) {
                        case 0:
                            //支付成功
                            LTUnionSDK.getInstance().LTUnionSDKPayCallBack(11, "");
                            break;
                        case 1:
                            //支付失败
                            LTUnionSDK.getInstance().LTUnionSDKPayCallBack(12, "");
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Always false, so PlatformUser.isltexitgame reports false too.
     */
    public boolean isltexitgame() {
        return false;
    }

    public void logout(Activity context) {
        // Reports logout with code 9 directly; TalsaRen is not called.
        LTUnionSDK.getInstance().LTUnionSDKLogoutCallBack(9, "");
    }

    public void exitgame(Activity context) {

    }

    /*
     * 功能:自定义窗口管理显示方法
     */
    public void showwindowmanager(Activity context, boolean isshow) {
        // This only hides the float view; isshow true does nothing. When hiding and a float view
        // exists, floatViewIsHave is set, the view is removed and the reference is cleared, so
        // later calls skip it. Any exception is printed and swallowed.
        try {
            if (!isshow) {
                if (TalsaRen.floatView != null) {
                    TalsaRen.floatViewIsHave = true;
                    TalsaRen.floatView.removeView();
                    TalsaRen.floatView = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 功能:自定义账号中心方法
     */
    public void accountcenter(Activity context) {

    }

    public void sendRoleInfo(RoleInfo ri, LTEntity en) {
        // Only the role is kept and the entity argument is dropped; pay later reads the role's
        // server id.
        roleinfo = ri;
    }

    RoleInfo roleinfo;

    /**
     * Each lifecycle method passes its context straight to the matching TalsaRen call, as driven
     * by PlatformActivity.
     */
    public void SDKonPause(Context mcontext) {
        TalsaRen.lemonSDKonPause(mcontext);
    }

    public void SDKonStart(Context mcontext) {
        TalsaRen.lemonSDKonstart(mcontext);
    }

    public void SDKonResume(Context mcontext) {
        TalsaRen.lemonSDKonResume(mcontext);
    }

    public void SDKonRestart(Context mcontext) {
        TalsaRen.lemonSDKonRestart(mcontext);
    }

    public void SDKonStop(Context mcontext) {
        TalsaRen.lemonSDKonStop(mcontext);
    }

    public void SDKonDestroy(Context mcontext) {
        TalsaRen.lemonSDKonDestory(mcontext);
    }

    public void SDKonActivityResult(int requestCode, int resultCode, Intent data) {
        TalsaRen.lemonSDKonActivityResult(requestCode, resultCode, data);
    }
}

package com.torveza.sdk.async;

import android.content.Context;

import com.torveza.sdk.data.DataManager;
import com.torveza.sdk.data.PublicStrings;
import com.torveza.sdk.data.TicketObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class MarketReceiverTask extends AppPromoteAsyncTask {


    public MarketReceiverTask(Context context) {
        super(context);
    }


    /** The receiver upload's address, a setting (tests point it at this machine). */
    public static String Url = "https://api.promo-sdk.example/sdk/1.5.0/WebSDKOpenAndroid";

    @Override
    protected boolean doInBackground() throws IOException {

        TicketObject obj = DataManager.getInstance(mContext).getTicketByType(DataManager.Type.RECEIVER);

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("Certified_Key", obj.certificate));
        params.add(new BasicNameValuePair("device_id", obj.android_id));
        params.add(new BasicNameValuePair("IMEI", obj.imei));
        params.add(new BasicNameValuePair("IMSI", obj.imsi));
        params.add(new BasicNameValuePair("MAC", obj.Mac));
        params.add(new BasicNameValuePair("phonenumber", obj.phonenumber));
        params.add(new BasicNameValuePair("isp", obj.isp));
        params.add(new BasicNameValuePair("aid", obj.aid));
        params.add(new BasicNameValuePair("packagename", obj.packagename));
        params.add(new BasicNameValuePair("action_page", obj.action_page));
        params.add(new BasicNameValuePair("count", obj.count + ""));
        params.add(new BasicNameValuePair("SDKVersion", obj.SDKVersion + ""));
        params.add(new BasicNameValuePair("platformVersion", obj.platformVersion + ""));
        params.add(new BasicNameValuePair("deviceName", obj.deviceName + ""));
        params.add(new BasicNameValuePair("screenSize", obj.screenSize + ""));
        params.add(new BasicNameValuePair("scale", obj.scale + ""));
        params.add(new BasicNameValuePair("GMSAID", obj.gmsPlayIdentify + ""));

        PublicStrings.TorvezaLogcat("d", "MarketReceiver http post url = " + Url);
        // Certified_Key (first entry) is left out of the log
        PublicStrings.TorvezaLogcat("d", "MarketReceiver" + params.subList(1, params.size()));

        String result = httpPOST(Url, params);
        if (result == null) {
            return false;
        } else {
            return true;
        }
    }

    private String httpPOST(String url, List<BasicNameValuePair> params) {
        String strResult = null;
        HttpPost httpPost = new HttpPost(url);
        HttpClient httpClient = null;
        try {

            httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            final int SECOND = 1000;
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5 * SECOND);
            HttpConnectionParams.setSoTimeout(httpParameters, 8 * SECOND);
            httpClient = new DefaultHttpClient(httpParameters);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            strResult = EntityUtils.toString(httpResponse.getEntity());
            PublicStrings.TorvezaLogcat("v", "receiver status :"
                    + httpResponse.getStatusLine().getStatusCode()
                    + " "
                    + strResult);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK || httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE) {
                return strResult;
            } else {
                return null;
            }

        } catch (IOException e) {
            e.printStackTrace();

            return null;

        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (result) {
            DataManager.addCountByKey(DataManager.keyReceiverCount, mContext);
        }
    }
}

package com.torveza.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.torveza.sdk.async.MarketReceiverTask;
import com.torveza.sdk.async.NoneReferrerTask;
import com.torveza.sdk.async.UploadTask;

import java.util.HashMap;
import java.util.Map;

public class DataManager {

	private static final String preferencesName = "TorvezaPref";
	public static final String keyUploadCount = "LAUNCH_COUNT";
    public static final String keyReceiverCount = "RECEIVER_COUNT";
    public static final String keyReceiverBroadcastCount = "RECEIVERBROADCAST_COUNT";
    public static final String keyNoneReferrerCount = "NONE_REFERRER_COUNT";
	private static final String dataUploadTrackerName = "KEY_NAME";
	private static final String dataUploadVendor = "KEY_VENDOR";
    private static final String dataReceiverTrackerName = "KEY_RECEIVER";
    private static final String dataReceiverVendor = "KEY_RECEIVERVERDOR";
    private static final String dataReceiverCertificate = "KEY_RECEIVERCERTIFICATE";
    private static final String dataNoneReferrerTrackerName = "KEY_NOREFERRER_NAME";
    private static final String dataNoneReferrerVendor = "Key_NOREFERRER_VENDOR";
	private Map<String, String> torvezaData = new HashMap<String, String>();
    
    private static DataManager instance = null;
	private final Context mContext;

	public synchronized static DataManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DataManager(ctx.getApplicationContext());
		}
		return instance;
	}

	private DataManager(Context context) {
		this.mContext = context;
	}
	
	public void setTracker(String dataName, Type type) {
		switch (type) {
		case SDK_OPEN:
			this.torvezaData.put(dataUploadTrackerName, dataName);
			int uploadCount = getCountByKey(keyUploadCount, mContext);
		    if (PublicStrings.isOnline(mContext) && PublicStrings.isSimulator() == false) {
		    	 if (uploadCount == 0){
		    	     new UploadTask(mContext).execute();
		    	 }
		    }
			break;
        case RECEIVER:
            this.torvezaData.put(dataReceiverTrackerName, dataName);
            int receiverCount = getCountByKey(keyReceiverCount, mContext);
            if (PublicStrings.isOnline(mContext) && PublicStrings.isSimulator() == false) {
                if (receiverCount == 0){
                    new MarketReceiverTask(mContext).execute();
                }
            }
            break;
        case NONE_REFERRER:
            this.torvezaData.put(dataNoneReferrerTrackerName, dataName);
            int nonerefererCount = getCountByKey(keyNoneReferrerCount, mContext);
            if (PublicStrings.isOnline(mContext) && PublicStrings.isSimulator() == false) {
                if (nonerefererCount == 0){
                    new NoneReferrerTask(mContext).execute();
                }
            }
            break;
		default:
			break;
		}
	}
	
	public void setVendorId(String vendorId){
		this.torvezaData.put(dataUploadVendor,vendorId);
	}

    public void setReceiverVendorId(String vendorId, String certificate){
        this.torvezaData.put(dataReceiverVendor,vendorId);
        this.torvezaData.put(dataReceiverCertificate,certificate);
    }

    public void setNoneReferrerVendorId(String vendorId){
        this.torvezaData.put(dataNoneReferrerVendor,vendorId);
    }
	
	public TicketObject getTicketByType(Type type) {
		TicketObject ticketObject = null;
		switch (type) {
		case SDK_OPEN:
			String trackerName = this.getTorvezaDataSafe(dataUploadTrackerName);
			String vendorID = this.getTorvezaDataSafe(dataUploadVendor);
			int count = 1;
			ticketObject = new TicketObject(this.mContext, trackerName);
		    ticketObject.count = count;
		    ticketObject.aid = vendorID;
		    ticketObject.fetchGoogleAdvertisingID(this.mContext);
			break;
        case RECEIVER:
            String receiverName = this.getTorvezaDataSafe(dataReceiverTrackerName);
            String receiverVendor = this.getTorvezaDataSafe(dataReceiverVendor);
            String receiverCertificate = this.getTorvezaDataSafe(dataReceiverCertificate);
            int receiverCount = 1;
            ticketObject = new TicketObject(this.mContext, receiverName);
            ticketObject.count = receiverCount;
            ticketObject.aid = receiverVendor;
            ticketObject.certificate = receiverCertificate;
            ticketObject.fetchGoogleAdvertisingID(this.mContext);
            break;
        case NONE_REFERRER:
            String nonrefererName = this.getTorvezaDataSafe(dataNoneReferrerTrackerName);
            String nonrefererVendor = this.getTorvezaDataSafe(dataNoneReferrerVendor);
            int nonrefererCount = 1;
            ticketObject = new TicketObject(this.mContext, nonrefererName);
            ticketObject.count = nonrefererCount;
            ticketObject.aid = nonrefererVendor;
            ticketObject.fetchGoogleAdvertisingID(this.mContext);
            break;
		default:
			PublicStrings.TorvezaLogcat("d","unexpected access upload data");
			break;
		}
		return ticketObject;
	}

	private String getTorvezaDataSafe(String key) {
		String data = this.torvezaData.get(key);
		return ((data == null) ? "Torveza" + key + "Null" : data);
	}
	
	public static int getCountByKey(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	public static void addCountByKey(String key, Context context) {
		SharedPreferences settings = context.getSharedPreferences(preferencesName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int myCount = settings.getInt(key, 0);
		
		myCount++;
		editor.putInt(key, myCount);
		editor.commit();
	}
	/**
	 * The kinds of tracker upload the manager can perform.
	 */
	public static enum Type {
		SDK_OPEN,
        RECEIVER,
        NONE_REFERRER
	}
}

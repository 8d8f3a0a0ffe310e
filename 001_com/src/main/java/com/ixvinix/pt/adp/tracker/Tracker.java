/*
 * A singleton that records named goals for an app and uploads each one to a tracking server. init
 * must run first; it keeps the context weakly and stores the application id. reportGoal checks its
 * inputs and skips an installation that was already confirmed. It then increments a per-goal
 * counter in private preferences and starts GoalUploadTask. That task picks a device identifier
 * and calls Utility.reportToServer off the main thread. Only on HTTP 200 does it clear the
 * counter, mark the installation as done and start AdIdUpdateTask, which saves the advertising id
 * for later uploads.
 */
package com.ixvinix.pt.adp.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings.Secure;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ixvinix.pt.adp.tracker.util.Utility;
import com.ixvinix.pt.log.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;

public class Tracker { 
	
	private String applicationId;
	/**
	 * Held weakly so the singleton does not keep a context alive; once it is cleared, reportGoal
	 * only logs and returns.
	 */
	private WeakReference contextRef = null;
	/**
	 * Sent as the v query parameter by Utility.reportToServer.
	 */
	public static final String SDK_VERSION = "1.4";
    public static final String GOAL_INSTALLATION = "Installation";
    public static final String GOAL_EVENT_PARTICIPATION = "EventParticipation";
    public static final String GOAL_FORM_FILLING = "FormFilling";
    public static final String GOAL_PURCHASE = "Purchase";
    public static final String GOAL_REGISTRATION = "Registration"; 
	/**
	 * Created lazily by the first getInstance call and shared by every later caller.
	 */
	public static Tracker instance = null;
	
	private Tracker() {}
	
	public static Tracker getInstance() {
		if(instance == null) {
			Logger.debug("_Tracker", "C:Status1(instance == null)");
			instance = new Tracker();
		} else {
			Logger.debug("_Tracker", "C:Status2(instance != null)");
		}
		
		return instance;
	}
	
	/**
	 * Calling init again replaces both values for all later reports.
	 */
	public void init(Context context, String _applicationId) {
		Logger.debug("_Tracker", "init invoked!!");
		this.contextRef = new WeakReference(context);
		this.applicationId = _applicationId;
	}
	
	public void install() {
		reportGoal(GOAL_INSTALLATION);
	}
	
	public void reportGoal(String goal) {
        reportGoal(goal, null);
    }
	
	/**
	 * parameters may be null; otherwise each element must be a String, since Utility appends them
	 * as p1, p2 and so on. Invalid input is only logged, never thrown.
	 */
	public void reportGoal(String goal, List parameters) {
		if(this.contextRef == null || this.contextRef.get() == null) {
			Logger.error("_Tracker", "getContext from reference return null(0)");
			return;
		}
		
		//先取得本地端的設定值(以免重複被track)
		Context context = (Context) this.contextRef.get();
		if(context == null || this.applicationId == null) {
			Logger.error("_Tracker", "getContext from reference return null(1)");
			return;
		}
		
		if(applicationId == null || "".equals(applicationId)) {
			Logger.error("_Tracker", "Please input the valid applicationId for tracking.");
			return;
		}
		
		if(goal == null || "".equals(goal)) {
			Logger.error("_Tracker", "Please input the valid goal for tracking.");
			return;
		}
		
		// GoalUploadTask opens the same preferences file, so the counter written here is the one
		// it reads and clears.
		SharedPreferences pre = context.getSharedPreferences("_tracker_tamedia", context.MODE_PRIVATE);
		if(pre == null) {
			Logger.error("_Tracker", "getPreferences from reference return null");			
			return;
		} else {
			//若是Installation類型
			if(GOAL_INSTALLATION.equals(goal)) { 
				// Key_Installation is set only after a successful installation upload, so repeated
				// install calls keep uploading until one succeeds.
				if(pre.getBoolean("Key_Installation", false)) {
					//已經曾經紀錄過installation時，就不再重新產生更新
					return;
				}
			}
		}
		
		//上傳事件
		int counts = pre.getInt(goal, 0);
		Logger.debug("_Tracker", "counts(1) : " + counts);
		
		counts++;
		// commit writes synchronously, so the new count is stored before the background task reads
		// it.
		pre.edit().putInt(goal, counts).commit();		
		
		//執行上傳
		// Runs the network call off the main thread; the result is handled on the main thread in
		// onPostExecute.
		new GoalUploadTask(context, goal, parameters).execute(); 
	}
	
	/**
	 * Uploads one goal report on a background thread and applies the outcome to preferences on the
	 * main thread.
	 */
	private class GoalUploadTask extends AsyncTask<Void, Void, Boolean> {
		private WeakReference contextRef = null;
		private WeakReference preferencesRef = null;
		private final String goal;
        private final List parameters;

		public GoalUploadTask(Context context, String goal, List parameters) {
			this.contextRef = new WeakReference(context);
			this.goal = goal;
            this.parameters = parameters;
			this.preferencesRef = new WeakReference(context.getSharedPreferences("_tracker_tamedia", context.MODE_PRIVATE));
		}
		
		/**
		 * A non-empty stored ad id is sent as is. While it is still the empty default, the MD5 hex
		 * of ANDROID_ID is sent instead, so early uploads usually carry the hash. Only a status of
		 * exactly 200 counts as success.
		 */
		private Boolean uploadGoal(Void ... params) {
			SharedPreferences pre = (SharedPreferences) this.preferencesRef.get();
			int counts = pre.getInt(goal, 0);
			Logger.debug("_Tracker", "applicationId/goal/counts : " + applicationId + "/" + goal + "/" + counts);			
			final String androidId = Secure.getString(((Context)contextRef.get()).getContentResolver(), Secure.ANDROID_ID);
			String adId = Utility.getAdId((Context)contextRef.get());
			String s = "";
			if(adId != null && !"".equals(adId)) {
				//取得前面的googleAd的值來帶入，若是空值則取得androidId來作MD5
				s = adId;
			} else {
				//若無法取得也可以走這邊
				s = androidId;
				s = Utility.convertToMD5ID(s);
			}

			try {
				int statusCode = Utility.reportToServer(applicationId, this.goal, this.parameters, s,
                        Utility.getImei((Context)contextRef.get()), ((Context)contextRef.get()).getPackageName());
				// Any other code, for example 204 or 302, is treated as a failure.
				if(HttpURLConnection.HTTP_OK != statusCode) {
					return false;
				} 

				return true;
			} catch (IOException ex) {
				Logger.error("_Tracker", ex.getMessage(), ex);
				return false;
			} 
		}
	    
		
		@Override
		protected Boolean doInBackground(Void ... params) {
			return uploadGoal(params);
		}
		
		/**
		 * On failure the counter is left in place, so the next reportGoal for the same goal adds
		 * to it; no retry is scheduled here.
		 */
		protected void handleUploadResult(Boolean uploadResult) {
			if(uploadResult)
			{
				if(this.contextRef.get() != null) {
					SharedPreferences pre = (SharedPreferences) this.preferencesRef.get();
					pre.edit().remove(this.goal).commit();
					int counts = pre.getInt(this.goal, 0);
					Logger.debug("_Tracker", "counts(after remove~)" + counts);

					if(GOAL_INSTALLATION.equals(this.goal)) { 
						pre.edit().putBoolean("Key_Installation", true).commit();
					}
					
					// The stored advertising id is refreshed after every successful upload, not
					// only the first.
					new AdIdUpdateTask((Context)contextRef.get()).execute();
				} else  {
					Logger.error("_Tracker", "getContext from reference return null");
				}
			}
			else  { //上傳失敗，先不移除
				SharedPreferences pre = (SharedPreferences) this.preferencesRef.get();
				int counts = pre.getInt(this.goal, 0);
				Logger.debug("_Tracker", "counts(fail upload and no remove)" + counts);
			}
		}
		
		@Override
		protected void onPostExecute(Boolean uploadResult) {
			handleUploadResult(uploadResult);
		}
	}
	
	/**
	 * Fetches the advertising id from Google Play services and saves it through Utility.putAdId.
	 */
	private class AdIdUpdateTask extends AsyncTask<Void, Void, Info> {
		private Context context = null;
		public AdIdUpdateTask(Context context) {
			this.context = context;
		}
		
		/**
		 * getAdvertisingIdInfo blocks, so it runs from doInBackground. Any exception is logged and
		 * yields null.
		 */
		protected Info fetchAdIdInfo(Void ... params) {
			Info adInfo = null;
			Logger.debug("UpdateAdIdTask", "doInBackground invoked!!");
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
			} catch (IllegalStateException e) {
				Logger.debug("UpdateAdIdTask", e.getMessage());
			} catch (GooglePlayServicesRepairableException e) {
				Logger.debug("UpdateAdIdTask", e.getMessage());
			} catch (IOException e) {
				Logger.debug("UpdateAdIdTask", e.getMessage());
			} catch (GooglePlayServicesNotAvailableException e) {
				Logger.debug("UpdateAdIdTask", e.getMessage());
			} catch (Exception e) {
				Logger.error("UpdateAdIdTask", e.getMessage());
			}
			return adInfo;
		}
	    
		
		@Override
		protected Info doInBackground(Void ... params) {
			return fetchAdIdInfo(params);
		}
		
		
		/**
		 * Only a non-empty id is stored; a null result keeps the previously saved value.
		 */
		protected void storeAdId(Info adInfo) {
			Logger.debug("UpdateAdIdTask", "onPostExecute invoked!!");
			super.onPostExecute(adInfo);
			if(adInfo != null && adInfo.getId() != null && !"".equals(adInfo.getId())) {
				Utility.putAdId(this.context, adInfo.getId());
			}
		}
		
		
		@Override
		protected void onPostExecute(Info adInfo) {
			storeAdId(adInfo);
		}
		
		
		
	}

}

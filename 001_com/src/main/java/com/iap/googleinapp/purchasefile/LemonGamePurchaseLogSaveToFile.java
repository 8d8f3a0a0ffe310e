/*
 * Appends one UTF-8 line per record to a file in the app's files folder, through one shared
 * writer.
 */
package com.iap.googleinapp.purchasefile;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends purchase records, one line each, to a file in the app's files folder.
 */
public class LemonGamePurchaseLogSaveToFile {
	static final String FILE_NAME = "lemongame_purchase_log.txt";
	private static LemonGamePurchaseLogSaveToFile instance;
	private final File file;

	private LemonGamePurchaseLogSaveToFile(Context context) {
		file = new File(context.getFilesDir(), FILE_NAME);
	}

	public static synchronized LemonGamePurchaseLogSaveToFile getInsatnce(Context context) {
		if (instance == null) {
			// The application context is kept, so the single instance does not hold on to an
			// activity.
			instance = new LemonGamePurchaseLogSaveToFile(context.getApplicationContext());
		}
		return instance;
	}

	synchronized void save(String line) throws IOException {
		// The file is opened in append mode, so records accumulate; finally closes the stream on
		// every call, even when the write fails.
		FileOutputStream out = new FileOutputStream(file, true);
		try {
			out.write((line + "\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}

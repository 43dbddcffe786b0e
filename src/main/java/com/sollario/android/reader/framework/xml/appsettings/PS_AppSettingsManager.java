/*
 * Caches one PS_AppSettings in memory and mirrors it to appsettings.ser with Java serialization.
 * getAppSettings reads the file on first use, and setAppSettings replaces both the cache and the
 * file. Either way, isDynamic is worked out again from the string resource, because it is
 * transient and not stored.
 */
package com.sollario.android.reader.framework.xml.appsettings;

import android.content.Context;

import com.sollario.android.reader.framework.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/*
 * Keeps the app settings in memory and in files/appsettings.ser, so the next start boots from them
 */
public class PS_AppSettingsManager {
	private Context context;
	private PS_AppSettings appSettings;

	public PS_AppSettingsManager(Context context) {
		this.context = context;
	}

	private File file() {
		return new File(context.getFilesDir(), "appsettings.ser");
	}

	/**
	 * Null until settings were stored.
	 */
	public PS_AppSettings getAppSettings() {
		// A failed read is logged and leaves the cache null, so the next call tries the file
		// again.
		if(appSettings == null && file().exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()));
				try {
					appSettings = (PS_AppSettings) in.readObject();
					setDynamic(appSettings);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return appSettings;
	}

	public void setAppSettings(PS_AppSettings appSettings) {
		setDynamic(appSettings);
		this.appSettings = appSettings;
		try {
			// The cache is set before the write, so a failed write still leaves the new settings
			// in memory for this run.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()));
			try {
				out.writeObject(appSettings);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Anything but "false" makes the app dynamic
	private void setDynamic(PS_AppSettings appSettings) {
		appSettings.isDynamic = !context.getString(R.string.ps_is_dynamic).equalsIgnoreCase("false");
	}
}

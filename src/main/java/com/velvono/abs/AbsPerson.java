/*
 * A record of a key, a name and an icon URL read from JSON. Helpers give the JSON directory paths
 * and fetch the icon into external storage once, so later calls only check for the stored file.
 */
package com.velvono.abs;

import android.content.Context;
import android.os.Environment;

import com.velvono.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONObject;

public class AbsPerson {

	public String mKey = "";
	public String mName = "";
	public String mIcon = "";

	public AbsPerson() {
	}

	public AbsPerson(JSONObject jobj) {
		// optString yields an empty string for a missing key, so these fields never end up null.
		mKey = jobj.optString("key");
		mName = jobj.optString("name");
		mIcon = jobj.optString("icon");
	}

	public String dirSDCardJson() {
		return Environment.getExternalStorageDirectory() + "/velvono/pvp/json/";
	}

	public String dirAssetJson() {
		return "json/";
	}

	/** Fetches the icon once into local storage; true when it is there. */
	public boolean existAvatar(Context ctx) {
		// The file is named by the icon URL's hashCode in hex. Each URL therefore has one stored
		// file and is fetched only while that file is missing.
		File file = new File(Environment.getExternalStorageDirectory() + "/velvono/pvp/image/",
				Integer.toHexString(mIcon.hashCode()));
		if (!file.isFile() && Utils.exist(mIcon)) {
			try {
				byte[] data = Utils.read(new URL(mIcon).openStream());
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			} catch (Exception e) {
			}
		}
		// A failed fetch is swallowed. The result depends only on whether the file exists now.
		return file.isFile();
	}
}

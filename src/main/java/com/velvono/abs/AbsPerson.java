package com.velvono.abs;

import android.content.Context;
import android.os.Environment;

import com.velvono.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AbsPerson {

	public String mKey = "";
	public String mName = "";
	public String mIcon = "";

	public AbsPerson() {
	}

	public AbsPerson(JSONObject jobj) {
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
		File file = new File(Environment.getExternalStorageDirectory() + "/velvono/pvp/image/",
				Integer.toHexString(mIcon.hashCode()));
		if (!file.isFile() && Utils.exist(mIcon)) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mIcon).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				try (InputStream in = conn.getInputStream()) {
					byte[] data = in.readAllBytes();
					file.getParentFile().mkdirs();
					try (FileOutputStream out = new FileOutputStream(file)) {
						out.write(data);
					}
				}
			} catch (Exception e) {
			}
		}
		return file.isFile();
	}
}

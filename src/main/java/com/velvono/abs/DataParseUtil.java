/*
 * Stores text files in a directory and reads them back, falling back to a bundled asset when no
 * stored copy exists. A copy saved by saveData under the asset's file name therefore takes the
 * asset's place in loadData, and deleteData removing it brings the asset back.
 */
package com.velvono.abs;

import android.content.Context;

import com.velvono.common.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DataParseUtil {

	public static void saveData(String data, String dir, String name) {
		// Creates missing parent directories and ignores the result. A failure then surfaces from
		// the stream below as an exception, which is printed, not thrown.
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(data.getBytes("utf-8"));
			out.close();
		} catch (Exception e) {
			System.out.println("saveData " + name + e);
		}
	}

	/** The stored copy in dir when there is one, else the bundled asset; "" when neither is. */
	public static String loadData(Context ctx, String dir, String assetFullPath) {
		// Only the last path part of the asset is used, so asset "a/b.json" is looked up as
		// dir/b.json.
		File file = new File(dir, new File(assetFullPath).getName());
		try {
			InputStream in = Utils.exist(dir) && file.isFile() ? new FileInputStream(file)
					: ctx.getAssets().open(assetFullPath);
			return new String(Utils.read(in), "utf-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void deleteData(String dir, String name) {
		new File(dir, name).delete();
	}
}

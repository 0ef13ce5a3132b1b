/*
 * Reads a text file from the app's assets as UTF-8 and returns it as one string.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonFileReader {

	/** 读取assets下的文件内容 */
	public static String getJson(Context context, String fileName) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops line breaks, so the lines are joined without them; that is
				// harmless for JSON.
				sb.append(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException this returns whatever was read so far, possibly an empty string.
		return sb.toString();
	}
}

/*
 * Hands a Uri to ImageUtil.getFileUrl unchanged and returns its result.
 */
package com.quarero.chamahushi.utils;

import android.content.Context;
import android.net.Uri;

public class MyImageUtil2 {

	public static String getFileUrl(Context context, Uri uri) {
		return ImageUtil.getFileUrl(context, uri);
	}
}

/*
 * Reads a stream to its end in 1024-byte chunks and decodes the bytes with the platform default
 * charset.
 */
package com.quarero.chamahushi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class StreamTools {

	/**
	 * 读取输入流,转换成字符串
	 */
	static String readInputStream(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while((len = is.read(buffer)) != -1){
				baos.write(buffer, 0, len);
			}
			
			is.close();
			baos.close();
			
			byte[] data = baos.toByteArray();
			return new String(data);
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the caller gets the literal text "Error" instead of an exception.
			return "Error";
		}
	}
}

package com.dradalio.main;

/**
 * 请求数据编码：URL路径中可直接使用的Base64
 */
final class Base64 {
	private static final int FLAGS = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING;

	protected static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, FLAGS);
	}

	protected static byte[] decode(String text) {
		return android.util.Base64.decode(text, FLAGS);
	}
}

package com.cynoro.qiuzhimianshi.util;

/**
 * 字节数组与数值的转换（小端序）
 */
public class DataTypeChangeHelper {
	/** 从pos起读取2个字节的无符号整数 */
	public static int byte2int(byte[] b, int pos) {
		return (b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8);
	}

	/** 从pos起读取4个字节的无符号整数 */
	public static long arr2long(byte[] b, int pos) {
		return (b[pos] & 0xffL) | ((b[pos + 1] & 0xffL) << 8)
				| ((b[pos + 2] & 0xffL) << 16) | ((b[pos + 3] & 0xffL) << 24);
	}
}

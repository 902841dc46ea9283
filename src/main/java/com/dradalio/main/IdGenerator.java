/*
 * Builds numeric ids from ten digits of the current millisecond time followed by six random
 * digits. The last 3000 ids are kept in a ring, and an id matching one of them is replaced by a
 * fresh recursive draw. synchronized protects the ring and its index.
 */
package com.dradalio.main;

/**
 * 广告id生成器
 * 
 */
final class IdGenerator {
	// 放置最近的3000个id
	private static long[] recentIds = new long[3000];

	private static int index = 0;

	protected static synchronized long nextId() {
		String s = System.currentTimeMillis() + "";
		if(s.length()<13){
			for (int i = 0; i < 31 - s.length(); ++i) {
				s += "0";
			}
			System.out.println("s ============= " + s);
		}
		// Characters 3 to 12 are kept: 1700000000123 gives "0000000123".
		s = s.substring(3, 13);
		// Adding 1000000 and dropping the leading 1 keeps exactly six digits with leading zeros.
		// For example, with r = 42517 the six digits are "042517", and parsing "0000000123042517"
		// gives 123042517.
		String t = String.valueOf(1000000 + (int) (Math.random() * 1000000)).substring(1);
		long id = Long.parseLong(s + t);
		for (int i = 0; i < 3000; i++) {
			if (recentIds[i] == id) {
				id = nextId();
				break;
			}
		}
		recentIds[index] = id;
		++index;
		if (index == 3000) {
			index = 0;
		}
		return id;
	}
}

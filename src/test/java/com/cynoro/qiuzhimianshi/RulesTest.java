package com.cynoro.qiuzhimianshi;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Context;

import com.cynoro.qiuzhimianshi.datafeed.TeacherSentence;
import com.cynoro.qiuzhimianshi.datamgr.DalilyTipMgr;
import com.cynoro.qiuzhimianshi.datamgr.LessonMgr;
import com.cynoro.qiuzhimianshi.datamgr.SentenceMgr;
import com.cynoro.qiuzhimianshi.util.PublicFunc;
import com.cynoro.qiuzhimianshi.wavede.wavePos;
import com.cynoro.qiuzhimianshi.wavede.wavefile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.setUp();
	}

	@Test
	public void phoneCodesBecomePhoneticSymbols() {
		TeacherSentence s = new TeacherSentence("0:00.00", "0:01.00", "ot", "tt",
				"time:tt ah ih mm,how:hh ah uh,there:dh eh ex,much:mm ah tg,broken,thing:th ih ng,ah:ah", null);
		assertEquals("[taim] [hau] [ðεə] [mʌtʃ] [θiŋ] [ʌ] ", s.GetPs2());
	}

	/** One second of 16 kHz mono 16-bit samples, silent but for the loudest and quietest values from 0.5 s on;
	 *  with extra, an 18-byte format chunk and a 26-byte LIST chunk come before the data. */
	private static File writeWav(File file, boolean extra) throws Exception {
		int more = extra ? 2 + 8 + 26 : 0;
		ByteBuffer b = ByteBuffer.allocate(44 + more + 32000).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + more + 32000).put("WAVEfmt ".getBytes()).putInt(extra ? 18 : 16)
				.putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
				.putShort((short) 16);
		if (extra) {
			b.putShort((short) 0).put("LIST".getBytes()).putInt(26).put(new byte[26]);
		}
		b.put("data".getBytes()).putInt(32000);
		for (int i = 0; i < 16000; i++) {
			b.putShort((short) (i < 8000 ? 0 : (i % 2 == 0 ? Short.MAX_VALUE : -Short.MAX_VALUE)));
		}
		FileOutputStream os = new FileOutputStream(file);
		os.write(b.array());
		os.close();
		return file;
	}

	@Test
	public void wavHeaderRangesAndSamples() throws Exception {
		wavefile wav = new wavefile();
		assertFalse(wav.open(new File(app.getCacheDir(), "none.wav").getPath()));
		assertTrue(wav.open(writeWav(new File(app.getCacheDir(), "a.wav"), false).getPath()));
		assertEquals(1, wav.mFormat.waveFormatEx.nChannels);
		assertEquals(32000, wav.mFormat.waveFormatEx.nAvgBytesPerSec);
		assertEquals(44, wav.mDataStartPos);
		assertEquals(32000, wav.mDataChunkSize);

		long len = wav.getWaveDataLen(500, 750);
		assertEquals(8000, len);
		byte[] data = new byte[(int) len];
		assertEquals(len, wav.readWaveData(data, len));
		assertEquals(Short.MAX_VALUE, (short) ((data[0] & 0xff) | (data[1] << 8)));

		// silence draws at mid height, full swings from the bottom to the top of the window
		List<wavePos> pos = new ArrayList<wavePos>();
		byte[] all = new byte[32000];
		wav.getWaveDataLen(0, 1000);
		wav.readWaveData(all, all.length);
		wavefile.getWaveSample(wav.mFormat.waveFormatEx, all, all.length, 100, 200, pos);
		assertEquals(100, pos.size());
		assertEquals(100, pos.get(10).x);
		assertEquals(100, pos.get(10).y);
		assertEquals(0, pos.get(60).x);
		assertEquals(199, pos.get(60).y);

		pos.clear();
		wav.mFormat.waveFormatEx.wBitsPerSample = 8;
		wavefile.getWaveSample(wav.mFormat.waveFormatEx, all, all.length, 100, 200, pos);
		assertTrue(pos.isEmpty());
	}

	@Test
	public void wavDataFoundAfterOtherChunks() throws Exception {
		wavefile wav = new wavefile();
		assertTrue(wav.open(writeWav(new File(app.getCacheDir(), "b.wav"), true).getPath()));
		assertEquals(80, wav.mDataStartPos);
		assertEquals(32000, wav.mDataChunkSize);
		byte[] data = new byte[2];
		wav.getWaveDataLen(500, 750);
		wav.readWaveData(data, 2);
		assertEquals(Short.MAX_VALUE, (short) ((data[0] & 0xff) | (data[1] << 8)));
	}

	@Test
	public void failedRenameKeepsFileAndShortTipKeepsText() throws Exception {
		File old = new File(app.getCacheDir(), "old.txt");
		FileOutputStream os = new FileOutputStream(old);
		os.write(1);
		os.close();
		PublicFunc.renameFile(old.getPath(), new File(app.getCacheDir(), "none/new.txt").getPath());
		assertEquals(1, old.length());
		assertEquals("Be on time.\n", new PublicFunc().formatString(true, 20, "Be on time."));
	}

	private DalilyTipMgr tipAfter(long lastModify, int lastSentence) {
		app.getSharedPreferences("dalily_info", Context.MODE_PRIVATE).edit()
				.putLong("last_modify", lastModify).putInt("last_sentence", lastSentence).commit();
		return new DalilyTipMgr(app);
	}

	@Test
	public void dailyTipRollsOverOnceADay() {
		long now = System.currentTimeMillis();
		assertEquals("Research the company before the interview.", new DalilyTipMgr(app).getOt());
		assertEquals("Research the company before the interview.", tipAfter(now, 0).getOt());
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		assertNotEquals("Research the company before the interview.", tipAfter(monthAgo.getTimeInMillis(), 0).getOt());
		// the sixth tip is the first of the second file
		assertEquals("Dress neatly for the interview.", tipAfter(now - 24L * 3600 * 1000, 4).getOt());
	}

	@Test
	public void assetParsersRejectWhatTheyCannotRead() {
		assertTrue(new LessonMgr(app, "missing.xml").getLessons().isEmpty());
		assertTrue(new LessonMgr(app, "main.xml").getLessons().isEmpty());
		assertEquals(2, new LessonMgr(app, "course2.xml").getLessons().size());

		SentenceMgr noMedia = new SentenceMgr(app, "resource/", "course1.xml");
		assertFalse(noMedia.isNeedDownload());
		assertEquals(-3, noMedia.prepareLesson());
		assertNull(noMedia.createPlayFile());
		assertEquals(-3, new SentenceMgr(app, "resource/", "course1/missing.xml").prepareLesson());
	}
}

package com.evlevel;

import static org.junit.Assert.*;

import com.galvovex.davinci.DavinciWrapper;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.Deflater;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class NativeStubsTest {
    // built-in key of the isaybed stand-in (stubs/native/keystream.h)
    static final byte[] KEY = "IsayStandInKey01".getBytes();

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass public static void load() throws Exception {
        Class.forName("com.cynoro.qiuzhimianshi.DalilytipActivity"); // runs System.loadLibrary
    }

    @Test public void wavIsbRoundTrip() throws Exception {
        int n = 400;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16)
         .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
         .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        short[] s = new short[n];
        for (int i = 0; i < n; i++) b.putShort(s[i] = (short) (12000 * Math.sin(i * 0.2)));
        File wav = tmp.newFile("in.wav"), isb = new File(tmp.getRoot(), "x.isb"), out = new File(tmp.getRoot(), "out.wav");
        Files.write(wav.toPath(), b.array());
        EvlevelED ed = new EvlevelED();
        assertTrue(ed.WAV2ISB(wav.getPath(), isb.getPath()));
        assertTrue(ed.ISB2WAV(isb.getPath(), out.getPath()));
        ByteBuffer o = ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 2 * n, o.limit());
        assertEquals(2 * n, o.getInt(40));
        for (int i = 0; i < n; i++) assertEquals(s[i], o.getShort(44 + 2 * i), 512);
        assertFalse(ed.WAV2ISB(new File(tmp.getRoot(), "missing.wav").getPath(), isb.getPath()));
    }

    @Test public void encodeDecodeAndZippedDavinci() {
        XMLEncrypt xe = new XMLEncrypt();
        byte[] x = "<tips><tip>stand-in</tip></tips>".getBytes();
        byte[] enc = xe.XE_Encode(x, x.length);
        assertFalse(Arrays.equals(x, enc));
        assertArrayEquals(x, xe.XE_Decode(enc, enc.length));

        byte[] plain = new byte[3000];
        for (int i = 0; i < plain.length; i++) plain[i] = (byte) ("abc<>".charAt(i % 5) + i / 500);
        Deflater d = new Deflater();
        d.setInput(plain);
        d.finish();
        byte[] z = new byte[4096];
        int zl = d.deflate(z);
        byte[] ze = xe.XE_Encode(z, zl);
        byte[] outLen = new byte[4];
        byte[] got = new DavinciWrapper().DecodeFunction(ze, ze.length, KEY, KEY.length, outLen, 4, 1);
        assertArrayEquals(plain, got);
        assertEquals(plain.length, ByteBuffer.wrap(outLen).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }
}

package com.cynoro.qiuzhimianshi.online;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		CourseServer.start();
	}

	@Test
	public void downloadFileWritesDeviceIdThenServedBytes() throws Exception {
		byte[] course = Files.readAllBytes(new File(CourseServer.RESOURCE, "course1.xml").toPath());
		File saved = new File(tmp.getRoot(), "course1.xml");
		byte[] id = "860012345678901".getBytes();
		assertEquals(download.DOWNLOAD_ERROR_OK,
				download.downloadFile("http://courses.example/course1.xml", saved.getPath(), id));
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(id.length);
		expected.write(id);
		expected.write(course);
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(saved.toPath()));

		assertEquals(download.DOWNLOAD_ERROR_OK,
				download.downloadFile("http://courses.example/course1.xml", saved.getPath(), null));
		assertArrayEquals(course, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void downloadFileOfMissingFileFails() {
		File saved = new File(tmp.getRoot(), "none.xml");
		assertEquals(download.DOWNLOAD_CONTENT_FAILED,
				download.downloadFile("http://courses.example/none.xml", saved.getPath(), null));
		assertFalse(saved.exists());
	}
}

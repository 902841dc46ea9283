package com.cynoro.qiuzhimianshi.online;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class PkgManagerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		CourseServer.start();
	}

	@Test
	public void parsePkgsListsServedPackagesAndCourses() {
		pkgManager manager = new pkgManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.getError(), manager.parsePkgs());
		assertEquals(1, manager.mpkgList.size());
		pkgRecord pkg = manager.mpkgList.get(0);
		assertEquals("求职面试", pkg.title);
		assertEquals(2, pkg.mCourseList.size());
		assertEquals("面试开场", pkg.mCourseList.get(0).title);
		assertEquals("http://courses.example/course1.xml", pkg.mCourseList.get(0).url);
		assertEquals("谈论经历", pkg.mCourseList.get(1).title);
		assertEquals("http://courses.example/course2.xml", pkg.mCourseList.get(1).url);
	}

	@Test
	public void missingOrMalformedCatalogueFailsWithError() throws Exception {
		File catalogue = new File(CourseServer.DIR, "index_android.xml");
		byte[] served = Files.readAllBytes(catalogue.toPath());
		try {
			catalogue.delete();
			assertFailsWith("Error Code : 404");
			Files.write(catalogue.toPath(), "no xml here".getBytes());
			assertFailsWith("xml解析错误");
			Files.write(catalogue.toPath(), "<root><pkgs/></root>".getBytes());
			assertFailsWith("xml解析错误");
		} finally {
			Files.write(catalogue.toPath(), served);
		}
	}

	private static void assertFailsWith(String error) {
		pkgManager manager = new pkgManager(RuntimeEnvironment.getApplication());
		assertFalse(manager.parsePkgs());
		assertEquals(error, manager.getError());
		assertTrue(manager.mpkgList.isEmpty());
	}
}

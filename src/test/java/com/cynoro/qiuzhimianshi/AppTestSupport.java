package com.cynoro.qiuzhimianshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cynoro.qiuzhimianshi.datafeed.FilePathMgr;
import com.cynoro.qiuzhimianshi.datafeed.SettingsInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test setup shared by the app's tests: a fresh app state, as a newly installed app starts. */
final class AppTestSupport {
	static Application setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the app keeps these singletons for the life of its process; each test is a new process here
		setStatic(FilePathMgr.class, "mInstance");
		setStatic(SettingsInfo.class, "mInstance");
		SentenceActivity.mSentenceMgr = null;
		SentenceActivity.mWavefile = null;
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return app;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the tasks queued on an overriding executor in order, each on a worker thread, then their results. */
	static void runQueued(List<Runnable> queued) throws InterruptedException {
		while (!queued.isEmpty()) {
			Thread worker = new Thread(queued.remove(0));
			worker.start();
			worker.join();
		}
		idle();
	}

	private static void setStatic(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}

package com.cynoro.qiuzhimianshi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in its host, Robolectric: the manifest's launcher activity, or the activity named by
 * -Dactivity=CLASS, with the manifest's permissions granted as an installer grants a pre-6.0 app,
 * then prints what the screen shows. Run: mvn -B test -Dtest=AppHost [-Dactivity=CLASS]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		stubs.CourseServer.start();
		stubs.ReportServer.start();
		stubs.AdServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		String name = System.getProperty("activity", "");
		Intent intent = name.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, name);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("== " + cls.getName());
		print(activity.getWindow().getDecorView());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}

/*
 * Finds Android resource ids by name through reflection on the host package's generated R classes,
 * so the same code works in any app that supplies the resources. Each lookup returns 0 when the
 * class or field is not found.
 */
package com.torravik.main;

import android.content.Context;

import java.lang.reflect.Field;

public class JuZiRes {

	private Context context;

	public JuZiRes(Context context) {
		this.context = context;
	}
	protected int getColorId(String name) {
		int fileId = 0;
		try {
			Class cls = Class
					.forName(context.getPackageName() + ".R$color");
			Field field = cls.getField(name);
			// The fields are static, so getInt ignores its argument. The name passed here has no
			// effect.
			fileId = field.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileId;
	}
	
	protected int getDrawableId(String name) {
		int fileId = 0;
		try {
			Class cls = Class
					.forName(context.getPackageName() + ".R$drawable");
			Field field = cls.getField(name);
			fileId = field.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fileId;
	}

	protected int getStringId(String name) {
		int stringId = 0;
		try {
			Class cls = Class
					.forName(context.getPackageName() + ".R$string");
			Field field = cls.getField(name);
			stringId = field.getInt(name);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return stringId;
	}
	
	protected int getId(String name) {
		int stringId = 0;
		try {
			Class cls = Class
					.forName(context.getPackageName() + ".R$id");
			Field field = cls.getField(name);
			stringId = field.getInt(name);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return stringId;
	}
	protected int getLayoutId(String name) {
		int layoutId = 0;
		try {
			Class cls = Class.forName(context.getPackageName() + ".R$layout");
			Field field = cls.getField(name);
			layoutId = field.getInt(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return layoutId;
	}

}

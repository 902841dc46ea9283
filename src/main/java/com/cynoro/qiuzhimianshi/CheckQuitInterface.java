/*
 * Package-private callback interface whose single no-argument method confirms an action.
 */
package com.cynoro.qiuzhimianshi;

//对话框按钮选择“是”时回调该接口
interface CheckQuitInterface {
	void onOk();
}

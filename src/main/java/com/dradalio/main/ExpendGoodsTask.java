package com.dradalio.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ExpendGoodsTask implements Runnable {
	private final ProgressDialog dialog;
    private TheAdVirtualGoods goods;
    
	ExpendGoodsTask(TheAdVirtualGoods goods, ProgressDialog dialog) {
		this.goods = goods;
		this.dialog = dialog;
	}

	public final void run() {
		final JSONArray sc = new JSONArray();
		try {
			for (int i = 0; i < goods.goodsCount; i++) {
				final JSONObject jsonObject = new JSONObject();
				jsonObject.put("vgood_id", goods.goodsIds[i]);
				if (goods.goodsLimits[i].equals("1")) {
					jsonObject.put("scnt", "0");
				} else {
					if (goods.goodsAmounts[i] == null) {
						jsonObject.put("scnt", "0");
					} else {
						jsonObject.put("scnt", goods.goodsAmounts[i]);
					}
				}
				sc.put(i, jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError(e.toString());
		}
		String responseString = ShopRequests.expendGoods(sc);
		final Intent intent = new Intent();
		final Bundle bundle = new Bundle();
		Logger.flushLog();
		if (responseString.equals("succ")) {
			for (int i = 0; i < goods.goodsCount; i++) {
				bundle.putString(goods.goodsIds[i] + "", goods.goodsAmounts[i] == null ? "0" : goods.goodsAmounts[i]);
			}
		} else {
			for (int i = 0; i < goods.goodsCount; i++) {
				bundle.putString(goods.goodsIds[i] + "", goods.goodsLimits[i] == null ? "0" : goods.goodsLimits[i].equals("1") ? "1" : "0");
			}
		}
		if (dialog != null) {
			dialog.cancel();
		}
		intent.putExtras(bundle);
		goods.activity.setResult(AppConfig.resultCode, intent);
		TheAdVirtualGoods.icnplay = true;
		goods.finish();
	}
}

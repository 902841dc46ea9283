package com.dradalio.main;

import android.app.ProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseRequestTask implements Runnable {
	private final ProgressDialog dialog;
	private PurchaseClickListener clickHandler;

	PurchaseRequestTask(PurchaseClickListener clickHandler, ProgressDialog dialog) {
		this.clickHandler = clickHandler;
		this.dialog = dialog;
	}

	public final void run() {
		clickHandler.goods.purchaseResponse = null;
		String responseData = null;
		JSONObject jsonObject = new JSONObject();
		JSONObject jsondate = new JSONObject();
		try {
			jsondate.put("app_list_id", clickHandler.goods.appListId);
			jsondate.put("marketid_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("usrdata", AppConnect.usrdata);
			jsondate.put("vgood_id", clickHandler.goods.goodsIds[clickHandler.goods.selectedIndex]);
			jsonObject.put("data", jsondate);
		} catch (JSONException e) {
		}
		responseData = ShopRequests.requestData(AppConfig.apiServerUrl + "/idva/goodtrad/"
				+ Base64.encode(jsonObject.toString().getBytes()));
		try {
			if (responseData != null) {
				if (responseData.equals("lose")) {
					clickHandler.goods.hintBox("连接失败");
				}
				if (!responseData.equals("")) {
					clickHandler.goods.purchaseResponse = new String(Base64.decode(responseData));
				}
			}
		} catch (Exception e) {
			clickHandler.goods.purchaseResponse = null;
			e.printStackTrace();
			Logger.logError(e.toString());
		}
		dialog.cancel();
		try {
			if (clickHandler.goods.purchaseResponse != null) {
				JSONObject j = new JSONObject(clickHandler.goods.purchaseResponse);
				String code = j.getString("code");
				if (!code.equals("000")) {
					clickHandler.goods.hintBox(j.getString("message"));
					if (j.getString("code").equals("002")) {
						DeviceUtil.openRecharge(clickHandler.goods.activity);
					}
				} else {
					clickHandler.goods.hintBox(j.getString("message"));
					clickHandler.goods.showHandler(1);
				}
			} else {
				clickHandler.goods.hintBox("购买失败，请重新购买");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError(e.toString());
		}
	}
}

package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

final class ShopButtonTouchListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;
	ShopButtonTouchListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	public final boolean onTouch(View view, MotionEvent motion) {
		switch (motion.getAction()) {
		case 0:
			goods.rechargeButton.setBackgroundDrawable(ImageResource.createGradientDrawable(0xfffa8f4b, 48, 64, 1, Theme.colorGray,
					false, goods.buttonStyle));
			break;
		case 1:
			goods.rechargeButton.setBackgroundDrawable(ImageResource.createGradientDrawable(Theme.colorOrange, 32, 64, 1,
					Theme.colorGray, false, goods.buttonStyle));
			DeviceUtil.openRecharge(goods.activity);
			break;
		}
		return false;
	}
	
}

package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

final class ConfirmPurchaseTouchListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;
	ConfirmPurchaseTouchListener(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	public final boolean onTouch(View view, MotionEvent motion) {
		switch (motion.getAction()) {
		case 0:
			goods.buyButton.setBackgroundDrawable(ImageResource.createGradientDrawable(0xfffa8f4b, 48, 64, 1, Theme.colorGray,
					false, goods.buttonStyle));
			break;
		case 1:
			goods.buyButton.setBackgroundDrawable(ImageResource.createGradientDrawable(Theme.colorOrange, 32, 64, 1,
					Theme.colorGray, false, goods.buttonStyle));
			goods.showConfirmPurchaseDialog("是否购买物品");
			break;
		}
		return false;
	}

}

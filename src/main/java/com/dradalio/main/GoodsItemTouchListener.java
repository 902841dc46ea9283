package com.dradalio.main;

import android.view.MotionEvent;
import android.view.View;

final class GoodsItemTouchListener implements View.OnTouchListener {
	private TheAdVirtualGoods goods;
	private final View itemView;
	private final int itemIndex;
	GoodsItemTouchListener(TheAdVirtualGoods goods, View itemView, int itemIndex) {
		this.goods = goods;
		this.itemView = itemView;
		this.itemIndex = itemIndex;
	}

	public final boolean onTouch(View view, MotionEvent motion) {
		switch (motion.getAction()) {
		case 0:
			itemView.setBackgroundDrawable(ImageResource.createGradientDrawable(
					Theme.colorYellow, 128, 16, 0.7f, Theme.colorWhite, true,
					goods.itemStyle));
			break;
		case 1:
			itemView.setBackgroundDrawable(ImageResource.createGradientDrawable(
					Theme.colorSilver, 1, 128, 0.7f, Theme.colorWhite, false, goods.itemStyle));
			goods.selectedIndex = itemIndex;
			goods.showHandler(3);
			break;
		case 3:
			itemView.setBackgroundDrawable(ImageResource.createGradientDrawable(
					Theme.colorSilver, 1, 128, 0.7f, Theme.colorWhite, false, goods.itemStyle));
			break;
		}
		return true;
	}

}

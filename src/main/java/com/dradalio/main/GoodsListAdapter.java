package com.dradalio.main;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class GoodsListAdapter extends BaseAdapter {
	private TheAdVirtualGoods goods;

	GoodsListAdapter(TheAdVirtualGoods goods) {
		this.goods = goods;
	}

	public final long getItemId(int index) {
		return 0;
	}

	public final Object getItem(int index) {
		return null;
	}

	public final int getCount() {
		return goods.goodsCount;
	}

	public final View getView(int index, View view, ViewGroup parent) {
		final RelativeLayout item = new RelativeLayout(goods.activity);
		item.setBackgroundDrawable(ImageResource.createGradientDrawable(
				Theme.colorSilver, 1, 128, 0, 0, false, goods.itemStyle));
		goods.attachItemTouchListener(item, index);
		final LinearLayout contentLayout = new LinearLayout(goods.activity);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		contentLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		final ImageView icon = new ImageView(goods.activity);
		icon.setImageBitmap(goods.goodsIcons[index]);
		icon.setLayoutParams(new LinearLayout.LayoutParams(65, 65));
		icon.setPadding(10, 0, 10, 0);
		contentLayout.addView(icon);
		final LinearLayout textLayout = new LinearLayout(goods.activity);
		textLayout.setOrientation(LinearLayout.VERTICAL);
		final TextView goodsTypeText = new TextView(goods.activity);
		goodsTypeText.setTextSize(12f);
		goodsTypeText.setTextColor(0xff525252);
		goodsTypeText.setPadding(0, 5, 0, 0);
		goodsTypeText.setText(goods.goodsTypes[index]);
		textLayout.addView(goodsTypeText);
		final TextView goodsNameText = new TextView(goods.activity);
		goodsNameText.setTextSize(18f);
		goodsNameText.setTextColor(0xff424242);
		goodsNameText.setText(goods.goodsNames[index]);
		textLayout.addView(goodsNameText);
		final TextView softCurrencyMaxText = new TextView(goods.activity);
		softCurrencyMaxText.setTextSize(12f);
		softCurrencyMaxText.setTextColor(0xff525252);
		softCurrencyMaxText.setText("最大上限:" + goods.goodsLimits[index]);
		textLayout.addView(softCurrencyMaxText);
		final TextView goodsStatusText = new TextView(goods.activity);
		goodsStatusText.setTextSize(12f);
		goodsStatusText.setText("已购买");
		goodsStatusText.setPadding(0, 0, 0, 5);
		textLayout.addView(goodsStatusText);
		contentLayout.addView(textLayout);
		item.addView(contentLayout);
		final RelativeLayout priceLayout = new RelativeLayout(goods.activity);
		priceLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		priceLayout.setLayoutParams(goods.priceLayoutParams);
		final TextView priceText = new TextView(goods.activity);
		priceText.setTextSize(14f);
		priceText.setTextColor(0xff525252);
		priceText.setText(goods.goodsPrices[index]);
		priceText.setPadding(0, 25, 10, 25);
		priceLayout.addView(priceText);
		item.addView(priceLayout);
		return item;
	}
}

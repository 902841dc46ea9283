package com.dradalio.main;

import android.view.View;
import android.widget.RelativeLayout;

final class RemoveLayoutClickListener implements View.OnClickListener {
	private final RelativeLayout layout;
	TheAdVirtualGoods goods;
	
	RemoveLayoutClickListener(TheAdVirtualGoods goods, RelativeLayout layout) {
		this.goods = goods;
		this.layout = layout;
	}

	public final void onClick(View p1) {
		goods.rootLayout.removeView(this.layout);
		goods.rootLayout.addView(goods.contentView);
		goods.rootLayout.addView(goods.loadingView);
		new Thread(new DelayedRefreshTask(RemoveLayoutClickListener.this)).start();
	}

}

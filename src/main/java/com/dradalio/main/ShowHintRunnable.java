package com.dradalio.main;

final class ShowHintRunnable implements Runnable {
	private final String hint;
	private TheAdVirtualGoods goods;

	ShowHintRunnable(TheAdVirtualGoods goods, String hint) {
		this.goods = goods;
		this.hint = hint;
	}

	public final void run() {
		goods.showHintDialog(hint);
	}
}

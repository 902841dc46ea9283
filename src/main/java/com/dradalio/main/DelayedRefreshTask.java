package com.dradalio.main;

final class DelayedRefreshTask implements Runnable {
	private RemoveLayoutClickListener parent;
	
	DelayedRefreshTask(RemoveLayoutClickListener parent) {
		this.parent = parent;
	}

	public final void run() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		parent.goods.refreshData();
	}
}

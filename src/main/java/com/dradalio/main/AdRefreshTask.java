/*
 * Runnable that calls AdManager.instance.refresh() each time it runs.
 */
package com.dradalio.main;

/**
 * 定期生成广告的任务类
 * 
 */
final class AdRefreshTask implements Runnable {
  public final void run() {
    AdManager.instance.refresh();
  }
}

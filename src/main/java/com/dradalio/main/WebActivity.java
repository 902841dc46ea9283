package com.dradalio.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 广告网页：显示responseURL，页面脚本通过JuZiUrl调用SDK，下载交给ApkDownloader
 */
public class WebActivity extends Activity {
	private WebView webView;
	private ApkDownloader downloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("responseURL");
		downloader = new ApkDownloader();
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JuZiUrl(webView, this, downloader, url), "JuZiUrl");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				// JuZiUrl.closeWebview()加载closejzimg.rar时关闭页面
				if (pageUrl.endsWith("closejzimg.rar")) {
					finish();
				}
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String fileUrl, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				downloader.startDownload(WebActivity.this, fileUrl, Uri.parse(fileUrl).getLastPathSegment(), contentLength,
						AppConfig.appId);
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
}

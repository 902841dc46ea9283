package com.dradalio.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 虚拟物品商店：从服务器读取物品列表，查看物品详情并购买，离开时把各物品数量返回给调用者
 */
public class TheAdVirtualGoods extends Activity {
	static boolean icnplay = false;

	Activity activity;
	String appListId;
	String purchaseResponse;
	int goodsCount;
	int selectedIndex;
	String[] goodsIds, goodsTypes, goodsNames, goodsPrices, goodsLimits, goodsAmounts;
	Bitmap[] goodsIcons;

	RelativeLayout rootLayout;
	View contentView;
	View loadingView;
	Button buyButton;
	Button rechargeButton;
	float[] itemStyle = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	float[] buttonStyle = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
	RelativeLayout.LayoutParams priceLayoutParams;

	private LinearLayout bodyLayout;
	private ListView listView;
	private boolean detailShown;

	// 0 加载完成, 1 购买成功, 2 加载失败, 3 显示选中物品
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				rootLayout.removeView(loadingView);
				listView.setAdapter(new GoodsListAdapter(TheAdVirtualGoods.this));
				showList();
				break;
			case 1:
				goodsAmounts[selectedIndex] = String.valueOf(Integer.parseInt(goodsAmounts[selectedIndex]) + 1);
				showDetail();
				break;
			case 2:
				rootLayout.removeAllViews();
				RelativeLayout retryLayout = new RelativeLayout(activity);
				retryLayout.setGravity(Gravity.CENTER);
				Button retry = new Button(activity);
				retry.setText("加载失败，点击重试");
				retry.setOnClickListener(new RemoveLayoutClickListener(TheAdVirtualGoods.this, retryLayout));
				retryLayout.addView(retry);
				rootLayout.addView(retryLayout, -1, -1);
				break;
			case 3:
				showDetail();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		appListId = getIntent().getStringExtra("appid");
		priceLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
		priceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		priceLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		rootLayout = new RelativeLayout(this);
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		LinearLayout titleBar = new LinearLayout(this);
		titleBar.setGravity(Gravity.CENTER_VERTICAL);
		TextView title = new TextView(this);
		title.setText("物品商店");
		title.setTextSize(20f);
		titleBar.addView(title, new LinearLayout.LayoutParams(0, -2, 1));
		rechargeButton = new Button(this);
		rechargeButton.setText("充值");
		rechargeButton.setBackgroundDrawable(ImageResource.createGradientDrawable(Theme.colorOrange, 32, 64, 1,
				Theme.colorGray, false, buttonStyle));
		rechargeButton.setOnTouchListener(new ShopButtonTouchListener(this));
		titleBar.addView(rechargeButton);
		content.addView(titleBar);
		bodyLayout = new LinearLayout(this);
		bodyLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(bodyLayout, -1, -1);
		listView = new ListView(this);
		contentView = content;
		TextView loading = new TextView(this);
		loading.setText("正在加载...");
		loading.setGravity(Gravity.CENTER);
		loadingView = loading;
		rootLayout.addView(contentView, -1, -1);
		rootLayout.addView(loadingView, -1, -1);
		setContentView(rootLayout);
		new Thread(new Runnable() {
			public void run() {
				refreshData();
			}
		}).start();
	}

	// 从服务器读取物品列表（在后台线程中运行）
	protected void refreshData() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject jsondate = new JSONObject();
			jsondate.put("app_list_id", appListId);
			jsondate.put("market_list_id", AppConfig.marketListId);
			jsondate.put("imei", AppConfig.deviceInfo.imei);
			jsondate.put("usrdata", AppConnect.usrdata);
			jsonObject.put("data", jsondate);
			String responseData = ShopRequests.requestData(AppConfig.apiServerUrl + "/idva/goodslist/"
					+ Base64.encode(jsonObject.toString().getBytes()));
			JSONArray goods = new JSONObject(new String(Base64.decode(responseData))).getJSONArray("data");
			int n = goods.length();
			goodsIds = new String[n];
			goodsTypes = new String[n];
			goodsNames = new String[n];
			goodsPrices = new String[n];
			goodsLimits = new String[n];
			goodsAmounts = new String[n];
			goodsIcons = new Bitmap[n];
			for (int i = 0; i < n; i++) {
				JSONObject good = goods.getJSONObject(i);
				goodsIds[i] = good.getString("vgood_id");
				goodsTypes[i] = good.getString("type");
				goodsNames[i] = good.getString("name");
				goodsPrices[i] = good.getString("price");
				goodsLimits[i] = good.getString("limit");
				goodsAmounts[i] = good.getString("amount");
				ImageResource icon = ImageResource.createImage(good.getString("icon"));
				goodsIcons[i] = icon == null ? null : icon.getBitmap();
			}
			goodsCount = n;
			showHandler(0);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.logError("goodsList=" + e.toString());
			showHandler(2);
		}
	}

	protected void showHandler(int what) {
		handler.sendEmptyMessage(what);
	}

	protected void attachItemTouchListener(View item, int index) {
		item.setOnTouchListener(new GoodsItemTouchListener(this, item, index));
	}

	private void showList() {
		detailShown = false;
		bodyLayout.removeAllViews();
		bodyLayout.addView(listView, -1, -1);
	}

	private void showDetail() {
		detailShown = true;
		int i = selectedIndex;
		bodyLayout.removeAllViews();
		String[] lines = { goodsNames[i], goodsTypes[i], "价格:" + goodsPrices[i], "最大上限:" + goodsLimits[i],
				"已拥有:" + goodsAmounts[i] };
		for (String line : lines) {
			TextView text = new TextView(this);
			text.setText(line);
			text.setPadding(10, 5, 10, 5);
			bodyLayout.addView(text);
		}
		buyButton = new Button(this);
		buyButton.setText("购买");
		buyButton.setBackgroundDrawable(ImageResource.createGradientDrawable(Theme.colorOrange, 32, 64, 1,
				Theme.colorGray, false, buttonStyle));
		buyButton.setOnTouchListener(new ConfirmPurchaseTouchListener(this));
		bodyLayout.addView(buyButton);
	}

	protected void showConfirmPurchaseDialog(String message) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("确定", new PurchaseClickListener(this))
				.setNegativeButton("取消", new DismissDialogListener(this)).show();
	}

	// 后台线程中显示提示
	protected void hintBox(String hint) {
		handler.post(new ShowHintRunnable(this, hint));
	}

	protected void showHintDialog(String hint) {
		new AlertDialog.Builder(this).setMessage(hint).setPositiveButton("确定", null).show();
	}

	// 详情返回列表；离开商店时同步物品数量并返回给调用者
	@Override
	public void onBackPressed() {
		if (detailShown) {
			showList();
			return;
		}
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在同步物品");
		dialog.show();
		new Thread(new ExpendGoodsTask(this, dialog)).start();
	}
}

/*
 * Offers ways to recommend the app: the contacts row opens ContractsActivity, the QQ row shares a
 * fixed title, summary, link and logo to a QQ friend through the Tencent SDK, and the WeChat row
 * sends the same link as a web-page message to a WeChat chat. onCreate sets the layout, injects
 * the rows, attaches one shared click listener, then creates the Tencent instance and registers
 * the app with WeChat. Clicks only arrive after onCreate returns, so both SDK objects are set
 * before either share method runs. Back from the title bar or the key finishes the activity, and
 * Umeng tracking is paired across onResume and onPause.
 */
package com.ld.smb.activity.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ld.smb.R;
import com.ld.smb.activity.base.BaseActivity;
import com.ld.smb.activity.share.contracts.ContractsActivity;
import com.ld.smb.common.ActivityManage;
import com.ld.smb.common.utils.BitmapUtils;
import com.ld.smb.common.utils.FileUtils;
import com.ld.smb.common.utils.Logg;
import com.ld.smb.common.utils.ProjectUtils;
import com.ld.smb.imp.MyOnClickListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

/**
 * @Title: ShareActivity
 * @Package com.ld.smb.activity.share
 * @Description: 分享推荐
 */
public class ShareActivity extends BaseActivity {

	@ViewInject(R.id.lay_contacts)
	private LinearLayout layContacts = null;

	@ViewInject(R.id.lay_qq)
	private LinearLayout layQQ = null;

	@ViewInject(R.id.lay_weixin)
	private LinearLayout layWeixin = null;

	@ViewInject(R.id.lay_weibo)
	private LinearLayout layWeibo = null;

	/**
	 * Created in initTencent and used only by shareQQFriend.
	 */
	private Tencent tencent = null;

	/**
	 * WeChat API handle; initWeiXin registers the app id on it before shareWeiXin can send through
	 * it.
	 */
	private IWXAPI api = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		ViewUtils.inject(this);
		init();
		initTencent();
		initWeiXin();
	}

	/**
	 * 分享到QQ 好友
	 */
	private void shareQQFriend() {
		// Each key in this Bundle is a parameter read by the QQ SDK's shareToQQ call.
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "晒墨宝·文化寻宝");
		params.putString("summary", "我正在使用晒墨宝·文化寻宝APP，我和孩子们在这里可以结识更多热爱中国文化、勇于探险的小伙伴，让我们一起分享点滴墨香，晒出青春风采，发现未来大师！");
		params.putString("targetUrl", "http://www.app.example/index.php?m=member&c=index&a=register&siteid=1");
		// The logo is decoded from resources and written to the cache directory on every share,
		// and the string returned by saveBitmapToFile is passed as the image location.
		params.putString("imageUrl", FileUtils.saveBitmapToFile(BitmapFactory.decodeResource(getResources(), R.drawable.logo_256), ProjectUtils.CACHE_PATH + "logo_256.jpg"));
		params.putString("appName", "晒墨宝·文化寻宝");
		// The listener only logs the outcome; error, completion and cancel give the user no
		// feedback on this screen.
		tencent.shareToQQ(ShareActivity.this, params, new IUiListener() {

			@Override
			public void onError(UiError arg0) {
				Logg.e("onError");
			}

			@Override
			public void onComplete(Object arg0) {
				Logg.e("onComplete");
			}

			@Override
			public void onCancel() {
				Logg.e("onCancel");
			}
		});
	}

	private void shareWeiXin() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject webpage = new WXWebpageObject();
		// Same link as the QQ share, so both channels point at one page.
		webpage.webpageUrl = "http://www.app.example/index.php?m=member&c=index&a=register&siteid=1";

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "晒墨宝·文化寻宝";
		msg.description = "我正在使用晒墨宝·文化寻宝APP，我和孩子们在这里可以结识更多热爱中国文化、勇于探险的小伙伴，让我们一起分享点滴墨香，晒出青春风采，发现未来大师！";

		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo_256);
		// WeChat takes the thumbnail as raw bytes, converted here from the logo bitmap by
		// BitmapUtils.
		msg.thumbData = BitmapUtils.bmpToByteArray(thumb, true);

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A timestamp suffix gives each request its own transaction string, so a reply from WeChat
		// can be matched to this send.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneSession sends to a chat with a friend rather than to the moments timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// 调用api接口发送数据到微信
		api.sendReq(req);
	}

	private void init() {
		// One listener dispatches by view id for all the rows it is attached to.
		MyOnClickListener onClickListener = new MyOnClickListener() {

			@Override
			public void doClick(View v) {
				switch (v.getId()) {
				case R.id.lay_contacts:
					ActivityManage.intentMigration(ShareActivity.this, ContractsActivity.class, false);
					break;
				case R.id.lay_qq:
					shareQQFriend();
					break;
				case R.id.lay_weixin:
					shareWeiXin();
					break;
				}
			}
		};
		layContacts.setOnClickListener(onClickListener);
		layQQ.setOnClickListener(onClickListener);
		layWeixin.setOnClickListener(onClickListener);
		layWeibo.setOnClickListener(onClickListener);
	}

	private void initTencent() {
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}

	private void initWeiXin() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// The app id is registered with WeChat here, once in onCreate and ahead of any sendReq
		// call from shareWeiXin.
		api.registerApp("YOUR_WX_APP_ID");
	}

	private void initContentView() {
		// Calls the inherited initContentView(int) overload; this private no-argument method only
		// wraps it with the title and back button.
		initContentView(R.layout.activity_share).//
				title(getResString(R.string.invite)).//
				left(R.drawable.common_button_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Routes the title-bar back button through onKeyDown as a synthetic back
						// key-down, sharing the hardware key's path.
						onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below for Umeng's session statistics.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the screen and the event still reaches the superclass.
			ShareActivity.this.finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}

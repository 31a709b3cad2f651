/*
 * Runs the app's main screen: a pager holding four inflated pages (home, messages, store,
 * personal) that can't be swiped, so it changes page only through the bottom tabs,
 * onActivityResult or code. onCreate first restores or redirects on a saved conflict or
 * removed-account state, then sets up the image loader and the chat connection listener and
 * receivers, finds the views in initView, and builds the pages in initData. Each page loads its
 * server data with asynchronous HTTP POSTs whose JSON is accepted only when "status" is "200".
 * List results reach their adapters through mHandler. Login state comes from shared preferences,
 * and uid and auth_key are kept in static fields that the static getShoppingCartSize also reads.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.Application.DemoHelper;
import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.MainMyViewPagerAdapter;
import com.galvotia.maternityonline_doctor.adapter.MessageListAdapter;
import com.galvotia.maternityonline_doctor.adapter.StoreMyGridViewAdapter;
import com.galvotia.maternityonline_doctor.bean.DoctorGroupListBean;
import com.galvotia.maternityonline_doctor.bean.GroupMember;
import com.galvotia.maternityonline_doctor.bean.ShoppingBarBean;
import com.galvotia.maternityonline_doctor.bean.ShuffingFigureBean;
import com.galvotia.maternityonline_doctor.bean.StoreGoodsBean;
import com.galvotia.maternityonline_doctor.db.InviteMessgeDao;
import com.galvotia.maternityonline_doctor.util.EncodingHandler;
import com.galvotia.maternityonline_doctor.util.FileUtil;
import com.galvotia.maternityonline_doctor.util.ImgUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.util.ViewFactory;
import com.galvotia.maternityonline_doctor.widget.CircleImageView;
import com.galvotia.maternityonline_doctor.widget.MyGridView;
import com.galvotia.maternityonline_doctor.widget.MyViewPager;
import com.galvotia.maternityonline_doctor.widget.ShufflingFigureViewPager;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.util.NetUtils;
import com.google.zxing.WriterException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

/*
 * 主界面
 */
public class MainActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener,EMEventListener {
	// 首页页卡内容
	private View home, message, store, personal;
	/**
	 * The four page views in pager order: 0 home, 1 message, 2 store, 3 personal. The indices
	 * passed to setCurrentItem and the cases in onPageSelected depend on this order.
	 */
	private List<View> main_views;

	// 底部标签栏的四个分类
	private LinearLayout main_tag, msg_tag, shop_tag, personal_tag;
	/**
	 * Bottom tab icons. Each page selection resets all four so that only the selected tab shows
	 * its filled icon.
	 */
	private ImageView main_tag_img, msg_tag_img, shop_tag_img, personal_tag_img;

	// 中部可以滑动ViewPager
	private MyViewPager main_pager;
	/**
	 * Built once in initData over main_views, after all four pages are inflated and their widgets
	 * are bound.
	 */
	private MainMyViewPagerAdapter myViewPagerAdapter;

	// 标题栏布局
	private EaseTitleBar titleBar;

	// 是否已经登陆
	private boolean isLogin;

	// 第一部分
	// 首页四个分类
	private LinearLayout one, two, three, fouth;
	private TextView text1, text2, text3, text4;

	// 首页轮播图控件
	private ShufflingFigureViewPager home_viewPager;
	/**
	 * Carousel image views, padded into a ring. With n ads it holds n+2 views: the last ad, all n
	 * ads, then the first ad again.
	 */
	private List<ImageView> home_views = new ArrayList<>();
	/**
	 * Ad beans in server order. Each successful fetch appends to this list; it is never cleared.
	 */
	private List<ShuffingFigureBean> home_infos = new ArrayList<>();

	/**
	 * Cleared only after a successful, non-empty home ad response. While it stays true, every
	 * selection of page 0 requests the ads again.
	 */
	private boolean isFirst_home_Advertising_list = true;

	// 第二部分

	private ListView msg_listview;
	/**
	 * Layout on the message page that opens ApplyActivity through onClick.
	 */
	private LinearLayout apply;

	// 消息:群聊模块下的数据
	private List<DoctorGroupListBean> msg_list;
	/**
	 * Stays null until the first group list result reaches mHandler. onPageSelected treats null as
	 * "not loaded yet" and fetches again.
	 */
	private MessageListAdapter msg_adapter;

	private EMGroup group;
	private List<GroupMember> members;

	/**
	 * Shared by getMessageData and getHotCommodity. Each call assigns a new dialog, and the
	 * callbacks dismiss whatever this field holds when they run.
	 */
	private ProgressDialog mDialog;

	// 第三部分
	private MyGridView store_myGrid;

	/**
	 * Hot goods shown in the store grid. getHotCommodity appends to it, and the grid click handler
	 * indexes it by the clicked position.
	 */
	private List<StoreGoodsBean> store_list;
	/**
	 * Stays null until the first hot-goods result arrives. onPageSelected case 2 uses null to
	 * decide whether to request the goods.
	 */
	private StoreMyGridViewAdapter store_adapter;

	/**
	 * Category bar entries from the server. Entries 0 to 3 belong to the four bar buttons, and
	 * onClick checks the size before reading an index because the data may not have arrived yet.
	 */
	private List<ShoppingBarBean> store_BarBeanList;

	/**
	 * Search box on the store page. Its trimmed text is sent as the keyWord parameter when the
	 * search layout is tapped.
	 */
	private EditText store_search_edt;
	private LinearLayout store_search;

	/**
	 * The four category bar buttons. They trigger the store_one..store_fourth cases in onClick.
	 */
	private LinearLayout store_instruments, store_dietary, store_books,
			store_supplies;
	/**
	 * Labels for the category bar, filled from store_BarBeanList entries 0 to 3, plus the "more"
	 * entry that opens the list of all goods.
	 */
	private TextView store_instruments_t, store_dietary_t, store_books_t,
			store_supplies_t, store_sell_more;
	/**
	 * Round icons for the category bar, loaded from the entries' icon URLs once at least four
	 * entries exist.
	 */
	private CircleImageView store_instruments_img, store_dietary_img,
			store_books_img, store_supplies_img;

	/**
	 * Store carousel, found through the activity's fragment manager. It is filled the same way as
	 * the home carousel, with the ring padding.
	 */
	private ShufflingFigureViewPager store_viewPager;
	/**
	 * Store carousel views, padded to n+2 like home_views.
	 */
	private List<ImageView> store_views = new ArrayList<>();
	/**
	 * Store ad beans. They are appended on each successful fetch and never cleared.
	 */
	private List<ShuffingFigureBean> store_infos = new ArrayList<>();

	/**
	 * Cleared only after a successful, non-empty store ad response, so the store ads are requested
	 * again on each visit to page 2 until one succeeds.
	 */
	private boolean isFirst_store = true;

	// 第四部分
	/**
	 * 账号信息设置
	 */
	private CircleImageView personal_img;
	/**
	 * Profile texts, filled from preferences in initPersonalView and refreshed after
	 * EditDataActivity returns.
	 */
	private TextView personal_nickname, personal_integral_t, personal_group_no,
			personal_edit_data;
	/**
	 * Entries on the personal page. Each opens a screen or dialog through the shared onClick.
	 */
	private LinearLayout personal_code, personal_set_visit_time, personal_integral,
			personal_account_management, personal_shopping_list, personal_collect,
			personal_progress, personal_about;

	//判断是否按两次退出
	private boolean isExist = false;
	/**
	 * Task that resets isExist after the back-press window ends. It is replaced on every first
	 * press.
	 */
	private TimerTask timeTask = null;
	/**
	 * Created in initData. onBackPressed schedules the reset task on it.
	 */
	private Timer timer = null;


	/**
	 * Static handle to the most recently created instance, set first in onCreate. The static
	 * getShoppingCartSize uses it as the Context for its Toasts and preference writes.
	 */
	public static MainActivity activity;
	private static int isIn = 0;
	/**
	 * Read from preferences in initData. They are static so getShoppingCartSize can build its
	 * request without an instance, and they stay null until initData has run once.
	 */
	private static String uid,auth_key;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Assigned before any early return, so the static reference points at this instance even
		// when onCreate redirects to login.
		activity = this;

		// Clears any pending notifications from the push client when the main screen opens.
		MiPushClient.clearNotification(this); // 清除小米推送的消息
		// These flags come from onSaveInstanceState. If the activity is rebuilt after the account
		// was removed or logged in elsewhere, it goes back to login instead of building the UI.
		if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
			// 防止被移除后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
			DemoHelper.getInstance().logout(false,null);
			// Finishing before starting LoginActivity keeps this activity from staying in the back
			// stack behind the login screen.
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			// Returning here skips setContentView, register and initData, so none of the views,
			// receivers or listeners exist for this instance.
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			// 防止被T后，没点确定按钮然后按了home键，长期在后台又进app导致的crash
			finish();
			// A conflict state found on restore skips the logout call that the removed-account
			// branch makes and goes straight to login.
			startActivity(new Intent(this, LoginActivity.class));
			// Same early exit as above: nothing after this point runs for the rebuilt instance.
			return;
		}

		// 判断当前账号是否在其他设备登陆或已经被从服务器端删除
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			// The Show flags stop a second dialog if the same intent arrives again. These dialogs
			// are created before setContentView and run their own logout.
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			// initView must run before initData below, because initData uses main_pager and the
			// tab icons that initView looks up.
			showAccountRemovedDialog();
		}

		// 设置布局
		setContentView(R.layout.activity_main);
		// 初始化图片缓存模块
		configImageLoader();
		// 注册一个接收消息的BroadcastReceiver
		register();

		// 初始化页面
		initView();
		// 初始化数据
		initData();
		// 初始化点击事件
		initOnclick();
	}

	/**
	 * Non-null only after register() has run. onDestroy uses it to decide whether to remove the
	 * listener and unregister the three receivers.
	 */
	private MyConnectionListener connectionListener;
	/**
	 * Receives the chat SDK's new-message broadcast, registered in register() with the action name
	 * the SDK supplies.
	 */
	private NewMessageBroadcastReceiver msgReceiver;
	/**
	 * Static so it outlives this instance. showAccountRemovedDialog sets it, and
	 * onSaveInstanceState saves it under "account_removed".
	 */
	private static boolean isCurrentAccountRemoved = false;

	/**
	 * Lets other screens ask whether the current account was removed while this activity was
	 * running.
	 */
	public static boolean getCurrentAccountRemoved(){
		return isCurrentAccountRemoved;
	}
	/**
	 * Wires the chat SDK callbacks: the connection listener, the new-message and ack broadcast
	 * receivers, the group and contact listeners and the local contact and group receiver.
	 * setAppInited is called only after all of them are added, and the payment API object is
	 * created last.
	 */
	private void register(){
		// 注册连接状态的监听器
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);

		// 注册一个接收消息的BroadcastReceiver
		msgReceiver = new NewMessageBroadcastReceiver();
		// The new-message action name comes from the SDK at runtime rather than a fixed string, so
		// the filter matches whatever the SDK broadcasts.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		registerReceiver(msgReceiver, intentFilter);

		// Read acks are turned off, yet the ack receiver below is still registered, so it only
		// acts if the SDK still sends such broadcasts.
		EMChatManager.getInstance().getChatOptions().setRequireAck(false);
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		// Unregistered in onDestroy, but only when connectionListener is non-null.
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		// 注册群组和联系人监听
		DemoHelper.getInstance().registerGroupAndContactListener();
		// 注册通讯录变化动态广播接收器
		registerBroadcastReceiver();

		// Called after every listener above is registered. onConnected calls it again on a
		// background thread.
		EMChat.getInstance().setAppInited();

		//微信支付
		final IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		//将appid注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

	}

	/**
	 * 监听
	 */
	private class MyConnectionListener implements EMConnectionListener {

		/**
		 * Runs each time the chat connection is made. It may start the payment-side send and then
		 * marks the SDK initialised again off the calling thread.
		 */
		@Override
		public void onConnected() {
			LogUtil.Main("已连接到服务器");
			// PayActivity.send() runs on every connect until the "wechat_send" preference becomes
			// true. A missing preference counts as false under this check.
			if(!PreferencesUtil.getSharePreBoolean(MainActivity.this,"wechat_send")){
				PayActivity.send();
			}
			// A short-lived thread per connect event, so setAppInited does not block the listener
			// callback.
			new Thread() {
				@Override
				public void run() {
					EMChat.getInstance().setAppInited();
				}
			}.start();
		}

		/**
		 * Chooses the reaction by error code. One code logs the user out as removed and another as
		 * logged in elsewhere. Any other code gives a message that depends on whether the device
		 * has network access.
		 */
		@Override
		public void onDisconnected(final int error) {
			// The callback can arrive off the UI thread, and Toast and starting or finishing
			// activities belong on it, so all handling is posted with runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// In this branch the user is sent to login with isLogin cleared
					// (onCurrentAccountRemoved). It does not show the removed-account dialog.
					if(error == -1023){ // 帐号被移除
						Toast.makeText(MainActivity.this, "帐号已经被移除", Toast.LENGTH_SHORT).show();
						LogUtil.Main("帐号已经被移除");
						onCurrentAccountRemoved();
					}else if (error == -1014) { // 帐号在其他设备登陆
						Toast.makeText(MainActivity.this, "帐号在其他设备登陆", Toast.LENGTH_SHORT).show();
						LogUtil.Main("帐号在其他设备登陆");
						onConnectionConflict();
					} else if (NetUtils.hasNetwork(MainActivity.this)){
						Toast.makeText(MainActivity.this, "连接不到聊天服务器", Toast.LENGTH_SHORT).show();
						LogUtil.Main("连接不到聊天服务器");
					}
					else{
						Toast.makeText(MainActivity.this, "当前网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
						LogUtil.Main("当前网络不可用，请检查网络设置");
					}
				}
			});
		}
	}

	/**
	 * 内容同步 群组 联系人  监听
	 */
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Local (in-process) broadcast manager kept so onDestroy can unregister the same receiver
	 * instance.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Listens for the local contact-changed and group-changed actions. Only the group action is
	 * handled, and it just logs. A contact change is received and ignored.
	 */
	private void registerBroadcastReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_contact_changed");
		intentFilter.addAction("action_group_changed");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// getAction() cannot be null here because the filter only admits the two listed
				// actions.
				if (action.equals("action_group_changed")) {
					LogUtil.Main("action------------------------------------------------");

				}
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * Assumes registerBroadcastReceiver ran first. broadcastManager is assigned only there.
	 */
	private void unregisterBroadcastReceiver(){
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 设置点击事件
	 */
	private void initOnclick() {
		// 底部标签栏的点击事件
		main_tag.setOnClickListener(this);
		// Each tab goes to the shared onClick, which switches pages or redirects to login.
		msg_tag.setOnClickListener(this);
		shop_tag.setOnClickListener(this);
		personal_tag.setOnClickListener(this);

	}

	private InviteMessgeDao inviteMessgeDao;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Needs initView to have run. It reads login state and credentials, fetches the region
		// lists, inflates and binds the four pages, and then attaches the pager adapter and
		// listener.
		inviteMessgeDao = new InviteMessgeDao(this);

		// 判断是否已经登陆
		isLogin =  PreferencesUtil.getSharePreBoolean(this, "isLogin");
		// isLogin is cached here, but the click and page handlers read the preference again each
		// time instead of this field.
		LogUtil.Main("isLogin = " + isLogin);

		// Stored in the static fields so the static cart request can use them. Later preference
		// changes are not picked up until initData runs again.
		uid =  PreferencesUtil.getSharePreStr(this, "uid");
		auth_key =  PreferencesUtil.getSharePreStr(this, "auth_key");


		//获取省、市、区 的列表数据
		if (FileUtil.isSDCardReady()) {
			// Each region list is downloaded only when the SD card is ready and the cached file is
			// missing. Once saved, the file is not refreshed here.
			if(!FileUtil.isFileExist("provincesList")){
				getProvincesList();
			}
			if(!FileUtil.isFileExist("downtownList")){
				getDowntownList();
			}
		}

		// Needed by onBackPressed; a back press before this point would have no timer.
		timer = new Timer();



		// The pages are inflated before the initXView calls because each of those looks up widgets
		// inside its own page view.
		main_views = new ArrayList<>();


		// 页面无滑动
		main_pager.setScanScroll(false);

		// 加载页卡内容
		home = getLayoutInflater().inflate(R.layout.activity_home, null);
		message = getLayoutInflater().inflate(R.layout.activity_message, null);
		store = getLayoutInflater().inflate(R.layout.activity_store, null);
		personal = getLayoutInflater().inflate(R.layout.activity_personal, null);
		// Clearing first and then inserting at fixed indices keeps the page order matching the
		// numbers used in onClick and onPageSelected.
		main_views.clear();
		main_views.add(0, home);
		main_views.add(1, message);
		main_views.add(2, store);
		main_views.add(3, personal);

		// 初始化页卡数据
		initHomeView();
		// initMsgView registers the delivery-ack receiver and creates msg_list. onPageSelected
		// case 1 later clears and fills that list.
		initMsgView();
		// initStoreView creates the store lists and sends the first category bar request, so
		// store_BarBeanList may still be empty when the store page is first shown.
		initStoreView();
		initPersonalView();

		// 创建适配器
		myViewPagerAdapter = new MainMyViewPagerAdapter(main_views);
		// 连接适配器
		main_pager.setAdapter(myViewPagerAdapter);

		// 默认启动后为首页页面
		main_pager.setCurrentItem(0);
		// 页卡切换监听
		main_pager.setOnPageChangeListener(this);


	}
	/**
	 * 省、市、区名称、ID
	 */
	private void getProvincesList() {
		// Posts with no parameters. The raw "data" JSON text is cached under the file name
		// "provincesList" only on status "200". Any other status is ignored without a message.
		String url = ApiUriUtils.GET_PROVINCES_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Area("省、市、区列表 = " + result);
					JSONObject object = new JSONObject(result);
					String status = object.optString("status");
					if("200".equals(status)){
						// Saved as the unparsed JSON string. Whatever later reads the file parses
						// it again.
						FileUtil.save(MainActivity.this, "provincesList", object.optString("data"));
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// A failure with no response body, such as no network, shows nothing. One with a
				// body shows the server's "info" text.
				if(bytes!=null){
					try {
						String result = new String(bytes,"utf-8");
						JSONObject object = new JSONObject(result);
						Toast.makeText(MainActivity.this,object.optString("info"),Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
			}
		};
		client.post(url, null, handler);
	}

	private void getDowntownList() {
		// Same flow as getProvincesList: a status "200" response caches its "data" text under
		// "downtownList", and a failure with a body toasts "info".
		String url = ApiUriUtils.GET_DOWNTOWN_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Area("市、区列表 = " + result);
					JSONObject object = new JSONObject(result);
					String status = object.optString("status");
					if("200".equals(status)){
						// Written only on success, so a failed or non-200 call leaves the file
						// missing and initData will request it again next time.
						FileUtil.save(MainActivity.this, "downtownList", object.optString("data"));
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// As above, failures without a body pass silently.
				if(bytes!=null){
					try {
						String result = new String(bytes,"utf-8");
						JSONObject object = new JSONObject(result);
						Toast.makeText(MainActivity.this,object.optString("info"),Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
			}
		};
		client.post(url, null, handler);
	}

	/**
	 * 初始化标题栏和标题栏的图片
	 */
	private void initSetTitle() {
		// 标题栏设置
		titleBar.setVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
		// Resets the home title. It is needed whenever page 0 is shown, because the other pages
		// replace the title text and the title bar's visibility settings.
		titleBar.setTitle("妇产新在线");
		titleBar.setTitleImg(R.mipmap.main_logo);
	}

	/**
	 * 初始化页面控件
	 */
	private void initView() {
		// 底部标签栏
		main_tag = (LinearLayout) findViewById(R.id.main_main_tag);
		// Bottom tab layouts. They are all found on the activity layout, unlike the page widgets,
		// which are found inside the inflated page views.
		msg_tag = (LinearLayout) findViewById(R.id.main_msg_tag);
		shop_tag = (LinearLayout) findViewById(R.id.main_shop_tag);
		personal_tag = (LinearLayout) findViewById(R.id.main_personal_tag);

		// 标题控件
		titleBar = (EaseTitleBar) findViewById(R.id.main_title);

		// 能滑动的ViewPager中部
		main_pager = (MyViewPager) findViewById(R.id.main_mypager);

		// 底部图标
		main_tag_img = (ImageView) findViewById(R.id.main_main_tag_img);//首页
		// Tab icon views that onPageSelected and initHomeView switch between normal and filled
		// images.
		msg_tag_img = (ImageView) findViewById(R.id.main_msg_tag_img);//消息
		shop_tag_img = (ImageView) findViewById(R.id.main_shop_tag_img);//商城
		personal_tag_img = (ImageView) findViewById(R.id.main_personal_tag_img);//我的

	}

	/**
	 * 控件的点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// One handler serves the tabs, the widgets on all four pages and the store title-bar
		// button, and it dispatches by view id. Ids not listed fall through to default and do
		// nothing.
		switch (v.getId()) {
			// 底部标签栏部分
			case R.id.main_main_tag:
				main_pager.setCurrentItem(0);
				break;
			case R.id.main_msg_tag:
				// Login is checked from preferences on each tap. A user who is not logged in is
				// sent to LoginActivity, and MainActivity is finished rather than kept underneath.
				if (PreferencesUtil.getSharePreBoolean(MainActivity.this, "isLogin")) {
					LogUtil.Main("已登陆");
					main_pager.setCurrentItem(1);
				}else {
					LogUtil.Main("未登陆");
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					startActivity(intent);
					// Finishing here means a later return from login recreates MainActivity, which
					// runs onCreate and reloads all pages.
					finish();
				}
				break;
			case R.id.main_shop_tag:
				// The store tab needs no login. Whether the hot goods load is decided in
				// onPageSelected case 2.
				main_pager.setCurrentItem(2);
				break;
			case R.id.main_personal_tag:
				// Like the message tab: a user who is logged out leaves the main screen for login
				// instead of seeing the personal page.
				if (PreferencesUtil.getSharePreBoolean(MainActivity.this, "isLogin")) {
					main_pager.setCurrentItem(3);
					LogUtil.Main("已登陆");
				}else {
					LogUtil.Main("未登陆");
					Intent intent = new Intent(MainActivity.this,
							LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
				break;
			// Opened with a request code so onActivityResult returns the user to page 0 when the
			// screen closes.
			case R.id.home_ll_one:// 健康教育
				Intent intentHealthEducation = new Intent(MainActivity.this,
						HealthEducationActivity.class);
				startActivityForResult(intentHealthEducation, Const.HOME_HEALTH);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.home_ll_two:// 恢复理疗
				Intent intentRehabilitationVideo = new Intent(MainActivity.this,
						RehabilitationVideoActivity.class);
				startActivityForResult(intentRehabilitationVideo, Const.HOME_VIDEO);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;

			// Consultation and appointment booking require login. Without it they finish
			// MainActivity the same way the tabs do.
			case R.id.home_ll_three:// 在线咨询
				if(PreferencesUtil.getSharePreBoolean(MainActivity.this,"isLogin")){
					LogUtil.Main("已登陆");
					Intent intentConsult = new Intent(MainActivity.this, ConsultActivity.class);
					startActivityForResult(intentConsult,Const.HOME_CONSULT);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
					LogUtil.Main("未登陆");
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}


				break;
			case R.id.home_ll_fourth:// 预约挂号
				if(PreferencesUtil.getSharePreBoolean(MainActivity.this, "isLogin")){
					LogUtil.Main("已登陆");
					Intent intentSubscribe = new Intent(MainActivity.this, SubscribeActivity.class);
					startActivityForResult(intentSubscribe,Const.HOME_SUBSCRIBE);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else {
					LogUtil.Main("未登陆");
					Intent intent = new Intent(MainActivity.this,LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}

				break;

			// 下面是消息界面控件的点击事件
			// 添加好友或群聊
			case R.id.message_apply:
				// The MESSAGE_APPLY request code makes onActivityResult switch back to the message
				// page.
				Intent intent_apply = new Intent(MainActivity.this,
						ApplyActivity.class);
				startActivityForResult(intent_apply, Const.MESSAGE_APPLY);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;

			// 下面是管理界面控件的点击事件
			// 编辑信息界面
			case R.id.personal_edit_data:
				// After this screen returns, onActivityResult reloads the avatar and nickname from
				// preferences.
				Intent intent_edit_data = new Intent(MainActivity.this,
						EditDataActivity.class);
				startActivityForResult(intent_edit_data, Const.PERSONAL_EDIT_DATA);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// 账号二维码显示dialog
			case R.id.personal_account_code:
				// The dialog is built anew on each tap and uses the Dialog_Tip style. Its OK
				// button only dismisses it.
				final Dialog dialog = new Dialog(MainActivity.this, R.style.Dialog_Tip);
				dialog.setContentView(R.layout.dialog_code);
				TextView submit = (TextView) dialog.findViewById(R.id.dialog_code_ok);
				ImageView img = (ImageView) dialog.findViewById(R.id.dialog_code_text);

				Bitmap bitmap = null;
				try {
					// The stored "personal_qrcode" string is encoded into a bitmap. If encoding
					// throws WriterException, the dialog still shows, with an empty image.
					String qrcode = PreferencesUtil.getSharePreStr(MainActivity.this,"personal_qrcode");
					LogUtil.Main("---------------qrcode = " + "" + PreferencesUtil.getSharePreStr(MainActivity.this,"personal_qrcode"));
					bitmap = EncodingHandler.createQRCode(qrcode, 400);
					img.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}

				submit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.show();

				break;
			// 进入账号管理
			case R.id.personal_account_management:
				// The PERSONAL_ACCOUNT result may follow a logout. onActivityResult checks the
				// login flag again to choose between page 3 and page 0.
				Intent intent_account = new Intent(MainActivity.this,
						AccountManagementActivity.class);
				startActivityForResult(intent_account, Const.PERSONAL_ACCOUNT);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			// 进入购物清单界面
			case R.id.personal_shopping_list:
				Intent intent_shopping_list = new Intent(MainActivity.this,
						ShoppingListActivity.class);
				startActivityForResult(intent_shopping_list, Const.PERSONAL_SHOPPING_LIST);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// 进入收藏界面
			case R.id.personal_collect:
				Intent intent_collect = new Intent(MainActivity.this,
						CollectActivity.class);
				startActivityForResult(intent_collect, Const.PERSONAL_COLLECT);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			//进入积分界面
			case R.id.personal_account_integral:
				Intent intent_integral  = new Intent(MainActivity.this,
						IntegralActivity.class);
				startActivityForResult(intent_integral, Const.PERSONAL_COUNT_INTEGRAL);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// 进入进度界面
			case R.id.personal_progress:
				Intent intent_progress = new Intent(MainActivity.this,
						ProgressActivity.class);
				startActivityForResult(intent_progress, Const.PERSONAL_PROGRESS);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// 进入我的时间设置 界面
			case R.id.personal_set_visit_time:
				Intent intent_set_visit_time  = new Intent(MainActivity.this,
						SetVisitTimeActivity.class);
				startActivityForResult(intent_set_visit_time, Const.PERSONAL_VISIT);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			// 关于
			case R.id.personal_about:
				Intent intent_about = new Intent(MainActivity.this,
						AboutActvity.class);
				startActivityForResult(intent_about, Const.PERSONAL_ABOUT);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;


			// 搜索关键字
			case R.id.store_search:
				// A new list is made for each search. The callback fills it and passes it to the
				// results screen, so results from two quick searches do not mix.
				final List<StoreGoodsBean> storeGoodsBeen= new ArrayList<>();
				String url_search = ApiUriUtils.COMMODITY_SEARCH;
				RequestParams params_search = new RequestParams();
				// The keyword is trimmed, and an empty keyword is still sent. The server's answer
				// decides what comes back.
				params_search.put("keyWord",store_search_edt.getText().toString().trim());
				AsyncHttpClient client_search = new AsyncHttpClient();
				AsyncHttpResponseHandler handler_search = new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int i, Header[] headers, byte[] bytes) {
						try {
							String result = new String(bytes,"utf-8");
							LogUtil.Store("search ------ result =  " + result);
							JSONObject jsonobject = new JSONObject(result);
							String status = jsonobject.optString("status");

							// On "200" the results screen opens even when "data" is an empty
							// array, and the search box is cleared. Any other status shows the
							// server's "info" text.
							if("200".equals(status)){

								JSONArray array = jsonobject.getJSONArray("data");

								for (int j = 0; j < array.length(); j ++) {
									// Each element is cast to JSONObject. A non-object element
									// throws ClassCastException, which is not among the caught
									// exceptions.
									JSONObject jsonObject_item = (JSONObject) array.get(j);
									StoreGoodsBean goodsBean = new StoreGoodsBean();
									goodsBean.setId(jsonObject_item.optString("id"));
									goodsBean.setName(jsonObject_item.optString("name"));
									goodsBean.setImg(jsonObject_item.optString("image"));
									goodsBean.setSales_volume(jsonObject_item.optString("sales_volume"));
									goodsBean.setPreferential_price(jsonObject_item.optString("preferential_price"));
									goodsBean.setType(jsonObject_item.optString("type"));
									goodsBean.setLink(jsonObject_item.optString("link"));
									storeGoodsBeen.add(goodsBean);
								}

								Intent intent = new Intent(MainActivity.this, OrderingListActivity.class);
								Bundle bundle = new Bundle();
								// The list is passed whole in the bundle as a Serializable. The
								// results screen gets type "search" to tell it apart from the
								// category lists.
								bundle.putSerializable("bean",(Serializable) storeGoodsBeen);
								intent.putExtras(bundle);
								intent.putExtra("type","search");
								startActivityForResult(intent,Const.STORE_ORDER_LIST);
								overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
								store_search_edt.setText("");
							}else{
								Toast.makeText(MainActivity.this, jsonobject.optString("info"),Toast.LENGTH_SHORT).show();
							}



						} catch (UnsupportedEncodingException e) {
							LogUtil.printStackTrace(e);
						} catch (JSONException e) {
							LogUtil.printStackTrace(e);
						}
					}

					@Override
					public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
						// Failures with no body, for example when the request never reached the
						// server, leave the screen without any message.
						if(bytes!=null){
							try {
								String result = new String(bytes,"utf-8");
								JSONObject jsonobject = new JSONObject(result);
								Toast.makeText(MainActivity.this,jsonobject.optString("info"),Toast.LENGTH_SHORT).show();
							} catch (UnsupportedEncodingException e) {
								LogUtil.printStackTrace(e);
							} catch (JSONException e) {
								LogUtil.printStackTrace(e);
							}
						}
					}
				};
				client_search.post(url_search,params_search,handler_search);
				break;

			// 购物条
			// 器械
			case R.id.store_one:
				// The size guard ignores the tap until entry 0 exists. Type "1" opens the in-app
				// list for category "1", and any other type opens the entry's link in a web view.
				if(store_BarBeanList.size() <= 0) break; // 购物条数据未到
				if("1".equals(store_BarBeanList.get(0).getType())){ //1.内部界面
					Intent intent = new Intent(MainActivity.this, OrderingListActivity.class);
					intent.putExtra("type","1");
					startActivityForResult(intent,Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}else{ //2.外部链接
					Intent intent = new Intent(MainActivity.this, OrderingListWebViewActivity.class);
					intent.putExtra("link",store_BarBeanList.get(0).getLink());
					startActivityForResult(intent,Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				break;
			// 膳食
			case R.id.store_two:
				// Needs at least two entries. For example, if the bar data returned only one
				// entry, size is 1, so 1 <= 1 and the tap is ignored.
				if(store_BarBeanList.size() <= 1) break; // 购物条数据未到
				if("1".equals(store_BarBeanList.get(1).getType())){ //1.内部界面
					Intent intent = new Intent(MainActivity.this, OrderingListActivity.class);
					intent.putExtra("type", "2");
					startActivityForResult(intent, Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else { //2.外部链接
					Intent intent = new Intent(MainActivity.this, OrderingListWebViewActivity.class);
					intent.putExtra("link",store_BarBeanList.get(1).getLink());
					startActivityForResult(intent,Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				break;
			// 书籍
			case R.id.store_three:
				// Needs at least three entries. Otherwise it works like the first button, with
				// category "3" or entry 2's link.
				if(store_BarBeanList.size() <= 2) break; // 购物条数据未到
				if("1".equals(store_BarBeanList.get(2).getType())){ //1.内部界面
					Intent intent = new Intent(MainActivity.this, OrderingListActivity.class);
					intent.putExtra("type", "3");
					startActivityForResult(intent, Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else { //2.外部链接
					Intent intent = new Intent(MainActivity.this, OrderingListWebViewActivity.class);
					intent.putExtra("link",store_BarBeanList.get(2).getLink());
					startActivityForResult(intent,Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				break;
			// 用品
			case R.id.store_fourth:
				// Needs at least four entries, the same count initShoppingBar display needs before
				// the labels are filled.
				if(store_BarBeanList.size() <= 3) break; // 购物条数据未到
				if("1".equals(store_BarBeanList.get(3).getType())){ //1.内部界面
					Intent intent = new Intent(MainActivity.this, OrderingListActivity.class);
					intent.putExtra("type", "4");
					startActivityForResult(intent, Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else { //2.外部链接
					Intent intent = new Intent(MainActivity.this, OrderingListWebViewActivity.class);
					intent.putExtra("link",store_BarBeanList.get(3).getLink());
					startActivityForResult(intent,Const.STORE_ORDER_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
				break;
			// 累计成交
			case R.id.store_sell_more:
				// Opens the full goods list with type "more". It needs no bar data.
				Intent intentMore = new Intent(MainActivity.this, OrderingListActivity.class);
				intentMore.putExtra("type","more");
				startActivityForResult(intentMore,Const.STORE_ORDER_LIST);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;

			// 标题栏 -- 购物车
			case R.id.right_layout:
				// Tapping this id reaches onClick only after onPageSelected case 2 has set this
				// activity as the right-layout listener.
				Intent intent_shopping = new Intent(MainActivity.this, ShoppingCartActivity.class);
				startActivityForResult(intent_shopping, Const.STORE_GOODS_SHOPPING_CART);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;

			default:
				break;
		}

	}

	/**
	 * ViewPager的三个监听事件
	 * @param position
	 * @param positionOffset
	 * @param positionOffsetPixels
     */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Updates the title bar and tab icons for the new page and starts any data requests the
		// page still needs. Each page's data is fetched lazily on its first visit, or again until
		// a request has succeeded.
		switch (position) {
			case 0:
				initSetTitle();
				main_tag_img.setImageResource(R.mipmap.homefill);
				msg_tag_img.setImageResource(R.mipmap.chat);
				shop_tag_img.setImageResource(R.mipmap.market);
				personal_tag_img.setImageResource(R.mipmap.me);
				// Repeats the ad request on each return to the home page until one succeeds with
				// at least one ad.
				if (isFirst_home_Advertising_list) {
					getHomeAdvertising_list();
				}
				break;

			case 1:
				titleBar.setVisibility(View.INVISIBLE, View.GONE, View.GONE);
				titleBar.setTitle("消息");
				main_tag_img.setImageResource(R.mipmap.home);
				msg_tag_img.setImageResource(R.mipmap.chatfill);
				shop_tag_img.setImageResource(R.mipmap.market);
				personal_tag_img.setImageResource(R.mipmap.me);

				// Messages load only once. A null adapter means no group list has been shown yet,
				// so the list is cleared and requested again, but only when logged in.
				if(msg_adapter == null){
					if(PreferencesUtil.getSharePreBoolean(MainActivity.this,"isLogin")){
						LogUtil.Main("已登陆");
						msg_list.clear();
						getMessageData();
					}else{
						LogUtil.Main("未登陆");
						Toast.makeText(this,"请登录.",Toast.LENGTH_SHORT).show();
					}
				}

				break;

			case 2:
				titleBar.setVisibility(View.INVISIBLE, View.GONE, View.VISIBLE);
				titleBar.setTitle("商城");
				titleBar.setRightImageResource(R.mipmap.shopping_cart);
				// The click listener is attached on every visit. The right-layout id reaches
				// onClick, which opens the shopping cart.
				titleBar.setRightLayoutClickListener(this);

				main_tag_img.setImageResource(R.mipmap.home);
				msg_tag_img.setImageResource(R.mipmap.chat);
				shop_tag_img.setImageResource(R.mipmap.marketfill);
				personal_tag_img.setImageResource(R.mipmap.me);
				if (isFirst_store) {
					getStoreAdvertising_list(); // 获取Viewpagers数据
				}

				// These statics are non-null once initData has run, so the cart count is requested
				// on every store visit. The result is stored in preferences, not shown here.
				if(uid!=null&&auth_key!=null){
					getShoppingCartSize();
				}
				// If the first bar request in initStoreView returned nothing, each store visit
				// tries again. Once entries exist, no more requests are made.
				if(store_BarBeanList.size()==0){
					getShoppingBarData();
				}

				// Hot goods are requested only while store_adapter is null and the user is logged
				// in. After the first result reaches mHandler, they are not requested again.
				if(store_adapter == null){
					if(PreferencesUtil.getSharePreBoolean(MainActivity.this,"isLogin")){
						LogUtil.Main("已登陆");
						getHotCommodity();
					}else{
						LogUtil.Main("未登陆");
						Toast.makeText(this,"请登录.",Toast.LENGTH_SHORT).show();
					}
				}

				break;

			case 3:
				titleBar.setVisibility(View.INVISIBLE, View.GONE, View.GONE);
				titleBar.setTitle("我的");

				// An empty stored avatar URL shows the placeholder icon. Otherwise the image
				// loader fetches the URL into the round view.
				if("".equals(PreferencesUtil.getSharePreStr(MainActivity.this,"personal_img"))){
					personal_img.setImageResource(R.mipmap.icon_empty);
				}else{
					ImgUtil.getImageLoder(this).displayImage(PreferencesUtil.getSharePreStr(this,"personal_img"), personal_img, ImgUtil.getIconOptions());
				}


				main_tag_img.setImageResource(R.mipmap.home);
				msg_tag_img.setImageResource(R.mipmap.chat);
				shop_tag_img.setImageResource(R.mipmap.market);
				personal_tag_img.setImageResource(R.mipmap.mefill);
				break;
		}
	}

	/**
	 * 获取购物车商品数量
	 */
	public static void getShoppingCartSize(){
			// Static so other screens can refresh the cart count. It depends on initData having
			// set uid and auth_key and on onCreate having set activity.
			String url_cartList = ApiUriUtils.SHOP_CART_GET_DETAIL;
			RequestParams params_cartList = new RequestParams();
			// The credentials come from the static fields, not from preferences at call time.
			params_cartList.put("user_id",uid);
			params_cartList.put("auth_key", auth_key);
			LogUtil.Main("params = " + params_cartList);
			AsyncHttpClient client_cartList = new AsyncHttpClient();
			AsyncHttpResponseHandler handler_cartList = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int i, Header[] headers, byte[] bytes) {
					try {
						String result = new String(bytes,"utf-8");
						JSONObject jsonobject = new JSONObject(result);
						LogUtil.Main("result = " + result);
						String status = jsonobject.optString("status");
						if("200".equals(status)){
							// The cart is read from data.cart_list. The stored value is the number
							// of array entries, so three entries store 3.
							JSONObject object = jsonobject.optJSONObject("data");
							JSONArray array = object.getJSONArray("cart_list");
							LogUtil.Main("array = " + array.length());
							// The count goes to the "ShoppingCartSize" preference for screens that
							// read it. Nothing on this screen is updated.
							PreferencesUtil.putSharePreInt(activity, "ShoppingCartSize", array.length());
						}else{
							// For a non-200 status the server's "info" text is shown using the
							// static activity as the Context.
							Toast.makeText(activity,jsonobject.optString("info"),Toast.LENGTH_SHORT).show();
						}

					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}

				@Override
				public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
					// As with the other requests, a failure with no body is silent.
					if(bytes!=null){
						try {
							String result = new String(bytes,"utf-8");
							JSONObject object = new JSONObject(result);
							Toast.makeText(activity,object.optString("info"),Toast.LENGTH_SHORT).show();
						} catch (UnsupportedEncodingException e) {
							LogUtil.printStackTrace(e);
						} catch (JSONException e) {
							LogUtil.printStackTrace(e);
						}
					}
				}
			};
			client_cartList.post(url_cartList, params_cartList, handler_cartList);
	}

	/**
	 * ViewPager的三个监听事件
	 * @param state
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 二级页面执行后执行回调函数，用来确定返回到那个页面
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.Main("requestCode = " + requestCode);

		// Sends the pager back to the page the child screen was opened from, chosen by request
		// code. resultCode and data are not checked.
		switch (requestCode) {
			// 聊天界面
			case Const.MESSAGE:
				main_pager.setCurrentItem(1);
				break;
			// 添加好友
			case Const.MESSAGE_APPLY:
				main_pager.setCurrentItem(1);
				break;
			// 商品详情
			case Const.STORE_ADVERTISING_LIST:
				main_pager.setCurrentItem(2);
				break;

			case Const.PERSONAL_ABOUT:
				main_pager.setCurrentItem(3);
				break;
			// The edit screen may have changed the avatar or name, so both are re-read from
			// preferences before returning to page 3.
			case Const.PERSONAL_EDIT_DATA:
				main_pager.setCurrentItem(3);
				if("".equals(PreferencesUtil.getSharePreStr(MainActivity.this,"personal_img"))){
					personal_img.setImageResource(R.mipmap.icon_empty);
				}else{
					ImgUtil.getImageLoder(this).displayImage(PreferencesUtil.getSharePreStr(this,"personal_img"), personal_img, ImgUtil.getIconOptions());
				}


				String name = PreferencesUtil.getSharePreStr(MainActivity.this,"personal_name");


				personal_nickname.setText(name);
				break;
			// Account management can log the user out. The flag is re-read so a logged-out user
			// lands on the home page instead of the personal page.
			case Const.PERSONAL_ACCOUNT:
				isLogin =  PreferencesUtil.getSharePreBoolean(this, "isLogin");
				if(isLogin){
					main_pager.setCurrentItem(3);
				}else {
					main_pager.setCurrentItem(0);
				}
				break;
			case Const.PERSONAL_SHOPPING_LIST:
				main_pager.setCurrentItem(3);
				break;
			case Const.PERSONAL_COLLECT:
				main_pager.setCurrentItem(3);
				break;
			case Const.PERSONAL_PROGRESS:
				main_pager.setCurrentItem(3);
				break;
			case Const.PERSONAL_COUNT_INTEGRAL:
				main_pager.setCurrentItem(3);
				break;
			case Const.PERSONAL_VISIT:
				main_pager.setCurrentItem(3);
				break;
			// 首页界面
			case Const.MAIN_SET_DUE_DATE:
				main_pager.setCurrentItem(0);
				break;
			case Const.HOME_HEALTH:
				main_pager.setCurrentItem(0);
				break;
			case Const.HOME_VIDEO:
				main_pager.setCurrentItem(0);
				break;
			case Const.HOME_CONSULT:
				main_pager.setCurrentItem(0);
				break;
			case Const.HOME_SUBSCRIBE:
				main_pager.setCurrentItem(0);
				break;
			// 商城
			case Const.STORE_ORDER_LIST:
				main_pager.setCurrentItem(2);
				break;
			case Const.STORE_GOODS_DETAILS:
				main_pager.setCurrentItem(2);
				break;

			// Request codes without a case leave the current page unchanged. That includes
			// HOME_ADVERTISING_LIST from the article carousel links and STORE_GOODS_SHOPPING_CART
			// from the cart.
			default:
				break;

		}

	}

	// 首页
	private void initHomeView() {
		// 设置标题为home照片
		initSetTitle();

		// The home icons are set here because initData calls setCurrentItem(0) before attaching
		// the page listener, so onPageSelected(0) does not run at startup.
		main_tag_img.setImageResource(R.mipmap.homefill);
		msg_tag_img.setImageResource(R.mipmap.chat);
		shop_tag_img.setImageResource(R.mipmap.market);
		personal_tag_img.setImageResource(R.mipmap.me);

		// 轮播图控件
		home_viewPager = (ShufflingFigureViewPager) getFragmentManager()
				.findFragmentById(R.id.home_fragment);

		// 四个选项布局
		one = (LinearLayout) home.findViewById(R.id.home_ll_one);
		// Home page options are found inside the inflated home view, not the activity layout.
		two = (LinearLayout) home.findViewById(R.id.home_ll_two);
		three = (LinearLayout) home.findViewById(R.id.home_ll_three);
		fouth = (LinearLayout) home.findViewById(R.id.home_ll_fourth);

		// 四个选项标题
		text1 = (TextView) home.findViewById(R.id.home_ll_one_text);
		text2 = (TextView) home.findViewById(R.id.home_ll_two_text);
		text3 = (TextView) home.findViewById(R.id.home_ll_three_text);
		text4 = (TextView) home.findViewById(R.id.home_ll_fourth_text);

		// 填充轮播图
		getHomeAdvertising_list();

		// 点击事件
		one.setOnClickListener(this);
		// The four home options share onClick. Two of them require login.
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		fouth.setOnClickListener(this);
	}

	private void getHomeAdvertising_list() {

		// Requests home ads with adType "1", position "1" and length "5". The server decides how
		// many actually come back.
		String url = ApiUriUtils.ADVERTISING_LIST;
		RequestParams params = new RequestParams();
		params.put("adType", "1");
		params.put("position", "1");
		params.put("length", "5");
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Main("result = " + result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");

					// The carousel is built only for status "200" with a non-empty "data".
					// Otherwise the first-load flag stays true and the next home visit asks again.
					if("200".equals(status) && jsonObject.getJSONArray("data").length() > 0){
						JSONArray array = jsonObject.getJSONArray("data");

						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject_item = (JSONObject) array.get(i);
							String id = jsonObject_item.optString("id");
							String bind_id = jsonObject_item.optString("bind_id");
							String image_url = jsonObject_item.optString("image_url");
							String ad_type = jsonObject_item.optString("ad_type");
							String post_url = jsonObject_item.optString("post_url");
							ShuffingFigureBean bean = new ShuffingFigureBean();
							bean.setUrl(jsonObject_item.optString("image_url"));
							bean.setId(id);
							bean.setUrl(image_url);
							bean.setBind_id(bind_id);
							bean.setAd_type(ad_type);
							bean.setPost_url(post_url);
							// Beans are appended to home_infos. The log below reads index i, which
							// matches the new bean only while the list started empty.
							home_infos.add(bean);
							LogUtil.Main("home_infos = "
									+ home_infos.get(i).getUrl());
						}
						LogUtil.Main("home_infos.size = " + home_infos.size());

						// Ring padding: for ads A, B, C the views become C, A, B, C, A, five views
						// for three ads. The pager can then wrap from the last image to the first.
						home_views.add(ViewFactory.getImageView(MainActivity.this,
								home_infos.get(home_infos.size() - 1).getUrl()));
						for (int i = 0; i < home_infos.size(); i++) {
							home_views.add(ViewFactory.getImageView(
									MainActivity.this, home_infos.get(i).getUrl()));
						}
						home_views.add(ViewFactory.getImageView(MainActivity.this,
								home_infos.get(0).getUrl()));

						// Cycle mode matches the padding above. The click listener acts only while
						// it is on.
						home_viewPager.setCycle(true);
						home_viewPager.setData(home_views, home_infos,mHomeCycleViewListener);

						// A single ad is not advanced automatically. Two or more get auto-advance
						// with the interval value 2000.
						if (home_infos.size() == 1) {
							home_viewPager.setWheel(false);
						} else {
							home_viewPager.setWheel(true);
							home_viewPager.setTime(2000);
						}
						// Cleared only at the end of a complete build, so an exception earlier in
						// parsing keeps the flag true and allows a retry.
						isFirst_home_Advertising_list = false;
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// Any failure shows the same network message, whether or not a body came back.
				Toast.makeText(MainActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
		};

		client.post(url, params, handler);

	}

	private ShufflingFigureViewPager.ImageViewListener mHomeCycleViewListener = new ShufflingFigureViewPager.ImageViewListener() {

		// Chooses the target by the ad's ad_type: "1" opens an article with its post_url and
		// bind_id, and "2" opens goods details for bind_id. Any other type is ignored.
		public void onImageClick(ShuffingFigureBean info, int position,
				View imageView) {
			// Clicks are handled only in cycle mode, which getHomeAdvertising_list always turns on
			// before setting the data.
			if (home_viewPager.isCycle()) {
				// position需要减一，因为轮播图首尾各多加了一张图片
				position = position - 1;
				// 点击事件
				if("1".equals(info.getAd_type())){ //文章
					Intent intent = new Intent(MainActivity.this,ArticleActivity.class);
					intent.putExtra("url",info.getPost_url());
					intent.putExtra("id",info.getBind_id());
					intent.putExtra("collect","");
					intent.putExtra("from","main");
					// This request code has no case in onActivityResult, so closing the article
					// leaves the pager where it was.
					startActivityForResult(intent,Const.HOME_ADVERTISING_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}else if ("2".equals(info.getAd_type())){ //商品
					Intent intent = new Intent(MainActivity.this, GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("id",info.getBind_id());
					intent.putExtra("collect","");
					intent.putExtra("from","main");
					intent.putExtras(bundle);
					// Goods ads use STORE_ADVERTISING_LIST, so returning from a home carousel item
					// moves the pager to the store page.
					startActivityForResult(intent,Const.STORE_ADVERTISING_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}


		}

	};

	// 添加配置文件，以后更改大小很方面 图片缓冲模块
	private void configImageLoader() {

		// Default display options: a stub while loading, icon_empty for an empty URI, icon_error
		// on failure, and both memory and disk caching.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.icon_stub) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.mipmap.icon_empty) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.mipmap.icon_error) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();
		// Global loader setup, done in onCreate before any page loads images. The newest requests
		// are processed first (LIFO), the threads run below normal priority, and disk cache names
		// are MD5 hashes of the URLs.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		// Initialises the process-wide ImageLoader singleton, which other parts of the app then
		// use.
		ImageLoader.getInstance().init(config);
	}

	// 消息
	private void initMsgView() {
		// Delivery acks are turned on and their receiver is registered here, not in register().
		// onDestroy still unregisters it with the others, under the connectionListener check.
		EMChatManager.getInstance().getChatOptions().setRequireDeliveryAck(true);
		IntentFilter deliveryAckMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getDeliveryAckMessageBroadcastAction());
		// Priority 5 orders this receiver among receivers of the ordered broadcast. Its
		// abortBroadcast call then keeps lower-priority receivers from getting it.
		deliveryAckMessageIntentFilter.setPriority(5);
		registerReceiver(deliveryAckMessageReceiver,
				deliveryAckMessageIntentFilter);
		// When logged in, looks up the SDK conversation keyed by the stored personal name.
		if(PreferencesUtil.getSharePreBoolean(MainActivity.this,"isLogin")){
			EMChatManager.getInstance()
					.getConversation(
							PreferencesUtil.getSharePreStr(MainActivity.this,
									"personal_name"));
		}


		// The message page widgets are found inside the inflated message view.
		msg_listview = (ListView) message.findViewById(R.id.message_mylist);
		apply = (LinearLayout) message.findViewById(R.id.message_apply);

		// Created here so onPageSelected case 1 can clear msg_list before the first fetch.
		msg_list = new ArrayList<>();
		members = new ArrayList<>();

		// Row clicks go to this activity's onItemClick, which opens the group chat.
		msg_listview.setOnItemClickListener(this);
		apply.setOnClickListener(this);


	}

	private void getMessageData(){
		LogUtil.Main("------getMessageData------");
		// Posts uid and auth_key to get the doctor's group list. A blocking progress dialog is
		// shown until the response or failure arrives.
		String url = ApiUriUtils.GET_DOCTOR_GROUP;
		RequestParams params = new RequestParams();
		params.put("user_id",uid);
		params.put("auth_key",auth_key);

		LogUtil.Main("params = " + params);


		mDialog = new ProgressDialog(MainActivity.this);
		mDialog.setMessage("正在请求数据....");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Dismissed before parsing, so a JSON error still closes the dialog.
				mDialog.dismiss();
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Main("reuslt = " + result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					if("200".equals(status)){
						// Cleared on success before refilling, so repeated fetches replace the
						// list instead of adding duplicates.
						msg_list.clear();
						JSONObject jsonObject_data = jsonObject.getJSONObject("data");
						// Groups come from data.doctorGroupList. A missing key throws
						// JSONException, which is logged and leaves the list empty.
						JSONArray jsonArray_doctorGroupList = jsonObject_data.getJSONArray("doctorGroupList");
						for (int j = 0; j<jsonArray_doctorGroupList.length();j++){
							JSONObject jsonObject_item = (JSONObject)jsonArray_doctorGroupList.get(j);
							DoctorGroupListBean doctorGroupListBean = new DoctorGroupListBean();
							doctorGroupListBean.setMembersonly(jsonObject_item.optString("membersonly"));
							doctorGroupListBean.setAllowinvites(jsonObject_item.optString("allowinvites"));
							// The server's "public" field is stored through setIsPublic.
							doctorGroupListBean.setIsPublic(jsonObject_item.optString("public"));
							doctorGroupListBean.setName(jsonObject_item.optString("name"));
							doctorGroupListBean.setId(jsonObject_item.optString("id"));
							doctorGroupListBean.setMaxusers(jsonObject_item.optString("maxusers"));
							doctorGroupListBean.setAffiliations_count(jsonObject_item.optString("affiliations_count"));
							msg_list.add(doctorGroupListBean);
						}
						// what=1 makes mHandler create the message adapter on first load or
						// refresh it afterwards.
						mHandler.sendEmptyMessage(1);
					}else{
						Toast.makeText(MainActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
					}

				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Dismissed on every failure. A toast follows only when the server sent a body.
				mDialog.dismiss();
				if(bytes!=null){
					try {
						String result = new String(bytes,"utf-8");
						JSONObject jsonObject = new JSONObject(result);
						Toast.makeText(MainActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
			}
		};
		client.post(url, params, handler);
	}





	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position maps straight into msg_list, because the adapter was built over this same
		// list.
		final DoctorGroupListBean bean = msg_list.get(position);
		Toast.makeText(MainActivity.this,"加入群聊成功",Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(MainActivity.this,ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean",bean);
		intent.putExtras(bundle);
		// Opens ChatActivity in group mode. It passes the whole bean plus the group name as
		// "userId", and the MESSAGE request code brings the user back to page 1.
		intent.putExtra("chatType",Const.CHATTYPE_GROUP);
		intent.putExtra("userId", bean.getName());
		startActivityForResult(intent,Const.MESSAGE);
		overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	}


	// 商城
	private void initStoreView() {
		
		// 搜索
		store_search_edt = (EditText) store.findViewById(R.id.store_search_edt);
		// Store widgets are found inside the inflated store view.
		store_search = (LinearLayout) store.findViewById(R.id.store_search);
		
		// 轮播图
		store_viewPager = (ShufflingFigureViewPager) getFragmentManager().findFragmentById(R.id.store_fragment);

		// 购物条分类布局
		store_instruments = (LinearLayout) store.findViewById(R.id.store_one);// 器械
		store_dietary = (LinearLayout) store.findViewById(R.id.store_two);// 膳食
		store_books = (LinearLayout) store.findViewById(R.id.store_three);// 书籍
		store_supplies = (LinearLayout) store.findViewById(R.id.store_fourth);// 用品

		// 购物条分类标题
		store_instruments_t = (TextView) store.findViewById(R.id.store_one_text);
		store_dietary_t = (TextView) store.findViewById(R.id.store_two_text);
		store_books_t = (TextView) store.findViewById(R.id.store_three_text);
		store_supplies_t = (TextView) store.findViewById(R.id.store_fourth_text);

		// 购物条分类图片
		store_instruments_img = (CircleImageView) store.findViewById(R.id.store_one_img);
		store_dietary_img = (CircleImageView) store.findViewById(R.id.store_two_img);
		store_books_img = (CircleImageView) store.findViewById(R.id.store_three_img);
		store_supplies_img = (CircleImageView) store.findViewById(R.id.store_fourth_img);

		// 累计成交
		store_sell_more = (TextView) store.findViewById(R.id.store_sell_more);

		// 商城的商品
		store_myGrid = (MyGridView) store.findViewById(R.id.store_mygrid);
		// Both lists must exist before getShoppingBarData below, because its callback appends to
		// store_BarBeanList.
		store_list = new ArrayList<>();
		store_BarBeanList = new ArrayList<>();

		/**
		 * 购物条数据
		 */
		getShoppingBarData();




		// Passes the clicked item's id as a Serializable extra "id" and opens goods details. The
		// STORE_GOODS_DETAILS code returns to the store page.
		store_myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				Intent intent = new Intent(MainActivity.this, GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The position maps into store_list because the grid adapter wraps that list.
				bundle.putSerializable("id",store_list.get(position).getId());
				intent.putExtra("collect","");
				intent.putExtra("from","main");

				intent.putExtras(bundle);

				LogUtil.Store("bean1 = " + store_list.get(position).getName());

				startActivityForResult(intent, Const.STORE_GOODS_DETAILS);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});

		// 点击事件
		store_sell_more.setOnClickListener(this);
		// The category buttons share onClick, where size guards cover taps made before the bar
		// data arrives.
		store_instruments.setOnClickListener(this);
		store_dietary.setOnClickListener(this);
		store_books.setOnClickListener(this);
		store_supplies.setOnClickListener(this);
		// 搜索
		store_search.setOnClickListener(this);
	}
	/**
	 * 购物条数据
	 */
	private void getShoppingBarData(){
		LogUtil.Main("----------------------购物栏-----------------------------------------------------");
		// Posts an empty parameter set. Entries are appended to store_BarBeanList, and the bar is
		// filled only once at least four exist.
		String url = ApiUriUtils.COMMODITY_GET_META;
		RequestParams params = new RequestParams();
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Main("购物栏-----------result = " + result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					if("200".equals(status)){
						JSONObject jsonObject_data = jsonObject.getJSONObject("data");
						JSONArray jsonArray_commodityMetaList = jsonObject_data.getJSONArray("commodityMetaList");
						for (int j = 0; j < jsonArray_commodityMetaList.length(); j++) {
							JSONObject jsonObject_item = (JSONObject) jsonArray_commodityMetaList.get(j);
							ShoppingBarBean bean = new ShoppingBarBean();
							bean.setName(jsonObject_item.optString("name"));
							bean.setIcon(jsonObject_item.optString("icon"));
							bean.setLink(jsonObject_item.optString("link"));
							bean.setType(jsonObject_item.optString("type"));
							// Appended without clearing, so a second successful call would add to
							// the entries already there.
							store_BarBeanList.add(bean);
						}
						// 购物条数据到了才显示，每个分类显示自己的一项
						if(store_BarBeanList.size() >= 4){
							store_instruments_t.setText(store_BarBeanList.get(0).getName());
							store_dietary_t.setText(store_BarBeanList.get(1).getName());
							store_books_t.setText(store_BarBeanList.get(2).getName());
							store_supplies_t.setText(store_BarBeanList.get(3).getName());

							ImgUtil.getImageLoder(MainActivity.this).displayImage(store_BarBeanList.get(0).getIcon(), store_instruments_img, ImgUtil.getIconOptions());
							ImgUtil.getImageLoder(MainActivity.this).displayImage(store_BarBeanList.get(1).getIcon(),store_dietary_img , ImgUtil.getIconOptions());
							ImgUtil.getImageLoder(MainActivity.this).displayImage(store_BarBeanList.get(2).getIcon(),store_books_img , ImgUtil.getIconOptions());
							ImgUtil.getImageLoder(MainActivity.this).displayImage(store_BarBeanList.get(3).getIcon(), store_supplies_img, ImgUtil.getIconOptions());
						}
					}else{
						Toast.makeText(MainActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// Only failures that return a body show the server's "info" message.
				if(bytes!=null){
					try {
						String result = new String(bytes,"utf-8");
						JSONObject jsonObject = new JSONObject(result);
						Toast.makeText(MainActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
			}
		};
		client.post(url,params,handler);
	}

	private void getHotCommodity(){
		// Requests the hot goods list with length "10". The request sends no user credentials,
		// though onPageSelected asks only when the user is logged in.
		String url = ApiUriUtils.GET_HOT_COMMODITY;
		RequestParams params = new RequestParams();

		params.put("length", "10");

		LogUtil.Main("商城-------params = " + params);
		LogUtil.Main("商城-------url = " + url);

		// Replaces the shared progress dialog field, which the callbacks below dismiss.
		mDialog = new ProgressDialog(MainActivity.this);
		mDialog.setMessage("正在请求数据....");
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				mDialog.dismiss();
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Main("热销商品-----------result = " + result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");

					if("200".equals(status)){
						JSONObject jsonObject_data = jsonObject.getJSONObject("data");
						// Goods come from data.commodityList. Each element's fields are read with
						// optString, so a missing field becomes an empty string.
						JSONArray jsonArray_commodityList = jsonObject_data.getJSONArray("commodityList");
						LogUtil.Main("热销商品-----------array = " + jsonArray_commodityList);
						for (int j = 0; j < jsonArray_commodityList.length(); j ++) {
							JSONObject jsonObject_item = (JSONObject) jsonArray_commodityList.get(j);

							String id = jsonObject_item.optString("id");
							String name = jsonObject_item.optString("name");
							String image = jsonObject_item.optString("image");
							String sales_volume = jsonObject_item.optString("sales_volume");
							String preferential_price = jsonObject_item.optString("preferential_price");
							String type = jsonObject_item.optString("type");
							String link = jsonObject_item.optString("link");

							StoreGoodsBean bean = new StoreGoodsBean();
							bean.setId(id);
							bean.setName(name);
							bean.setImg(image);
							bean.setSales_volume(sales_volume);
							bean.setPreferential_price(preferential_price);
							bean.setType(type);
							bean.setLink(link);
							// Appended to store_list, which the grid adapter shares.
							store_list.add(bean);
						}
						// what=0 makes mHandler create the grid adapter or refresh it.
						mHandler.sendEmptyMessage(0);
					}else{
						Toast.makeText(MainActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
					}

				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				LogUtil.Main("热销商品-----onFailure------bytes = " + bytes);
				// The dialog is dismissed on every failure. The bytes are logged before it, even
				// when null.
				mDialog.dismiss();
				if(bytes!=null){
					try {
						String result = new String(bytes,"utf-8");
						LogUtil.Main("热销商品-----onFailure------result = " + result);
						JSONObject jsonObject = new JSONObject(result);
						Toast.makeText(MainActivity.this,jsonObject.optString("info"),Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
			}
		};
		client.post(url, params, handler);
	}

	private void getStoreAdvertising_list() {

		// Same request as the home ads but with adType "2". Results go to store_infos and
		// store_views.
		String url = ApiUriUtils.ADVERTISING_LIST;
		RequestParams params = new RequestParams();
		params.put("adType", "2");
		params.put("position", "1");
		params.put("length", "5");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				try {
					String result = new String(bytes,"utf-8");
					LogUtil.Main("result = " + result);
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					// Requires status "200" and a non-empty "data". Otherwise isFirst_store stays
					// true and the next store visit asks again.
					if("200".equals(status) && jsonObject.getJSONArray("data").length() > 0){
						JSONArray array = jsonObject.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject_item = (JSONObject) array.get(i);
							String id = jsonObject_item.optString("id");
							String bind_id = jsonObject_item.optString("bind_id");
							String image_url = jsonObject_item.optString("image_url");
							String ad_type = jsonObject_item.optString("ad_type");
							String post_url = jsonObject_item.optString("post_url");
							ShuffingFigureBean bean = new ShuffingFigureBean();
							bean.setId(id);
							bean.setUrl(image_url);
							bean.setBind_id(bind_id);
							bean.setAd_type(ad_type);
							bean.setPost_url(post_url);
							store_infos.add(bean);
							LogUtil.Main("store_infos = "
									+ store_infos.get(i).getUrl());
						}
						LogUtil.Main("store_infos.size = " + store_infos.size());

						// Same ring padding as the home carousel: n ads give n+2 views, with the
						// last ad first and the first ad last.
						store_views.add(ViewFactory.getImageView(
								MainActivity.this, store_infos
										.get(store_infos.size() - 1).getUrl()));
						for (int i = 0; i < store_infos.size(); i++) {
							store_views.add(ViewFactory.getImageView(
									MainActivity.this, store_infos.get(i).getUrl()));
						}
						store_views.add(ViewFactory.getImageView(
								MainActivity.this, store_infos.get(0).getUrl()));

						store_viewPager.setCycle(true);
						store_viewPager.setData(store_views, store_infos, mStoreCycleViewListener);

						// A single ad stays still. Two or more auto-advance with the interval
						// value 2000.
						if (store_infos.size() == 1) {
							store_viewPager.setWheel(false);
						} else {
							store_viewPager.setWheel(true);
							store_viewPager.setTime(2000);
						}
						// Cleared only after the whole carousel is built.
						isFirst_store = false;
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				// Any failure shows the same generic network message.
				Toast.makeText(MainActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	private ShufflingFigureViewPager.ImageViewListener mStoreCycleViewListener = new ShufflingFigureViewPager.ImageViewListener() {

		// Same dispatch as the home listener. Article ads use the HOME_ADVERTISING_LIST request
		// code, so returning from an article leaves the pager on the current page.
		public void onImageClick(ShuffingFigureBean info, int position,
				View imageView) {
			if (store_viewPager.isCycle()) {
				position = position - 1;
				// 点击事件
				if("1".equals(info.getAd_type())){ //文章
					Intent intent = new Intent(MainActivity.this,ArticleActivity.class);
					intent.putExtra("url",info.getPost_url());
					intent.putExtra("id",info.getBind_id());
					intent.putExtra("collect","");
					intent.putExtra("from", "main");
					startActivityForResult(intent,Const.HOME_ADVERTISING_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}else if ("2".equals(info.getAd_type())){ //商品
					Intent intent = new Intent(MainActivity.this, GoodsDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("id",info.getBind_id());
					intent.putExtra("collect","");
					intent.putExtra("from", "main");
					intent.putExtras(bundle);
					// STORE_ADVERTISING_LIST brings the user back to the store page when goods
					// details close.
					startActivityForResult(intent,Const.STORE_ADVERTISING_LIST);
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}
			}

		}

	};





	// 设置页
	private void initPersonalView() {
		// Personal page widgets are found inside the inflated personal view.
		personal_img = (CircleImageView) personal.findViewById(R.id.personal_img);
		personal_nickname = (TextView) personal.findViewById(R.id.personal_nickname);
		personal_integral_t = (TextView) personal.findViewById(R.id.personal_integral);
		personal_group_no = (TextView) personal.findViewById(R.id.personal_group_no);

		personal_edit_data = (TextView) personal.findViewById(R.id.personal_edit_data);

		personal_code = (LinearLayout) personal.findViewById(R.id.personal_account_code);
		personal_account_management = (LinearLayout) personal.findViewById(R.id.personal_account_management);
		personal_shopping_list = (LinearLayout) personal.findViewById(R.id.personal_shopping_list);
		personal_collect = (LinearLayout) personal.findViewById(R.id.personal_collect);
		personal_integral = (LinearLayout) personal.findViewById(R.id.personal_account_integral);
		personal_progress = (LinearLayout) personal.findViewById(R.id.personal_progress);
		personal_set_visit_time = (LinearLayout) personal.findViewById(R.id.personal_set_visit_time);
		personal_about = (LinearLayout) personal.findViewById(R.id.personal_about);

		// 点击事件
		personal_code.setOnClickListener(this);
		personal_integral.setOnClickListener(this);
		personal_set_visit_time.setOnClickListener(this);
		personal_edit_data.setOnClickListener(this);
		personal_account_management.setOnClickListener(this);
		personal_shopping_list.setOnClickListener(this);
		personal_collect.setOnClickListener(this);
		personal_progress.setOnClickListener(this);
		personal_about.setOnClickListener(this);

		// An empty stored avatar URL shows the placeholder. Otherwise the image is loaded with the
		// icon options.
		if("".equals(PreferencesUtil.getSharePreStr(MainActivity.this,"personal_img"))){
			personal_img.setImageResource(R.mipmap.icon_empty);
		}else{
			ImgUtil.getImageLoder(this).displayImage(PreferencesUtil.getSharePreStr(this,"personal_img"), personal_img, ImgUtil.getIconOptions());
		}

		String name = PreferencesUtil.getSharePreStr(MainActivity.this,"personal_name");
		String group_no = PreferencesUtil.getSharePreStr(MainActivity.this,"personal_group_no_name");
		String integral = PreferencesUtil.getSharePreStr(MainActivity.this,"personal_integral");
		LogUtil.Main("--------------------------name = " + name + "----------group_no = " + group_no + "----------integral = " + integral);

		personal_nickname.setText(name);
		personal_group_no.setText(group_no);
		// An empty points value shows "0". Any other stored text is shown unchanged.
		if("".equals(integral)){
			personal_integral_t.setText("0");
		}else{
			personal_integral_t.setText(integral);
		}
	}

	/**
	 * Marks the user logged out and the connection as dropped in preferences, then replaces this
	 * screen with login. Unlike showConflictDialog, it does not call the helper's logout.
	 */
	protected void onConnectionConflict() {
		Intent intent = new Intent(this, LoginActivity.class);
		PreferencesUtil.putSharePreBoolean(this, "isLogin", false); // 账号不可用 改变
		PreferencesUtil.putSharePreBoolean(this, "disconnected", true); // 标记连接已断开
		startActivity(intent);
		finish();
	}

	/**
	 * Same preference changes and redirect as onConnectionConflict. It is reached from the
	 * connection listener's removed-account error.
	 */
	protected void onCurrentAccountRemoved() {
		Intent intent = new Intent(this, LoginActivity.class);
		PreferencesUtil.putSharePreBoolean(this, "isLogin", false); // 账号不可用 改变
		PreferencesUtil.putSharePreBoolean(this, "disconnected", true); // 标记连接已断开
		startActivity(intent);
		finish();
	}



	/**
	 * Receives only the three event types registered in onResume. Between onStop and the next
	 * onResume this listener is unregistered and gets nothing.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {

		switch (event.getEvent()) {
		// A new message is passed to the helper's notifier before the list is redrawn.
		case EventNewMessage:
			// 获取到message
			EMMessage message = (EMMessage) event.getData();
			// 通知新消息
			DemoHelper.getInstance().getNotifier().onNewMsg(message);
			// 刷新ui
			refreshUIWithMessage();
			break;

		// Offline messages and conversation list changes only trigger the redraw.
		case EventOfflineMessage:
			// 刷新ui
			refreshUIWithMessage();
			break;

		case EventConversationListChanged:
			refreshUIWithMessage();
			break;

		default:
			break;
		}
	}

	/**
	 * The SDK may call onEvent off the UI thread, so the adapter refresh is posted to it. Before
	 * the group list has loaded, the adapter is null and nothing happens.
	 */
	private void refreshUIWithMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新消息列表
				if (msg_adapter != null) {
					msg_adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Handles the SDK's new-message broadcast. It stops the broadcast from going further, then
	 * looks up the message and its conversation by the "msgid" and "from" extras.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// abortBroadcast stops lower-priority receivers of the ordered broadcast from getting
			// this message.
			abortBroadcast();
			LogUtil.Chat("NewMessageBroadcastReceiver");
			// 消息id
			String msgId = intent.getStringExtra("msgid");
			String username = intent.getStringExtra("from");
			// 获取到message
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			EMConversation conversation = EMChatManager.getInstance().getConversation(username);

			List<EMMessage> messages = conversation.getAllMessages();
			LogUtil.Chat("message = " + messages);

			// For group messages the conversation key is the target group from getTo(), not the
			// sender.
			if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				username = message.getTo();
			}

			if (!username.equals(username)) {
			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Runs the same conflict and removed-account checks as onCreate for intents delivered to
		// an existing instance.
		super.onNewIntent(intent);

		// 判断当前账号是否在其他设备登陆或已经被从服务器端删除
		if (intent.getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			showConflictDialog();
		} else if (intent.getBooleanExtra("account_removed", false) && !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
	}

	/**
	 * Kept as fields so onDestroy and the OK handlers can release them. Each OK handler sets its
	 * builder back to null.
	 */
	private AlertDialog.Builder conflictBuilder;
	private AlertDialog.Builder accountRemovedBuilder;
	/**
	 * Set before the dialogs are shown, so a repeated intent does not open a second dialog or call
	 * logout again.
	 */
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	/**
	 * Static and saved in onSaveInstanceState, so a rebuilt activity can go straight to login.
	 */
	public static boolean isConflict = false;

	private void showConflictDialog() {
		// The flag is set and the logout is called even if the dialog is then skipped because the
		// activity is finishing.
		isConflictDialogShow = true;
		DemoHelper.getInstance().logout(false,null);
		String st = getResources().getString(R.string.Logoff_notification);
		// Showing a dialog on a finishing activity is skipped.
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new android.app.AlertDialog.Builder(MainActivity.this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The builder is dropped, so the next conflict builds a fresh one.
								conflictBuilder = null;
								finish();
								startActivity(new Intent(MainActivity.this, LoginActivity.class));
							}
						});
				// Not cancelable, so the only way out is OK, which finishes this activity and
				// opens login.
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				// Set only after show() returns. If an exception is caught, it stays false.
				isConflict = true;
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}

		}

	}

	/**
	 * 帐号被移除的dialog
	 */
	private void showAccountRemovedDialog() {
		// Same pattern as showConflictDialog, but without the isFinishing check. The static
		// removed flag is set only after the dialog shows.
		isAccountRemovedDialogShow = true;
		DemoHelper.getInstance().logout(false,null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		try {
			if (accountRemovedBuilder == null)
				accountRemovedBuilder = new AlertDialog.Builder(MainActivity.this);
			accountRemovedBuilder.setTitle(st5);
			accountRemovedBuilder.setMessage("此用户已被移除");
			accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					accountRemovedBuilder = null;
					finish();
					startActivity(new Intent(MainActivity.this, LoginActivity.class));
				}
			});
			accountRemovedBuilder.setCancelable(false);
			accountRemovedBuilder.create().show();
			// Read back through getCurrentAccountRemoved and saved in onSaveInstanceState as
			// "account_removed".
			isCurrentAccountRemoved = true;
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		}

	}

	//判断app处于前台还是后台
	public static boolean isForeground = false;
	@Override
	public void onBackPressed() {
		// A second press within the window finishes the activity. The first press shows a hint and
		// schedules a reset of the flag.
		if(isExist){
			finish();
			initSetTitle();
		}else{
			isExist = true;
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			timeTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer's background thread and only changes the flag.
					isExist = false;
				}
			};
			// Timer.schedule takes a delay in milliseconds, so the window is 2 s. Presses at 0 s
			// and 1.5 s exit, while a second press at 2.5 s just shows the hint again.
			timer.schedule(timeTask, 2000);// 设置延迟执行次线程
		}
	}

	@Override
	protected void onResume() {
		// isForeground is true from here until onStop, and other code can read it to tell whether
		// this screen is visible.
		isForeground = true;
		super.onResume();
		DemoHelper sdkHelper = DemoHelper.getInstance();
		// Adds this activity to the helper's activity stack. onStop removes it again.
		sdkHelper.pushActivity(this);
		// register the event listener when enter the foreground
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[]{
						EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged});

	}

	/**
	 * Mirrors onResume: the event listener is unregistered and the activity removed from the
	 * helper's stack. From here on, incoming events are not delivered to this screen.
	 */
	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHelper sdkHelper = DemoHelper.getInstance();
		sdkHelper.popActivity(this);
		isForeground = false;
		super.onStop();
	}

	/**
	 * Releases what onCreate registered. The local receiver is unregistered unconditionally, while
	 * the SDK listener and the three broadcast receivers are unregistered only when register()
	 * ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}
		// Uses broadcastManager, which is set only in registerBroadcastReceiver.
		unregisterBroadcastReceiver();
		// connectionListener is set only in register(). That method and initMsgView register the
		// three receivers below, so the same check covers them.
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
			unregisterReceiver(ackMessageReceiver);
			unregisterReceiver(msgReceiver);
			unregisterReceiver(deliveryAckMessageReceiver);
		}

	}


	/**
	 * Saves the two static flags under the keys that onCreate checks when the activity is rebuilt.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Marks a sent message as delivered when the SDK's delivery-ack broadcast arrives, finding it
	 * in the conversation keyed by the "from" extra. It does nothing if either lookup returns
	 * null.
	 */
	private BroadcastReceiver deliveryAckMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Consumes the ordered broadcast so lower-priority receivers do not handle the same
			// ack.
			abortBroadcast();
			LogUtil.Chat("deliveryAckMessageReceiver");
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已送达
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isDelivered = true;
				}
			}
		}
	};

	/**
	 * 消息回执BroadcastReceiver
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();
			LogUtil.Chat("ackMessageReceiver");
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there.
	 * Case 0 is the store grid, case 1 the message list. The first message of each kind creates
	 * the adapter over the shared list, and later ones only notify it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 0:
					LogUtil.Main("store_list.size = " + store_list.size());
					// The adapter wraps store_list itself, so later additions to store_list show
					// up after notifyDataSetChanged.
					if(store_adapter == null){
						store_adapter = new StoreMyGridViewAdapter(store_list,MainActivity.this);
						store_myGrid.setAdapter(store_adapter);
					}else{
						store_adapter.notifyDataSetChanged();
					}
					break;
				case 1:
					LogUtil.Main("mHandler-------msg" );
					// Once created, msg_adapter is also what refreshUIWithMessage refreshes, and
					// onPageSelected stops requesting groups because it is no longer null.
					if(msg_adapter == null){
						msg_adapter = new MessageListAdapter(msg_list,MainActivity.this);
						msg_listview.setAdapter(msg_adapter);
					}else{
						msg_adapter.notifyDataSetChanged();
					}
					break;

			}
		}
	};
}

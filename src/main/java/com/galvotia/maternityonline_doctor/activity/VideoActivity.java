/*
 * Shows one video post: a thumbnail, the post's HTML body and a favourite star in the title bar,
 * with share and play actions. initData reads the "from", "collect" and serializable "bean"
 * extras, shows the bean's image, and posts the bean id to fetch the post detail. On success the
 * detail fields are stored and the HTML body is parsed on a background thread, where ImageGetter
 * downloads embedded images. Message 0 to mHandler then sets the text and the favourite state.
 * Tapping the thumbnail plays the video URL in an external player, asking first on mobile data.
 * The star posts add or del and flips collect between "3" and "". Back either returns a result or
 * opens RehabilitationVideoActivity, depending on from.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ShareModel;
import com.galvotia.maternityonline_doctor.bean.VideoBean;
import com.galvotia.maternityonline_doctor.util.ImgUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.NetWord;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.SharePopupWindow;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

/**
 * 视频
 *
 */
public class VideoActivity extends Activity implements View.OnClickListener {

	private EaseTitleBar titleBar;//标题
	private ImageView img;
	private TextView text;
	private ImageView share;
	/**
	 * The value "collect" means the caller expects a result; any other value makes back navigation
	 * start RehabilitationVideoActivity.
	 */
	private String from;
	/**
	 * Stays null until the detail request succeeds; the thumbnail click checks this before it
	 * offers playback.
	 */
	private String video;
	private String uid ;//用户ID
	private String auth_key;//验证key
	private String title;
	private String content;
	private String created_at;
	private String type;
	private String post_url;
	private String id;
	private String is_collect;
	/**
	 * Favourite state used by the star: "3" means favourited and selects the del action; any other
	 * value selects add.
	 */
	private String collect;
	/**
	 * Written by the background parsing thread and read in mHandler; the message is sent only
	 * after the assignment, so the handler reads the finished text.
	 */
	private Spanned spanned;
	private VideoBean bean;
	private SharePopupWindow sharePopupWindow;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		initView();
		initData();
		initOnclick();
	}

	private void initOnclick() {
		titleBar.setLeftLayoutClickListener(this);//返回
		titleBar.setRightLayoutClickListener(this);//收藏
		img.setOnClickListener(this);//视频跳转
		share.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches ShareSDK.initSDK in initData, so the share SDK is active only while this
		// activity exists.
		ShareSDK.stopSDK();
	}
    
	private void initData() {
		ShareSDK.initSDK(this);
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
		titleBar.setTitle("视频");
		titleBar.setLeftImageResource(R.mipmap.back);
		uid = PreferencesUtil.getSharePreStr(this, "uid");
		auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
		from = getIntent().getStringExtra("from");
		collect = getIntent().getStringExtra("collect");
		// The incoming extra sets the star at once; after the detail loads, mHandler replaces this
		// state with the server's is_collect.
		if(collect.equals("3")){
			titleBar.setRightImageResource(R.mipmap.collectionfill);
		}else{
			titleBar.setRightImageResource(R.mipmap.collection);
		}
		bean = (VideoBean)getIntent().getSerializableExtra("bean");
		// Called before the detail request, so the thumbnail uses the bean's original URL;
		// onSuccess later overwrites that URL with the video link.
		ImgUtil.getImageLoder(this).displayImage(bean.getUrl(), img, ImgUtil.getIconOptions());
		String url = ApiUriUtils.GET_POST_DETAIL;//接口地址
		RequestParams params = new RequestParams();
		params.put("user_id", uid);
		params.put("auth_key", auth_key);
		params.put("postId", bean.getId());
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					String result = new String(responseBody,"utf-8");
					LogUtil.Video("result = " + result);
					JSONObject object = new JSONObject(result);
					if("200".equals(object.optString("status"))){
						// Each getJSONObject("data") throws JSONException when data is missing,
						// which skips every later assignment and the text update.
						id = object.getJSONObject("data").optString("id");
						title = object.getJSONObject("data").optString("title");
						content = object.getJSONObject("data").optString("content");
						created_at = object.getJSONObject("data").optString("created_at");
						type = object.getJSONObject("data").optString("type");
						is_collect = object.getJSONObject("data").optString("is_collect");
						video = object.getJSONObject("data").optString("video");
						// The bean's URL is replaced with the video link, because booleanType
						// builds the player Uri from bean.getUrl().
						bean.setUrl(video);
						post_url = object.getJSONObject("data").optString("post_url");
						// Html.fromHtml calls ImageGetter, which opens network streams for img
						// sources, so parsing runs on a new thread, and mHandler applies the
						// result on the thread that owns the views.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
		                        spanned = Html.fromHtml(content, ImageGetter, tagHandler);
		                        mHandler.sendEmptyMessage(0);								
							}
						}).start();
					}else{
						Toast.makeText(VideoActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// no response body when the request did not reach the server
				if (responseBody == null) {
					return;
				}
				try {
					String result = new String(responseBody,"utf-8");
					JSONObject object = new JSONObject(result);
					Toast.makeText(VideoActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		client.post(url, params, handler);
	}

	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.video_title);
		img =(ImageView)findViewById(R.id.video_img);
		text =(TextView)findViewById(R.id.video_text);
		share =(ImageView)findViewById(R.id.video_share);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.video_img:
			// video is still null when the thumbnail is tapped before the detail loads, so that
			// tap shows the link error toast instead of trying to play.
			if("".equals(video)||video == null ){
				Toast.makeText(VideoActivity.this, "链接出现错误", Toast.LENGTH_SHORT).show();
			}else{
				if (NetWord.isNetworkAvailable(this)) {
					 booleanType(bean);
				}else{
					Toast.makeText(VideoActivity.this, "当前没有可用网络,请检查您的网络是否可用.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.left_layout:
			// Same branching as onBackPressed: return the PERSONAL_COLLECT3 result to the
			// favourites caller, or else open the video list screen.
			if(from.equals("collect")){
				setResult(Const.PERSONAL_COLLECT3);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else{
				Intent intent =new Intent(this,RehabilitationVideoActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}	
			break;
		case R.id.video_share:
			shareData();
			break;
		case R.id.right_layout:
			String url = ApiUriUtils.COLLECT;
			RequestParams params = new RequestParams();
			params.put("user_id", uid);
			params.put("auth_key", auth_key);
			params.put("collect_id", bean.getId());
			params.put("collect_type", "3");//收藏类型
			// The action follows the current state: with collect "3" the request removes the
			// favourite, otherwise it adds one with collect_type "3".
			if(collect.equals("3")){
				 params.put("action", "del");//add 收藏, del 取消收藏
			}else{
			     params.put("action", "add");
			}
			LogUtil.Article("params = " + params);
			AsyncHttpClient client  = new AsyncHttpClient();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						String result = new String(responseBody,"utf-8");
						JSONObject object = new JSONObject(result);
						LogUtil.Article("result = " + result);
						if("200".equals(object.optString("status"))){
							Toast.makeText(VideoActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
							// The star and collect flip only after the server accepts, so the next
							// tap sends the opposite action: "3" sends del and becomes "", and
							// then the next tap sends add and restores "3".
							if(collect.equals("3")){
								 titleBar.setRightImageResource(R.mipmap.collection);
								 collect = "";
							}else{
							     titleBar.setRightImageResource(R.mipmap.collectionfill);
							     collect = "3";
							}
						}else{
							Toast.makeText(VideoActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
						}
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// no response body when the request did not reach the server
					if (responseBody == null) {
						return;
					}
					try {
						String result = new String(responseBody,"utf-8");
						JSONObject object = new JSONObject(result);
						// A body status of "401" opens LoginActivity and closes this screen; any
						// other failure only shows the info text.
						if("401".equals(object.optString("status"))){
				    		Intent intent = new Intent(VideoActivity.this,LoginActivity.class);
				    		startActivity(intent);
				    		finish();
				    		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				    	}else{
							Toast.makeText(VideoActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
				    	}
					} catch (UnsupportedEncodingException e) {
						LogUtil.printStackTrace(e);
					} catch (JSONException e) {
						LogUtil.printStackTrace(e);
					}
				}
			};
			client.post(url, params, handler);
			break;
		}
	}
	/**
	 * The share content comes from the detail fields, so before the detail loads, title, content
	 * and post_url are null. The text is the raw HTML body string, and the window is anchored at
	 * the bottom centre of the view with id video.
	 */
	private void shareData() {
		sharePopupWindow = new SharePopupWindow(this);
		sharePopupWindow.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
			}

			@Override
			public void onCancel(Platform platform, int action) {
			}
		});

		ShareModel mShareModel = new ShareModel();
		mShareModel.setComment("");
		mShareModel.setSite(this.getString(R.string.app_name));
		mShareModel.setImagePath("");
		mShareModel
				.setImageUrl("http://203.0.113.11:18890/fenxiang.png");
		mShareModel.setText(content);
		mShareModel.setTitle(title);
		mShareModel.setUrl(post_url);
		mShareModel.setTitleUrl(post_url);
		sharePopupWindow.initShareParams(mShareModel);
		sharePopupWindow.showShareWindow();
		sharePopupWindow.showAtLocation((View) findViewById(R.id.video),
				Gravity.BOTTOM | Gravity.CENTER, 0, 0);
	}
	
	 /**
	  * Checks every network entry reported by ConnectivityManager. Each connected MOBILE entry
	  * shows a data-charge confirmation dialog before playing, and each connected WIFI entry
	  * starts the player at once. If neither is connected, nothing happens and no message is
	  * shown.
	  */
	 public void booleanType(final VideoBean bean) {
		ConnectivityManager cwjManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager != null) {
			NetworkInfo[] networkInfo = cwjManager.getAllNetworkInfo();
			if(networkInfo != null && networkInfo.length > 0){
				for (int i = 0; i < networkInfo.length; i++) {
					LogUtil.Health(i + "===状态===" + networkInfo[i].getState());
					LogUtil.Health(i + "===类型===" + networkInfo[i].getTypeName());
					// Entries are matched by the type name strings "MOBILE" and "WIFI" together
					// with the CONNECTED state; other types and states are only logged.
					if (networkInfo[i].getTypeName().equals("MOBILE")
							&& networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						final Dialog dialog = new Dialog(this, R.style.Dialog_Tip);
						dialog.setContentView(R.layout.dialog_tip);
						TextView submmit = (TextView) dialog.findViewById(R.id.dialog_tip_ok);
						TextView cancel = (TextView) dialog.findViewById(R.id.dialog_tip_cancel);
						TextView tvMsg = (TextView) dialog.findViewById(R.id.dialog_tip_text);
						tvMsg.setText("提示\n在移动网络环境下会产生手机流量,并产生相应的费用。");
						cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						submmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The URL is read when OK is tapped, so it is the video link
								// stored by the detail response. The player is opened for type
								// video/mp4 with request code 1001.
								Uri uri = Uri.parse(bean.getUrl());
								Intent intent2 = new Intent(Intent.ACTION_VIEW);
								intent2.setDataAndType(uri, "video/mp4");
								startActivityForResult(intent2, 1001);
								dialog.dismiss();
							}
						});
						dialog.show();
					} else if (networkInfo[i].getTypeName().equals("WIFI")
							&& networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						// 通过调用系统自带播放器播放视频
						Uri uri = Uri.parse(bean.getUrl());
						Intent intent2 = new Intent(Intent.ACTION_VIEW);
						intent2.setDataAndType(uri, "video/mp4");
						startActivityForResult(intent2, 1001);
					}
				}
			}
		}
	}
    /**
     * Runs only after the background parse has sent message 0. It applies the parsed text and
     * makes the star match the server.
     */
    private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
                text.setText(spanned);	
                // Turns the server flag into the local state: is_collect "1" sets collect to "3"
                // with the filled icon; any other value, including null, sets "" with the outline
                // icon.
                collect = "1".equals(is_collect) ? "3" : "";
                if("1".equals(is_collect)){
                     titleBar.setRightImageResource(R.mipmap.collectionfill);
                }else{
                     titleBar.setRightImageResource(R.mipmap.collection);
                }
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called by Html.fromHtml on the parsing thread for each img source. It downloads the image
	 * and returns null when the URL is malformed or the stream fails.
	 */
	private Html.ImageGetter ImageGetter = new Html.ImageGetter() {  
        @Override  
        public Drawable getDrawable(String source) {  
            LogUtil.Article("ImageGetter ------- source = " +source);
            Drawable drawable = null;  
            URL url;  
            try {  
                url = new URL(source);  
                drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片  
            } catch (MalformedURLException e) {  
                LogUtil.printStackTrace(e);
            } catch (IOException e) {  
                LogUtil.printStackTrace(e);
            }  
            if (drawable != null) {
                // Without bounds a drawable has zero size, so each image is given its intrinsic
                // width and height.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置边界  
            }
            return drawable;  
        }  
    };  
    //自定义标签处理  
    private Html.TagHandler tagHandler = new Html.TagHandler() {   
        // Html.fromHtml passes tags it does not handle to this method; the empty body adds no
        // styling for them.
        @Override  
        public void handleTag(boolean opening, String tag, Editable output,  XMLReader xmlReader) {  
        }  
    };

	@Override
	public void onBackPressed() {
		// Mirrors the title-bar back button, so both ways out lead to the same screen.
		if(from.equals("collect")){
			setResult(Const.PERSONAL_COLLECT3);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			Intent intent =new Intent(this,RehabilitationVideoActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}	
		super.onBackPressed();
	}

   
}

/*
 * Home screen: an auto-cycling image carousel above four tiles, each of which opens one section
 * and closes this screen. onCreate first sets up the global ImageLoader, then finds the views,
 * builds the carousel from five fixed image URLs, and wires the tile clicks. The carousel gets its
 * views padded with a copy of the last image in front and a copy of the first at the end, so
 * paging can wrap from either end.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ShuffingFigureBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.ViewFactory;
import com.galvotia.maternityonline_doctor.widget.ShufflingFigureViewPager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener{
	private ShufflingFigureViewPager viewPager;
	private LinearLayout one,two,three,fourth;
	private static int isIn = 0;
	private TextView text1,text2,text3,text4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		// The ImageLoader singleton is configured before initData builds the carousel views.
		configImageLoader();
		initView();
		initData();
		initOnclick();
	}

	private void initOnclick() {
		one.setOnClickListener(this);
		two.setOnClickListener(this);
		three.setOnClickListener(this);
		fourth.setOnClickListener(this);
	}
	
	private void initData() {
		// Each URL becomes one ShuffingFigureBean, so infos holds five entries.
		for(int i = 0;i < imageUrls.length; i++){
			ShuffingFigureBean info = new ShuffingFigureBean();
			info.setUrl(imageUrls[i]);
			infos.add(info);
		}
		// 将最后一个ImageView添加进来
		home_views.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
		// After this loop, home_views holds the last image, the five images in order, then the
		// first: seven views for five URLs. Paging past either end lands on a copy that matches
		// the opposite end.
		for (int i = 0; i < infos.size(); i++) {
			home_views.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
		}
		// 将第一个ImageView添加进来
		home_views.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));
		// 设置循环
		viewPager.setCycle(true);
		// The pager receives the seven padded views, the five unpadded beans, and the click
		// listener.
		viewPager.setData(home_views, infos, mAdCycleViewListener);
		//设置轮播
		viewPager.setWheel(true);

		// 设置轮播时间
		viewPager.setTime(1500);
	}
	

	private void initView() {
		// The carousel is a fragment, so it is found through the fragment manager rather than
		// findViewById.
		viewPager = (ShufflingFigureViewPager) getFragmentManager().findFragmentById(R.id.home_fragment);
		one = (LinearLayout) findViewById(R.id.home_ll_one);
		two = (LinearLayout) findViewById(R.id.home_ll_two);
		three = (LinearLayout) findViewById(R.id.home_ll_three);
		fourth = (LinearLayout) findViewById(R.id.home_ll_fourth);
		text1 = (TextView) findViewById(R.id.home_ll_one_text);
		text2 = (TextView) findViewById(R.id.home_ll_two_text);
		text3 = (TextView) findViewById(R.id.home_ll_three_text);
		text4 = (TextView) findViewById(R.id.home_ll_fourth_text);
	}
	private List<ImageView> home_views = new ArrayList<ImageView>();
	private List<ShuffingFigureBean> infos = new ArrayList<ShuffingFigureBean>();
	private String[] imageUrls = { "http://img.taodiantong.cn/v55183/infoimg/2013-07/130720115322ky.jpg",
			"http://pic30.nipic.com/20130626/8174275_085522448172_2.jpg",
			"http://pic18.nipic.com/20111215/577405_080531548148_2.jpg",
			"http://pic15.nipic.com/20110722/2912365_092519919000_2.jpg",
			"http://pic.58pic.com/58pic/12/64/27/55U58PICrdX.jpg" };
	private ShufflingFigureViewPager.ImageViewListener mAdCycleViewListener = new ShufflingFigureViewPager.ImageViewListener() {

		@Override
		public void onImageClick(ShuffingFigureBean info, int position, View imageView) {
			// In cycle mode the leading copy shifts every view index by one, so position - 1 maps
			// a view index back to its infos index. For example, view 1 maps to infos 0.
			if (viewPager.isCycle()) {
				position = position - 1;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tile starts its section and finishes the home screen, so it leaves the back stack.
		case R.id.home_ll_one:
			Intent intent1=new Intent(HomeActivity.this,HealthEducationActivity.class);				
			startActivity(intent1);
			finish();
			break;
		case R.id.home_ll_two:
			Intent intent2=new Intent(HomeActivity.this,RehabilitationVideoActivity.class);				
			startActivity(intent2);
			finish();
			break;
		case R.id.home_ll_three:
			LogUtil.Main("已登陆");
			Intent intent3=new Intent(HomeActivity.this,ConsultActivity.class);				
			startActivity(intent3);
			finish();
			break;
		case R.id.home_ll_fourth:
			LogUtil.Main("已登陆");
			Intent intent4=new Intent(HomeActivity.this,SubscribeActivity.class);				
			startActivity(intent4);
			finish();
			break;
		}
	}
	//图片加载
	private void configImageLoader() {

		// Shows placeholder images while loading, for an empty URI and on failure, and caches
		// images in memory and on disk.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showStubImage(R.mipmap.icon_stub)
				.showImageForEmptyUri(R.mipmap.icon_empty).showImageOnFail(R.mipmap.icon_error).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Loader threads run below normal priority. Only one size of each image is kept in memory,
		// disk cache files are named by MD5, and the newest request is processed first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Initialize ImageLoader with configuration
		ImageLoader.getInstance().init(config);

	}
	
}

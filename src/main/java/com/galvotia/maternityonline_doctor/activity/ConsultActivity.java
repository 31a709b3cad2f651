/*
 * Shows a list of consulting doctors and lets the user narrow it with four filters: place,
 * hospital level, hospital type and department. On creation it fetches the level, type and
 * department choices from the server, loads the city and area tree from a locally stored JSON
 * file, and requests the doctor list. Each filter selection in a popup writes a label into a
 * header TextView and calls getListData again. getListData turns those labels back into ids by
 * matching them against the shared lists, posts the request, and refreshes the ListView through
 * mHandler. The popups read the same activity-level lists that the request builder later searches,
 * and the area popup also rewrites one of them.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.ConsultAdapter;
import com.galvotia.maternityonline_doctor.bean.AreaListTree;
import com.galvotia.maternityonline_doctor.bean.ConsultBean;
import com.galvotia.maternityonline_doctor.bean.CustemObject;
import com.galvotia.maternityonline_doctor.util.FileUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.easemob.chat.EMGroup;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class ConsultActivity extends Activity implements View.OnClickListener {

	private EaseTitleBar titleBar;
	private ListView mylist;
	private TextView nothing;// 暂无数据
	/**
	 * One popup reference is reused by the level, type and department filters, so opening any of
	 * them dismisses whichever of the three is open.
	 */
	private MyPopWindow popWindow;
	private ConsultAdapter adapter;
	/**
	 * Doctor rows shown by the list; the same instance is handed to ConsultAdapter, so it is
	 * cleared and refilled in place rather than replaced.
	 */
	private List<ConsultBean> list;
	private String uid;
	private String auth_key;
	private WindowManager wm;
	/**
	 * screen_width sizes and places the filter popups; screen_height sets the area popup to half
	 * its value.
	 */
	private int screen_width;
	private int screen_height;
	private LinearLayout dingweiSpinner;
	private LinearLayout levelSpinner;
	private LinearLayout tyeSpinner;
	private LinearLayout departmentSpinner;
	private TextView dingweiSpinner_text;
	private TextView levelSpinner_text;
	private TextView tyeSpinner_text;
	private TextView departmentSpinner_text;
	private View ll_view;
	/**
	 * Index 0 holds the "全部城市" placeholder, so cities read from the file start at position 1,
	 * which the city click handler relies on.
	 */
	private ArrayList<AreaListTree> cityList;// 城市
	/**
	 * Starts as every area of every city; after a city is picked in the area popup it holds only
	 * that city's areas, and getListData searches whichever set is current.
	 */
	private ArrayList<AreaListTree> areaList;// 地区
	private MyDownTownPopWindow areaPopWindow;
	/**
	 * Each of these three lists starts with a "全部" entry with an empty id at index 0; server items
	 * are appended after it.
	 */
	private List<CustemObject> levelList;
	private List<CustemObject> typeList;
	private List<CustemObject> departmentList;
	private EMGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult);

		// initView must run first because initData reaches the label views through getListData,
		// and initonclick attaches listeners to views it finds.
		initView();
		initData();
		initonclick();
	}

	private void initonclick() {
		titleBar.setLeftLayoutClickListener(this);
		titleBar.setRightLayoutClickListener(this);
		dingweiSpinner.setOnClickListener(this);
		levelSpinner.setOnClickListener(this);
		tyeSpinner.setOnClickListener(this);
		departmentSpinner.setOnClickListener(this);

		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	private void initData() {
		titleBar.setVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
		titleBar.setTitle("专家咨询");
		titleBar.setLeftImageResource(R.mipmap.back);
		titleBar.setRightImageResource(R.mipmap.search);

		uid = PreferencesUtil.getSharePreStr(ConsultActivity.this, "uid");
		auth_key = PreferencesUtil.getSharePreStr(ConsultActivity.this,
				"auth_key");
		list = new ArrayList<ConsultBean>();
		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screen_width = wm.getDefaultDisplay().getWidth();
		screen_height = wm.getDefaultDisplay().getHeight();
		cityList = new ArrayList<AreaListTree>();
		areaList = new ArrayList<AreaListTree>();
		levelList = new ArrayList<CustemObject>();
		typeList = new ArrayList<CustemObject>();
		departmentList = new ArrayList<CustemObject>();
		// Placeholder first entries give the popups an "all" choice; getListData treats the "全部城市"
		// and "全部" labels as no filter, so their empty ids are never sent.
		AreaListTree allCities = new AreaListTree();
		allCities.setCity_parentid("");
		allCities.setCity_areaname("全部城市");
		allCities.setCity_shortname("全部城市");
		cityList.add(0, allCities);
		// A single CustemObject instance is put at index 0 of all three lists.
		CustemObject object = new CustemObject();
		object.setId("");
		object.setName("全部");
		levelList.add(0, object);
		typeList.add(0, object);
		departmentList.add(0, object);

		// Both server calls are asynchronous, and only getDowntownListData finishes before
		// initData returns; a level, type or department popup opened before getData answers lists
		// only the "全部" entry.
		getData();
		getListData();
		getDowntownListData();
	}

	/**
	 * Builds the filter parameters from the current label texts and posts them. A label still
	 * showing its heading ("等级", "类型", "科室", "全部地区") or an "all" value adds no parameter. On a
	 * "200" status it replaces the contents of list and sends message 0 to mHandler.
	 */
	private void getListData() {
		String url = ApiUriUtils.GET_SEARCH_GROUP;
		RequestParams params = new RequestParams();
		// 地区id
		if (!"全部地区".equals(dingweiSpinner_text.getText().toString())
				&& !"全部城市".equals(dingweiSpinner_text.getText().toString())) {
			// The place label is the city name followed by the area name, so areas are matched by
			// suffix: city "CityA" and area "Z" give the label "CityAZ", which ends with "Z" and
			// puts that area's id as downtown_id.
			for (int i = 0; i < areaList.size(); i++) {
				if (dingweiSpinner_text.getText().toString()
						.endsWith(areaList.get(i).getArea_areaname())) {
					params.put("downtown_id", areaList.get(i)
							.getArea_id());
				}
			}
		}
		// 级别id
		if (!"等级".equals(levelSpinner_text.getText().toString())
				&& !"全部".equals(levelSpinner_text.getText().toString())) {
			// Level, type and department are matched by exact name, so the label text must equal a
			// name stored in the list.
			for (int i = 0; i < levelList.size(); i++) {
				if (levelSpinner_text.getText().toString()
						.equals(levelList.get(i).getName())) {
					params.put("level_id", levelList.get(i).getId());
				}
			}
		}
		// 类型id
		if (!"类型".equals(tyeSpinner_text.getText().toString())
				&& !"全部".equals(tyeSpinner_text.getText().toString())) {
			for (int i = 0; i < typeList.size(); i++) {
				if (tyeSpinner_text.getText().toString()
						.equals(typeList.get(i).getName())) {
					params.put("type_id", typeList.get(i).getId());
				}
			}
		}
		// 科室id
		if (!"科室".equals(departmentSpinner_text.getText().toString())
				&& !"全部".equals(departmentSpinner_text.getText().toString())) {
			for (int i = 0; i < departmentList.size(); i++) {
				if (departmentSpinner_text.getText().toString()
						.equals(departmentList.get(i).getName())) {
					params.put("department_id", departmentList.get(i)
							.getId());
				}
			}
		}
		// Logs the assembled parameters before the request is sent.
		LogUtil.Consult("params = " + params);
		AsyncHttpClient client = new AsyncHttpClient();

		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					// The body is decoded as UTF-8 before being parsed as JSON.
					String reuslt = new String(responseBody, "utf-8");
					LogUtil.Consult("reuslt = " + reuslt);
					JSONObject object = new JSONObject(reuslt);
					// The status is compared as a string through optString, so both a numeric 200
					// and the string "200" pass.
					if ("200".equals(object.optString("status"))) {
						list.clear();
						JSONArray doctorList = object.getJSONObject("data")
								.getJSONArray("doctorList");
						for (int i = 0; i < doctorList.length(); i++) {
							JSONObject jsonObject = (JSONObject) doctorList
									.get(i);

							ConsultBean bean = new ConsultBean();
							bean.setUid(jsonObject.optString("uid"));
							bean.setName(jsonObject.optString("name"));
							bean.setSex(jsonObject.optString("sex"));
							bean.setPortrait(jsonObject
									.optString("portrait"));
							bean.setAge(jsonObject.optString("age"));
							bean.setHospital_id(jsonObject
									.optString("hospital_id"));
							// hospital, department and group are read with getJSONObject, so a
							// doctor lacking any of them throws JSONException. Parsing then stops,
							// the rows already added stay in list, and no message is sent, so the
							// view is not refreshed.
							bean.setHospital_name(jsonObject.getJSONObject(
									"hospital").optString("name"));
							bean.setHospital_address(jsonObject
									.getJSONObject("hospital").optString(
											"address"));
							bean.setDepartment_id(jsonObject
									.optString("department_id"));
							bean.setDepartment_name(jsonObject
									.getJSONObject("department").optString(
											"name"));
							bean.setGroup_no(jsonObject
									.optString("group_no"));
							bean.setGroup_membersonly(jsonObject
									.getJSONObject("group").optString(
											"membersonly"));
							bean.setGroup_allowinvites(jsonObject
									.getJSONObject("group").optString(
											"allowinvites"));
							bean.setGroup_public(jsonObject
									.getJSONObject("group").optString(
											"public"));
							bean.setGroup_name(jsonObject
									.getJSONObject("group").optString(
											"name"));
							bean.setGroup_description(jsonObject
									.getJSONObject("group").optString(
											"description"));
							bean.setGroup_id(jsonObject.getJSONObject(
									"group").optString("id"));
							bean.setGroup_maxusers(jsonObject
									.getJSONObject("group").optString(
											"maxusers"));
							bean.setGroup_affiliations_count(jsonObject
									.getJSONObject("group").optString(
											"affiliations_count"));
							bean.setIndividual_signature(jsonObject
									.optString("individual_signature"));
							bean.setAppointment_data(jsonObject.optString("appointment_data"));
							list.add(bean);
						}
						// Adapter creation or notification is done in mHandler's message 0.
						mHandler.sendEmptyMessage(0);
					} else {
						// On any other status the server's info text is shown and list keeps its
						// previous rows, since it is cleared only in the success branch.
						Toast.makeText(ConsultActivity.this,
								object.optString("info"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only a failure that carries a body is reported, by showing its info field;
				// failures without a body are silent.
				if (responseBody != null) {
					try {
						String reuslt = new String(responseBody, "utf-8");
						JSONObject object = new JSONObject(reuslt);
						Toast.makeText(ConsultActivity.this,
								object.optString("info"),
								Toast.LENGTH_SHORT).show();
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

	/**
	 * Reads the stored "downtownList" JSON, an areaListTree array of cities, each carrying a
	 * _child array of areas. Cities are appended to cityList after the placeholder, and the areas
	 * of all cities are flattened into areaList. A city without _child throws, which ends the load
	 * with the later cities missing; the error is only printed.
	 */
	private void getDowntownListData() {
		try {
			String data = FileUtil.load(ConsultActivity.this, "downtownList");
			JSONObject jsonObject = new JSONObject(data);
			LogUtil.Consult("jsonObject = " + jsonObject);
			JSONArray jsonArray = jsonObject.getJSONArray("areaListTree");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);

				AreaListTree citybean = new AreaListTree();
				citybean.setCity_id(obj.optString("id"));
				citybean.setCity_shortname(obj.optString("shortname"));
				citybean.setCity_parentid(obj.optString("parentid"));
				citybean.setCity_areaname(obj.optString("areaname"));
				cityList.add(citybean);

				JSONArray jsonArray2 = obj.getJSONArray("_child");
				for (int j = 0; j < jsonArray2.length(); j++) {
					JSONObject obj2 = (JSONObject) jsonArray2.get(j);

					AreaListTree area = new AreaListTree();
					area.setArea_id(obj2.optString("id"));
					area.setArea_shortname(obj2.optString("shortname"));
					area.setArea_parentid(obj2.optString("parentid"));
					area.setArea_areaname(obj2.optString("areaname"));
					areaList.add(area);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取等级、类型、科室
	 */
	private void getData() {
		// Posts with no parameters; the response's data object holds department, hospitalType and
		// hospitalLevel arrays of id and name pairs.
		String url = ApiUriUtils.GET_ASCRIPTION_LIST;
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String reuslt = new String(responseBody, "utf-8");
					LogUtil.Consult("reuslt = " + reuslt);
					JSONObject object = new JSONObject(reuslt);
					if ("200".equals(object.optString("status"))) {
						JSONArray department = object.getJSONObject("data")
								.getJSONArray("department");
						for (int i = 0; i < department.length(); i++) {
							JSONObject jsonObject = (JSONObject) department
									.get(i);

							CustemObject bean = new CustemObject();
							bean.setId(jsonObject.optString("id"));
							bean.setName(jsonObject.optString("name"));

							// Appended after the "全部" entry, so list positions in the popups match
							// the server order shifted by one.
							departmentList.add(bean);
						}
						
						JSONArray hospitalType = object.getJSONObject(
								"data").getJSONArray("hospitalType");
						for (int i = 0; i < hospitalType.length(); i++) {
							JSONObject jsonObject = (JSONObject) hospitalType
									.get(i);

							CustemObject bean = new CustemObject();
							bean.setId(jsonObject.optString("id"));
							bean.setName(jsonObject.optString("name"));

							typeList.add(bean);
						}
						
						JSONArray hospitalLevel = object.getJSONObject(
								"data").getJSONArray("hospitalLevel");
						for (int i = 0; i < hospitalLevel.length(); i++) {
							JSONObject jsonObject = (JSONObject) hospitalLevel
									.get(i);

							CustemObject bean = new CustemObject();
							bean.setId(jsonObject.optString("id"));
							bean.setName(jsonObject.optString("name"));

							levelList.add(bean);
						}
					} else {
						Toast.makeText(ConsultActivity.this,
								object.optString("info"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (UnsupportedEncodingException e) {
					LogUtil.printStackTrace(e);
				} catch (JSONException e) {
					LogUtil.printStackTrace(e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (responseBody != null) {
					try {
						String reuslt = new String(responseBody, "utf-8");
						JSONObject object = new JSONObject(reuslt);
						Toast.makeText(ConsultActivity.this,
								object.optString("info"), Toast.LENGTH_SHORT)
								.show();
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

	private void initView() {
		titleBar = (EaseTitleBar) findViewById(R.id.consult_title);
		mylist = (ListView) findViewById(R.id.consult_mylist);
		nothing = (TextView) findViewById(R.id.consult_nothing);
		dingweiSpinner = (LinearLayout) findViewById(R.id.consult_dingwei);
		levelSpinner = (LinearLayout) findViewById(R.id.consult_level);
		tyeSpinner = (LinearLayout) findViewById(R.id.consult_type);
		departmentSpinner = (LinearLayout) findViewById(R.id.consult_department);
		dingweiSpinner_text = (TextView) findViewById(R.id.consult_dingwei_text);
		levelSpinner_text = (TextView) findViewById(R.id.consult_level_text);
		tyeSpinner_text = (TextView) findViewById(R.id.consult_type_text);
		departmentSpinner_text = (TextView) findViewById(R.id.consult_department_text);
		ll_view = findViewById(R.id.consult_view);
	}

	/**
	 * Only a Const.MESSAGE result triggers a reload. list is emptied at once and refilled when the
	 * asynchronous request returns; other request codes, including Const.SEARCH, are ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Const.MESSAGE) {
			list.clear();
			getListData();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_layout:
			// Leaving by the back arrow reports the same Const.HOME_CONSULT result as
			// onBackPressed.
			setResult(Const.HOME_CONSULT);
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.right_layout:
			Intent intent = new Intent(ConsultActivity.this,
					SearchActivity.class);
			// SearchActivity is started for a result under the Const.SEARCH request code.
			startActivityForResult(intent, Const.SEARCH);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.consult_dingwei:
			// Any open area popup is dismissed and a new one built each time, so its adapters wrap
			// the current cityList and areaList.
			if (areaPopWindow == null) {
				areaPopWindow = new MyDownTownPopWindow(ConsultActivity.this);
			} else
				areaPopWindow.dismiss();
			areaPopWindow = new MyDownTownPopWindow(ConsultActivity.this);
			// The area popup spans the full screen width directly below ll_view.
			int width = screen_width;
			areaPopWindow.setWidth(width);
			areaPopWindow.showAsDropDown(ll_view);
			break;
		case R.id.consult_level:
			if (popWindow == null) {
				popWindow = new MyPopWindow(ConsultActivity.this, 1);
			} else
				popWindow.dismiss();
			popWindow = new MyPopWindow(ConsultActivity.this, 1);
			// With screen_width 1080, 1080/4 is 270 by integer division, 270*2.7 is 729, and 729/3
			// gives a width of 243 px; the level popup is offset (int)(270*1.3) = 351 px from the
			// left of ll_view.
			int width_level = (int) ((screen_width / 4) * 2.7 / 3);
			popWindow.setWidth(width_level);
			popWindow.showAsDropDown(ll_view,
					(int) ((screen_width / 4) * 1.3), 0);
			break;
		case R.id.consult_type:
			if (popWindow == null) {
				popWindow = new MyPopWindow(ConsultActivity.this, 2);
			} else
				popWindow.dismiss();
			popWindow = new MyPopWindow(ConsultActivity.this, 2);
			// The type popup starts one popup width further right, at 351 + 243 = 594 px on a 1080
			// px screen.
			int width_type = (int) ((screen_width / 4) * 2.7 / 3);
			popWindow.setWidth(width_type);
			popWindow.showAsDropDown(ll_view,
					(int) ((screen_width / 4) * 1.3) + width_type, 0);
			break;
		case R.id.consult_department:
			if (popWindow == null) {
				popWindow = new MyPopWindow(ConsultActivity.this, 3);
			} else
				popWindow.dismiss();
			popWindow = new MyPopWindow(ConsultActivity.this, 3);
			// The department popup starts two widths along, at 351 + 2*243 = 837 px on a 1080 px
			// screen.
			int width_department = (int) ((screen_width / 4) * 2.7 / 3);
			popWindow.setWidth(width_department);
			popWindow.showAsDropDown(ll_view,
					(int) ((screen_width / 4) * 1.3) + width_department * 2, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Const.HOME_CONSULT);
		super.onBackPressed();
		this.finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Message 0 is the only one handled. The first result creates a ConsultAdapter over the shared
	 * list and attaches it; later results only notify it, because the adapter already holds the
	 * same list instance.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (adapter == null) {
					adapter = new ConsultAdapter(list, ConsultActivity.this);
					mylist.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 地区
	 */
	private class MyDownTownPopWindow extends PopupWindow {

		private Context mContext;
		private View mView;
		private ListView cityListView;
		private ListView areaListView;
		private IntAdapter cityAdapter;
		private IntAdapter areaAdapter;

		/**
		 * Name of the city last picked in the left list; the area click puts it in front of the
		 * area name to build the place label.
		 */
		private String city;

		/**
		 * All setup happens in init; each new popup gets fresh adapters over the activity's
		 * cityList and areaList.
		 */
		public MyDownTownPopWindow(Context context) {
			super(context);
			mContext = context;
			init();

		}

		/**
		 * This popup's own handler: message 0 replaces the area adapter with a new one over
		 * areaList after refreshData has refilled it.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					areaAdapter = new IntAdapter(areaList, mContext, 2);
					areaListView.setAdapter(areaAdapter);
					break;

				default:
					break;
				}
			}

		};

		/**
		 * Inflates a layout holding two ListViews, cities on one and areas on the other, and wires
		 * their clicks to the activity's label and request.
		 */
		private void init() {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_spinner2, null);

			cityListView = (ListView) mView
					.findViewById(R.id.layout_spinner_mylist);
			areaListView = (ListView) mView
					.findViewById(R.id.layout_spinner_mylist2);
			cityAdapter = new IntAdapter(cityList, mContext, 1);
			cityListView.setAdapter(cityAdapter);
			areaAdapter = new IntAdapter(areaList, mContext, 2);
			areaListView.setAdapter(areaAdapter);

			cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Position 0 is the "全部城市" placeholder. Choosing it records the name and
					// closes the popup without changing the label or reloading; any other position
					// loads that city's areas into the area list.
					if (position != 0) {
						city = cityList.get(position).getCity_areaname();
						refreshData(position);
					} else if (position == 0) {
						city = cityList.get(position).getCity_areaname();
						dismiss();
					}
				}
			});

			areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The label becomes city plus area name, the form getListData matches by
					// suffix; the request is sent before the popup closes.
					dingweiSpinner_text.setText(city
							+ areaList.get(position).getArea_areaname());
					getListData();
					dismiss();

				}
			});

			this.setOutsideTouchable(false);
			this.setContentView(mView);
			// Half the screen height; 0xb0000000 is black at alpha 0xb0, giving a translucent
			// backdrop.
			this.setHeight(screen_height / 2);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
		}

		/**
		 * 刷新市下的地区
		 */
		private void refreshData(int position) {
			// Empties the shared areaList, rereads the stored tree and copies in the _child areas
			// of every entry whose areaname equals the chosen city's; with no match areaList stays
			// empty. Because areaList is the activity's field, getListData afterwards searches
			// only these areas.
			areaList.clear();
			try {
				String data = FileUtil.load(ConsultActivity.this,
						"downtownList");
				JSONObject jsonObject = new JSONObject(data);
				LogUtil.Consult("jsonObject = " + jsonObject);
				JSONArray jsonArray = jsonObject.getJSONArray("areaListTree");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.get(i);
					if (cityList.get(position).getCity_areaname()
							.equals(obj.optString("areaname"))) {

						JSONArray jsonArray2 = obj.getJSONArray("_child");
						for (int j = 0; j < jsonArray2.length(); j++) {
							JSONObject obj2 = (JSONObject) jsonArray2.get(j);
							AreaListTree area = new AreaListTree();
							area.setArea_id(obj2.optString("id"));
							area.setArea_shortname(obj2.optString("shortname"));
							area.setArea_parentid(obj2.optString("parentid"));
							area.setArea_areaname(obj2.optString("areaname"));
							areaList.add(area);

						}
					}
				}
				// Sent to this popup's handler, which rebuilds the area adapter.
				mHandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * One adapter class serves both lists: mId 1 shows the city name fields and 2 the area
		 * name fields of the same AreaListTree type, matching which fields were filled when the
		 * entries were built.
		 */
		private class IntAdapter extends BaseAdapter {

			private List<AreaListTree> list;
			private Context mContext;
			private int mId;

			public IntAdapter(List<AreaListTree> list, Context mContext, int mId) {
				super();
				this.list = list;
				this.mContext = mContext;
				this.mId = mId;
			}

			@Override
			public int getCount() {
				return list.size() != 0 && list != null ? list.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return list.size() != 0 && list != null ? list.get(position)
						: null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				// Rows are recycled through a ViewHolder kept in the view's tag, so findViewById
				// runs only when a row is first inflated.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_birth_year2, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tempValue);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				AreaListTree bean = list.get(position);
				// Any other mId leaves the text as it was on a recycled row.
				switch (mId) {
				case 1:
					holder.textView.setText(bean.getCity_areaname());
					break;
				case 2:
					holder.textView.setText(bean.getArea_areaname());
					break;

				default:
					break;
				}

				return convertView;
			}

			private class ViewHolder {
				private TextView textView;
			}

		}

	}

	/**
	 * 等级、类型、科室
	 */
	private class MyPopWindow extends PopupWindow {

		private Context mContext;
		private View mView;
		private IntAdapter mAdapter;
		private int mId;// 1：等级  2：类型  3：科室
		private ListView listView;

		/**
		 * id selects which shared list is shown and which header label a selection updates.
		 */
		public MyPopWindow(Context context, int id) {
			super(context);
			mId = id;
			mContext = context;
			init();
		}

		private void init() {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_spinner, null);

			listView = (ListView) mView.findViewById(R.id.layout_spinner_mylist);
			// Each id wraps one of levelList, typeList or departmentList by reference; any other
			// id leaves the ListView without an adapter.
			switch (mId) {
			case 1:
				mAdapter = new IntAdapter(levelList, mContext);
				listView.setAdapter(mAdapter);
				break;
			case 2:
				mAdapter = new IntAdapter(typeList, mContext);
				listView.setAdapter(mAdapter);
				break;
			case 3:
				mAdapter = new IntAdapter(departmentList, mContext);
				listView.setAdapter(mAdapter);
				break;

			default:
				break;
			}
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A selection writes the chosen name into the matching label and reloads;
					// getListData then finds the id again by that name. Picking index 0 writes
					// "全部", which getListData treats as no filter.
					switch (mId) {
					case 1:
						levelSpinner_text.setText(levelList.get(position).getName());
						getListData();
						dismiss();
						break;
					case 2:
						tyeSpinner_text.setText(typeList.get(position).getName());
						getListData();
						dismiss();
						break;
					case 3:
						departmentSpinner_text.setText(departmentList.get(position).getName());
						getListData();
						dismiss();
						break;

					default:
						break;
					}
				}
			});

			this.setOutsideTouchable(false);
			this.setContentView(mView);
			// Height wraps the list content, unlike the area popup's fixed half-screen height.
			this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.setFocusable(true);
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			this.setBackgroundDrawable(dw);
		}

		/**
		 * Shows only each CustemObject's name, one row per entry of the wrapped list.
		 */
		private class IntAdapter extends BaseAdapter {

			private List<CustemObject> list;
			private Context mContext;

			public IntAdapter(List<CustemObject> list, Context mContext) {
				super();
				this.list = list;
				this.mContext = mContext;
			}

			@Override
			public int getCount() {
				return list.size() != 0 && list != null ? list.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				return list.size() != 0 && list != null ? list.get(position)
						: null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.item_birth_year2, null);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tempValue);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				CustemObject bean = list.get(position);
				holder.textView.setText(bean.getName());

				return convertView;
			}

			private class ViewHolder {
				private TextView textView;
			}

		}
	}

}

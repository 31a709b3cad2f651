/*
 * Lets the signed-in doctor edit a profile: avatar, name, job title, hospital, department and
 * signature. onCreate inflates the layout, binds the views, fills them from SharedPreferences and
 * wires the click handlers. The avatar row opens a camera/gallery popup, and onActivityResult
 * turns the returned image into a compressed file held in the shared file field. The hospital and
 * department popups fetch the hospital list from the server, then write the picked id into
 * hospital_id or department_id and the picked name into the matching TextView. The save button
 * posts everything as one request; when the JSON status is "200", the returned values go back into
 * SharedPreferences, the chat nickname is updated and the activity finishes with
 * Const.PERSONAL_EDIT_DATA.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.PersonalBean;
import com.galvotia.maternityonline_doctor.bean.SubscribeBean;
import com.galvotia.maternityonline_doctor.util.BitmapUtil;
import com.galvotia.maternityonline_doctor.util.ImgUtil;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.CircleImageView;
import com.easemob.chat.EMChatManager;
import com.easemob.easeui.widget.EaseTitleBar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

/**
 * 修改资料
 *
 */
public class EditDataActivity extends Activity implements View.OnClickListener {

    /**
     * Root view inflated in onCreate; kept so the hospital and department popups can be shown
     * against it with showAtLocation.
     */
    private View mView;
    private EaseTitleBar titleBar;
    private LinearLayout edt_img_ll;
    private CircleImageView img;
    private EditText name;
    private EditText job;
    private EditText note;
    private TextView hospital;
    private TextView department;

    //照相的请求码
    private static int CAMERA_REQUEST_CODE = 1001;
    //图库的请求码
    private static int GALLERY_REQUEST_CODE = 1002;
    //图片类型
    private final String PNG = "image/png";
    private final String JPG = "image/jpeg";
    /**
     * Compressed avatar file built in onActivityResult from the camera or gallery image; it stays
     * null until an image is picked, each new pick replaces it, and save attaches a portrait only
     * when it is non-null.
     */
    private File file;

    /**
     * Both popups are created anew on every click, so each opening starts with an empty list and
     * sends its own request.
     */
    private HospitalPopWindow hospitalPopWindow;
    private DepartmentPopWindow departmentPopWindow;
    /**
     * Set only when an item is picked in HospitalPopWindow while this activity is open; save sends
     * whatever value it holds at that moment.
     */
    private String hospital_id;
    /**
     * Set only by an item click in DepartmentPopWindow; save sends it alongside hospital_id.
     */
    private String department_id;

    /**
     * initView must run before initData and initOnClick, because both of those dereference the
     * view fields that initView binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated by hand instead of by resource id so the root view can be kept in mView as the
        // popup anchor.
        mView = LayoutInflater.from(this).inflate(R.layout.activity_edit_data, null);
        setContentView(mView);
        initView();
        initData();
        initOnClick();
    }

    //初始化控件的点击事件
    private void initOnClick() {
        // The title bar's left and right areas arrive in onClick as R.id.left_layout and
        // R.id.right_layout, which are the back and save actions.
        titleBar.setLeftLayoutClickListener(this);
        titleBar.setRightLayoutClickListener(this);
        edt_img_ll.setOnClickListener(this);
        hospital.setOnClickListener(this);
        department.setOnClickListener(this);
    }

    //初始化数据
    private void initData() {
        //初始化顶部控件
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
        titleBar.setTitle("修改资料");
        titleBar.setLeftImageResource(R.mipmap.back);
        titleBar.setRightImageResource(R.mipmap.save);
        //初始化显示个人资料
        initPersonalData();
    }

    //个人资料
    private void initPersonalData() {
        //从SharedPreferences中取出个人资料

        PersonalBean bean = new PersonalBean();
        // Every value is read from preferences under a fixed key; the save success handler below
        // writes several of the same keys, which is how edits show up the next time this screen
        // opens.
        bean.setImg(PreferencesUtil.getSharePreStr(this, "personal_img"));
        bean.setName(PreferencesUtil.getSharePreStr(this, "personal_name"));
        bean.setSex(PreferencesUtil.getSharePreStr(this, "personal_sex"));
        bean.setJob(PreferencesUtil.getSharePreStr(this, "personal_job"));
        bean.setAge(PreferencesUtil.getSharePreStr(this, "personal_age"));
        bean.setNote(PreferencesUtil.getSharePreStr(this, "personal_note"));
        bean.setCity_id(PreferencesUtil.getSharePreStr(this, "city_id"));
        bean.setArea_id(PreferencesUtil.getSharePreStr(this, "area_id"));
        bean.setHospital(PreferencesUtil.getSharePreStr(this, "hospital"));
        bean.setHospital_id(PreferencesUtil.getSharePreStr(this, "hospital_id"));
        bean.setDepartment(PreferencesUtil.getSharePreStr(this, "department"));
        bean.setDepartment_id(PreferencesUtil.getSharePreStr(this, "department_id"));
        bean.setAppointment_data(PreferencesUtil.getSharePreStr(this, "appointment_data"));
        // Logs the whole bean so the loaded profile can be checked in the log output.
        LogUtil.EditData("bean = " + bean.toString());

        //设置头像是否有
        if (bean.getImg() != null && !"".equals(bean.getImg())) {
            ImgUtil.getImageLoder(this).displayImage(bean.getImg(), img, ImgUtil.getIconOptions());
        }
        //设置姓名
        if (bean.getName() != null && !"".equals(bean.getName())) {
            name.setText(bean.getName());
        }
        //设置职称
        if (bean.getJob() != null && !"".equals(bean.getJob())) {
            job.setText(bean.getJob());
        }
        //设置医院
        if (bean.getHospital() != null && !"".equals(bean.getHospital())) {
            hospital.setText(bean.getHospital());
        }
        //科室
        if (bean.getDepartment() != null && !"".equals(bean.getDepartment())) {
            department.setText(bean.getDepartment());
        }
        //个性签名
        if (bean.getNote() != null && !"".equals(bean.getNote())) {
            note.setText(bean.getNote());
        }
    }

    //初始化布局文件
    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.edit_data_title);
        edt_img_ll = (LinearLayout) findViewById(R.id.edit_data_img_ll);
        img = (CircleImageView) findViewById(R.id.edit_data_img);
        name = (EditText) findViewById(R.id.edit_data_name);
        job = (EditText) findViewById(R.id.edit_data_job);
        note = (EditText) findViewById(R.id.edit_data_note);
        hospital = (TextView) findViewById(R.id.edit_data_hospital);
        department = (TextView) findViewById(R.id.edit_data_department);
    }

    @Override
    public void onClick(View v) {
        // One handler serves all five clickable views; the view id alone chooses the action.
        int id = v.getId();
        switch (id) {
            case R.id.edit_data_img_ll:
                //编辑头像
                showPopWindow();
                break;
            case R.id.edit_data_hospital:
                //医院
                hospitalPopWindow = new HospitalPopWindow(this);
                hospitalPopWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.edit_data_department:
                //科室
                if ("".equals(hospital.getText().toString()) || "null".equals(hospital.getText().toString())) {
                    Toast.makeText(this, "请选择医院.", Toast.LENGTH_SHORT).show();
                } else {
                    departmentPopWindow = new DepartmentPopWindow(this);
                    departmentPopWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.left_layout:
                //关闭当前页面
                setResult(Const.PERSONAL_EDIT_DATA);
                finish();
                // Slide animation applied right after finish, matching the other two exit paths.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.right_layout:
                //保存信息点击
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 修改数据
     */
    private void save() {
        // Builds one multipart request holding the credentials and every editable field, with the
        // portrait only when a new image was picked.
        String url = ApiUriUtils.UPDATE_DETAIL;
        // uid and auth_key come from preferences stored elsewhere and identify the user to the
        // update endpoint.
        String uid = PreferencesUtil.getSharePreStr(this, "uid");
        String auth_key = PreferencesUtil.getSharePreStr(this, "auth_key");
        RequestParams params = new RequestParams();
        params.put("user_id", uid);
        params.put("auth_key", auth_key);
        params.put("name", name.getText().toString());
        params.put("hospital_id", hospital_id);
        if (file != null) {
            try {
                //拍摄的照片
                if (file.getName().endsWith("jpg")) {
                    params.put("portrait", file, JPG);
                }else{
                    params.put("portrait", file, PNG);
                }
            } catch (FileNotFoundException e) {
                LogUtil.printStackTrace(e);
                Toast.makeText(this, "文件没有找到", Toast.LENGTH_SHORT).show();
            }
        }
        // Department, job and signature are added after the portrait; their order inside the
        // multipart body does not change what the handler reads back.
        params.put("department_id", department_id);
        params.put("job", job.getText().toString());
        params.put("individual_signature", note.getText().toString());

        // A new client per save; the handler's callbacks are delivered by the library once the
        // post completes.
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] datas) {
                // An HTTP success can still hold a business error, so the JSON "status" string
                // decides between the success path and the error toast.
                try {
                    String result = new String(datas, "utf-8");
                    LogUtil.EditData("result = " + result);
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    if ("200".equals(status)) {
                        // The saved values are read from data.update-message in the response
                        // rather than from the form, so preferences hold what the server stored.
                        JSONObject datas_object = object.optJSONObject("data");
                        JSONObject message_object = datas_object.optJSONObject("update-message");
                        // Declared final because the nickname thread below captures it.
                        final  String name = message_object.optString("name");
                        String portrait = message_object.optString("portrait");
                        String job = message_object.optString("job");
                        String individual_signature = message_object.optString("individual_signature");
                        String hospital_id = message_object.optString("hospital_id");
                        String department_id = message_object.optString("department_id");
                        //将数据添加到SharedPreferences中
                        PreferencesUtil.putSharePreStr(EditDataActivity.this, "personal_name", name);
                        // The avatar URL is overwritten only when the server returns a non-empty
                        // portrait, so an edit without a new photo keeps the stored avatar.
                        if (!"".equals(portrait)) {
                            PreferencesUtil.putSharePreStr(EditDataActivity.this,
                                    "personal_img", portrait);
                        }
                        PreferencesUtil.putSharePreStr(EditDataActivity.this, "personal_job", job);
                        PreferencesUtil.putSharePreStr(EditDataActivity.this, "personal_note", individual_signature);
                        PreferencesUtil.putSharePreStr(EditDataActivity.this, "hospital_id", hospital_id);
                        PreferencesUtil.putSharePreStr(EditDataActivity.this, "department_id", department_id);
                        // The chat nickname update runs on a separate thread so the callback does
                        // not wait on it; the activity finishes without waiting for it either.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                EMChatManager.getInstance().updateCurrentUserNick(name);
                            }
                        }).start();
                        //修改成功
                        setResult(Const.PERSONAL_EDIT_DATA);
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        // For a non-200 status the server's "info" text is shown and the screen
                        // stays open so the user can retry.
                        Toast.makeText(EditDataActivity.this, object.optString("info"), Toast.LENGTH_LONG).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
                //网络错误时没有返回内容
                if (data == null) {
                    return;
                }
                try {
                    String result = new String(data, "utf-8");
                    JSONObject object = new JSONObject(result);
                    // optString yields an empty string when "info" is absent, so the toast may be
                    // blank.
                    Toast.makeText(EditDataActivity.this, object.optString("info"), Toast.LENGTH_LONG).show();
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }
        };
        // The post is asynchronous; save returns at once and all further work happens in the
        // handler above.
        client.post(url, params, handler);
    }

    //弹出编辑头像的PopupWindow
    private void showPopWindow() {
        // Builds a throwaway bottom sheet with camera, album and cancel choices on every tap of
        // the avatar row.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_edit_data_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(view);
        // Not outside-touchable but focusable, so taps outside do not dismiss the sheet through
        // this setting; focus lets it take key events.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Translucent black background (alpha 0xb0) behind the sheet content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.select_date_anim);

        TextView camera = (TextView) view.findViewById(R.id.layout_edit_data_camera);
        TextView album = (TextView) view.findViewById(R.id.layout_edit_data_album);
        TextView cancel = (TextView) view.findViewById(R.id.layout_edit_data_cancel);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No EXTRA_OUTPUT is given, so the camera app returns its image as a Bitmap in the
                // "data" extra, which is what onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                EditDataActivity.this.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                // The popup is dismissed right after launching, so it is gone when the result
                // comes back.
                popupWindow.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                EditDataActivity.this.startActivityForResult(intent, GALLERY_REQUEST_CODE);
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Shown at the bottom of the screen, using the popup's own content view as the anchor.
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    //获取相机或图库的返回图片数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; which branch runs is chosen only by the request code, and a
        // null Intent only prints a message.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA_REQUEST_CODE) {
            // 判断data是否为空
            if (data == null) {
                System.out.println("相机data数据返回报错，为空值");
            } else {
                // 取得返回的Bitmap图像
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The camera puts its Bitmap under the "data" extra key.
                    Bitmap bitmap = bundle.getParcelable("data");
                    try {
                        // BitmapUtil.comp shrinks the bitmap before it is written to a file; that
                        // file becomes the portrait upload, while the preview below shows the
                        // bitmap as returned.
                        file = BitmapUtil.createBitmapFile(this, BitmapUtil.comp(bitmap));
                    } catch (IOException e) {
                        LogUtil.printStackTrace(e);
                    }
                    img.setImageBitmap(bitmap);
                }
            }
        } else if (requestCode == GALLERY_REQUEST_CODE) {
            // 判断data是否为空
            if (data == null) {
                System.out.println("图库data数据返回报错，为空值");
            } else {
                Uri uri = data.getData();
                LogUtil.EditData("uri = " + uri.toString());
                if(uri.getScheme().equals("content")){
                    // changeUri copies the image to a local JPEG and returns its file Uri, or null
                    // if any step fails.
                    Uri fileuri = changeUri(uri);
                    Bitmap bitmap;
                    try {
                        // 复制失败时读所选的图片本身
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileuri != null ? fileuri : uri);
                        try {
                            // Same compress-and-write step as the camera path, so both sources
                            // produce the portrait file the same way.
                            file = BitmapUtil.createBitmapFile(this, BitmapUtil.comp(bitmap));
                        } catch (IOException e) {
                            LogUtil.printStackTrace(e);
                        }
                        img.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        LogUtil.printStackTrace(e);
                    }
                }else if(data.getExtras() != null){
                    // Reached for non-content Uris when the picker also sent a Bitmap extra; with
                    // neither, nothing changes.
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    try {
                        file = BitmapUtil.createBitmapFile(this, BitmapUtil.comp(bitmap));
                    } catch (IOException e) {
                        LogUtil.printStackTrace(e);
                    }
                    img.setImageBitmap(bitmap);
                }


            }
        }
    }

    /**
     * Decodes the full image from the content Uri, closes the stream and writes it out through
     * saveBitmap; any exception is printed and null is returned, which onActivityResult handles by
     * reading the original Uri.
     */
    private Uri changeUri(Uri uri) {
        InputStream is;
        Uri photoUri = null;
        try {
            is = getContentResolver().openInputStream(uri);
            Bitmap photo = BitmapFactory.decodeStream(is);
            is.close();

            photoUri = saveBitmap(photo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoUri;
    }

    /**
     * Writes the bitmap as a JPEG under external storage and returns a file Uri for it, or null if
     * writing fails.
     */
    private Uri saveBitmap(Bitmap bm) {
        // 指定我们想要存储文件的地址
        File tmpDir = new File(Environment.getExternalStorageDirectory() + "/Avatar");
        System.out.println("tmpDir = " + tmpDir);
        if (!tmpDir.exists()) {
            // mkdir creates only the last path segment and its result is ignored.
            tmpDir.mkdir();
        }
        // 新建一个文件对象，用于存储图片
        File img = new File(tmpDir.getAbsolutePath() + ".JPEG");
        System.out.println("img = " + img.getName());
        Uri uri = null;
        try {
            FileOutputStream fos = new FileOutputStream(img);
            // Quality 100 keeps the copy at full JPEG quality; shrinking happens later in
            // BitmapUtil.comp.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            // The Uri is set only after the stream is flushed and closed, so any exception above
            // leaves it null.
            uri = Uri.fromFile(img);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    @Override
    public void onBackPressed() {
        // setResult must come before super.onBackPressed, which finishes the activity; a result
        // set after finishing would not reach the caller.
        setResult(Const.PERSONAL_EDIT_DATA);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }


    //医院弹出框
    public class HospitalPopWindow extends PopupWindow {
        /**
         * Full-width bottom popup listing the hospitals from the server; an item click stores the
         * name in preferences, sets the outer hospital_id and hospital text, and dismisses it.
         */
        private WindowManager wm;
        private int screen_width;
        private int screen_height;
        private View mView;

        private TextView submit;
        private TextView cancel;
        private ListView hospital_pop;
        private Context mContext;
        private IntAdapter mAdapter;
        /**
         * Filled by getData's callback; the adapter holds this same list object and the item click
         * handler indexes it, so all three see the same rows.
         */
        private ArrayList<SubscribeBean> list = new ArrayList<SubscribeBean>();

        /**
         * All three constructors store the context first and then call init, because init inflates
         * views with mContext.
         */
        public HospitalPopWindow(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        public HospitalPopWindow(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext = context;
            init();
        }

        public HospitalPopWindow(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.mContext = context;
            init();
        }

        //初始化数据
        private void init() {
            // Binds the views, starts the list request, wires the clicks and then configures the
            // window itself.
            mView = LayoutInflater.from(mContext).inflate(R.layout.layout_wheel_hospital, null);
            //初始化控件
            submit = (TextView) mView.findViewById(R.id.wheel_hospital_submit);
            cancel = (TextView) mView.findViewById(R.id.wheel_hospital_cancel);
            hospital_pop = (ListView) mView.findViewById(R.id.wheel_hospital_hospital);

            // The window manager is used to read the display size in pixels; the width becomes the
            // popup width.
            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // 获取windows宽高数值，单位为像素px
            screen_width = wm.getDefaultDisplay().getWidth();
            screen_height = wm.getDefaultDisplay().getHeight();
            //查询医院列表
            getData();
            //Item点击事件
            hospital_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Position indexes the same list that backs the adapter, so the clicked row and
                // the stored id always match.
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    //医院显示
                    PreferencesUtil.putSharePreStr(mContext, "hospital", list.get(position).getHospitalList_name());
                    // Writes the outer activity's field, which save sends as hospital_id.
                    hospital_id = list.get(position).getHospitalList_id();
                    // Updating the outer TextView also unlocks the department click, which checks
                    // this text.
                    hospital.setText(list.get(position).getHospitalList_name());
                    HospitalPopWindow.this.dismiss();
                }
            });
            //取消和确定按钮点击
            submit.setOnClickListener(new View.OnClickListener() {
                // Both buttons only dismiss; the choice is made entirely by the item click.
                @Override
                public void onClick(View v) {
                    HospitalPopWindow.this.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HospitalPopWindow.this.dismiss();
                }
            });

            //初始化PopupWindow弹出框
            this.setOutsideTouchable(false);
            // Width is the screen width read above, height wraps the content, and the background
            // and animation match the avatar sheet.
            this.setContentView(mView);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setWidth(screen_width);
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            this.setAnimationStyle(R.style.select_date_anim);
        }

        //获取医院列表
        private void getData() {
            // The hospital list is fetched with no request parameters.
            String url = ApiUriUtils.GET_HOSPITAL_LIST;
            AsyncHttpClient client = new AsyncHttpClient();
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] datas) {
                    try {
                        String result = new String(datas, "utf-8");
                        LogUtil.Subscribe("result = " + result);
                        JSONObject object = new JSONObject(result);
                        String status = object.optString("status");
                        if ("200".equals(status)) {
                            JSONObject data_object = object.optJSONObject("data");
                            // getJSONArray throws JSONException when "hospitalList" is missing,
                            // which the catch below only logs, leaving the list empty.
                            JSONArray hospitalList = data_object.getJSONArray("hospitalList");
                            for (int i = 0; i < hospitalList.length(); i++) {
                                JSONObject hospitalList_object = (JSONObject) hospitalList.get(i);
                                SubscribeBean bean = new SubscribeBean();
                                bean.setHospitalList_id(hospitalList_object.optString("id"));
                                bean.setHospitalList_name(hospitalList_object.optString("name"));
                                // Beans are appended to a list that starts empty, because a new
                                // popup is built for every click.
                                list.add(bean);
                            }
                            LogUtil.EditData("hospital-----------list = " + list.toString());
                            // The adapter is created only after the data arrives, so the list view
                            // stays empty until then.
                            mAdapter = new IntAdapter(list, mContext);
                            hospital_pop.setAdapter(mAdapter);
                        } else {
                            Toast.makeText(mContext, object.optString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] datas, Throwable error) {
                    //网络错误时没有返回内容
                    if (datas == null) {
                        return;
                    }
                    try {
                        String result = new String(datas, "utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(mContext, object.optString("info"), Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            };
            client.post(url, null, handler);
        }

        /**
         * Adapter over the hospital beans that shows only each bean's name.
         */
        private class IntAdapter extends BaseAdapter {
            private ArrayList<SubscribeBean> list;
            private Context mContext;

            public IntAdapter(ArrayList<SubscribeBean> list, Context mContext) {
                LogUtil.EditData("hospital-----222222------list = " + list.toString());
                this.list = list;
                this.mContext = mContext;
            }

            @Override
            public int getCount() {
                // The count is the list size, and 0 for an empty list.
                return list.size() != 0 && list != null ? list.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return list.size() != 0 && list != null ? list.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0; the item click uses only the position.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the holder kept in the view's tag, so findViewById runs only when a row
                // view is first inflated.
                final ViewHodler hodler;
                if (convertView == null) {
                    hodler = new ViewHodler();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hospital, null);
                    hodler.name = (TextView) convertView.findViewById(R.id.tempValue_hospital);
                    convertView.setTag(hodler);
                } else {
                    hodler = (ViewHodler) convertView.getTag();
                }
                SubscribeBean bean = list.get(position);
                hodler.name.setText(bean.getHospitalList_name());
                return convertView;
            }

            private class ViewHodler {
                TextView name;
            }
        }
    }


    //科室弹出框
    public class DepartmentPopWindow extends PopupWindow {
        /**
         * Full-width bottom popup listing the departments of the hospital shown in the outer
         * hospital TextView; an item click stores the name in preferences, sets department_id and
         * the department text, and dismisses it.
         */
        private WindowManager wm;
        private int screen_width;
        private int screen_height;
        private View mView;

        private TextView submit;
        private TextView cancel;
        private ListView department_pop;
        private Context mContext;
        private IntAdapter mAdapter;
        /**
         * Holds only the departments of the matching hospital entries; it is filled by getData and
         * indexed by the item click.
         */
        private ArrayList<SubscribeBean> list = new ArrayList<SubscribeBean>();

        /**
         * Like HospitalPopWindow, each constructor stores the context before calling init.
         */
        public DepartmentPopWindow(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        public DepartmentPopWindow(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext = context;
            init();
        }

        public DepartmentPopWindow(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            this.mContext = context;
            init();
        }

        //初始化数据
        private void init() {
            // Same structure as the hospital popup: bind views, fetch, wire clicks, configure the
            // window.
            mView = LayoutInflater.from(mContext).inflate(R.layout.layout_wheel_department, null);
            //初始化控件
            submit = (TextView) mView.findViewById(R.id.wheel_department_submit);
            cancel = (TextView) mView.findViewById(R.id.wheel_department_cancel);
            department_pop = (ListView) mView.findViewById(R.id.wheel_department_department);

            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // 获取windows宽高数值，单位为像素px
            screen_width = wm.getDefaultDisplay().getWidth();
            screen_height = wm.getDefaultDisplay().getHeight();
            //查询科室列表
            getData();
            //Item点击事件
            department_pop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    //科室显示
                    PreferencesUtil.putSharePreStr(mContext, "department", list.get(position).getDepartmentList_name());
                    // Sets the outer field that save sends as department_id.
                    department_id = list.get(position).getDepartmentList_id();
                    department.setText(list.get(position).getDepartmentList_name());
                    DepartmentPopWindow.this.dismiss();
                }
            });
            //取消和确定按钮点击
            submit.setOnClickListener(new View.OnClickListener() {
                // Both buttons only dismiss; the selection happens in the item click above.
                @Override
                public void onClick(View v) {
                    DepartmentPopWindow.this.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DepartmentPopWindow.this.dismiss();
                }
            });

            //初始化PopupWindow弹出框
            this.setOutsideTouchable(false);
            // Window setup matches HospitalPopWindow: screen-wide, content-high, translucent
            // background.
            this.setContentView(mView);
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            this.setWidth(screen_width);
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            this.setAnimationStyle(R.style.select_date_anim);
        }

        //获取所选医院的科室列表
        private void getData() {
            // Uses the same hospital-list endpoint; departments are read from the departmentList
            // nested in each hospital entry.
            String url = ApiUriUtils.GET_HOSPITAL_LIST;
            AsyncHttpClient client = new AsyncHttpClient();
            AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] datas) {
                    try {
                        String result = new String(datas, "utf-8");
                        LogUtil.Subscribe("result = " + result);
                        JSONObject object = new JSONObject(result);
                        String status = object.optString("status");
                        if ("200".equals(status)) {
                            JSONObject data_object = object.optJSONObject("data");
                            // The hospitals are walked again here, and only matching entries
                            // contribute departments.
                            JSONArray hospitalList = data_object.getJSONArray("hospitalList");
                            for (int i = 0; i < hospitalList.length(); i++) {
                                JSONObject hospitalList_object = (JSONObject) hospitalList.get(i);
                                //被选中的医院
                                if (hospital.getText().toString().equals(hospitalList_object.optString("name"))) {
                                    // getJSONArray throws if a matching hospital has no
                                    // departmentList; the catch logs it and no adapter is set.
                                    JSONArray departmentList = hospitalList_object.getJSONArray("departmentList");
                                    for (int j = 0; j < departmentList.length(); j++) {
                                        JSONObject departmentList_object = (JSONObject) departmentList.get(j);
                                        SubscribeBean bean = new SubscribeBean();
                                        bean.setDepartmentList_id(departmentList_object.optString("id"));
                                        bean.setDepartmentList_name(departmentList_object.optString("name"));
                                        list.add(bean);
                                    }
                                }

                            }
                            LogUtil.EditData("department-----------list = " + list.toString());
                            // If no hospital matched, the adapter is given an empty list and the
                            // popup shows no rows.
                            mAdapter = new IntAdapter(list, mContext);
                            department_pop.setAdapter(mAdapter);
                        } else {
                            Toast.makeText(mContext, object.optString("info"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] datas, Throwable error) {
                    //网络错误时没有返回内容
                    if (datas == null) {
                        return;
                    }
                    try {
                        String result = new String(datas, "utf-8");
                        JSONObject object = new JSONObject(result);
                        Toast.makeText(mContext, object.optString("info"), Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        LogUtil.printStackTrace(e);
                    } catch (JSONException e) {
                        LogUtil.printStackTrace(e);
                    }
                }
            };
            client.post(url, null, handler);
        }

        /**
         * Same shape as the hospital adapter, but it shows department names with the department
         * item layout.
         */
        private class IntAdapter extends BaseAdapter {
            private ArrayList<SubscribeBean> list;
            private Context mContext;

            public IntAdapter(ArrayList<SubscribeBean> list, Context mContext) {
                LogUtil.EditData("hospital-----222222------list = " + list.toString());
                this.list = list;
                this.mContext = mContext;
            }

            @Override
            public int getCount() {
                // The count is the list size, and 0 when no departments matched.
                return list.size() != 0 && list != null ? list.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return list.size() != 0 && list != null ? list.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                // Ids are all 0; the click handler relies on the position alone.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views are recycled through the holder kept in the tag.
                final ViewHodler hodler;
                if (convertView == null) {
                    hodler = new ViewHodler();
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_deartment, null);
                    hodler.name = (TextView) convertView.findViewById(R.id.tempValue_department);
                    convertView.setTag(hodler);
                } else {
                    hodler = (ViewHodler) convertView.getTag();
                }
                SubscribeBean bean = list.get(position);
                // Shows the department name; the id stays in the bean for the click handler.
                hodler.name.setText(bean.getDepartmentList_name());
                return convertView;
            }

            private class ViewHodler {
                TextView name;
            }
        }
    }


}

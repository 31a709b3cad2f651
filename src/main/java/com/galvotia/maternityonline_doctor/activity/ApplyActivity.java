/*
 * Lists stored group join requests and invitations, and lets the user accept or reject each one
 * from a tip dialog. Messages are read from InviteMessgeDao into a list shared by the adapter and
 * the click handlers, and a decision removes the row from that list and from the store at once.
 * Rejecting calls the chat SDK's group manager on a worker thread. Accepting does the same and
 * then, back on the main thread, posts the new member to the app server through Post. The pd field
 * tracks the current progress dialog, which the worker thread, mHandler or a failure callback
 * dismisses. Leaving returns the MESSAGE_APPLY result code.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.ApplyAdapter;
import com.galvotia.maternityonline_doctor.bean.InviteMessage;
import com.galvotia.maternityonline_doctor.db.InviteMessgeDao;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.widget.EaseTitleBar;
import com.easemob.exceptions.EaseMobException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import com.galvotia.maternityonline_doctor.util.ApiUriUtils;
import com.galvotia.maternityonline_doctor.util.Const;

public class ApplyActivity extends Activity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    private ListView listView;
    private ApplyAdapter adapter;
    /**
     * Backing list for the adapter. Rows are removed from it by index when a request is handled,
     * so it must stay the same instance the adapter was built with.
     */
    private List<InviteMessage> list;
    private InviteMessgeDao dao;
    /**
     * Holds only the most recently created progress dialog, and every dismiss call in this class
     * targets whichever one was created last.
     */
    private ProgressDialog pd;
    /**
     * Set true when a progress dialog opens and false when the user cancels it.
     */
    private boolean progressShow;

    /**
     * Created with the activity on the main thread, so message 0 sent from the HTTP callback
     * dismisses the dialog on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    pd.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);

        // Views must be looked up first, because initData and initOnClick both use titleBar and
        // listView.
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
    }

    private void initData() {
        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle("申请与通知");
        titleBar.setLeftImageResource(R.mipmap.back);

        dao = new InviteMessgeDao(ApplyActivity.this);
        list = dao.getMessagesList();
        // On first load the adapter is built over the loaded list. If one already exists it is
        // only told to refresh.
        if (adapter == null) {
            adapter = new ApplyAdapter(list, ApplyActivity.this);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is fixed at click time, and the accept and reject handlers later remove
                // that same index from list.
                final InviteMessage message = list.get(position);
                final Dialog dialog = new Dialog(ApplyActivity.this, R.style.Dialog_Tip);
                // Only incoming invitations and applications get text and buttons. For any other
                // status the dialog is shown with no content view set.
                if (message.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED || message.getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED) { // 对方发来的邀请
                    dialog.setContentView(R.layout.dialog_tip);
                    TextView cancel = (TextView) dialog.findViewById(R.id.dialog_tip_cancel);
                    TextView tip = (TextView) dialog.findViewById(R.id.dialog_tip_text);
                    TextView submit = (TextView) dialog.findViewById(R.id.dialog_tip_ok);

                    // The tip joins the sender, the group name and, on a second line, the reason
                    // given.
                    tip.setText(message.getFrom() + " 申请加入群聊：" + message.getGroupName() + "\n原因：" + message.getReason());
                    cancel.setText("拒绝");
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            declineInvitation(message);
                            // The row is removed before the server call finishes, so it leaves the
                            // screen, and after the next lines the store, whatever the call's
                            // outcome.
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                            // Stored messages are deleted by sender name, not by message object.
                            dao.deleteMessage(message.getFrom());
                            dialog.dismiss();
                        }
                    });
                    submit.setText("同意");
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            acceptInvitation(message);
                            list.remove(position);
                            adapter.notifyDataSetChanged();
                            dao.deleteMessage(message.getFrom());
                            dialog.dismiss();
                        }
                    });
                }
                dialog.show();
            }
        });
    }

    /**
     * Shows a progress dialog that ignores outside touches, then sends the rejection from a new
     * thread because the group manager call blocks on the network. A failure is logged, and the
     * dialog is dismissed and the error toasted on the UI thread.
     */
    private void declineInvitation(final InviteMessage msg) {
        progressShow = true;
        pd = new ProgressDialog(ApplyActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }
        });
        pd.setMessage("拒绝中.....");
        pd.show();

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only messages that carry a group id are sent to the chat server.
                            // Otherwise no call is made.
                            if (msg.getGroupId() != null) {
                                EMGroupManager.getInstance().declineApplication(msg.getFrom(), msg.getGroupId(), "群主拒绝了你的申请.");
                                pd.dismiss();
                            }
                        } catch (final EaseMobException e) {
                            LogUtil.printStackTrace(e);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    Toast.makeText(ApplyActivity.this, "拒绝失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
        ).start();
    }

    /**
     * Accepts in two stages: first the chat server through acceptApplication, then the app server
     * through Post. The progress dialog stays up through both and is closed by Post's response or
     * by a failure here.
     */
    private void acceptInvitation(final InviteMessage msg) {
        progressShow = true;
        pd = new ProgressDialog(ApplyActivity.this);
        pd.setCanceledOnTouchOutside(false);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                progressShow = false;
            }

        });
        pd.setMessage("同意中.....");
        pd.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (msg.getGroupId() != null) {
                        EMGroupManager.getInstance().acceptApplication(msg.getFrom(), msg.getGroupId());
                    }
                    // Post is run on the main thread, since AsyncHttpClient delivers its callbacks
                    // to the calling thread's looper and this worker thread has none.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Post(msg);
                        }
                    });
                } catch (final EaseMobException e) {
                    LogUtil.printStackTrace(e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(ApplyActivity.this, "同意失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Registers the accepted user with the app server group, sending username and group_no. Either
     * status in a successful response dismisses the dialog through mHandler. If the body can't be
     * decoded or parsed, only the error is logged.
     */
    private void Post(InviteMessage msg) {
        String url = ApiUriUtils.ADD_USER_TO_GROUP;
        RequestParams params = new RequestParams();
        params.put("username", msg.getFrom());
        params.put("group_no", msg.getGroupId());

        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String result = new String(responseBody, "utf-8");
                    LogUtil.Apply("result = " + result);
                    JSONObject object = new JSONObject(result);
                    if ("200".equals(object.optString("status"))) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                } catch (UnsupportedEncodingException e) {
                    LogUtil.printStackTrace(e);
                } catch (JSONException e) {
                    LogUtil.printStackTrace(e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The dialog is dismissed first. A null body means no server reply arrived, so a
                // network toast is shown; otherwise the server's info message is shown.
                pd.dismiss();
                if (responseBody == null) {
                    Toast.makeText(ApplyActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    String result = new String(responseBody, "utf-8");
                    LogUtil.Apply("result = " + result);
                    JSONObject object = new JSONObject(result);
                    Toast.makeText(ApplyActivity.this, object.optString("info"), Toast.LENGTH_SHORT).show();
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
        titleBar = (EaseTitleBar) findViewById(R.id.apply_title);
        listView = (ListView) findViewById(R.id.apply_mylist);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // The result code tells the calling screen it is returning from the apply list.
                setResult(Const.MESSAGE_APPLY);
                finish();
                // The slide animation must follow finish to replace the default exit transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed, which finishes the activity and delivers
        // the code.
        setResult(Const.MESSAGE_APPLY);
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}

/*
 * Shows the text messages of one group chat and sends new ones. initData takes the group id and
 * name from the "bean" extra, which arrives as either a DoctorGroupListBean or a ConsultBean, then
 * opens the SDK conversation for that id. loadMessages rebuilds the whole list of "sender：text"
 * lines on a worker thread and swaps it into the adapter on the UI thread. sendMessage calls
 * loadMessages again after each successful send. Leaving by the back key or the title bar's left
 * button returns result code Const.MESSAGE.
 */
package com.galvotia.maternityonline_doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.bean.ConsultBean;
import com.galvotia.maternityonline_doctor.bean.DoctorGroupListBean;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.Const;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.EaseTitleBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群聊：显示群组的消息，发送文字消息
 */
public class ChatActivity extends Activity implements View.OnClickListener {
    private EaseTitleBar titleBar;
    private ListView listView;
    private EditText content;
    private TextView send;
    /**
     * Backing list of the ArrayAdapter; it is changed only on the UI thread, inside loadMessages.
     */
    private List<String> list = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private String groupId;
    private EMConversation conversation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Order matters: initData uses the views that initView finds, and initOnClick sets
        // listeners on those same views.
        initView();
        initData();
        initOnClick();
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.chat_title);
        listView = (ListView) findViewById(R.id.chat_mylist);
        content = (EditText) findViewById(R.id.chat_content);
        send = (TextView) findViewById(R.id.chat_send);
    }

    private void initData() {
        // 消息列表和专家咨询传来的群组不是同一个类
        Serializable bean = getIntent().getSerializableExtra("bean");
        // Stays null, as does groupId, when the extra is of neither bean type.
        String groupName = null;
        if (bean instanceof DoctorGroupListBean) {
            groupId = ((DoctorGroupListBean) bean).getId();
            groupName = ((DoctorGroupListBean) bean).getName();
        } else if (bean instanceof ConsultBean) {
            groupId = ((ConsultBean) bean).getGroup_id();
            groupName = ((ConsultBean) bean).getGroup_name();
        }
        LogUtil.Chat("groupId = " + groupId + "------ groupName = " + groupName);

        titleBar.setVisibility(View.VISIBLE, View.GONE, View.INVISIBLE);
        titleBar.setTitle(groupName);
        titleBar.setLeftImageResource(R.mipmap.back);

        adapter = new ArrayAdapter<String>(this, R.layout.item_chat_list, R.id.item_chat_list_text, list);
        listView.setAdapter(adapter);
        // Must be set before loadMessages runs, because its worker thread reads this field.
        conversation = EMChatManager.getInstance().getConversation(groupId);
        loadMessages();
    }

    private void initOnClick() {
        titleBar.setLeftLayoutClickListener(this);
        send.setOnClickListener(this);
    }

    /**
     * 从聊天服务器读取群消息
     */
    private void loadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> lines = new ArrayList<String>();
                // Each message becomes one line; for example, a message "hello" from user abc
                // gives "abc：hello".
                for (EMMessage message : conversation.getAllMessages()) {
                    lines.add(message.getFrom() + "：" + message.getText());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced rather than appended to, so repeated loads never
                        // show a line twice.
                        list.clear();
                        list.addAll(lines);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the last line, which is the newest message.
                        listView.setSelection(list.size() - 1);
                    }
                });
            }
        }).start();
    }

    private void sendMessage() {
        String text = content.getText().toString().trim();
        // Because of the trim above, input made only of spaces counts as empty and is not sent.
        if ("".equals(text)) {
            Toast.makeText(this, "请输入消息内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // The box is cleared before the send result is known, so the text is not kept in the box
        // if the send fails.
        content.setText("");
        EMMessage message = EMMessage.createTxtSendMessage(text, groupId);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Reloads the whole conversation so that the sent message appears in the list.
                loadMessages();
            }

            @Override
            public void onError(int code, final String error) {
                LogUtil.Chat("send error: " + code + " " + error);
                // The toast is posted to the UI thread because the SDK callback is not assumed to
                // run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivity.this, "发送失败：" + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // Const.MESSAGE tells the calling screen which activity returned.
                setResult(Const.MESSAGE);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.chat_send:
                sendMessage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(Const.MESSAGE);
        super.onBackPressed();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}

/*
 * Shows one chat conversation from the chat SDK, either with one user (userId, photo and nickname
 * extras) or with a group (chatType 2 and groupId), and sends the text typed in the box. onCreate
 * resolves the target id, opens its conversation and wires up the list, the input and the emoji
 * panel. refresh then rebuilds the visible message list from the conversation; it runs again on
 * resume, on every new-message broadcast and after each successful send. For groups, each resume
 * also fetches group info over HTTP to fill the title and enable the details button. A two-page
 * emoji grid inserts smiley codes into the input or deletes back one smiley or one character.
 */
package com.garrovia.love.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.garrovia.love.Constants;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.adapter.ExpressionAdapter;
import com.garrovia.love.adapter.ExpressionPagerAdapter;
import com.garrovia.love.http.GsonRequest;
import com.garrovia.love.model.GroupData;
import com.garrovia.love.model.GsonGroupData;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.ExpandGridView;
import com.garrovia.love.widget.MyTitleView;
import com.garrovia.love.widget.PasteEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：单聊（userId、photo、nickname）或群聊（chatType 2、groupId）
 */
public class ChatActivity extends BaseActivity {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    /**
     * Points at the live chat screen between onCreate and onDestroy, and is null otherwise.
     */
    public static ChatActivity activityInstance;

    /**
     * CHATTYPE_SINGLE or CHATTYPE_GROUP, read from the "chatType" extra; any value other than 2 is
     * handled as a single chat.
     */
    private int chatType;
    // 对方账号或群id
    private String toChatUsername;
    /**
     * Set only for single chats, where it is the avatar fallback for received messages.
     */
    private String toPhoto;
    private MyTitleView titleView;
    private ListView listView;
    private PasteEditText mEditTextContent;
    private LinearLayout emojiIconContainer;
    private ImageView iv_emoticons_normal;
    /**
     * True while the emoji panel is open; changeEmojiMode renders it.
     */
    private boolean isEmoji = false;
    private EMConversation conversation;
    /**
     * Filtered copy of the conversation that the adapter shows, so list positions index this list.
     */
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;
    /**
     * Null until getGroupInfo succeeds, so the details button does nothing before then.
     */
    private GroupData mGroupData;
    private MyImageLoader myImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        activityInstance = this;
        myImageLoader = new MyImageLoader(R.drawable.default_avatar);
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);

        titleView = (MyTitleView) findViewById(R.id.titleview);
        titleView.setLeftImageRes(R.drawable.icon_back);
        titleView.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Group chats address the group id and get a details button; the title is set later from
        // the group info.
        if (chatType == CHATTYPE_GROUP) {
            toChatUsername = getIntent().getStringExtra("groupId");
            titleView.setRightVisibility(View.VISIBLE);
            titleView.setRightImageRes(R.drawable.icon_details);
            titleView.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mGroupData != null) {
                        Intent intent = new Intent(ChatActivity.this, GroupMemberActivity.class);
                        // isAdmin is true when the signed-in account equals the group's user
                        // account, so MyApplication.userData must be set.
                        intent.putExtra("isAdmin", MyApplication.userData.getAccount().equals(mGroupData.getUserAccount()));
                        intent.putExtra("mGroupData", mGroupData);
                        startActivity(intent);
                    }
                }
            });
        } else {
            toChatUsername = getIntent().getStringExtra("userId");
            toPhoto = getIntent().getStringExtra("photo");
            titleView.setTitle(getIntent().getStringExtra("nickname"));
        }
        // The conversation is keyed by the user or group id, so both chat kinds share this path.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);

        listView = (ListView) findViewById(R.id.list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the filtered list, not the conversation; only file
                // messages open the file viewer, and text rows ignore the click.
                EMMessage message = messages.get(position);
                if (message.getBody() instanceof FileMessageBody) {
                    Intent intent = new Intent(ChatActivity.this, ShowNormalFileActivity.class);
                    intent.putExtra("msgbody", (FileMessageBody) message.getBody());
                    startActivity(intent);
                }
            }
        });

        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input closes the emoji panel; returning false lets the edit text
                // still handle the touch itself.
                isEmoji = false;
                changeEmojiMode();
                return false;
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = mEditTextContent.getText().toString();
                // Whitespace-only input is ignored, but non-empty text is sent untrimmed, e.g. "
                // hi " goes out with its spaces.
                if (content.trim().length() > 0) {
                    sendText(content);
                    mEditTextContent.setText("");
                }
            }
        });
        initEmoji();
        // The receiver field is initialized when the object is built, before onCreate, so it is
        // ready here; onDestroy unregisters it.
        registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));
    }

    // 收到新消息时刷新会话
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        // Group info is fetched again on every resume, so returning from the details screen
        // reloads it.
        if (chatType == CHATTYPE_GROUP) {
            getGroupInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(newMessageReceiver);
        activityInstance = null;
    }

    /**
     * 重新读取会话消息并标记为已读（"del" 是删除好友的通知，不显示）
     */
    private void refresh() {
        messages.clear();
        for (EMMessage message : conversation.getAllMessages()) {
            // Messages carrying a "del" attribute of any value stay in the conversation but are
            // never listed.
            if (message.getStringAttribute("del", null) == null) {
                messages.add(message);
            }
        }
        // Marks the whole conversation read each time the list is rebuilt.
        conversation.resetUnreadMsgCount();
        adapter.notifyDataSetChanged();
        // Jumps to the newest message after each rebuild.
        listView.setSelection(messages.size() - 1);
    }

    private void sendText(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == CHATTYPE_GROUP) {
            // Without this the SDK sends a one-to-one message; in the group case the receipt below
            // is the group id.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        message.addBody(new TextMessageBody(content));
        //发送自己的头像、昵称、账号
        message.setAttribute("photo", MyApplication.userData.getPhoto());
        // getView reads "photo" and "nickName" back by these exact keys, so renaming one here
        // loses avatars or names on the receiving side.
        message.setAttribute("nickName", MyApplication.userData.getNickName());
        message.setAttribute("account", MyApplication.userData.getAccount());
        // The receipt is toChatUsername, the user or group id taken in onCreate.
        message.setReceipt(toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                // Both the success and the failure callback hop to the UI thread before touching
                // views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void onError(int code, String error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        MyApplication.getInstance().showToast(R.string.chat_send_fail);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 群资料：标题显示群名，右上角进入群详情
     */
    private void getGroupInfo() {
        // signAuth[0] goes into the URL with the group id and signAuth[1] is handed to
        // GsonRequest, so the array must hold at least two entries.
        String[] signAuth = MyApplication.getSignAuth();
        GsonRequest<GsonGroupData> request = new GsonRequest<GsonGroupData>(Request.Method.GET,
                String.format(Constants.GETGROUPINFO, toChatUsername, signAuth[0]), GsonGroupData.class, signAuth[1],
                new Response.Listener<GsonGroupData>() {
                    @Override
                    public void onResponse(GsonGroupData data) {
                        // A code of 1 means the group data is valid; any other code shows the
                        // server's msg as a toast.
                        if (data.getCode() == 1) {
                            mGroupData = data.getContent();
                            titleView.setTitle(mGroupData.getName());
                        } else {
                            MyApplication.getInstance().showToast(data.getMsg());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showVolleyError(volleyError.getMessage());
                    }
                });
        // The request runs on MyApplication's shared Volley queue, and Volley delivers its
        // listeners on the main thread, so the views are set directly.
        MyApplication.getInstance().getRequestQueue().add(request);
    }

    private void initEmoji() {
        emojiIconContainer = (LinearLayout) findViewById(R.id.ll_face_container);
        iv_emoticons_normal = (ImageView) findViewById(R.id.iv_emoticons_normal);
        iv_emoticons_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling on hides the soft keyboard first, so the panel and the keyboard are not
                // open together; toggling off only hides the panel.
                isEmoji = !isEmoji;
                if (isEmoji) {
                    hideSoftKeyboard();
                }
                changeEmojiMode();
            }
        });
        // 表情资源名 ee_1 ... ee_35，两页
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= 35; x++) {
            reslist.add("ee_" + x);
        }
        List<View> views = new ArrayList<View>();
        // The 35 names split into pages of 20 and 15, and getGridChildView appends a delete cell
        // to each, giving 21 and 16 cells.
        views.add(getGridChildView(reslist.subList(0, 20)));
        views.add(getGridChildView(reslist.subList(20, reslist.size())));
        ((ViewPager) findViewById(R.id.vPager)).setAdapter(new ExpressionPagerAdapter(views));
    }

    private void changeEmojiMode() {
        emojiIconContainer.setVisibility(isEmoji ? View.VISIBLE : View.GONE);
        iv_emoticons_normal.setImageResource(isEmoji ? R.drawable.icon_face_2 : R.drawable.icon_face_1);
    }

    private View getGridChildView(List<String> names) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
        // Copied because subList is a view of reslist, and appending to it would insert into the
        // backing list.
        List<String> list = new ArrayList<String>(names);
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the cell's resource name; for the last cell it is
                // "delete_expression".
                String filename = expressionAdapter.getItem(position);
                try {
                    if (!"delete_expression".equals(filename)) {
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        String code = (String) SmileUtils.class.getField(filename).get(null);
                        // getSmiledText renders the code as spans, and append adds them at the end
                        // of the text, not at the cursor.
                        mEditTextContent.append(SmileUtils.getSmiledText(ChatActivity.this, code));
                    } else {
                        // 删除光标前的一个表情或一个字
                        int selectionStart = mEditTextContent.getSelectionStart();
                        // With the cursor at the start of the text there is nothing to delete.
                        if (selectionStart > 0) {
                            String body = mEditTextContent.getText().toString().substring(0, selectionStart);
                            int tempPos = body.lastIndexOf("[");
                            // Example: with the cursor at 7 and the last "[" at 3, the span 3..7
                            // is deleted whole when SmileUtils knows it as a key; otherwise only
                            // the character at 6 is deleted.
                            if (tempPos != -1 && SmileUtils.containsKey(body.substring(tempPos))) {
                                mEditTextContent.getEditableText().delete(tempPos, selectionStart);
                            } else {
                                mEditTextContent.getEditableText().delete(selectionStart - 1, selectionStart);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Reflection failures, such as a name with no matching field, are only
                    // printed, and the input is left unchanged.
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /**
     * Renders every row from one layout and resets each view's state on every call, because
     * convertView may still carry a previous message's settings.
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_chat_message, parent, false);
            }
            EMMessage message = messages.get(position);
            // Direction is decided by the sender account, which needs MyApplication.userData set;
            // sent rows put the avatar and the bubble on the right.
            boolean isSend = MyApplication.userData.getAccount().equals(message.getFrom());
            ImageView leftHead = (ImageView) convertView.findViewById(R.id.iv_left_head);
            ImageView rightHead = (ImageView) convertView.findViewById(R.id.iv_right_head);
            TextView userTv = (TextView) convertView.findViewById(R.id.tv_userid);
            TextView contentTv = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            leftHead.setVisibility(isSend ? View.INVISIBLE : View.VISIBLE);
            rightHead.setVisibility(isSend ? View.VISIBLE : View.INVISIBLE);
            ((LinearLayout) convertView.findViewById(R.id.ll_bubble)).setGravity(isSend ? Gravity.RIGHT : Gravity.LEFT);
            // The message's own "photo" attribute wins; otherwise sent rows use the user's own
            // photo and received rows use toPhoto, which is null in group chats.
            String photo = message.getStringAttribute("photo", isSend ? MyApplication.userData.getPhoto() : toPhoto);
            myImageLoader.displayImageThump(photo, isSend ? rightHead : leftHead);
            // 群聊里显示对方昵称
            userTv.setVisibility(chatType == CHATTYPE_GROUP && !isSend ? View.VISIBLE : View.GONE);
            // Falls back to the sender id when the message has no "nickName"; the text is set even
            // when the view is hidden.
            userTv.setText(message.getStringAttribute("nickName", message.getFrom()));
            if (message.getBody() instanceof TextMessageBody) {
                contentTv.setText(SmileUtils.getSmiledText(ChatActivity.this, ((TextMessageBody) message.getBody()).getMessage()), TextView.BufferType.SPANNABLE);
            } else if (message.getBody() instanceof FileMessageBody) {
                // File rows show the chat_file label plus the last path part of the local file,
                // e.g. "/sdcard/x/report.pdf" shows "report.pdf".
                contentTv.setText(getResourcesString(R.string.chat_file) + new File(((FileMessageBody) message.getBody()).getLocalUrl()).getName());
            }
            contentTv.setBackgroundColor(getResourcesColor(isSend ? R.color.customer_pink : R.color.color_green_light));
            contentTv.setTextColor(getResourcesColor(isSend ? R.color.white : R.color.black));
            return convertView;
        }
    }
}

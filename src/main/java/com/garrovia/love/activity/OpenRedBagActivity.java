/*
 * Shows an opened red packet: the sender's photo, name and message, and the amount received, all
 * taken from the channelItem and amount extras passed in by the caller. Before the views are set
 * up, sendText sends the sender a chat text about the amount through the EaseMob chat manager,
 * unless the current user is the sender. Leaving by the close icon or the back key goes through
 * backControl, which returns result code 1 with the launching intent.
 */
package com.garrovia.love.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.widget.CircleImageView;

/**
 * 打开红包的界面
 */
public class OpenRedBagActivity extends BaseActivity {
    private CircleImageView head_img;
    private MyImageLoader myImageLoader;
    private TextView tv_sender;
    private TextView tv_content;
    private ImageView iv_close;
    private ChannelItemData mChannelItemData;
    private TextView tv_go2redbag;
    private TextView tv_money;
    private String mAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_bag_open);
        myImageLoader = new MyImageLoader(R.drawable.pic_default);
        // Both extras must be present: the channel item drives every field shown, and the amount
        // is displayed as is and used in the chat text.
        mChannelItemData = (ChannelItemData) getIntent().getExtras().get("channelItem");
        mAmount  = (String) getIntent().getExtras().get("amount");
        // Runs before the views exist because it needs only the extras and the user data.
        sendText();
        initView();
        initData();
    }

    private void initView() {
        iv_close = (ImageView) findViewById(R.id.iv_close);
        head_img = (CircleImageView) findViewById(R.id.head_img);
        tv_sender = (TextView) findViewById(R.id.tv_sender);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_go2redbag = (TextView) findViewById(R.id.tv_go2redbag);

        FrameLayout.LayoutParams layoutParams ;
        // Narrow screens scale the avatar size and top offset from a 720-pixel-wide design. A
        // width of 576 gives a head height of 64 and a top margin of 100, and the view is
        // dip2px(128) on each side.
        if (windowWidth < 720) {
            float headHeight = windowWidth * 80 / 720;
            float topHeight = windowWidth * 125 / 720;
            layoutParams = new FrameLayout.LayoutParams(
                    DensityUtil.dip2px(headHeight * 2), DensityUtil.dip2px(headHeight * 2));
            layoutParams.setMargins(0, (int)topHeight, 0, 0);
        } else {
            float headHeight = (float)(windowWidth / 720) * 160;
            float topHeight = (float)(windowWidth / 720) * 350;
            layoutParams = new FrameLayout.LayoutParams((int)headHeight * 2, (int)headHeight * 2);
            layoutParams.setMargins(0, (int)(topHeight - headHeight) , 0, 0);
        }
        // The avatar is centred horizontally and pinned to the top, so the top margin alone sets
        // its vertical position.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        head_img.setLayoutParams(layoutParams);
    }
    private void initData() {
        //关闭页面
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backControl();
                finish();
            }
        });

        //发送者头像
        myImageLoader.displayImageThump(mChannelItemData.getPhoto(),head_img);
        //谁的红包
        tv_sender.setText(mChannelItemData.getNickName()+"的红包");
        // The text falls back in two steps: the item's content if it is not empty, else the red
        // packet's own message, else a default blessing text.
        if(mChannelItemData.getContent() == null || mChannelItemData.getContent().equals("")) {
            tv_content.setText(mChannelItemData.getRedPackage().getMsg().equals("") ? "恭喜发财，大吉大利" : mChannelItemData.getRedPackage().getMsg());
        } else {
            tv_content.setText(mChannelItemData.getContent());
        }

        //金额
        tv_money.setText(mAmount);

        //查看详情
        tv_go2redbag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到红包收领记录
                Intent intent = new Intent(OpenRedBagActivity.this, ReceivedRedBagRecordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 返回事件
     */
    private void backControl() {
        // Returning the same intent hands the caller back the extras it passed in.
        Intent data = getIntent();
        setResult(1, data);
        finish();
    }

    //返回事件处理
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so leaving always returns result 1 through backControl instead of the
        // default cancelled result.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backControl();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //发送文字信息
    public  void  sendText() {
       // Skipped when users open their own packet, so no message is sent to oneself.
       if(!mChannelItemData.getUserAccount().equals(MyApplication.userData.getAccount())) {
           //发文字 // 创建一条文本消息
           String conten = String.format(getResourcesString(R.string.money_rush),mAmount);
           EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
           // 设置消息body
           TextMessageBody txtBody = new TextMessageBody(conten);
           message.addBody(txtBody);
           //发送自己的头像、昵称、账号
           message.setAttribute("photo", MyApplication.userData.getPhoto());
           message.setAttribute("nickName",MyApplication.userData.getNickName());
           message.setAttribute("account",MyApplication.userData.getAccount());

           // 设置要发给谁
           message.setReceipt(mChannelItemData.getUserAccount());
           // 发送消息
           sendMsgInBackground(message);

       }
    }


    public void sendMsgInBackground(EMMessage message) {
        // Sending is asynchronous and the outcome is only logged, so a failure never reaches the
        // user and the screen does not wait for it.
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                Log.e("TAG","success");
            }

            @Override
            public void onError(int code, String error) {
                Log.e("TAG","error");

            }


            @Override
            public void onProgress(int progress, String status) {

            }
        });
    }

}

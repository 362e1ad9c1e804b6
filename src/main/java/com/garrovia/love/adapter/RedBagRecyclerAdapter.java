/*
 * Drives the detail screen of one red-packet post. Adapter position 0 is a header built from a
 * ChannelItemData: poster avatar, name, time and text, the packet shown as a wallet icon or a
 * picture, and two tabs. Every later position shows one element of a mixed list, either a grab
 * record (RedPackageDisPatch) or a comment (Comment). getItemViewType picks the row type from the
 * element's runtime class, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * casts the element back using the same position - 1 offset. Tab taps restyle the header through
 * changMode and then notify the OnOperateClickLitener; callers swap list contents with clear and
 * addAll.
 */
package com.garrovia.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovia.love.MyApplication;
import com.garrovia.love.R;
import com.garrovia.love.activity.UserInfoChannelActivity;
import com.garrovia.love.model.ChannelItemData;
import com.garrovia.love.model.Comment;
import com.garrovia.love.model.RedPackageDisPatch;
import com.garrovia.love.tools.DensityUtil;
import com.garrovia.love.tools.MyImageLoader;
import com.garrovia.love.utils.DateUtils;
import com.garrovia.love.utils.SmileUtils;
import com.garrovia.love.widget.RoundCornerImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * T is only the list's element type; rows are chosen and cast by instanceof, so elements are
 * expected to be RedPackageDisPatch or Comment.
 */
public class RedBagRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<T> list=new ArrayList<T>();
    private Context context;
    private MyImageLoader myImageLoader;
    private OnItemClickLitener mOnItemClickLitener;
    private OnOperateClickLitener mOnOperateClickLitener;
    /**
     * Square params a quarter of the window wide, for example 270 by 270 pixels for a
     * 1080-pixel-wide window.
     */
    private LinearLayout.LayoutParams galleyLayoutParams;
    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_ITEM_MONEY = 1;  //抢红包记录
    private static final int TYPE_ITEM_COMMENT = 2;
    /**
     * The post shown in the header; it is replaced through setmUserInfo and read again on each
     * header bind.
     */
    private ChannelItemData mUserInfo;
    /**
     * Screen sizes in pixels, taken once at construction; width is the window width less 20dp and
     * sizes the header picture.
     */
    int windowWidth,windowHeight,width,height,rightWidth;
    public RedBagRecyclerAdapter(Context context, ChannelItemData mUserInfo) {
        this.context = context;
        this.mUserInfo=mUserInfo;
        // Casting to Activity means the adapter must be built with an Activity context, otherwise
        // the constructor throws ClassCastException.
        windowWidth= DensityUtil.decodeDisplayMetrics((Activity) context)[0];
        windowHeight= DensityUtil.decodeDisplayMetrics((Activity) context)[1];
        width=windowWidth- DensityUtil.dip2px(20);
        rightWidth=windowWidth-DensityUtil.dip2px(80);
        this.galleyLayoutParams=new  LinearLayout.LayoutParams(windowWidth/4,windowWidth/4);
        myImageLoader=new MyImageLoader(R.drawable.pic_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if( viewType== TYPE_HEADER) {
            View header = LayoutInflater.from(context).inflate(R.layout.redbag_recycler_header, parent, false);
            holder = new VHHeader(header);
            ((VHHeader) holder).headUrl = (RoundCornerImageView) header.findViewById(R.id.headUrl);
            ((VHHeader) holder).name = (TextView) header.findViewById(R.id.name);
            ((VHHeader) holder).time = (TextView) header.findViewById(R.id.time);
            ((VHHeader) holder).content = (TextView) header.findViewById(R.id.content);
            ((VHHeader) holder).iv_redbag = (ImageView) header.findViewById(R.id.iv_redbag);
            //带图片的布局
            ((VHHeader) holder).fl_redbag_pic = (FrameLayout) header.findViewById(R.id.fl_redbag_pic);
            ((VHHeader) holder).iv_redbag_pic = (RoundCornerImageView) header.findViewById(R.id.iv_redbag_pic);
            ((VHHeader) holder).fl_redbag_pic_bg = (FrameLayout) header.findViewById(R.id.fl_redbag_pic_bg);
            ((VHHeader) holder).iv_redbag_pic_bg = (ImageView) header.findViewById(R.id.iv_redbag_pic_bg);
            ((VHHeader) holder).iv_redbag_pic_state = (ImageView) header.findViewById(R.id.iv_redbag_pic_state);

            ((VHHeader) holder).ll_model=(LinearLayout)header.findViewById(R.id.ll_model);
            ((VHHeader) holder).tv_people=(TextView)header.findViewById(R.id.tv_people);
            ((VHHeader) holder).tv_comment=(TextView)header.findViewById(R.id.tv_comment);


            // The picture frame is two thirds of width by half the window height, computed in
            // integer steps: width 1040 gives 1040/3 = 346, times 2 = 692 pixels.
            LinearLayout.LayoutParams layoutParams1 =new LinearLayout.LayoutParams(width/3*2,windowHeight/2);
            layoutParams1.gravity=Gravity.BOTTOM|Gravity.LEFT;
            ((VHHeader) holder).fl_redbag_pic.setLayoutParams(layoutParams1);

            // The inner picture gets the same size, anchored bottom-left inside its FrameLayout.
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(width/3*2,windowHeight/2);
            layoutParams.gravity= Gravity.BOTTOM|Gravity.LEFT;
            ((VHHeader) holder).iv_redbag_pic.setLayoutParams(layoutParams);

            // One params object, full picture width and wrap-content height at the bottom, is
            // shared by both background views.
            layoutParams=new FrameLayout.LayoutParams(width/3*2,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity= Gravity.BOTTOM;
            ((VHHeader) holder).iv_redbag_pic_bg.setLayoutParams(layoutParams);
            ((VHHeader) holder).fl_redbag_pic_bg.setLayoutParams(layoutParams);


        }else {
            // Any view type other than the header and a grab record gets the comment layout.
            if (viewType == TYPE_ITEM_MONEY) {
                View convertView = LayoutInflater.from(context).inflate(R.layout.redbag_rush_listitem, parent,
                        false);

                holder = new VHChannel(convertView);
                ((VHChannel) holder).headUrl = (RoundCornerImageView) convertView.findViewById(R.id.new_friend_icon);
                ((VHChannel) holder).name = (TextView) convertView.findViewById(R.id.name);
                ((VHChannel) holder).money = (TextView) convertView.findViewById(R.id.money);
                ((VHChannel) holder).time = (TextView) convertView.findViewById(R.id.time);
            } else {
                View convertView = LayoutInflater.from(context).inflate(R.layout.comment_item_noage, parent,
                        false);

                holder = new VHItem(convertView);
                ((VHItem) holder).headUrl = (RoundCornerImageView) convertView.findViewById(R.id.comment_headUrl);
                ((VHItem) holder).name = (TextView) convertView.findViewById(R.id.comment_name);
                ((VHItem) holder).time = (TextView) convertView.findViewById(R.id.comment_time);
                ((VHItem) holder).content = (TextView) convertView.findViewById(R.id.comment_content);
            }
        }
        return holder;
    }

    VHHeader vhHeader;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        //根据不同的类型将数据填充到每个View中，position减1对应数据集合的下标
        final int type=this.getItemViewType(position);
        if( type== TYPE_HEADER) {
            vhHeader = (VHHeader) holder;
            // Re-reads the field, so a post set through setmUserInfo appears the next time
            // position 0 is bound.
            mUserInfo=getmUserInfo();
            myImageLoader.displayImageThump(mUserInfo.getPhoto(), vhHeader.headUrl);
            vhHeader.headUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile opens when nobody is signed in or the poster is someone else;
                    // the null check comes first so getAccount is never called on a missing user,
                    // and tapping one's own avatar does nothing.
                    if (MyApplication.userData==null||!mUserInfo.getUserAccount().equals(MyApplication.userData.getAccount())) {
                        Intent intent = new Intent(context, UserInfoChannelActivity.class);
                        intent.putExtra("account", mUserInfo.getUserAccount());
                        context.startActivity(intent);
                    }
                }
            });
            vhHeader.name.setTag(mUserInfo.getId());
            vhHeader.name.setText(mUserInfo.getNickName());
            // Text fallback: the post content when non-empty, else the packet's own message, else
            // a fixed default greeting when that message is empty too; SmileUtils turns the chosen
            // text into a Spannable.
            if (mUserInfo.getContent()!=null&&!mUserInfo.getContent().equals("")) {
                Spannable span = SmileUtils.getSmiledText(context, mUserInfo.getContent());
                vhHeader.content.setText(span, TextView.BufferType.SPANNABLE);
            }else{
                Spannable span = SmileUtils.getSmiledText(context, mUserInfo.getRedPackage().getMsg().equals("")?"恭喜发财，大吉大利":mUserInfo.getRedPackage().getMsg());
                vhHeader.content.setText(span, TextView.BufferType.SPANNABLE);

            }
            if (mUserInfo.getCreateTime() != null) {
                vhHeader.time.setText(DateUtils.formatDate(mUserInfo.getCreateTime()));
            }
            vhHeader.content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // An empty images string shows the wallet icon, otherwise the picture frame with the
            // image loaded into it; each branch sets both visibilities so a recycled header never
            // shows both.
            if (mUserInfo.getImages().equals("")){
                vhHeader.iv_redbag.setVisibility(View.VISIBLE);
                vhHeader.fl_redbag_pic.setVisibility(View.GONE);
                // Status 0 uses pic_wallet and any other status pic_wallet_empty; the picture
                // branch below makes the same split between word_qiang and word_guang.
                if (mUserInfo.getRedPackage().getStatus() != 0){
                    vhHeader.iv_redbag.setImageResource(R.drawable.pic_wallet_empty);
                }else {
                    vhHeader.iv_redbag.setImageResource(R.drawable.pic_wallet);
                }
                // The icon here and the picture frame below both pass the whole post to
                // onRedBagClick.
                vhHeader.iv_redbag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onRedBagClick(mUserInfo);
                    }
                });
            }else {
                vhHeader.iv_redbag.setVisibility(View.GONE);
                vhHeader.fl_redbag_pic.setVisibility(View.VISIBLE);
                myImageLoader.displayImageThump(mUserInfo.getImages(), vhHeader.iv_redbag_pic);
                if (mUserInfo.getRedPackage().getStatus() != 0){
                    vhHeader.iv_redbag_pic_state.setImageResource(R.drawable.word_guang);
                }else {
                    vhHeader.iv_redbag_pic_state.setImageResource(R.drawable.word_qiang);
                }
                vhHeader.fl_redbag_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickLitener.onRedBagClick(mUserInfo);
                    }
                });
            }

            // The comment tab's label carries the post's comment count.
            vhHeader.tv_comment.setText("评论（"+mUserInfo.getCommentNum()+"）");
            vhHeader.tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // changMode gets the tapped tab's id, so this path always applies the
                    // comment-tab styling before the callback runs.
                    changMode(v.getId());
                    mOnOperateClickLitener.onCommentTabClick();
                }
            });

            vhHeader.tv_people.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changMode(v.getId());
                    mOnOperateClickLitener.onRushTabClick();
                }
            });
        } else if(type==TYPE_ITEM_MONEY) {
            // Grab-record rows read the element at position - 1; any exception while binding is
            // logged under the tag TAG and leaves the rest of the row as it was, and an
            // OutOfMemoryError is caught without logging.
            final VHChannel vhChannel = (VHChannel) holder;
            try {
                final RedPackageDisPatch data = (RedPackageDisPatch) list.get(position - 1);
                myImageLoader.displayImageThump(data.getPhoto(), vhChannel.headUrl);
                vhChannel.headUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MyApplication.userData==null||!data.getUserAccount().equals(MyApplication.userData.getAccount())) {
                            Intent intent = new Intent(context, UserInfoChannelActivity.class);
                            intent.putExtra("account", data.getUserAccount());
                            context.startActivity(intent);
                        }
                    }
                });
                vhChannel.name.setText(data.getNickName());
                if (data.getCreateTime() != null) {
                    vhChannel.time.setText(DateUtils.formatDate(data.getCreateTime()));
                }
                vhChannel.money.setText("抢到了" + data.getAmount() + "元");
                // The handler is attached only if a listener is set at bind time, and it calls the
                // RedPackageDisPatch overload of onItemClick.
                if (mOnItemClickLitener != null) {
                    vhChannel.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickLitener.onItemClick(data);
                        }
                    });
                }
            }catch (Exception e){
                Log.e("TAG",e.toString());
            }catch (OutOfMemoryError e) {

            }
        }else if(type==TYPE_ITEM_COMMENT){
            final VHItem vhItem=(VHItem)holder;
            try {
                // Comment rows use the same offset; an exception stops binding, is logged, and the
                // row keeps whatever it showed before.
                final Comment data=(Comment)list.get(position - 1);
                myImageLoader.displayImageThump(data.getUserPhoto(), vhItem.headUrl);
                vhItem.headUrl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MyApplication.userData==null||!data.getUserAccount().equals(MyApplication.userData.getAccount())){
                            Intent intent=new Intent(context,UserInfoChannelActivity.class);
                            intent.putExtra("account",data.getUserAccount());
                            context.startActivity(intent);
                        }
                    }
                });
                vhItem.name.setText(data.getUserNickName());
                if (data.getCreateTime()!=null) {
                    vhItem.time.setText(DateUtils.formatDate(data.getCreateTime()));
                }
                String reply="";
                // Type 1 marks a reply: a reply label and the replied-to nickname are put in front
                // of the content before SmileUtils processes it.
                if(data.getType()==1){
                    reply="回复"+data.getReplyNickName()+"：";
                }
                Spannable span = SmileUtils.getSmiledText(context,reply+data.getContent());
                vhItem.content.setText(span, TextView.BufferType.SPANNABLE);

                if(mOnItemClickLitener!=null) {
                    vhItem.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickLitener.onItemClick(data);
                        }
                    });
                }
            }catch (Exception e){
                Log.e("TAG",e.toString());
            }
        }
    }

    /**
     * Restyles the tab bar in the last bound header: the tv_people id selects bg_tab_2 with the
     * people label pink, and any other id selects bg_tab_1 with the comment label pink. It needs
     * vhHeader to have been set by a header bind.
     */
    private void changMode(int id) {
        if(id==R.id.tv_people){
            vhHeader.ll_model.setBackgroundResource(R.drawable.bg_tab_2);
            vhHeader.tv_people.setTextColor(context.getResources().getColor(R.color.customer_pink));
            vhHeader.tv_comment.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            vhHeader.ll_model.setBackgroundResource(R.drawable.bg_tab_1);
            vhHeader.tv_people.setTextColor(context.getResources().getColor(R.color.white));
            vhHeader.tv_comment.setTextColor(context.getResources().getColor(R.color.customer_pink));
        }
    }

    @Override
    public int getItemCount() {
        // Adds one position for the header, so an empty list still shows the post.
        return list.size()+1;
    }
    @Override
    public int getItemViewType(int position) {
        // Shifts to a list index where -1 is the header; for example, position 2 checks
        // list.get(1). An element that is neither RedPackageDisPatch nor Comment keeps
        // TYPE_HEADER.
        int type=TYPE_HEADER;
        position=position-1;
        if(position==-1){
            type=TYPE_HEADER;
        }else if(list.get(position) instanceof RedPackageDisPatch) {
            type=TYPE_ITEM_MONEY;
        }else if(list.get(position) instanceof Comment){
            type=TYPE_ITEM_COMMENT;
        }
        return type;
    }
    class VHHeader extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView time;
        TextView content;
        ImageView iv_redbag;

        FrameLayout fl_redbag_pic;
        RoundCornerImageView iv_redbag_pic;
        FrameLayout fl_redbag_pic_bg;
        ImageView iv_redbag_pic_bg;
        ImageView iv_redbag_pic_state;

        TextView tv_people;
        TextView tv_comment;
        LinearLayout ll_model;
        public VHHeader(View itemView) {
            super(itemView);
        }
    }
    class VHItem extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView time;
        TextView content;
        public VHItem(View itemView) {
            super(itemView);
        }
    }
    class VHChannel extends RecyclerView.ViewHolder {
        RoundCornerImageView headUrl;
        TextView name;
        TextView money;
        TextView time;
        public VHChannel(View itemView) {
            super(itemView);
        }
    }
    private boolean isPositionHeader(int position) {
        return position == 0;
    }
    /**
     * Takes a raw list index, without the header offset.
     */
    private T getItem(int position) {
        return list.get(position);
    }
    /**
     * A null collection is ignored; otherwise the elements are appended and the whole adapter,
     * header included, is rebound.
     */
    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            list.addAll(collection);
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the live backing list, not a copy, so edits through it need a notify call.
     */
    public List<T> getData() {
        return list;
    }


    /**
     * Empties the list and rebinds; the header remains as the only row.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * onItemClick is overloaded: each row's handler calls the overload matching its element's
     * class, while onRedBagClick comes from the header's packet views.
     */
    public interface OnItemClickLitener
    {
        void onItemClick(Comment data);
        void onItemClick(RedPackageDisPatch data);
        void onRedBagClick(ChannelItemData mUserInfo);
    }
    /**
     * Called after the header tabs restyle; the implementer decides what the list holds for each
     * tab.
     */
    public interface OnOperateClickLitener
    {
        void onCommentTabClick();
        void onRushTabClick();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }
    public void setOnOperateClickLitener(OnOperateClickLitener mOnOperateClickLitener)
    {
        this.mOnOperateClickLitener = mOnOperateClickLitener;
    }

    public ChannelItemData getmUserInfo() {
        return mUserInfo;
    }

    /**
     * Setting the post does not notify the adapter; the header picks it up on its next bind.
     */
    public void setmUserInfo(ChannelItemData mUserInfo) {
        this.mUserInfo = mUserInfo;
    }
}

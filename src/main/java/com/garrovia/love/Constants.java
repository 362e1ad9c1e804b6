/*
 * Holds the REST endpoint templates and shared key strings that requests and stored user data are
 * built from. Every URL is the base address plus a path, and most carry %s slots that callers fill
 * with String.format in slot order, with the last slot of a "?sin=%s&" tail taking the sin value.
 * A URL ending in "?" or "&" is ready for more query pairs to be appended. The remaining fields
 * are fixed names and small int codes used as keys or compared by value, so changing one breaks
 * anything sent or saved under the old value.
 */
package com.garrovia.love;

public class Constants {
    /**
     * The property is read once, when Constants is first initialized, and every URL below is
     * concatenated from this value at that moment, so the property must be set before any field
     * here is touched; a later change has no effect. Because getProperty is not a constant
     * expression, none of these URLs are inlined into callers.
     */
    public static final String BASEURL = System.getProperty("garrovia.baseurl", "https://api.backend.example:8080/school-social-api/API/");
    public static final String REGIST = BASEURL + "user";
    public static final String LOGIN = BASEURL + "user/login";
    /**
     * Example: String.format(GETUSER, "abc") gives BASEURL + "user?sin=abc&", and further pairs
     * such as "page=1" can follow the trailing "&".
     */
    public static final String GETUSER = BASEURL + "user?sin=%s&";
    /**
     * Only the query tail with no base, for appending to a path built elsewhere.
     */
    public static final String SIG = "?sin=%s&";
    public static final String GETLASTVERSION = BASEURL + "version/android/latest";
     public static final String GETPROVINCE = BASEURL + "province";
     public static final String GETCITY = BASEURL + "province/%s/city";//获取城市
   public static final String GETSCHOOL = BASEURL + "school";//获取学校
   /**
    * Two slots, user id first and then sin: String.format(GALLERYADD, "42", "abc") yields BASEURL
    * + "user/42/gallery?sin=abc&". Too few arguments makes String.format throw, and extra ones are
    * ignored.
    */
   public static final String GALLERYADD = BASEURL + "user/%s/gallery?sin=%s&";//添加照片、动态照片

    /**
     * Slots fill in path order: user id, photo id, then sin.
     */
    public static final String GALLERYDEL = BASEURL + "user/%s/gallery/%s?sin=%s&";//删除一张员工照片 或动态墙上的照片(照片id,用户id)
    /**
     * Same string as GALLERYADD, so the URL alone does not tell the two requests apart.
     */
    public static final String GALLERYDELALL = BASEURL + "user/%s/gallery?sin=%s&";//删除所有员工照片 或动态墙上的照片(用户id)
    public static final String VOICEINTROUPLOAD = BASEURL + "file?sin=%s&";//上传文件（图像，或音频）。
    /**
     * No sin slot, only one %s for the dynamic id; the trailing "?" leaves the query open for
     * extra pairs.
     */
    public static final String GETONEDYNAMIC = BASEURL + "dynamic/%s?";//获取一条动态。（动态id）
    public static final String DYNAMICADD = BASEURL + "user/%s/dynamic?sin=%s&";//添加一条动态（我的：用户id）
    public static final String DYNAMICGREAT = BASEURL + "dynamic/%s/great?sin=%s&";//动态点赞。（动态id）
    public static final String DYNAMICCOMMENT = BASEURL + "dynamic/%s/comment?sin=%s&";//点击评论。
    public static final String DYNAMICSHARE = BASEURL + "dynamic/%s/share?sin=%s&";//增加动态分享次数（动态id）
    public static final String GETUSERCHANNEL = BASEURL + "user/%s/channel/items?sin=%s&";//获取用户的订阅帖子 （返回用户的订阅频道列表以及频道下的最近一条帖子）（用户id）
    /**
     * Fields without %s, such as this one, are complete URLs and need no formatting.
     */
    public static final String GETCHANNELS = BASEURL + "channels";//特权/转身/周末 频道
    public static final String AD = BASEURL + "ad";//广告
    public static final String BANNERS = BASEURL + "banners?";//广告
    public static final String ABOUTURL = BASEURL + "aboutUs";//关于我们
    public static final String SENDONECHANNEL = BASEURL + "channel/%s?sin=%s&";//根据频道发表帖子（频道id）
    public static final String GETONECHANNEL = BASEURL + "channel/%s?";//根据频道Id 获取 帖子
    public static final String SEARCHMAKEFRIEND = BASEURL + "makeFriend?";//交友 有筛选（学校，和年龄，多个用英文逗号隔开，也可以没有或者一个）
    public static final String SEARCHJIAOWANG = BASEURL + "makeFriend/recommended?";// 搜索交往推荐
    public static final String SEARCHPEOPLE = BASEURL + "user/search?sin=%s&";// 按用户名搜索
    public static final String FINDBACK_VERIFICATIONCODE = BASEURL + "forgotPassword/verificationCode";//忘记密码获取验证码
    public static final String REGIST_VERIFICATIONCODE = BASEURL + "register/verificationCode";//注册获取验证码
    public static final String RESETPASSWORD = BASEURL + "user/password";//重置密码
    public static final String GETUSERINFO = BASEURL + "user/%s?";//获取用户详情
    public static final String EDITUSERINFO = BASEURL + "user/%s?sin=%s&";//修改我的资料
    public static final String CATEGORYDYNAMICLIST = BASEURL + "/category/%s/dynamic?";//获取我的分组下的动态列表
    public static final String GETCATEGORYLIST = BASEURL + "category?";//公共分组下的相应动态
    public static final String DYNAMICCOLLECT = BASEURL + "category/%s/collect?sin=%s&";//分组收藏  向自定义分组结合中添加元素（动态id,自定义分组id）
    /**
     * Three slots, in order: user id, category id, sin.
     */
    public static final String CATEGORYELETE = BASEURL + "user/%s/category/%s?sin=%s&";//删除想相应的分组结合（用户id，自定义分组id）
    public static final String GETRULE = BASEURL + "rule?";//积分任务表
    public static final String DYNAMICDELETE = BASEURL + "user/%s/dynamic/%s?sin=%s&";//用户删除自己的动态
    public static final String SENDREPORT = BASEURL + "user/%s/report?sin=%s&";//提交举报信息，被举报人，举报原因（举报类型id），举报证据
    public static final String GETROLE = BASEURL + "role?sin=%s&";//获取职务信息
    public static final String DYNAMICABOUTME = BASEURL + "user/%s/dynamic/aboutMe?sin=%s&";//获取关于我的动态（用户id）
    public static final String DYNAMICABOUTONE = BASEURL + "user/%s/action?sin=%s&";//获取某个用户的动态

    public static final String GETJOB = BASEURL + "job";//获取行业
    public static final String IMAGERESIZE = BASEURL + "image/resize?sin=%s&";
    public static final String SETPICBG = BASEURL + "user/%s/background?sin=%s&";//设置背景照片（用户id），参数：photoId
    public static final String GETMYCOLLECTCATEGORY = BASEURL + "user/%s/category?sin=%s&";//查看分组列表
    /**
     * Two id slots, channel then item, and no sin.
     */
    public static final String GETONECHANNELDETAIL = BASEURL + "channel/%s/item/%s?";//特权/转身/周末 详情
    /**
     * Three slots: channel id, item id, and sin as the third.
     */
    public static final String CHANNELGREAT = BASEURL + "channel/%s/item/%s/great?sin=%s&";//动态点赞(频道id，帖子id,用户id)
    public static final String CHANNELCOMMENT = BASEURL + "channel/%s/item/%s/comment?sin=%s&";//动态评论(频道id，帖子id,用户id)
    public static final String UPLOADIMAGENEW = BASEURL + "image?sin=%s&";//保存未裁切的新

    public static final String SAVEIMAGE = BASEURL + "image/save?sin=%s&";//保存裁切后的新
    public static final String DELFRIEND = BASEURL + "/user/%s/friend/%s?sin=%s&";//删除好友(我的:用户id，好友：用户id)
    public static final String DELBEAUTYIMG = BASEURL + "beauty/img?sin=%s&";//删除选美照片,(我的用户id)
    public static final String BEAUTY = BASEURL + "beauty";//选美
    public static final String BEAUTYCHECK = BASEURL + "beauty/check?sin=%s&";//选美检查
    public static final String BEAUTYGAMEENABLED = BASEURL + "game/enabled?sin=%s&";//选美活动是否开启
    public static final String GETGAMELIST = BASEURL + "game?";//获取活动列表
    public static final String BEAUTYSIGNUP = BASEURL + "beauty?sin=%s&";//报名选美，我的：用户id
    public static final String BEAUTYDETAIL = BASEURL + "beauty/%s?sin=%s&";//选美详情(选美id,用户id)
    /**
     * Slots: game id, beauty id, sin.
     */
    public static final String BEAUTYVOTE = BASEURL + "game/%s/beauty/%s?sin=%s&";//给选美投票(活动id,选美id,用户id)
    /**
     * Equal to DELBEAUTYIMG, so the URL alone does not separate adding a photo from deleting one.
     */
    public static final String BEAUTYADDIMG = BASEURL + "beauty/img?sin=%s&";//添加自己的选美照片,(我的用户id)
    public static final String SETFIRSTBEAUTY = BASEURL + "beauty/img/def?sin=%s&";//设置第一张选美图,(我的用户id)
    public static final String GETBALANCE = BASEURL + "user/%s/balance?sin=%s&";//获取当前余额
    public static final String WITHDRAWCASH = BASEURL + "user/%s/withdrawCash?sin=%s&";//提现，参数：提现金额，提现方式

    public static final String GETORDERID = BASEURL + "order?sin=%s&";//participantId  payMoney payWay 获取充值订单号
    /**
     * ZFBPAY and WXPAY share one slot layout: order id, then sin.
     */
    public static final String ZFBPAY = BASEURL + "alipay/order/%s?sin=%s&";//根据订单号，获取支付宝交易
    public static final String WXPAY = BASEURL + "tenpay/order/%s?sin=%s&";//根据订单号，获取微信交易
    public static final String GETDEALLIST = BASEURL +"user/%s/trade?sin=%s&";//获取交易列表
    public static final String SENDREDBAG = BASEURL +"redPacket/handOut?sin=%s&";//userId money 发红包
    public static final String RUSHREDBAG = BASEURL +"redPacket/%s/rush?sin=%s&";//抢红包
    public static final String GETCONFIG = BASEURL +"config?";//获取配置类信息
    public static final String RECEIVEDREDBAGLIST = BASEURL +"redPacket/receivedList?sin=%s&";//获取用户所收到的红包
    public static final String SENDREDBAGLIST = BASEURL +"redPacket/handOutList?sin=%s&";//获取用户所发出的红包
    public static final String ALIVE = BASEURL +"user/%s/alive?sin=%s&";// 标记用户在线状态
    /**
     * MODIFYGROUP, GETGROUPINFO and CLOSEGROUP are the same string, as are JOINGROUP and
     * LEAVEGROUP, so only what travels with the request can tell these apart.
     */
    public static final String MODIFYGROUP = BASEURL +"chatGroup/%s?sin=%s&";//编辑群聊资料（群聊id，群聊名称，简介，公告，模式）
    /**
     * Slots: group id, user id, sin.
     */
    public static final String JOINGROUP = BASEURL +"chatGroup/%s/user/%s?sin=%s&";//加入群聊（群聊id，用户id）
    public static final String GETGROUPINFO = BASEURL +"chatGroup/%s?sin=%s&";//查看群聊详情（群聊id）
    public static final String GETGROUPMEMBER = BASEURL +"chatGroup/%s/members?sin=%s&";//查看群聊成员（群聊id）
    public static final String LEAVEGROUP = BASEURL +"chatGroup/%s/user/%s?sin=%s&";//离开群聊（群聊id，用户id）
    public static final String CREATEORGOINGROUP = BASEURL +"user/%s/chatGroups?sin=%s&";//用户所加入、所创建的聊天群组，参数：icon  name（字符串）
    public static final String CLOSEGROUP = BASEURL +"chatGroup/%s?sin=%s&";//解散聊天群组（聊天群id）
    public static final String NEWMSGABOUTME = BASEURL +"user/%s/aboutMe?sin=%s&";//新消息
    public static final String GETMYFOLLOW = BASEURL +"user/%s/iAttentive?sin=%s&";//获取我关注了的用户列表（用户id）
    public static final String GETFOLLOWME = BASEURL +"user/%s/attentiveMe?sin=%s&";//获取关注我的用户列表（我的：用户id）
    /**
     * Same string as UNFOLLOWOTHER.
     */
    public static final String FOLLOWOTHER = BASEURL +"user/%s/attentive?sin=%s&";//关注用户(对方：用户id)
    public static final String UNFOLLOWOTHER = BASEURL +"user/%s/attentive?sin=%s&";//取消关注用户(对方：用户id)

    public static final String ADDFRIENDREQUEST = BASEURL +"user/%s/friend/request?sin=%s&";//添加好友请求
    public static final String GETFRIENDSLIST = BASEURL +"user/%s/friend?sin=%s&";//获取好友列表
    /**
     * Same string as ADDFRIENDREQUEST.
     */
    public static final String GETNEWFRIENDSLIST = BASEURL +"user/%s/friend/request?sin=%s&";//获取新朋友列表
    /**
     * Slots: own user id, requester's user id, sin.
     */
    public static final String OPREQUEST = BASEURL +"user/%s/friend/request/%s?sin=%s&";//同意好友添加（我的用户id，对方请求用户id）

    /**
     * Its value "friendRequest" differs from NEWFRIENDSREQUEST's "newFriendRequest", so code
     * matching one key will not match the other.
     */
    public static final String PREF_FRIENDREQUEST = "friendRequest";

    /**
     * Fixed at "2.0" and independent of BuildConfig.VERSION_NAME, so changing one does not change
     * the other.
     */
    public static final String VERSION = "2.0";

    /**
     * Unlike the other fields this one is not final, so code can replace it at runtime and every
     * later reader sees the new value.
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String SHAREDPREFERENCES_MYUSERDATA = "sharedpreferences_myuserdata";
    public static final String SHAREDPREFERENCES_OTHER = "sharedpreferences_other";
    public static final String HUANXINPWD = "YOUR_HUANXIN_PASSWORD";

    /**
     * Directory codes run 0 to 4, with DERECTORY_HEAD as 0; each must stay unique, since a code
     * only helps if it maps to one target.
     */
    public static final int DERECTORY_GALLERY = 1;
    public static final int DERECTORY_DYNAMIC = 2;
    public static final int DERECTORY_CHANNEL = 3;
    public static final int DERECTORY_BEAUTY = 4;//选美
    public static final int DERECTORY_HEAD = 0;//头像

    /**
     * These reuse 0 and 1, which equal DERECTORY_HEAD and DERECTORY_GALLERY, so a TYPE_ value and
     * a DERECTORY_ value must not be compared with each other.
     */
    public static final int TYPE_CATEGORY = 0;
    public static final int TYPE_DYNAMIC = 1;

    /**
     * A non-static inner class, but its members are compile-time constants read as
     * Constants.USERINFO.X with no instance needed; the values are the string keys for user
     * fields.
     */
    public class USERINFO{
        public static final String SCHOOL = "school";
        public static final String PHONE = "phone";
        public static final String ACCOUNT = "account";
        /**
         * The name is spelled PASSWROD while the value is "password"; code must refer to the name
         * as spelled.
         */
        public static final String PASSWROD = "password";
        public static final String HEADIMG = "headImg";
        public static final String SCHOOLID = "schoolId";
        public static final String USERNAME = "username";
        public static final String PHOTO = "photo";
        public static final String SIGNATURE = "signature";
        public static final String CITY = "city";
        public static final String ORIGNALCITYID = "orignalCityId";//原籍
        public static final String ORIGNALPROVINCEID = "orignalProvinceId";
        public static final String ENTRANCETIME = "entranceTime";//入学年份
        public static final String MAJOR = "major";//专业
        public static final String TOKEN = "token";
        public static final String AGE = "age";
        public static final String BIRTHDAY = "birthday";
        /**
         * These three keys differ only in the size part of the value.
         */
        public static final String PHOTO50X50 = "photo50X50";
        public static final String PHOTO100X100 = "photo100X100";
        public static final String PHOTO150X150 = "photo150X150";
        public static final String JOB = "job";
        public static final String JOBID = "jobId";
        public static final String BALANCE = "balance";//余额
        public static final String SEX= "sex";
        public static final String ROLES = "roles";//职务
    }

    public static final String NEWFRIENDSREQUEST = "newFriendRequest";//新的好友申请
    /**
     * The value "newFriendStratTime" is spelled differently from the name; only the value is what
     * gets matched.
     */
    public static final String NEWFRIENDSTARTTIME = "newFriendStratTime";//新的好友开始接收时间
    public static final String NEWABOUTME = "newAboutMe";//新的关于我
    public static final String NEWREDBAG = "newRedBag";//新的红包

    // 账号在别处登录
    public static final String ACCOUNT_REMOVED = "account_removed";

    /**
     * All item keys share the "item_" prefix, and each value must stay unique so one item is not
     * taken for another.
     */
    public static final String CHAT_ROBOT = "item_robots";
    public static final String CHAT_ROOM = "item_chatroom";
    public static final String ADD_FRIEND = "item_addfriend";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    // 这个cmd消息，表示一个透传消息，cmd后面，可以自定义其他字段作为参数
    public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
    // 打电话cmd消息
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    /**
     * Kept distinct from MESSAGE_ATTR_IS_VOICE_CALL, so a message can carry either flag.
     */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}

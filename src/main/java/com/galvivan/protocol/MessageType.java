/*
 * Gives each kind of protocol message a fixed 32-bit code, grouped by feature into blocks such as
 * heartbeat, shared radio lists, accounts, home page, user centre, notifications and pulls,
 * circles, recordings, topics, activities, albums, hardware control, uploads, reports, payments,
 * paid albums and live streams. The class declares only public static final int fields set from
 * hex literals, so each one is a compile-time constant. It can serve as a switch case label, and
 * the compiler copies its value into every class that reads it, so changing a value means
 * recompiling those readers. Codes in one block mostly share their upper 16 bits and differ in the
 * lower 16.
 */
package com.galvivan.protocol;

/**
 * There are no methods or instance fields. Because every field is a constant expression, reading
 * one from another class does not trigger initialization of this class.
 */
public class MessageType {

	/**
	 * Every literal in this class starts with a hex digit of 8 or higher, so each sets the top bit
	 * and is negative as a signed Java int; a hex literal may fill all 32 bits, so no cast is
	 * needed. Here 0xb000b000 is 2952835072 unsigned, and 2952835072 minus 4294967296 gives
	 * -1342132224, the number a decimal log shows. Widening to long sign-extends it to
	 * 0xffffffffb000b000, so comparing with an unsigned value held in a long needs a 0xFFFFFFFFL
	 * mask first.
	 */
	public static final int HEARTBEAT = 0xb000b000;


	//-----------------FM公用数据包-----------------
	public static final int HOT_SEARTCH_LIST = 0xf002f001;

    /**
     * 电台列表
     */
    public static final int RADIO_STATION_LIST = 0xf002f002;

    /**
     * 专辑分类列表
     */
    public static final int SECTION_REL_LIST = 0xf002f010;

    /**
     * 发现banner
     */
    public static final int DISCOVER_BANNER = 0xf002f005;

    /**
     * 最新电台接口
     */
    public static final int NEW_ANCHOR_LIST = 0xf002f016;

    /**
     * 左侧专辑数据
     */
    public static final int SECTION_SUMMARY_LIST = 0xf002f011;

    /**
     * 发现主播列表
     */
    public static final int DISCOVER_ACTIVEUSER = 0xf002f004;

    /**
     * 热门话题
     */
    public static final int DISCOVER_POPULARTOPICS = 0xf002f003;

    /**
     * 直播大厅，不需要分页
     */
    public static final int LIVE_RESERVE_LIST = 0xf015f004;

    /**
     * Shares the 0xf002 upper half with the list codes above. LIVE_RESERVE_LIST in the same block
     * carries 0xf015, the upper half of the live-stream codes at the end of the class, so the
     * block a constant is declared in does not fix its upper half.
     */
    public static final int PICKED_NEW_ANCHOR_LIST = 0xf002f008;

    /**
     * Lower halves here read like decimal counting written in hex digits: this one is ...f009 and
     * SECTION_REL_LIST is ...f010, which is 7 larger as a number because ...f00a to ...f00f are
     * not used. Adding 1 to a code therefore does not give the next listed code.
     */
    public static final int PICKED_NEW_VOICE_LIST = 0xf002f009;

    public static final int DISSERTATION_LIST = 0xf002f006;

    /**
     * The 0xf002 codes are declared out of numeric order. Sorted, they show ...f001 to ...f011 all
     * taken, plus ...f016, with ...f012 to ...f015 free.
     */
    public static final int DISSERTATION_ALBUM_LIST = 0xf002f007;


	//----------------------------------------
	public static final int ACOUNT_LOGIN = 0xa001a001;
	/**
	 * Logout and the rest of the account codes use the 0xf001 upper half, but ACOUNT_LOGIN above
	 * is 0xa001a001. Grouping messages by their upper 16 bits therefore places login apart from
	 * every other account message.
	 */
	public static final int ACOUNT_LOGOUT = 0xf001f002;//注销登录

    public static final int ACOUNT_EMAIL_CODE = 0xf001f019;   //邮件验证码
    public static final int ACOUNT_EMAIL_VERYFI = 0xf001f021;   //邮件验证码验证
    public static final int ACOUNT_ID_ARRAY = 0xf001f018;   //用户唯一标识（手机号、邮箱、第三方ID）数组
    public static final int ACOUNT_SIGN_ANONYMOUS = 0xf001f016;   //判断是否匿名登录
    public static final int ACOUNT_OBTAIN_PHONE_CONTACT = 0xf001f012;   //通过手机联系人拉取喜播好友
    public static final int ACOUNT_BIND_PHONE_NUMBER = 0xf001f010;   //绑定手机
    public static final int ACOUNT_PASSWORD_VERIFY = 0xf001f027;     //验证码效验
    public static final int ACOUNT_MESSAGE_VERYFI = 0xf001f026;     //短信验证码验证
    public static final int ACOUNT_MESSAGE_CODE = 0xf001f025;     //获取短信验证码
    public static final int ACOUNT_NUM_VERIFY = 0xf001f020;     //效验手机号是否已注册
    public static final int ACOUNT_RESET_PASSWORD = 0xf001f022;     //重置密码
    public static final int ACOUNT_BIND_THIRD_PARTY = 0xf001f003;     //绑定第三方账号
    public static final int ACOUNT_UNBIND_THIRD_PARTY = 0xf001f004;     //解绑定第三方账号
    public static final int ACOUNT_FILL_IN_PERSONAL_PROFILE = 0xf001f005;     //补充个人资料
    public static final int ACOUNT_REGISTER = 0xf001f001;     //注册
    /**
     * Account lower halves span ...f001 to ...f028 in no particular order. The values ...f006 to
     * ...f009, ...f011, ...f013 to ...f015, ...f017, ...f023 and ...f024 are absent, so the
     * highest value alone does not show which slots are free.
     */
    public static final int ACOUNT_BIND_STATUS = 0xf001f028;     //查询手机/邮箱/第三方绑定状态


	//-----------------首页接口-----------------
    //首页
	public static final int MAINPAGE_UPDATE_STATUS = 0xf003f012;  //首页状态更新
	/**
	 * MAINPAGE_UPDATE_STATUS is ...f012 and this is ...f013, next to ...f015 for
	 * MAINPAGE_SUB_ALBUM_CHG; ...f009 and ...f014 are not declared in the 0xf003 block.
	 */
	public static final int MAINPAGE_FRIEND_NEW = 0xf003f013;  //首页朋友最新动态更新
	public static final int MAINPAGE_FRIEND = 0xf003f001;  //首页朋友动态列表
	public static final int MAINPAGE_GROUP = 0xf003f002;  //首页圈子列表
    public static final int MAINPAGE_SUBSCRIPTION = 0xf003f003;  //首页追专辑更新
    public static final int MAINPAGE_REC_ALBUM = 0xf003f004;  //首页推荐专辑更新
    /**
     * Home-page load and update pairs have separate values: GROUP_INIT ...f005 with GROUP_INC
     * ...f008, and SUBSCRIPTION_INIT ...f007 with SUBSCRIPTION_INC ...f010.
     * MAINPAGE_REC_ALBUM_INIT ...f006 has no constant with an INC suffix.
     */
    public static final int MAINPAGE_GROUP_INIT = 0xf003f005;  //首页圈子初始化
    public static final int MAINPAGE_SUBSCRIPTION_INIT = 0xf003f007;  //首页专辑初始化
    public static final int MAINPAGE_REC_ALBUM_INIT = 0xf003f006;  //首页推荐专辑初始化
    public static final int MAINPAGE_GROUP_INC = 0xf003f008;  //首页圈子更新
    public static final int MAINPAGE_SUBSCRIPTION_INC = 0xf003f010;  //首页专辑增量更新
    public static final int MAINPAGE_ALBUM_CLICK = 0xf003f011;  //首页专辑点击
    public static final int MAINPAGE_SUB_ALBUM_CHG = 0xf003f015;  //首页已关注专辑变化更新

    //用户中心首页
	public static final int USER_SEARCH_USER = 0xf004f001;
	/**
	 * All user-centre codes use the 0xf004 upper half and reach ...f065 in the lower half. They
	 * are declared in several runs rather than one sorted list, so checking a new value means
	 * scanning every run.
	 */
	public static final int USER_VIEW_PERSONAL_INFO = 0xf004f002;
	public static final int USER_VOICES_LIST_FRIENDS_LIKE = 0xf004f032;    //喜欢过的
	public static final int USER_VOICE_LIST = 0xf004f004;    //录音列表
	public static final int USER_VOICE_LIST_LIKED = 0xf004f005;    //喜欢的
	public static final int USER_VOICE_LIST_COMMENTED = 0xf004f006;    //评论过的
	public static final int USER_LIST_FOLLOWING = 0xf004f007;
	public static final int USER_LIST_FOLLOWER = 0xf004f008;
	public static final int USER_FOLLOW = 0xf004f009;
	public static final int USER_UNFOLLOW = 0xf004f010;
	public static final int USER_NOTIFICATION_LIST = 0xf004f011;
	public static final int USER_MESSAGE_LIST = 0xf004f012;
	public static final int USER_NOTIFICATION_SETTING = 0xf004f013;
	public static final int USER_NOTIFICATION_SETTING_SAVE = 0xf004f014;
	public static final int USER_NOTIFICATION_MESSAGE_BODY_DESCRIPTION = 0xf004f015;

	/**
	 * Friend lists have several distinct codes: ...f036 here, USER_FRIEND ...f040, and the INIT
	 * and INC pair further down, which ends at ...f048. Each needs its own case wherever these
	 * messages are dispatched.
	 */
	public static final int USER_LIST_FRIEND = 0xf004f036;    //好友列表
	public static final int USER_MESSAGE_LIST_FRIENDS_CREATE_ALBUMS = 0xf004f030;    //创建的专辑
	public static final int USER_MESSAGE_LIST_FRIENDS_SUBSCRIBE_ALBUMS = 0xf004f031; // 订阅的专辑
	public static final int USER_MESSAGE_LIST_FRIENDS = 0xf004f029;    //消息列表
	public static final int USER_CIRCLE_LIST_FRIENDS_PARTICIPATE = 0xf004f033; //邀我加入的圈子
	public static final int USER_TYPES_SETTING= 0xf004f034;
	public static final int USER_COMMENT_AND_REPLY= 0xf004f035; //评论
	public static final int USER_FAVORITE_VOICE_LIST= 0xf004f038; //收藏
	public static final int USER_FAQ_INDEXES= 0xf004f017; //FAQ分类
	public static final int USER_COMMENT_USER_FAQ_INDEXES= 0xf004f018; //FAQ列表
	public static final int USER_FEEDBACK= 0xf004f016; //用户反馈

	public static final int USER_NULL_COLLECTION_LIST = 0xf004f020;
	public static final int USER_EDIT_COLLECTION = 0xf004f021;
	public static final int USER_DELETE_COLLECTION = 0xf004f022;
	public static final int USER_MESSAGE_INDEX_LIST = 0xf004f023;
	public static final int USER_MESSAGE_DETAIL_LIST = 0xf004f024;
	public static final int USER_SEND_MSG = 0xf004f025;
	public static final int USER_DELETE_MSG = 0xf004f026;
	public static final int USER_READ_MSG = 0xf004f027;

    public static final int USER_MESSAGE_LIST_COMMENT= 0xf004f028; //我的消息_评论
    public static final int USER_FRIEND = 0xf004f040; //我的好友
    public static final int USER_THIRD_FRIENDS = 0xf004f045; //第三方好友获取
    public static final int USER_CUSTOMER_SEND_PRIVATE_MSG = 0xf004f042; //发送消息
    public static final int USER_CUSTOMER_READ_PRIVATE_MSG = 0xf004f043; //发送已读消息
    /**
     * USER_ADD_COLLECTION is ...f053, while USER_EDIT_COLLECTION and USER_DELETE_COLLECTION are
     * ...f021 and ...f022. Add, edit and delete for collections sit in separate numeric runs.
     */
    public static final int USER_ADD_COLLECTION = 0xf004f053; //添加收藏
    public static final int USER_DELETE_FAVORITES = 0xf004f054;
    public static final int USER_EDIT_FAVORITES = 0xf004f055;
    public static final int USER_FAVORITES_LIST_INC = 0xf004f056;
    /**
     * In the favorites codes each INC value is one below its INIT partner: list ...f056 and
     * ...f057, voice list ...f058 and ...f059. That is the reverse of the home-page pairs, so the
     * order of two values does not show which one is the first load.
     */
    public static final int USER_FAVORITES_LIST_INIT = 0xf004f057;
    public static final int USER_FAVORITES_VOICE_LIST_INC = 0xf004f058;
    public static final int USER_FAVORITES_VOICE_LIST_INIT = 0xf004f059;
    public static final int USER_FAV_VOICE_INC = 0xf004f065;
    /**
     * Carries the 0xf004 upper half of the user block even though its name has no USER prefix, so
     * a name's prefix does not reliably give a code's group.
     */
    public static final int APP_RECOMMEND = 0xf004f041; //推荐App

    /**
     * The INC codes ...f048 to ...f051 are declared beside their INIT partners, which take lower
     * values: following has INC ...f049, discovery has INIT ...f019 with INC ...f050, and personal
     * recordings have INIT ...f047 with INC ...f051.
     */
    public static final int USER_LIST_FRIEND_INIT = 0xf004f017; //好友列表初始化
    public static final int USER_LIST_FRIEND_INC = 0xf004f048; //好友列表变化更新
    public static final int USER_LIST_FOLLOWING_INIT = 0xf004f018; //我的关注的初始化
    public static final int USER_LIST_FOLLOWING_INC = 0xf004f049; //我的关注的增量更新
    public static final int USER_LIST_FOLLOWER_CHG = 0xf004f062;
    public static final int USER_LIST_FOLLOWER_NEW = 0xf004f063;
    public static final int USER_SEARCH_FOLLOWER = 0xf004f064;
    public static final int USER_FAVORITE_VOICE_LIST_INIT = 0xf004f019; //发现初始化数据
    public static final int USER_FAVORITE_VOICE_LIST_INC = 0xf004f050; //发现增量更新数据
    public static final int USER_VOICE_LIST_INTI = 0xf004f047; //个人录音初始化
    public static final int USER_VOICE_LIST_INC = 0xf004f051; //个人录音增量更新


	//-----------------好友接口-----------------
	public static final int COMMON_ACP_FRIEND = 0xf009f005;
	/**
	 * Although headed as friend messages, the 0xf009 block also holds version checks, reconnect,
	 * reports, splash, notification, private-message and delete pushes. They all share one upper
	 * half and their lower halves interleave, so the value does not separate friend traffic from
	 * the rest.
	 */
	public static final int COMMON_VERIFY_VERSION = 0xf009f001;
	public static final int COMMON_VERSION_DESC = 0xf009f017;
	public static final int COMMON_RECONNECT = 0xf009f003;
	public static final int COMMON_REPORT = 0xf009f002;
	public static final int COMMON_REQ_FRIEND = 0xf009f004;
	public static final int COMMON_REJ_FRIEND = 0xf009f006;
	public static final int COMMON_RADIO_NOTIF = 0xf009f009;
	public static final int COMMON_NEWS_NOTIF = 0xf009f007;
	public static final int COMMON_SYS_NOTIF = 0xf009f008;
	public static final int COMMON_GROUP_MSG = 0xf009f012;
	public static final int COMMON_READ_PRIVATE_MSG_PUSH = 0xf009f013;
	public static final int COMMON_DETLE_MANY_NOTIF = 0xf009f014;
	public static final int COMMON_DEL_NOTIF = 0xf009f015;
	public static final int COMMON_SPLASH = 0xf009f016;
	public static final int COMMON_PRIVATE_MSG = 0xf009f010;
	/**
	 * The later pushes ...f018 to ...f025 are listed out of order after ...f016. ...f011, ...f019,
	 * ...f023 and ...f024 do not appear among the 0xf009f codes.
	 */
	public static final int COMMON_PUSH_GROUP_MSG = 0xf009f022;  //组群消息
	public static final int COMMON_RECOMMEND_ALBUM = 0xf009f021;  //推荐专辑
	public static final int COMMON_RECOMMEND_USER = 0xf009f020;  //推荐用户
	public static final int COMMON_REQ_GROUP = 0xf009f025;  //组群用户请求
	public static final int COMMON_PUSH_DEL = 0xf009f018;  //消息删除推送

	//拉取推送
	public static final int COMMON_PULL_NEWS_NOTIF = 0xf009c007;
	/**
	 * Pull codes keep the 0xf009 upper half and change the first hex digit of the lower half from
	 * f to c. For example, COMMON_PULL_NEWS_NOTIF 0xf009c007 matches COMMON_NEWS_NOTIF 0xf009f007,
	 * and clearing 0xf000 and then setting 0xc000 in 0xf009f007 gives exactly 0xf009c007. The
	 * match is by digits only: COMMON_PULL_GROUP_NOTIF is ...c016, whose push-side digits belong
	 * to COMMON_SPLASH ...f016.
	 */
	public static final int COMMON_PULL_RADIO_NOTIF = 0xf009c009;
	public static final int COMMON_PULL_SYS_NOTIF = 0xf009c008;
	public static final int COMMON_PULL_REQ_FRIEND = 0xf009c004;
	public static final int COMMON_PULL_ACP_FRIEND = 0xf009c005;
	public static final int COMMON_PULL_REJ_FRIEND = 0xf009c006;
	public static final int COMMON_PULL_PRIVATE_MSG = 0xf009c010;
	public static final int COMMON_PULL_GROUP_NOTIF = 0xf009c016;
	public static final int COMMON_PULL_DEL = 0xf009c015;
	/**
	 * Apart from the group one, each pull here has a push constant with the same last three
	 * digits. For example, COMMON_PULL_DEL ...c015 lines up with COMMON_DEL_NOTIF ...f015, and
	 * this one with COMMON_READ_PRIVATE_MSG_PUSH ...f013.
	 */
	public static final int COMMON_PULL_READ_PRIVATE_MSG = 0xf009c013;

	/**
	 * Circle codes use the 0xf006 upper half with lower halves ...f001 to ...f032, declared in no
	 * numeric order. Of that range only ...f011 and ...f027 are not declared.
	 */
	public static final int GROUP_DELETE_VOICE = 0xf006f012;    //删除圈子录音
	public static final int GROUP_DELETE_MEMBER_MANY = 0xf006f015;    //删除圈子文件
	public static final int GROUP_MEMBER_INC = 0xf006f026;    //新增成员推送
	public static final int GROUP_MEMBERS_INIT = 0xf006f018;    //初始化成员列表
	public static final int GROUP_VOICES_INIT = 0xf006f019;    //初始化录音列表
	public static final int GROUP_VOICE_NOT_JOINED= 0xf006f030;    // 我 没有 参加圈子 获取的 录音,不是成员才能使用
	public static final int GROUP_VOICES_INC = 0xf006f022;    //增量数据推送
	/**
	 * Circle recording updates have three consecutive but distinct codes: INC ...f022, CHG ...f023
	 * and NEW ...f024. A handler must match each one separately.
	 */
	public static final int GROUP_VOICES_NEW = 0xf006f024;    //新录音推送
	public static final int GROUP_MEMBERS_INC = 0xf006f021;    //修改成员推送
	public static final int GROUP_DISCUSS_NEW = 0xf006f025;    //初始化评论推送
	public static final int GROUP_SHARE_VOICE = 0xf006f010;  //分享语音
	public static final int GROUP_SEND_DISCUSS = 0xf006f013;  //发送评论
	public static final int GROUP_DELETE_MEMBER = 0xf006f004;  //删除圈子成员
	public static final int GROUP_DISMISS = 0xf006f002;  //解散圈子
	public static final int GROUP_EDIT_INFOMATION = 0xf006f003;  //设置圈子
	public static final int GROUP_INIT= 0xf006f014;  //获取圈子
	public static final int GROUP_MEMBERS = 0xf006f006;  //获取圈子成员列表数据包协议
	public static final int GROUP_INVITE = 0xf006f005;  //邀请好友数据包协议
	public static final int GROUP_INVITE_MANY = 0xf006f016;  //多个邀请好友数据包协议
	public static final int GROUP_DISCUSS = 0xf006f008;  //获取圈子评论列表协议
	public static final int GROUP_VOICES = 0xf006f007;  //获取圈子录音列表协议
	public static final int GROUP_APPLY = 0xf006f031;  //圈子申请
	public static final int GROUP_APPLY_DEAL = 0xf006f032;  //审批圈子
	public static final int GROUP_CREATE = 0xf006f001;  //创建圈子id+长度+名字
	public static final int GROUP_MAINPAGE = 0xf006f009;  //圈子主页
	public static final int GROUP_VOICES_CHG = 0xf006f023;  //圈子录音最新动态
	public static final int GROUP_DISCUSS_INIT= 0xf006f017;  //我参与的圈子录音评论
	public static final int GROUP_DISCUSS_INC= 0xf006f020;  //我参与的圈子录音评论更新
	public static final int GROUP_RECOMMEND = 0xf006f029;    //推荐圈子列表

	public static final int GROUP_CHG_INIT = 0xf006f028;    //聊天初始化
	
	/**
	 * Recording codes share 0xf005. VOICE_ADD_FAVORITES ...f018 and VOICE_ADD_TO_FAVORITE ...f013
	 * are different values, as are VOICE_DELETE_FAVORITES ...f019 and VOICE_REMOVE_FROM_FAVORITE
	 * ...f014, so a case for one pair does not catch the other.
	 */
	public static final int VOICE_ADD_FAVORITES= 0xf005f018;  //添加录音到收藏夹
	public static final int VOICE_APP_RELEASE = 0xf005f023; //新数据包现在看起来象一张详细信息表，
	public static final int VOICE_COMMENT = 0xf005f010;  //发表评论
	public static final int VOICE_COMMENT_LIST = 0xf005f002;   //录音评论列表容数据包转发
	public static final int VOICE_DELETE = 0xf005f009;  //删除
	public static final int VOICE_DELETE_COMMENT = 0xf005f011;  //删除评论
	public static final int VOICE_DELETE_FAVORITES= 0xf005f019;  //删除录音从收藏夹
	public static final int VOICE_INFO = 0xf005f003;   //录音详细信息
	public static final int VOICE_LIKE = 0xf005f007;   //喜欢
	public static final int VOICE_LIKED_USER_LIST = 0xf005f001;  //喜欢用户列表容数据包转发


	public static final int VOICE_LIKE_CANCLE = 0xf005f008;   //取消喜欢
	public static final int VOICE_PLAY = 0xf005f012;  //播放
	public static final int VOICE_RELEASE = 0xf005f004;   //发布录音容
	public static final int VOICE_REPOST = 0xf005f005;   //转发
	public static final int VOICE_SEARCH= 0xf005f006;   // 搜索录音,添加语音搜索
	/**
	 * Recording lower halves fill ...f001 to ...f020 completely; VOICE_APP_RELEASE sits at
	 * ...f023, past a gap at ...f021 and ...f022.
	 */
	public static final int VOICE_TAG_LIST = 0xf005f020;  //标签录音列表
	public static final int VOICE_ADD_TO_FAVORITE= 0xf005f013;  //添加录音到收藏夹
	public static final int VOICE_REMOVE_FROM_FAVORITE = 0xf005f014;   //删除录音从收藏夹
	public static final int VOICE_REPLY_LIST_TO_A_COMMENT= 0xf005f017;  //回复列表
	public static final int VOICE_REPLY_TO_A_COMMENT= 0xf005f015;  //对以种评论回复的回复列表
	public static final int VOICE_DELETE_A_REPLY= 0xf005f016;  //删除一条回复，包括评论等关联删除

	//-----------------发现界面协议包-----------------
	public static final int TOPIC_VOICE_LIST = 0xf007f001;   //话题录音列表
	/**
	 * Topic codes under 0xf007 use ...f001 and ...f003 to ...f008; ...f002 is not declared.
	 */
	public static final int TOPIC_COMMENT_LIST = 0xf007f003;   //话题评论列表
	public static final int TOPIC_COMMENT_USER = 0xf007f004;   //评论用户
	public static final int TOPIC_DISCUSS = 0xf007f007;   //评论
	public static final int TOPIC_DELETE_DISCUSS = 0xf007f008;   //删除评论
	public static final int TOPIC_COMMENT_LIKE = 0xf007f005;   //点赞
	public static final int TOPIC_COMMENT_LIKE_CANCEL = 0xf007f006;   //取消点赞

	/**
	 * Activity codes take the 0xf010 upper half. That is numerically 7 above the 0xf009 of the
	 * notification block, because upper halves also skip 0xf00a to 0xf00f.
	 */
	public static final int ACTIVITY_LIST = 0xf010f001;    //活动列表
	public static final int ACTIVITY_DETAIL = 0xf010f002;    //活动详情
	public static final int ACTIVITY_VOICE_LIST = 0xf010f003;    //活动录音列表
	public static final int ACTIVITY_VOTE_VOICE = 0xf010f004;    //活动录音赞
	public static final int ACTIVITY_EXAMPLE_VOICE = 0xf010f005;    //活动例子录音

	//-----------------专辑详情-----------------
	public static final int ALBUME_SEARCH	= 0xf008f017;   //专辑搜索
	/**
	 * Album codes under 0xf008 include MORE_SUBSCRIBER ...f016, whose name lacks the ALBUME
	 * prefix. Between ...f006 and ...f017, the values ...f008, ...f012, ...f014 and ...f015 are
	 * absent.
	 */
	public static final int ALBUME_LIST_RECOMMENDED= 0xf008f011;   //推荐专辑
	public static final int ALBUME_INFO	= 0xf008f013;   //专辑详情
	public static final int ALBUME_VOICE_LIST = 0xf008f007;   //专辑录音列表

	public static final int ALBUME_LIST = 0xf008f006;   //专辑列表
	public static final int MORE_SUBSCRIBER	= 0xf008f016;   //多个订阅者
	public static final int ALBUME_SUBSCRIBE = 0xf008f009;   //专辑订阅
	public static final int ALBUME_CANCEL_SUBSCRIPTION = 0xf008f010;   //专辑退订


	//----------------------硬件协议包---------------------------------
	public static final int HARDWARE_REGISTER = 0xf011f002;
	/**
	 * All hardware codes use 0xf011 across the three hardware sections below, with lower halves up
	 * to ...f084. The section headers only split the source, since the values interleave: the HP
	 * play control ...f004 and volume ...f005 fall between HARDWARE_START_PLAY ...f003 and
	 * HARDWARE_VOICE_INFO ...f006.
	 */
	public static final int HARDWARE_REGISTER_NEW = 0xf011f063;  //硬件注册（新）
	public static final int HARDWARE_POWER_STATUS = 0xf011f074;   //电量状态推送
	public static final int HARDWARE_CLOSE = 0xf011f072;   //关闭电台
	public static final int HARDWARE_DL_LOCAL = 0xf011f067;   //硬件下载到本地
	public static final int HARDWARE_DL_LOCAL_TO_APP = 0xf011f068;   //下载到手机，返回状态码
	public static final int HARDWARE_PERMISSION_PUSH = 0xf011f065;   //硬件管理员权限获取推送
	public static final int HARDWARE_PERMISSION_SET = 0xf011f062;   //硬件管理员权限设置
	/**
	 * The permission codes are GET ...f061, SET ...f062 and PUSH ...f065. HARDWARE_REGISTER_NEW
	 * ...f063 sits between them, so one feature's codes need not be contiguous.
	 */
	public static final int HARDWARE_PERMISSION_GET = 0xf011f061;   //硬件管理员权限获取
	public static final int HARDWARE_VOICE_LIST_CHANGE = 0xf011f066;   //收听列表变化提醒
	public static final int HARDWARE_DOWNLOADED_VOICE = 0xf011f042;   //已下载录音
	public static final int HARDWARE_LOCAL_ALBUM = 0xf011f040;   //本地所有专辑录音
	public static final int HARDWARE_DETAIL = 0xf011f057;


	public static final int HARDWARE_OPERATE_STATUS = 0xf011f019;   //操作状态 TODO 该数据包不合适，应该为自定义专辑操作
	public static final int HARDWARE_VOICE_INFO = 0xf011f006;   //上一个，当前，下一个播放录音信息
	public static final int HARDWARE_CHANGE_STATE = 0xf011f009;   //控制播放的信息推送，该数据包为快
	public static final int HARDWARE_SIGNOFF = 0xf011f008;   //注销用户
	public static final int HARDWARE_ALTER_MASTER = 0xf011f007;   //修改硬件关联用户

	public static final int HARDWARE_START_PLAY= 0xf011f003;   //开始播放
	public static final int HARDWARE_CONNECT = 0xf011f001;   //硬件连接
	public static final int HARDWARE_DELETE_VOICE= 0xf011f018;   //删除本地录音
	public static final int HARDWARE_ADD_VOICE = 0xf011f017;   //添加本地录音
	public static final int HARDWARE_SHARE_VOICE = 0xf011f016;

	public static final int HARDWARE_CHANGE_NAME = 0xf011f058;   //专辑或录音改名
	public static final int HARDWARE_CHANGE_LIST_ORDER = 0xf011f050;   //列表排序
	public static final int HARDWARE_LOCAL_ALBUM_TYPE = 0xf011f054;   //本地专辑类型（所有/自定义）
	public static final int HARDWARE_WIFI_SET = 0xf011f053;   //硬件切换wifi
	public static final int HARDWARE_WIFI_GET = 0xf011f051;   //硬件列表中显示的wifi列表
	public static final int HARDWARE_WIFI_TO_APP = 0xf011f052;   //硬件连接的wifi

	public static final int HARDWARE_RELEASE_VOICE= 0xf011f048;   //本地录音转发到服务器
	public static final int HARDWARE_TAG_VOICE	= 0xf011f049;   //标记录音
	public static final int HARDWARE_DELETE_CUSTOM= 0xf011f046;   //删除自定义专辑
	public static final int HARDWARE_ADD_CUSTOM= 0xf011f045;   //创建自定义专辑
	public static final int HARDWARE_CUSTOM_VOICE= 0xf011f044;   //添加录音到自定义专辑
	public static final int HARDWARE_DELETE_DOWNLOADED = 0xf011f043;   //删除已下载的录音列表
	public static final int HARDWARE_LOCAL_ALBUM_VOICE= 0xf011f041;   //获取本地录音列表

	public static final int HARDWARE_CHANGE_AVATAR = 0xf011f038;   //更换头像（必须认证）
	public static final int HARDWARE_IM_TOKEN	= 0xf011f032;   //获取IM token
	public static final int HARDWARE_PUSH_ADDRESS = 0xf011f033;   //硬件信息定时返回
	public static final int HARDWARE_PULL_ADDRESS = 0xf011f034;   //硬件信息拉取接口

	public static final int HARDWARE_ADD_DISCUSS	= 0xf011f036;   //硬件评论录音录音
	public static final int HARDWARE_DELETE_DISCUSS = 0xf011f056;
	public static final int HARDWARE_GROUP_DISCUSS = 0xf011f035;   //硬件录音评论列表
	/**
	 * The circle update messages are repeated for hardware under 0xf011: VOICES_CHG ...f077,
	 * VOICES_NEW ...f078, DISCUSS_NEW ...f079 and MEMBERS_INC ...f080. These are distinct from
	 * GROUP_VOICES_NEW 0xf006f024 and its neighbours, so app and hardware variants never share a
	 * case.
	 */
	public static final int HARDWARE_GROUP_VOICES_NEW = 0xf011f078;   //硬件最新录音
	public static final int HARDWARE_GROUP_DISCUSS_NEW= 0xf011f079;   //硬件最新评论
	public static final int HARDWARE_GROUP_VOICES_CHG= 0xf011f077;   //硬件录音变化命令
	public static final int HARDWARE_GROUP_MEMBERS_INC = 0xf011f080;   //硬件更新成员
	public static final int HARDWARE_GROUP_INIT= 0xf011f026;   //硬件初始化
	public static final int HARDWARE_DELETE_GROUP_VOICE = 0xf011f022;   //硬件删除圈录音数据包协议
	public static final int HARDWARE_DELETE_USER = 0xf011f021;   //删除推荐列表中用户以及关注好友
	public static final int HARDWARE_TAG_LIST = 0xf011f020;   //硬件获取标签列表

	public static final int HARDWARE_GROUP_MEMBERS = 0xf011f011;   //硬件录音列表
	public static final int HARDWARE_GROUP_VOICES = 0xf011f012;   //硬件录音列表
	public static final int HARDWARE_INVITE = 0xf011f013;   //硬件邀请加入圈数据包协议
	public static final int HARDWARE_PLAY_MODE= 0xf011f015;   //硬件设置播放模式
	public static final int HARDWARE_LIST = 0xf011f010;   //硬件获取设备列表
	public static final int HARDWARE_MONITOR_CLOSE = 0xf011f028;   //配置APP 关闭房间通话友数据包协议
	/**
	 * Each open code is one below its close code: monitor open ...f027 and close ...f028, talkback
	 * open ...f029 and close ...f030.
	 */
	public static final int HARDWARE_MONITOR_OPEN = 0xf011f027;   //配置APP 开启房间通话友数据包协议
	public static final int HARDWARE_TALKBACK_CLOSE = 0xf011f030;   //APP 主动发往硬件 关闭对象对话包协议
	public static final int HARDWARE_TALKBACK_OPEN = 0xf011f029;   //APP 主动发往硬件 开启对象对话包协议
	/**
	 * Status and its reply are adjacent values, ...f024 and ...f025. The Wi-Fi list, switch and
	 * report codes are ...f051, ...f053 and ...f052, so the reply is not always the next number.
	 */
	public static final int HARDWARE_STATUS = 0xf011f024;   //获取硬件状态
	public static final int HARDWARE_STATUS_TO_APP = 0xf011f025;   //硬件状态返回
	public static final int HARDWARE_DELETE_SD_VOICE= 0xf011f083;   //删除Sd卡录音
	/**
	 * A different value from HARDWARE_ALTER_MASTER ...f007 declared above, although both concern
	 * changing a device's linked owner.
	 */
	public static final int HARDWARE_ALTER_MASTER_TO_NEW = 0xf011f055;   //硬件认证添加主人存在，需改主人

	//--------------------------硬件上报数据包--------------------------------------
	public static final int HARDWARE_SLEEP_MODE = 0xf011f073;   //进入睡眠模式
	/**
	 * These reported codes keep the 0xf011 upper half, so the upper 16 bits do not tell this
	 * section apart from the control section above.
	 */
	public static final int HARDWARE_VERSION = 0xf011f070;   //硬件升级数据报协议
	public static final int HARDWARE_VERSION_UPDATE = 0xf011f071;   //APP 通知通知硬件升级数据报协议
	public static final int HARDWARE_CACHE_VOICE = 0xf011f023;   //获取语音数据包协议

	public static final int HARDWARE_VOICE_ERRO_INFO = 0xf011f084;   //硬件播放SD卡音频错误信息
	/**
	 * The SD-card codes are spread apart: list upload ...f075, delete ...f083 and playback error
	 * ...f084.
	 */
	public static final int HARDWARE_SD_VOICE = 0xf011f075;   //配置硬件SD卡录音列表到服务器

	//------------------------HP音乐播放 硬件协议----------------------------------

	public static final int HARDWARE_VOLUME = 0xf011f005;   //hp音频调节命令
	public static final int HARDWARE_PLAY_CONTROL = 0xf011f004;   //播放控制

    //------------------------上传录音--------------------------
    public static final int UPLOAD = 0xc001c002;  //上传文件
    /**
     * Upload codes use 0xc001 with a c-led lower half: request ...c001, file transfer ...c002 and
     * pause ...c005. ...c003 and ...c004 are not declared.
     */
    public static final int UPLOAD_REQ = 0xc001c001;  //请求上传
    public static final int UPLOAD_PAUSE = 0xc001c005;  //上传暂停


    //-----------------报表接口---------------
    public static final int REPORT_BANNER_CLICKS = 0xf012f001;  //报表点击事件
    /**
     * Report codes under 0xf012 run ...f001 to ...f005 with no gap. REPORT_SPLASH_CLICKS takes the
     * highest value although it is declared second.
     */
    public static final int REPORT_SPLASH_CLICKS = 0xf012f005;   //启动页点击
    public static final int REPORT_SEARCH = 0xf012f002;   //搜索页转发
    public static final int REPORT_SHARE_PARTY = 0xf012f003;   //分享转发
    public static final int REPORT_DOWNLOAD = 0xf012f004;   //下载报表

    /**
     * Promotion, top-up and paid-album codes all share 0xf013 and form one numeric space.
     * Promotions take ...f044 and ...f074 to ...f076, top-ups ...f040, ...f042 and ...f043, and
     * paid albums ...f001 to ...f038, inside which ...f012 to ...f017 and ...f028 are unused.
     */
    public static final int PROMO_CODE_LIST = 0xf013f074;  //优惠码列表
    public static final int PROMO_FIRST_GET = 0xf013f076;  //领取首次优惠
    public static final int PROMO_FIRST_LOGIN = 0xf013f075;   //每日登录首次领取
    public static final int EXC_PROMO_CODE = 0xf013f044;    //兑换优惠码

    public static final int TOP_UP_BY_ALIPAY = 0xf013f040;   //充值到喜播币
    public static final int TOP_UP_BY_WEIXIN = 0xf013f042;   //微信充值
    /**
     * TOP_UP_COMPLETE_PUSH ...f043 and PAY_ALBUM_COMPLETE_PUSH ...f024 are separate values, so the
     * two payment results cannot share one case label.
     */
    public static final int TOP_UP_COMPLETE_PUSH = 0xf013f043;   //支付结果推送


    //--------------------付费专辑----------------
    public static final int PAY_ALBUM_DETAIL = 0xf013f011;  //付费专辑详情
    public static final int PAY_ALBUM_VOICE_LIST = 0xf013f023;  //付费专辑录音列表
    public static final int PAY_ALBUM_WISH_DELETE = 0xf013f010;
    public static final int PAY_ALBUM_COMMENT_DELETE = 0xf013f020;  //删除评论
    public static final int PAY_ALBUM_COMMENT_REPLY_DELETE = 0xf013f022;  //删除评论回复
    public static final int PAY_ALBUM_COMMENT_REPLY = 0xf013f021;  //评论回复
    public static final int PAY_ALBUM_COMMENT_ADD = 0xf013f019;  //评论
    public static final int PAY_ALBUM_COMMENT_LIST = 0xf013f018;  //评论列表
    public static final int PAY_ALBUM_SALES_LIST = 0xf013f036;
    public static final int PAY_VOICE_SALES_LIST = 0xf013f037;   //录音销售列表
    public static final int PAY_SALES_USER_LIST = 0xf013f038;   //用户销售列表
    public static final int PAY_WITHDRAW_ACCOUNT_EDIT = 0xf013f033;   //修改提现账号
    public static final int PAY_WITHDRAW_PASSWORD_EDIT = 0xf013f034;   //修改提现密码
    public static final int PAY_WITHDRAW = 0xf013f035;   //提现
    public static final int PAY_USER_SALES = 0xf013f029;   //个人销售信息
    public static final int PAY_ALBUM_REPLY_LIST = 0xf013f026;   //回复列表
    public static final int PAY_ALBUM_BY_WEIXIN = 0xf013f027;   //微信支付
    public static final int PAY_ALBUM_COMPLETE_PUSH = 0xf013f024;   //支付结果推送
    public static final int PAY_ALBUM_BY_ALIPAY = 0xf013f025;   //喜播币支付
    public static final int PAY_ALBUM_BY_VIRTUAL = 0xf013f032;   //cdk兑换
    public static final int PAY_ALBUM_BANNER= 0xf013f001;   //付费专辑BANNER
    public static final int PAY_USER_INCOME= 0xf013f030;   //用户收益列表
    public static final int PAY_USER_WITHDRAW_LIST= 0xf013f031;   //提现记录
    /**
     * In each purchase pair the INC code is one below the base code: album ...f004 and ...f005,
     * single recording ...f006 and ...f007. The wish list continues the run with list ...f008, add
     * ...f009 and delete ...f010.
     */
    public static final int PAY_ALBUM_ORDER= 0xf013f005;   //购买专辑
    public static final int PAY_ALBUM_ORDER_INC= 0xf013f004;   //新增修改购买专辑
    public static final int PAY_VOICE_ORDER= 0xf013f007;   //购买单个录音
    public static final int PAY_VOICE_ORDER_INC= 0xf013f006;   //新增修改购买单个录音
    public static final int PAY_ALBUM_WISH_ADD= 0xf013f009;   //添加心愿
    public static final int PAY_ALBUM_WISH_LIST= 0xf013f008;   //心愿列表
    public static final int PAY_ALBUM_SECTION_LIST= 0xf013f003;   //付费专辑分类列表
    public static final int PAY_ALBUM_SECTION_SUMMARY= 0xf013f002;   //付费专辑专辑分类列表


    //--------------------直播----------------
    public static final int LIVE_TAG_LIST = 0xf015f001;
    /**
     * Live codes under 0xf015 run from ...f001 to ...f023 without a gap once LIVE_RESERVE_LIST is
     * counted. It is declared among the radio lists at the top as 0xf015f004, so searching only
     * this block would make ...f004 look free.
     */
    public static final int LIVE_START = 0xf015f002;
    public static final int LIVE_DETAIL = 0xf015f003;
    public static final int LIVE_INFO = 0xf015f005;
    public static final int LIVE_RECOMMEND_LIST = 0xf015f006;
    public static final int LIVE_EXIT = 0xf015f007;
    public static final int LIVE_COMMENT_REPLY_LIST = 0xf015f008;
    public static final int LIVE_COMMENT_LIST = 0xf015f009;
    public static final int LIVE_COMMENT_ADD = 0xf015f010;
    public static final int LIVE_COMMENT_ADD_PUSH = 0xf015f011;
    public static final int LIVE_COMMENT_REPLY_ADD = 0xf015f012;
    public static final int LIVE_END = 0xf015f013;
    /**
     * The start push ...f014 is distinct from LIVE_START ...f002, so starting a stream and its
     * push use different case labels.
     */
    public static final int LIVE_START_PUSH = 0xf015f014;
    public static final int LIVE_DELETE = 0xf015f015;
    public static final int LIVE_COMMENT_DELETE = 0xf015f016;
    public static final int LIVE_COMMENT_REPLY_DELETE = 0xf015f017;
    public static final int LIVE_USER_LIST = 0xf015f018;
    public static final int LIVE_LIKE = 0xf015f019;
    public static final int LIVE_FORWARD = 0xf015f020;
    public static final int LIVE_PAUSED = 0xf015f021;
    /**
     * LIVE_PAUSED ...f021 and this ...f022 are separate adjacent codes. LIVE_CONTINUE_PUSH ...f023
     * after them is the highest live value in the class.
     */
    public static final int LIVE_HAS_PAUSED = 0xf015f022;
    public static final int LIVE_CONTINUE_PUSH = 0xf015f023;

}

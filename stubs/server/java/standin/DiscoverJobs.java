// Part of the backend stand-in (see StandInServer): find page, albums, subscriptions, search, topics, square, radio and settings.
package standin;

import Jjd.messagePush.vo.activity.req.ActivityDetailReq;
import Jjd.messagePush.vo.activity.req.ActivityListReq;
import Jjd.messagePush.vo.activity.req.ActivityVoiceListReq;
import Jjd.messagePush.vo.activity.req.ExampleVoiceReq;
import Jjd.messagePush.vo.activity.req.VoteVoiceReq;
import Jjd.messagePush.vo.activity.resp.ActivityDetailResp;
import Jjd.messagePush.vo.activity.resp.ActivityListResp;
import Jjd.messagePush.vo.activity.resp.ActivityVoiceListResp;
import Jjd.messagePush.vo.activity.resp.ExampleVoiceResp;
import Jjd.messagePush.vo.activity.resp.VoteVoiceResp;
import Jjd.messagePush.vo.album.req.AlbumInfoReq;
import Jjd.messagePush.vo.album.req.AlbumListRecommendedReq;
import Jjd.messagePush.vo.album.req.AlbumListReq;
import Jjd.messagePush.vo.album.req.AlbumVoiceListReq;
import Jjd.messagePush.vo.album.req.CancelSubscriptionReq;
import Jjd.messagePush.vo.album.req.MoreSubscriberReq;
import Jjd.messagePush.vo.album.req.SearchAlbumReq;
import Jjd.messagePush.vo.album.req.SubscribeAlbumReq;
import Jjd.messagePush.vo.album.resp.AlbumInfoResp;
import Jjd.messagePush.vo.album.resp.AlbumListRecommendedResp;
import Jjd.messagePush.vo.album.resp.AlbumListResp;
import Jjd.messagePush.vo.album.resp.AlbumVoiceListResp;
import Jjd.messagePush.vo.album.resp.CancelSubscriptionResp;
import Jjd.messagePush.vo.album.resp.MoreSubscriberResp;
import Jjd.messagePush.vo.album.resp.SearchAlbumResp;
import Jjd.messagePush.vo.album.resp.SubscribeAlbumResp;
import Jjd.messagePush.vo.common.req.RecommendAlbumReq;
import Jjd.messagePush.vo.common.req.RecommendUserReq;
import Jjd.messagePush.vo.common.req.SplashReq;
import Jjd.messagePush.vo.common.req.VersionDescReq;
import Jjd.messagePush.vo.common.req.VersionDescResp;
import Jjd.messagePush.vo.common.resp.RecommendAlbumResp;
import Jjd.messagePush.vo.common.resp.RecommendUserResp;
import Jjd.messagePush.vo.common.resp.SplashResp;
import Jjd.messagePush.vo.discover.req.BannerReq;
import Jjd.messagePush.vo.discover.req.DissertationAlbumListReq;
import Jjd.messagePush.vo.discover.req.DissertationListReq;
import Jjd.messagePush.vo.discover.req.HotSearchListReq;
import Jjd.messagePush.vo.discover.req.NewAnchorListReq;
import Jjd.messagePush.vo.discover.req.PickedNewAnchorListReq;
import Jjd.messagePush.vo.discover.req.PopularTopicsReq;
import Jjd.messagePush.vo.discover.req.RadioStationListReq;
import Jjd.messagePush.vo.discover.req.SectionListSummaryInfoReq;
import Jjd.messagePush.vo.discover.req.SectionRelListReq;
import Jjd.messagePush.vo.discover.resp.BannerResp;
import Jjd.messagePush.vo.discover.resp.DissertationAlbumListResp;
import Jjd.messagePush.vo.discover.resp.DissertationListResp;
import Jjd.messagePush.vo.discover.resp.HotSearchListResp;
import Jjd.messagePush.vo.discover.resp.NewAnchorListResp;
import Jjd.messagePush.vo.discover.resp.PickedNewAnchorListResp;
import Jjd.messagePush.vo.discover.resp.PopularTopicsResp;
import Jjd.messagePush.vo.discover.resp.RadioStationListResp;
import Jjd.messagePush.vo.discover.resp.SectionListSummaryInfoResp;
import Jjd.messagePush.vo.discover.resp.SectionRelListResp;
import Jjd.messagePush.vo.mainpage.req.ClickAlbumReq;
import Jjd.messagePush.vo.mainpage.req.RecAlbumReq;
import Jjd.messagePush.vo.mainpage.req.SubAlbumChgReq;
import Jjd.messagePush.vo.mainpage.req.SubscriptionInitReq;
import Jjd.messagePush.vo.mainpage.req.SubscriptionReq;
import Jjd.messagePush.vo.mainpage.resp.ClickAlbumResp;
import Jjd.messagePush.vo.mainpage.resp.RecAlbumResp;
import Jjd.messagePush.vo.mainpage.resp.SubAlbumChgResp;
import Jjd.messagePush.vo.mainpage.resp.SubscriptionIncResp;
import Jjd.messagePush.vo.mainpage.resp.SubscriptionResp;
import Jjd.messagePush.vo.reporting.req.BannerClicksReq;
import Jjd.messagePush.vo.reporting.req.DownloadRecordReq;
import Jjd.messagePush.vo.reporting.req.SearchReportReq;
import Jjd.messagePush.vo.reporting.req.ShareThirdPartyReq;
import Jjd.messagePush.vo.reporting.req.SplashClicksReq;
import Jjd.messagePush.vo.topic.req.CancelLikeTopicDiscussReq;
import Jjd.messagePush.vo.topic.req.DeleteDiscussTopicReq;
import Jjd.messagePush.vo.topic.req.DiscussTopicReq;
import Jjd.messagePush.vo.topic.req.LikeTopicDiscussReq;
import Jjd.messagePush.vo.topic.req.TopicDiscussListReq;
import Jjd.messagePush.vo.topic.req.TopicDiscussUserReq;
import Jjd.messagePush.vo.topic.req.TopicVoiceListReq;
import Jjd.messagePush.vo.topic.resp.CancelLikeTopicDiscussResp;
import Jjd.messagePush.vo.topic.resp.DeleteDiscussTopicResp;
import Jjd.messagePush.vo.topic.resp.DiscussTopicResp;
import Jjd.messagePush.vo.topic.resp.LikeTopicDiscussResp;
import Jjd.messagePush.vo.topic.resp.TopicDiscussListResp;
import Jjd.messagePush.vo.topic.resp.TopicDiscussUserResp;
import Jjd.messagePush.vo.topic.resp.TopicVoiceListResp;
import Jjd.messagePush.vo.user.req.FeedBackReq;
import Jjd.messagePush.vo.user.req.RecommendedAppReq;
import Jjd.messagePush.vo.user.req.SearchUserReq;
import Jjd.messagePush.vo.user.resp.RecommendedAppResp;
import Jjd.messagePush.vo.user.resp.SearchUserResp;
import Jjd.messagePush.vo.voice.req.SearchVoiceReq;
import Jjd.messagePush.vo.voice.req.TagVoiceListReq;
import Jjd.messagePush.vo.voice.resp.SearchVoiceResp;
import Jjd.messagePush.vo.voice.resp.TagVoiceListResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The discover requests, answered from Backend.albums, Backend.voices, Backend.users and
 * Backend.discover. Lists hold what requests put there (subscriptions, topic discussions, votes,
 * feedback) or what the store holds (banners, hot words, radio stations, topics, activities...), which
 * a test's own call fills: the app sends no request that creates an album, a topic or a banner.
 * Pages count from 1; without a page size a list comes whole. States: 200, 404 for an unknown album,
 * topic, activity or user, 409 for a second vote.
 */
public class DiscoverJobs extends Jobs {

    static final int BANNER_CLICKS = 0xf012f001;
    static final int SEARCH_REPORT = 0xf012f002;
    static final int SHARE_THIRD_PARTY = 0xf012f003;
    static final int DOWNLOAD_REPORT = 0xf012f004;
    static final int SPLASH_CLICKS = 0xf012f005;
    static final int SPLASH = 0xf009f016;
    static final int HOT_SEARCH_LIST = 0xf002f001;
    static final int RADIO_STATION_LIST = 0xf002f002;
    static final int POPULAR_TOPICS = 0xf002f003;
    static final int BANNER = 0xf002f005;
    static final int DISSERTATION_LIST = 0xf002f006;
    static final int DISSERTATION_ALBUM_LIST = 0xf002f007;
    static final int PICKED_NEW_ANCHOR_LIST = 0xf002f008;
    static final int SECTION_REL_LIST = 0xf002f010;
    static final int SECTION_SUMMARY_LIST = 0xf002f011;
    static final int NEW_ANCHOR_LIST = 0xf002f016;
    static final int REC_ALBUM = 0xf003f004;
    static final int SUBSCRIPTION_INIT = 0xf003f007;
    static final int SUBSCRIPTION_INC = 0xf003f010;
    static final int ALBUM_CLICK = 0xf003f011;
    static final int SUB_ALBUM_CHG = 0xf003f015;
    static final int SEARCH_USER = 0xf004f001;
    static final int FEEDBACK = 0xf004f016;
    static final int APP_RECOMMEND = 0xf004f041;
    static final int VOICE_SEARCH = 0xf005f006;
    static final int VOICE_TAG_LIST = 0xf005f020;
    static final int TOPIC_VOICE_LIST = 0xf007f001;
    static final int TOPIC_DISCUSS_LIST = 0xf007f003;
    static final int TOPIC_DISCUSS_USER = 0xf007f004;
    static final int TOPIC_DISCUSS_LIKE = 0xf007f005;
    static final int TOPIC_DISCUSS_LIKE_CANCEL = 0xf007f006;
    static final int TOPIC_DISCUSS = 0xf007f007;
    static final int TOPIC_DELETE_DISCUSS = 0xf007f008;
    static final int ALBUM_LIST = 0xf008f006;
    static final int ALBUM_VOICE_LIST = 0xf008f007;
    static final int ALBUM_SUBSCRIBE = 0xf008f009;
    static final int ALBUM_CANCEL_SUBSCRIPTION = 0xf008f010;
    static final int ALBUM_LIST_RECOMMENDED = 0xf008f011;
    static final int ALBUM_INFO = 0xf008f013;
    static final int MORE_SUBSCRIBER = 0xf008f016;
    static final int ALBUM_SEARCH = 0xf008f017;
    static final int VERSION_DESC = 0xf009f017;
    static final int RECOMMEND_USER = 0xf009f020;
    static final int RECOMMEND_ALBUM = 0xf009f021;
    static final int ACTIVITY_LIST = 0xf010f001;
    static final int ACTIVITY_DETAIL = 0xf010f002;
    static final int ACTIVITY_VOICE_LIST = 0xf010f003;
    static final int ACTIVITY_VOTE_VOICE = 0xf010f004;
    static final int ACTIVITY_EXAMPLE_VOICE = 0xf010f005;

    static final long OK = 200;
    static final long NOT_FOUND = 404;
    static final long VOTED = 409;
    /** friendState as the app reads it: 2 friends. */
    static final long FRIENDS = 2;
    /** albumType of a paid album, as PayAlbumDetailModel marks one. */
    public static final long PAID = 2;

    /** An album as a test's call created it (createAlbum), with its voices and, when paid, its price. */
    public static class Album {
        public final long albumId;
        public final long userId;
        public String albumName;
        public String albumDesc;
        public String albumCover;
        /** 0 free, PAID paid. */
        public long albumType;
        /** Seconds. */
        public long createTime;
        /** Seconds; when a voice was last added or the album edited. */
        public long lastUpdTime;
        /** Voice ids (Backend.voices) in the order they were added. */
        public final List<Long> voiceIds = new ArrayList<Long>();
        public double price;
        public double specialPrice;
        public boolean isSpecial;
        public boolean isFine;
        public boolean isOff;
        public boolean hasStory;
        public long finishedStatus;
        public long expectedCount;
        public String intro;
        public String payNotes;
        public final List<String> tags = new ArrayList<String>();
        /** The voices anyone may play in a paid album. */
        public final List<Long> freeVoiceIds = new ArrayList<Long>();
        /** The price of one voice bought alone. */
        public double voicePrice;

        public Album(long albumId, long userId) {
            this.albumId = albumId;
            this.userId = userId;
        }

        /** What the buyer pays. */
        public double salePrice() {
            return isSpecial ? specialPrice : price;
        }
    }

    /** A banner of the find page or of the paid page; relId names the album, voice or user it opens. */
    public static class Banner {
        public long bannerId;
        public long bannerType;
        public String bannerPic;
        public String bannerUrl;
        public long relId;
    }

    /** A special subject: a named list of albums. */
    public static class Dissertation {
        public long dissertationId;
        public String dissertationName;
        public final List<Long> albumIds = new ArrayList<Long>();
    }

    /** A section of the find page with its albums and voices. */
    public static class Section {
        public long sectionParentType;
        public long sectionType;
        public String sectionName;
        public final List<Long> albumIds = new ArrayList<Long>();
        public final List<Long> voiceIds = new ArrayList<Long>();
    }

    /** A topic with its voices and the discussions users sent to it. */
    public static class Topic {
        public long topicId;
        public String topicName;
        public String topicDesc;
        public String topicPic;
        public boolean heatStatus;
        /** Seconds. */
        public long createTime;
        public final List<Long> voiceIds = new ArrayList<Long>();
        /** Newest first. */
        public final List<Discuss> discusses = new ArrayList<Discuss>();
    }

    /** A text (length 0) or voice (discuss holds the file URL) discussion of a topic. */
    public static class Discuss {
        public final long discussId;
        public final long userId;
        public String discuss;
        public long discussLength;
        public long discussType;
        /** Seconds. */
        public long createTime;
        public final List<Long> likeUserIds = new ArrayList<Long>();

        Discuss(long discussId, long userId) {
            this.discussId = discussId;
            this.userId = userId;
        }
    }

    /** A square activity; its voices are those released with its activity id. */
    public static class Activity {
        public long activityId;
        public String activityName;
        public String activityBrief;
        public String activityDesc;
        public String activityFlow;
        public String activityPic;
        public long activityType;
        public String awards;
        public String participationWay;
        /** Seconds. */
        public long startTime;
        public long endTime;
        public long voiceUplStatus;
        public long votStatus;
        public final List<Award> awardList = new ArrayList<Award>();
        public final List<Long> exampleVoiceIds = new ArrayList<Long>();
        /** The voters of each voice by its voice id. */
        public final Map<Long, List<Long>> votes = new HashMap<Long, List<Long>>();
    }

    public static class Award {
        public String awardsName;
        public String awardsPic;
    }

    /** A recommended app of the settings page. */
    public static class App {
        public String appName;
        public String appSize;
        public String appVersion;
        public String appPackageName;
        public String appLogo;
        public String downloadUrl;
        public String appBriefDesc;
    }

    /** The newest app version the version check offers. */
    public static class Version {
        public String version;
        public long versionCode;
        public String updDesc;
        /** The installer the app downloads for this version (HttpBackend serves it); null: none. */
        public byte[] apk;
    }

    /** One feedback as the app sent it. */
    public static class Feedback {
        public final long userId;
        public final String content;
        public final String contact;

        Feedback(long userId, String content, String contact) {
            this.userId = userId;
            this.content = content;
            this.contact = contact;
        }
    }

    /** What this area keeps besides the albums (Backend.discover). */
    public static class Store {
        public final List<String> hotWords = new ArrayList<String>();
        /** User ids, in the order the radio list shows them. */
        public final List<Long> radioStations = new ArrayList<Long>();
        /** User ids, in the order the find page shows them. */
        public final List<Long> pickedAnchors = new ArrayList<Long>();
        public final List<Banner> banners = new ArrayList<Banner>();
        public final List<Dissertation> dissertations = new ArrayList<Dissertation>();
        public final List<Section> sections = new ArrayList<Section>();
        public final List<Topic> topics = new ArrayList<Topic>();
        public final List<Activity> activities = new ArrayList<Activity>();
        public final List<App> apps = new ArrayList<App>();
        /** null: no version known. */
        public Version version;
        public final List<Feedback> feedbacks = new ArrayList<Feedback>();
        /** When each user last opened each album: user id to album id to seconds. */
        final Map<Long, Map<Long, Long>> albumClicks = new HashMap<Long, Map<Long, Long>>();
        /** When each user last subscribed or cancelled each album: user id to album id to seconds. */
        final Map<Long, Map<Long, Long>> subscribeChanges = new HashMap<Long, Map<Long, Long>>();
        long lastAlbumId;
        long lastDiscussId;
    }


    DiscoverJobs(final Backend backend) {
        super(backend);
        for (final int type : new int[] {BANNER_CLICKS, SPLASH_CLICKS, SHARE_THIRD_PARTY, SEARCH_REPORT, DOWNLOAD_REPORT}) {
            backend.on(type, new Backend.Handler() {
                @Override
                public Message handle(Connection connection, byte[] body) throws IOException {
                    return count(type, body);
                }
            });
        }
        backend.on(SPLASH, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                // The app sends nothing that makes a splash: there is none to show.
                backend.parse(body, SplashReq.class);
                return new SplashResp.Builder().state(OK).objSplash(new ArrayList<SplashResp.ObjSplash>()).build();
            }
        });
        backend.on(HOT_SEARCH_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, HotSearchListReq.class);
                return new HotSearchListResp.Builder().state(OK).hotSearch(backend.discover.hotWords).build();
            }
        });
        backend.on(RADIO_STATION_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return radioStationList(backend.parse(body, RadioStationListReq.class));
            }
        });
        backend.on(POPULAR_TOPICS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return popularTopics(backend.parse(body, PopularTopicsReq.class));
            }
        });
        backend.on(BANNER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, BannerReq.class);
                return banners();
            }
        });
        backend.on(DISSERTATION_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return dissertationList(backend.parse(body, DissertationListReq.class));
            }
        });
        backend.on(DISSERTATION_ALBUM_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return dissertationAlbumList(backend.parse(body, DissertationAlbumListReq.class));
            }
        });
        backend.on(PICKED_NEW_ANCHOR_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pickedAnchors(backend.parse(body, PickedNewAnchorListReq.class));
            }
        });
        backend.on(SECTION_REL_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return sectionRelList(backend.parse(body, SectionRelListReq.class));
            }
        });
        backend.on(SECTION_SUMMARY_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return sectionSummary(backend.parse(body, SectionListSummaryInfoReq.class).userId);
            }
        });
        backend.on(NEW_ANCHOR_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return newAnchors(backend.parse(body, NewAnchorListReq.class));
            }
        });
        backend.on(REC_ALBUM, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return recAlbum(backend.parse(body, RecAlbumReq.class));
            }
        });
        backend.on(SUBSCRIPTION_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return subscriptionInit(backend.parse(body, SubscriptionInitReq.class));
            }
        });
        backend.on(SUBSCRIPTION_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return subscriptionInc(backend.parse(body, SubscriptionReq.class));
            }
        });
        backend.on(ALBUM_CLICK, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                ClickAlbumReq req = backend.parse(body, ClickAlbumReq.class);
                timesOf(backend.discover.albumClicks, req.userId).put(req.albumId, now());
                return new ClickAlbumResp.Builder().state(OK).build();
            }
        });
        backend.on(SUB_ALBUM_CHG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return subscriptionChanges(backend.parse(body, SubAlbumChgReq.class));
            }
        });
        backend.on(SEARCH_USER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return searchUser(backend.parse(body, SearchUserReq.class));
            }
        });
        backend.on(FEEDBACK, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                FeedBackReq req = backend.parse(body, FeedBackReq.class);
                backend.discover.feedbacks.add(new Feedback(req.userId != null ? req.userId : 0, req.content, req.contact));
                return null;
            }
        });
        backend.on(APP_RECOMMEND, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, RecommendedAppReq.class);
                return recommendedApps();
            }
        });
        backend.on(VOICE_SEARCH, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return searchVoice(backend.parse(body, SearchVoiceReq.class));
            }
        });
        backend.on(VOICE_TAG_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return tagVoiceList(backend.parse(body, TagVoiceListReq.class), connection.userId);
            }
        });
        backend.on(TOPIC_VOICE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return topicVoiceList(backend.parse(body, TopicVoiceListReq.class));
            }
        });
        backend.on(TOPIC_DISCUSS_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return topicDiscussList(backend.parse(body, TopicDiscussListReq.class));
            }
        });
        backend.on(TOPIC_DISCUSS_USER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return topicDiscussUsers(backend.parse(body, TopicDiscussUserReq.class));
            }
        });
        backend.on(TOPIC_DISCUSS_LIKE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                LikeTopicDiscussReq req = backend.parse(body, LikeTopicDiscussReq.class);
                likeDiscuss(req.userId, req.topicId, req.discussId, true);
                return new LikeTopicDiscussResp.Builder().build();
            }
        });
        backend.on(TOPIC_DISCUSS_LIKE_CANCEL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                CancelLikeTopicDiscussReq req = backend.parse(body, CancelLikeTopicDiscussReq.class);
                likeDiscuss(req.userId, req.topicId, req.discussId, false);
                return new CancelLikeTopicDiscussResp.Builder().build();
            }
        });
        backend.on(TOPIC_DISCUSS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return discuss(backend.parse(body, DiscussTopicReq.class));
            }
        });
        backend.on(TOPIC_DELETE_DISCUSS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                deleteDiscuss(backend.parse(body, DeleteDiscussTopicReq.class));
                return new DeleteDiscussTopicResp.Builder().build();
            }
        });
        backend.on(ALBUM_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumList(backend.parse(body, AlbumListReq.class));
            }
        });
        backend.on(ALBUM_VOICE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumVoiceList(backend.parse(body, AlbumVoiceListReq.class));
            }
        });
        backend.on(ALBUM_SUBSCRIBE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                SubscribeAlbumReq req = backend.parse(body, SubscribeAlbumReq.class);
                long state = subscribe(req.userId, req.albumId, true);
                return new SubscribeAlbumResp.Builder().state(state).msg(state == OK ? "订阅成功" : "专辑不存在").build();
            }
        });
        backend.on(ALBUM_CANCEL_SUBSCRIPTION, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                CancelSubscriptionReq req = backend.parse(body, CancelSubscriptionReq.class);
                long state = subscribe(req.userId, req.albumId, false);
                return new CancelSubscriptionResp.Builder().state(state).msg(state == OK ? "取消订阅成功" : "专辑不存在").build();
            }
        });
        backend.on(ALBUM_LIST_RECOMMENDED, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumListRecommended(backend.parse(body, AlbumListRecommendedReq.class));
            }
        });
        backend.on(ALBUM_INFO, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return albumInfo(backend.parse(body, AlbumInfoReq.class));
            }
        });
        backend.on(MORE_SUBSCRIBER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return moreSubscribers(backend.parse(body, MoreSubscriberReq.class));
            }
        });
        backend.on(ALBUM_SEARCH, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return searchAlbum(backend.parse(body, SearchAlbumReq.class));
            }
        });
        backend.on(VERSION_DESC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, VersionDescReq.class);
                return versionDesc();
            }
        });
        backend.on(RECOMMEND_USER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return recommendUsers(backend.parse(body, RecommendUserReq.class));
            }
        });
        backend.on(RECOMMEND_ALBUM, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return recommendAlbums(backend.parse(body, RecommendAlbumReq.class));
            }
        });
        backend.on(ACTIVITY_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return activityList(backend.parse(body, ActivityListReq.class));
            }
        });
        backend.on(ACTIVITY_DETAIL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return activityDetail(backend.parse(body, ActivityDetailReq.class));
            }
        });
        backend.on(ACTIVITY_VOICE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return activityVoiceList(backend.parse(body, ActivityVoiceListReq.class));
            }
        });
        backend.on(ACTIVITY_VOTE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return vote(backend.parse(body, VoteVoiceReq.class));
            }
        });
        backend.on(ACTIVITY_EXAMPLE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return exampleVoices(backend.parse(body, ExampleVoiceReq.class));
            }
        });
    }

    /**
     * Creates an album of the user (the app has no request for it; a test's own call stands in for
     * the album editor) and lists it under the user's albums.
     */
    public static Album createAlbum(Backend backend, long userId, String albumName) {
        synchronized (backend) {
            Album album = new Album(++backend.discover.lastAlbumId, userId);
            album.albumName = albumName;
            album.createTime = now();
            album.lastUpdTime = album.createTime;
            backend.albums.put(album.albumId, album);
            User user = backend.users.get(userId);
            if (user != null) {
                user.albums.add(album.albumId);
            }
            return album;
        }
    }

    private Message radioStationList(RadioStationListReq req) {
        User viewer = backend.users.get(req.userId);
        List<User> stations = users(backend.discover.radioStations);
        List<RadioStationListResp.ObjUser> objUsers = new ArrayList<RadioStationListResp.ObjUser>();
        for (User user : page(stations, req.page, req.pageSize)) {
            objUsers.add(new RadioStationListResp.ObjUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(follows(viewer, user.userId))
                    .followerCount(followerCount(user.userId))
                    .friendCount((long) user.friends.size())
                    .voiceCount(voiceCount(user, req.userId))
                    .build());
        }
        RadioStationListResp.Result result = new RadioStationListResp.Result.Builder()
                .lastReqTime(now())
                .objUser(objUsers)
                .pageCount(pageCount(stations.size(), req.pageSize))
                .totalCount((long) stations.size())
                .build();
        return new RadioStationListResp.Builder().state(OK).msg("").result(result).build();
    }

    private Message banners() {
        List<BannerResp.ObjBanner> objBanners = new ArrayList<BannerResp.ObjBanner>();
        for (Banner banner : backend.discover.banners) {
            objBanners.add(new BannerResp.ObjBanner.Builder()
                    .bannerId(banner.bannerId)
                    .bannerPic(banner.bannerPic)
                    .bannerType(banner.bannerType)
                    .bannerUrl(banner.bannerUrl)
                    .relId(banner.relId)
                    .build());
        }
        return new BannerResp.Builder().state(OK)
                .result(new BannerResp.Result.Builder().objBanner(objBanners).build()).build();
    }

    private Message dissertationList(DissertationListReq req) {
        List<DissertationListResp.ObjDissertation> objDissertations = new ArrayList<DissertationListResp.ObjDissertation>();
        for (Dissertation dissertation : page(backend.discover.dissertations, req.page, req.pageSize)) {
            List<DissertationListResp.ObjAlbum> objAlbums = new ArrayList<DissertationListResp.ObjAlbum>();
            for (Album album : albums(dissertation.albumIds)) {
                objAlbums.add(new DissertationListResp.ObjAlbum.Builder()
                        .albumId(album.albumId)
                        .albumName(album.albumName)
                        .albumCover(album.albumCover)
                        .build());
            }
            objDissertations.add(new DissertationListResp.ObjDissertation.Builder()
                    .dissertationId(dissertation.dissertationId)
                    .dissertationName(dissertation.dissertationName)
                    .objAlbum(objAlbums)
                    .build());
        }
        DissertationListResp.Result result = new DissertationListResp.Result.Builder()
                .lastReqTime(now())
                .objDissertation(objDissertations)
                .build();
        return new DissertationListResp.Builder().result(result).build();
    }

    private Message dissertationAlbumList(DissertationAlbumListReq req) {
        Dissertation dissertation = null;
        for (Dissertation each : backend.discover.dissertations) {
            if (req.dissertationId != null && each.dissertationId == req.dissertationId) {
                dissertation = each;
            }
        }
        List<Album> albums = dissertation != null ? albums(dissertation.albumIds) : new ArrayList<Album>();
        List<DissertationAlbumListResp.ObjAlbum> objAlbums = new ArrayList<DissertationAlbumListResp.ObjAlbum>();
        for (Album album : page(albums, req.page, req.pageSize)) {
            User owner = backend.users.get(album.userId);
            objAlbums.add(new DissertationAlbumListResp.ObjAlbum.Builder()
                    .albumId(album.albumId)
                    .albumName(album.albumName)
                    .albumDesc(album.albumDesc)
                    .albumCover(album.albumCover)
                    .albumVoiceCount(voiceCount(album))
                    .userId(album.userId)
                    .nickname(owner != null ? owner.nickname : null)
                    .avatar(owner != null ? owner.avatar : null)
                    .level(owner != null ? owner.level : 0L)
                    .build());
        }
        DissertationAlbumListResp.Result result = new DissertationAlbumListResp.Result.Builder()
                .dissertationName(dissertation != null ? dissertation.dissertationName : null)
                .lastReqTime(now())
                .objAlbum(objAlbums)
                .pageCount(pageCount(albums.size(), req.pageSize))
                .build();
        return new DissertationAlbumListResp.Builder().result(result).build();
    }

    private Message pickedAnchors(PickedNewAnchorListReq req) {
        User viewer = backend.users.get(req.userId);
        List<PickedNewAnchorListResp.ObjUser> objUsers = new ArrayList<PickedNewAnchorListResp.ObjUser>();
        for (User user : page(users(backend.discover.pickedAnchors), req.page, req.pageSize)) {
            objUsers.add(new PickedNewAnchorListResp.ObjUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(follows(viewer, user.userId))
                    .build());
        }
        return new PickedNewAnchorListResp.Builder().state(OK)
                .result(new PickedNewAnchorListResp.Result.Builder().objUser(objUsers).build()).build();
    }

    /** The section's albums, then its voices, as one list of rel entries. */
    private Message sectionRelList(SectionRelListReq req) {
        List<SectionRelListResp.ObjSectionRel> rels = new ArrayList<SectionRelListResp.ObjSectionRel>();
        for (Section section : backend.discover.sections) {
            if (req.sectionParentType != null && req.sectionType != null
                    && section.sectionParentType == req.sectionParentType && section.sectionType == req.sectionType) {
                for (Album album : albums(section.albumIds)) {
                    User owner = backend.users.get(album.userId);
                    rels.add(new SectionRelListResp.ObjSectionRel.Builder()
                            .albumId(album.albumId)
                            .albumName(album.albumName)
                            .albumDesc(album.albumDesc)
                            .albumCover(album.albumCover)
                            .albumVoiceCount(voiceCount(album))
                            .subscribeCount(subscribeCount(album.albumId))
                            .userId(album.userId)
                            .nickname(owner != null ? owner.nickname : null)
                            .avatar(owner != null ? owner.avatar : null)
                            .level(owner != null ? owner.level : 0L)
                            .releaseTime(album.lastUpdTime)
                            .voiceId(0L)
                            .voiceLength(0L)
                            .playCount(0L)
                            .build());
                }
                for (Voice voice : voices(section.voiceIds)) {
                    User owner = backend.users.get(voice.userId);
                    rels.add(new SectionRelListResp.ObjSectionRel.Builder()
                            .voiceId(voice.voiceId)
                            .voiceName(voice.voiceName)
                            .voicePath(path(req.userId, voice))
                            .voicePic(voice.voicePic)
                            .voiceLength(voice.voiceLength)
                            .playCount(voice.playCount)
                            .releaseTime(voice.releaseTime)
                            .userId(voice.userId)
                            .nickname(owner != null ? owner.nickname : null)
                            .avatar(owner != null ? owner.avatar : null)
                            .level(owner != null ? owner.level : 0L)
                            .albumId(0L)
                            .albumVoiceCount(0L)
                            .subscribeCount(0L)
                            .build());
                }
            }
        }
        SectionRelListResp.Result result = new SectionRelListResp.Result.Builder()
                .lastReqTime(now())
                .objSectionRel(page(rels, req.page, req.pageSize))
                .pageCount(pageCount(rels.size(), req.pageSize))
                .build();
        return new SectionRelListResp.Builder().result(result).build();
    }

    private Message sectionSummary(Long userId) {
        List<SectionListSummaryInfoResp.ObjSection> objSections = new ArrayList<SectionListSummaryInfoResp.ObjSection>();
        for (Section section : backend.discover.sections) {
            List<SectionListSummaryInfoResp.ObjSectionRel> rels = new ArrayList<SectionListSummaryInfoResp.ObjSectionRel>();
            for (Album album : albums(section.albumIds)) {
                rels.add(new SectionListSummaryInfoResp.ObjSectionRel.Builder()
                        .albumId(album.albumId)
                        .albumName(album.albumName)
                        .albumDesc(album.albumDesc)
                        .albumCover(album.albumCover)
                        .albumVoiceCount(voiceCount(album))
                        .subscribeCount(subscribeCount(album.albumId))
                        .voiceId(0L)
                        .build());
            }
            for (Voice voice : voices(section.voiceIds)) {
                rels.add(new SectionListSummaryInfoResp.ObjSectionRel.Builder()
                        .voiceId(voice.voiceId)
                        .voiceName(voice.voiceName)
                        .voicePath(path(userId, voice))
                        .voicePic(voice.voicePic)
                        .albumId(0L)
                        .albumVoiceCount(0L)
                        .subscribeCount(0L)
                        .build());
            }
            objSections.add(new SectionListSummaryInfoResp.ObjSection.Builder()
                    .sectionName(section.sectionName)
                    .sectionParentType(section.sectionParentType)
                    .sectionType(section.sectionType)
                    .objSectionRelList(new SectionListSummaryInfoResp.ObjSectionRelList.Builder().objSectionRel(rels).build())
                    .build());
        }
        return new SectionListSummaryInfoResp.Builder().state(OK)
                .result(new SectionListSummaryInfoResp.Result.Builder().objSection(objSections).build()).build();
    }

    /** Every user but the asker, newest account first. */
    private Message newAnchors(NewAnchorListReq req) {
        User viewer = backend.users.get(req.userId);
        List<User> anchors = new ArrayList<User>();
        for (User user : backend.users.values()) {
            if (user != viewer) {
                anchors.add(user);
            }
        }
        Collections.sort(anchors, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Long.compare(b.userId, a.userId);
            }
        });
        List<NewAnchorListResp.ObjUser> objUsers = new ArrayList<NewAnchorListResp.ObjUser>();
        for (User user : page(anchors, req.page, req.pageSize)) {
            objUsers.add(new NewAnchorListResp.ObjUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(follows(viewer, user.userId))
                    .followerCount(followerCount(user.userId))
                    .friendCount((long) user.friends.size())
                    .voiceCount(voiceCount(user, req.userId))
                    .build());
        }
        NewAnchorListResp.Result result = new NewAnchorListResp.Result.Builder()
                .lastReqTime(now())
                .objUser(objUsers)
                .pageCount(pageCount(anchors.size(), req.pageSize))
                .build();
        return new NewAnchorListResp.Builder().result(result).build();
    }

    private Message recAlbum(RecAlbumReq req) {
        User viewer = backend.users.get(req.userId);
        List<RecAlbumResp.ObjRecAlbum> objAlbums = new ArrayList<RecAlbumResp.ObjRecAlbum>();
        for (Album album : recommended(viewer)) {
            long friendSubscribeCount = 0;
            if (viewer != null) {
                for (Long followId : viewer.follows) {
                    User followed = backend.users.get(followId);
                    if (followed != null && followed.subscribeAlbums.contains(album.albumId)) {
                        friendSubscribeCount++;
                    }
                }
            }
            objAlbums.add(new RecAlbumResp.ObjRecAlbum.Builder()
                    .albumId(album.albumId)
                    .userId(album.userId)
                    .albumName(album.albumName)
                    .albumDesc(album.albumDesc)
                    .albumCover(album.albumCover)
                    .albumType(album.albumType)
                    .albumVoiceCount(voiceCount(album))
                    .createTime(album.createTime)
                    .lastUpdTime(album.lastUpdTime)
                    .subscribeCount(subscribeCount(album.albumId))
                    .friendSubscribeCount(friendSubscribeCount)
                    .build());
        }
        return new RecAlbumResp.Builder().objRecAlbum(objAlbums).thisReqTime(now()).build();
    }

    /** The asked albums, each with when the user last opened it. */
    private Message subscriptionInit(SubscriptionInitReq req) {
        Map<Long, Long> clicks = timesOf(backend.discover.albumClicks, req.userId);
        List<SubscriptionResp.ObjAlbum> objAlbums = new ArrayList<SubscriptionResp.ObjAlbum>();
        for (Album album : albums(req.albumIdArray)) {
            Long clickTime = clicks.get(album.albumId);
            objAlbums.add(new SubscriptionResp.ObjAlbum.Builder()
                    .albumId(album.albumId)
                    .userId(album.userId)
                    .albumName(album.albumName)
                    .albumDesc(album.albumDesc)
                    .albumCover(album.albumCover)
                    .albumType(album.albumType)
                    .albumVoiceCount(voiceCount(album))
                    .createTime(album.createTime)
                    .lastUpdTime(album.lastUpdTime)
                    .subscribeCount(subscribeCount(album.albumId))
                    .clickTime(clickTime)
                    .build());
        }
        return new SubscriptionResp.Builder()
                .result(new SubscriptionResp.Result.Builder().objAlbum(objAlbums).build()).build();
    }

    /**
     * The user's subscribed albums, each with the number of its voices released after lastReqTime
     * and after the user last opened it.
     */
    private Message subscriptionInc(SubscriptionReq req) {
        User user = backend.users.get(req.userId);
        Map<Long, Long> clicks = timesOf(backend.discover.albumClicks, req.userId);
        List<Long> albumIds = new ArrayList<Long>();
        List<Long> updCounts = new ArrayList<Long>();
        List<Long> subscribed = user != null ? user.subscribeAlbums : new ArrayList<Long>();
        for (Album album : page(albums(subscribed), req.page, req.pageSize)) {
            long since = req.lastReqTime != null ? req.lastReqTime : 0;
            Long clickTime = clicks.get(album.albumId);
            if (clickTime != null) {
                since = Math.max(since, clickTime);
            }
            long updCount = 0;
            for (Voice voice : voices(album.voiceIds)) {
                if (voice.releaseTime > since) {
                    updCount++;
                }
            }
            albumIds.add(album.albumId);
            updCounts.add(updCount);
        }
        SubscriptionIncResp.Result result = new SubscriptionIncResp.Result.Builder()
                .albumIdArray(albumIds)
                .updCountArray(updCounts)
                .build();
        return new SubscriptionIncResp.Builder().state(OK).result(result).build();
    }

    /** Albums subscribed or changed since lastReqTime, and those cancelled since then. */
    private Message subscriptionChanges(SubAlbumChgReq req) {
        User user = backend.users.get(req.userId);
        long since = req.lastReqTime != null ? req.lastReqTime : 0;
        Map<Long, Long> changes = timesOf(backend.discover.subscribeChanges, req.userId);
        List<Long> deleted = new ArrayList<Long>();
        List<SubAlbumChgResp.ObjAlbum> objAlbums = new ArrayList<SubAlbumChgResp.ObjAlbum>();
        for (Map.Entry<Long, Long> change : changes.entrySet()) {
            if (change.getValue() >= since && (user == null || !user.subscribeAlbums.contains(change.getKey()))) {
                deleted.add(change.getKey());
            }
        }
        if (user != null) {
            for (Album album : albums(user.subscribeAlbums)) {
                Long changed = changes.get(album.albumId);
                if (album.lastUpdTime >= since || (changed != null && changed >= since)) {
                    objAlbums.add(new SubAlbumChgResp.ObjAlbum.Builder()
                            .albumId(album.albumId)
                            .userId(album.userId)
                            .albumName(album.albumName)
                            .albumDesc(album.albumDesc)
                            .albumCover(album.albumCover)
                            .albumType(album.albumType)
                            .albumVoiceCount(voiceCount(album))
                            .createTime(album.createTime)
                            .lastUpdTime(album.lastUpdTime)
                            .subscribeCount(subscribeCount(album.albumId))
                            .build());
                }
            }
        }
        SubAlbumChgResp.Result result = new SubAlbumChgResp.Result.Builder()
                .delAlbumIdArray(deleted)
                .lastReqTime(now())
                .objAlbum(objAlbums)
                .build();
        return new SubAlbumChgResp.Builder().state(OK).result(result).build();
    }

    /** Users whose nickname holds the keywords. */
    private Message searchUser(SearchUserReq req) {
        User viewer = backend.users.get(req.userId);
        List<User> found = new ArrayList<User>();
        for (User user : backend.users.values()) {
            if (holds(user.nickname, req.keywords)) {
                found.add(user);
            }
        }
        List<SearchUserResp.ObjUser> objUsers = new ArrayList<SearchUserResp.ObjUser>();
        for (User user : page(found, req.page, req.pageSize)) {
            objUsers.add(new SearchUserResp.ObjUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(follows(viewer, user.userId))
                    .friendState(friendState(viewer, user.userId))
                    .followerCount(followerCount(user.userId))
                    .friendCount((long) user.friends.size())
                    .voiceCount(voiceCount(user, req.userId))
                    .build());
        }
        SearchUserResp.Result result = new SearchUserResp.Result.Builder()
                .lastReqTime(now())
                .pageCount(pageCount(found.size(), req.pageSize))
                .objUser(objUsers)
                .build();
        return new SearchUserResp.Builder().state(OK).result(result).build();
    }

    private Message recommendedApps() {
        List<RecommendedAppResp.ObjApp> objApps = new ArrayList<RecommendedAppResp.ObjApp>();
        for (App app : backend.discover.apps) {
            objApps.add(new RecommendedAppResp.ObjApp.Builder()
                    .appName(app.appName)
                    .appSize(app.appSize)
                    .appVersion(app.appVersion)
                    .appPackageName(app.appPackageName)
                    .appLogo(app.appLogo)
                    .downloadUrl(app.downloadUrl)
                    .appBriefDesc(app.appBriefDesc)
                    .build());
        }
        return new RecommendedAppResp.Builder().state(OK).msg("").objApp(objApps).build();
    }

    /** Public voices whose name or description holds the keywords, newest first. */
    private Message searchVoice(SearchVoiceReq req) {
        List<Voice> found = new ArrayList<Voice>();
        for (Voice voice : newestFirst(backend.voices.values())) {
            if (voice.publicState && (holds(voice.voiceName, req.keywords) || holds(voice.voiceDesc, req.keywords))) {
                found.add(voice);
            }
        }
        List<SearchVoiceResp.ObjVoice> objVoices = new ArrayList<SearchVoiceResp.ObjVoice>();
        for (Voice voice : page(found, req.page, req.pageSize)) {
            User owner = backend.users.get(voice.userId);
            objVoices.add(new SearchVoiceResp.ObjVoice.Builder()
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voicePath(path(req.userId, voice))
                    .voicePic(voice.voicePic)
                    .voiceLength(voice.voiceLength)
                    .userId(voice.userId)
                    .nickname(owner != null ? owner.nickname : null)
                    .avatar(owner != null ? owner.avatar : null)
                    .level(owner != null ? owner.level : 0L)
                    .build());
        }
        SearchVoiceResp.Result result = new SearchVoiceResp.Result.Builder()
                .lastReqTime(now())
                .pageCount(pageCount(found.size(), req.pageSize))
                .objVoice(objVoices)
                .build();
        return new SearchVoiceResp.Builder().state(OK).msg("").result(result).build();
    }

    /** Public voices whose name or description holds the tag, newest first. */
    private Message tagVoiceList(TagVoiceListReq req, long userId) {
        List<Voice> found = new ArrayList<Voice>();
        for (Voice voice : newestFirst(backend.voices.values())) {
            if (voice.publicState && (holds(voice.voiceName, req.tag) || holds(voice.voiceDesc, req.tag))) {
                found.add(voice);
            }
        }
        List<TagVoiceListResp.VoiceInfo> infos = new ArrayList<TagVoiceListResp.VoiceInfo>();
        for (Voice voice : page(found, req.page, req.pageSize)) {
            infos.add(new TagVoiceListResp.VoiceInfo.Builder()
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voicePath(path(userId, voice))
                    .voicePic(voice.voicePic)
                    .build());
        }
        TagVoiceListResp.Result result = new TagVoiceListResp.Result.Builder()
                .lastReqTime(now())
                .pageCount(pageCount(found.size(), req.pageSize))
                .voiceInfo(infos)
                .build();
        return new TagVoiceListResp.Builder().state(OK).result(result).build();
    }

    /** The topics as the store orders them. */
    private Message popularTopics(PopularTopicsReq req) {
        List<Topic> topics = backend.discover.topics;
        List<PopularTopicsResp.ObjTopic> objTopics = new ArrayList<PopularTopicsResp.ObjTopic>();
        for (Topic topic : page(topics, req.page, req.pageSize)) {
            objTopics.add(new PopularTopicsResp.ObjTopic.Builder()
                    .topicId(topic.topicId)
                    .topicName(topic.topicName)
                    .topicDesc(topic.topicDesc)
                    .topicPic(topic.topicPic)
                    .heatStatus(topic.heatStatus)
                    .build());
        }
        PopularTopicsResp.Result result = new PopularTopicsResp.Result.Builder()
                .lastReqTime(now())
                .objTopic(objTopics)
                .pageCount(pageCount(topics.size(), req.pageSize))
                .build();
        return new PopularTopicsResp.Builder().state(OK).result(result).build();
    }

    private Message topicVoiceList(TopicVoiceListReq req) {
        Topic topic = topic(req.topicId);
        if (topic == null) {
            return new TopicVoiceListResp.Builder().state(NOT_FOUND).build();
        }
        List<Voice> voices = voices(topic.voiceIds);
        List<TopicVoiceListResp.ObjVoice> objVoices = new ArrayList<TopicVoiceListResp.ObjVoice>();
        for (Voice voice : page(voices, req.page, req.pageSize)) {
            objVoices.add(new TopicVoiceListResp.ObjVoice.Builder()
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voicePath(path(req.userId, voice))
                    .voicePic(voice.voicePic)
                    .voiceLength(voice.voiceLength)
                    .build());
        }
        TopicVoiceListResp.Result result = new TopicVoiceListResp.Result.Builder()
                .topicName(topic.topicName)
                .topicDesc(topic.topicDesc)
                .topicPic(topic.topicPic)
                .createTime(topic.createTime)
                .discussCount((long) topic.discusses.size())
                .totalCount((long) voices.size())
                .lastReqTime(now())
                .objVoice(objVoices)
                .pageCount(pageCount(voices.size(), req.pageSize))
                .build();
        return new TopicVoiceListResp.Builder().state(OK).result(result).build();
    }

    /** Discussions newest first (sortType 0) or most liked first, with the users who took part. */
    private Message topicDiscussList(TopicDiscussListReq req) {
        Topic topic = topic(req.topicId);
        User viewer = backend.users.get(req.userId);
        List<Discuss> discusses = new ArrayList<Discuss>(topic != null ? topic.discusses : new ArrayList<Discuss>());
        if (req.sortType != null && req.sortType != 0) {
            Collections.sort(discusses, new Comparator<Discuss>() {
                @Override
                public int compare(Discuss a, Discuss b) {
                    return Integer.compare(b.likeUserIds.size(), a.likeUserIds.size());
                }
            });
        }
        List<TopicDiscussListResp.ObjDiscuss> objDiscusses = new ArrayList<TopicDiscussListResp.ObjDiscuss>();
        for (Discuss discuss : page(discusses, req.page, req.pageSize)) {
            User user = backend.users.get(discuss.userId);
            objDiscusses.add(new TopicDiscussListResp.ObjDiscuss.Builder()
                    .discussId(discuss.discussId)
                    .userId(discuss.userId)
                    .nickname(user != null ? user.nickname : null)
                    .avatar(user != null ? user.avatar : null)
                    .level(user != null ? user.level : 0L)
                    .sex(user != null ? user.sex : 0L)
                    .discuss(discuss.discuss)
                    .discussLength(discuss.discussLength)
                    .discussType(discuss.discussType)
                    .createTime(discuss.createTime)
                    .likeCount((long) discuss.likeUserIds.size())
                    .likeState(viewer != null && discuss.likeUserIds.contains(viewer.userId))
                    .build());
        }
        List<TopicDiscussListResp.ObjUser> objUsers = new ArrayList<TopicDiscussListResp.ObjUser>();
        for (User user : discussUsers(topic)) {
            objUsers.add(new TopicDiscussListResp.ObjUser.Builder()
                    .userId(user.userId)
                    .avatar(user.avatar)
                    .level(user.level)
                    .build());
        }
        TopicDiscussListResp.Result result = new TopicDiscussListResp.Result.Builder()
                .lastReqTime(now())
                .objDiscuss(objDiscusses)
                .objUser(objUsers)
                .pageCount(pageCount(discusses.size(), req.pageSize))
                .build();
        return new TopicDiscussListResp.Builder().result(result).build();
    }

    private Message topicDiscussUsers(TopicDiscussUserReq req) {
        User viewer = backend.users.get(req.userId);
        List<User> users = discussUsers(topic(req.topicId));
        List<TopicDiscussUserResp.ObjUser> objUsers = new ArrayList<TopicDiscussUserResp.ObjUser>();
        for (User user : page(users, req.page, req.pageSize)) {
            objUsers.add(new TopicDiscussUserResp.ObjUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(follows(viewer, user.userId))
                    .friendState(friendState(viewer, user.userId))
                    .build());
        }
        TopicDiscussUserResp.Result result = new TopicDiscussUserResp.Result.Builder()
                .lastReqTime(now())
                .objUser(objUsers)
                .pageCount(pageCount(users.size(), req.pageSize))
                .build();
        return new TopicDiscussUserResp.Builder().state(OK).result(result).build();
    }

    private void likeDiscuss(Long userId, Long topicId, Long discussId, boolean like) {
        Discuss discuss = discuss(topic(topicId), discussId);
        if (discuss != null && backend.users.containsKey(userId)) {
            discuss.likeUserIds.remove(userId);
            if (like) {
                discuss.likeUserIds.add(userId);
            }
        }
    }

    private Message discuss(DiscussTopicReq req) {
        Topic topic = topic(req.topicId);
        if (topic == null || !backend.users.containsKey(req.userId)) {
            return new DiscussTopicResp.Builder().state(NOT_FOUND).build();
        }
        Discuss discuss = new Discuss(++backend.discover.lastDiscussId, req.userId);
        discuss.discuss = req.discuss;
        discuss.discussLength = req.discussLength != null ? req.discussLength : 0;
        discuss.discussType = req.discussType != null ? req.discussType : 0;
        discuss.createTime = now();
        topic.discusses.add(0, discuss);
        return new DiscussTopicResp.Builder().state(OK).build();
    }

    /** Only its author removes a discussion. */
    private void deleteDiscuss(DeleteDiscussTopicReq req) {
        Topic topic = topic(req.topicId);
        Discuss discuss = discuss(topic, req.discussId);
        if (discuss != null && req.userId != null && discuss.userId == req.userId) {
            topic.discusses.remove(discuss);
        }
    }

    /** The albums of otherUserId (of userId without one), last updated first. */
    private Message albumList(AlbumListReq req) {
        long ownerId = req.otherUserId != null && req.otherUserId != 0 ? req.otherUserId : (req.userId != null ? req.userId : 0);
        List<Album> albums = new ArrayList<Album>();
        for (Album album : backend.albums.values()) {
            if (album.userId == ownerId) {
                albums.add(album);
            }
        }
        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                return Long.compare(b.lastUpdTime, a.lastUpdTime);
            }
        });
        User viewer = backend.users.get(req.userId);
        List<AlbumListResp.ObjAlbum> objAlbums = new ArrayList<AlbumListResp.ObjAlbum>();
        for (Album album : page(albums, req.page, req.pageSize)) {
            User owner = backend.users.get(album.userId);
            objAlbums.add(new AlbumListResp.ObjAlbum.Builder()
                    .albumId(album.albumId)
                    .userId(album.userId)
                    .albumName(album.albumName)
                    .albumDesc(album.albumDesc)
                    .albumCover(album.albumCover)
                    .albumType(album.albumType)
                    .albumVoiceCount(voiceCount(album))
                    .createTime(album.createTime)
                    .lastUpdTime(album.lastUpdTime)
                    .nickname(owner != null ? owner.nickname : null)
                    .avatar(owner != null ? owner.avatar : null)
                    .subscribeCount(subscribeCount(album.albumId))
                    .subscribeState(viewer != null && viewer.subscribeAlbums.contains(album.albumId))
                    .isOrder(viewer != null && backend.paid.boughtAlbum(viewer.userId, album.albumId))
                    .build());
        }
        AlbumListResp.Result result = new AlbumListResp.Result.Builder()
                .lastReqTime(now())
                .objAlbum(objAlbums)
                .pageCount(pageCount(albums.size(), req.pageSize))
                .totalCount((long) albums.size())
                .build();
        return new AlbumListResp.Builder().state(OK).msg("").result(result).build();
    }

    /** The album's voices by release time, newest first unless order is ASC. */
    private Message albumVoiceList(AlbumVoiceListReq req) {
        Album album = req.albumId != null ? backend.albums.get(req.albumId) : null;
        List<Voice> voices = album != null ? voices(album.voiceIds) : new ArrayList<Voice>();
        final boolean ascending = "ASC".equalsIgnoreCase(req.order);
        Collections.sort(voices, new Comparator<Voice>() {
            @Override
            public int compare(Voice a, Voice b) {
                return ascending ? Long.compare(a.releaseTime, b.releaseTime) : Long.compare(b.releaseTime, a.releaseTime);
            }
        });
        List<AlbumVoiceListResp.ObjVoice> objVoices = new ArrayList<AlbumVoiceListResp.ObjVoice>();
        for (Voice voice : page(voices, req.page, req.pageSize)) {
            User owner = backend.users.get(voice.userId);
            objVoices.add(new AlbumVoiceListResp.ObjVoice.Builder()
                    .albumId(album.albumId)
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voicePath(path(req.userId, voice))
                    .voicePic(voice.voicePic)
                    .voiceLength(voice.voiceLength)
                    .voiceSize(backend.size(voice.voicePath))
                    .playCount(voice.playCount)
                    .releaseTime(voice.releaseTime)
                    .userId(voice.userId)
                    .nickname(owner != null ? owner.nickname : null)
                    .avatar(owner != null ? owner.avatar : null)
                    .level(owner != null ? owner.level : 0L)
                    .build());
        }
        AlbumVoiceListResp.Result result = new AlbumVoiceListResp.Result.Builder()
                .lastReqTime(now())
                .objVoice(objVoices)
                .pageCount(pageCount(voices.size(), req.pageSize))
                .totalCount((long) voices.size())
                .build();
        return new AlbumVoiceListResp.Builder().result(result).build();
    }

    /** Adds or removes the album in the user's subscriptions; 404 for an unknown album or user. */
    private long subscribe(Long userId, Long albumId, boolean subscribe) {
        User user = backend.users.get(userId);
        if (user == null || albumId == null || !backend.albums.containsKey(albumId)) {
            return NOT_FOUND;
        }
        user.subscribeAlbums.remove(albumId);
        if (subscribe) {
            user.subscribeAlbums.add(albumId);
        }
        timesOf(backend.discover.subscribeChanges, userId).put(albumId, now());
        return OK;
    }

    private Message albumListRecommended(AlbumListRecommendedReq req) {
        User viewer = backend.users.get(req.userId);
        List<Album> albums = recommended(viewer);
        List<AlbumListRecommendedResp.ObjAlbum> objAlbums = new ArrayList<AlbumListRecommendedResp.ObjAlbum>();
        for (Album album : page(albums, req.page, req.pageSize)) {
            User owner = backend.users.get(album.userId);
            objAlbums.add(new AlbumListRecommendedResp.ObjAlbum.Builder()
                    .albumId(album.albumId)
                    .userId(album.userId)
                    .albumName(album.albumName)
                    .albumDesc(album.albumDesc)
                    .albumCover(album.albumCover)
                    .albumVoiceCount(voiceCount(album))
                    .createTime(album.createTime)
                    .lastUpdTime(album.lastUpdTime)
                    .nickname(owner != null ? owner.nickname : null)
                    .avatar(owner != null ? owner.avatar : null)
                    .level(owner != null ? owner.level : 0L)
                    .subscribeCount(subscribeCount(album.albumId))
                    .subscribeState(false)
                    .build());
        }
        AlbumListRecommendedResp.Result result = new AlbumListRecommendedResp.Result.Builder()
                .lastReqTime(now())
                .objAlbum(objAlbums)
                .pageCount(pageCount(albums.size(), req.pageSize))
                .build();
        return new AlbumListRecommendedResp.Builder().result(result).build();
    }

    private Message albumInfo(AlbumInfoReq req) {
        Album album = req.albumId != null ? backend.albums.get(req.albumId) : null;
        if (album == null) {
            return new AlbumInfoResp.Builder().state(NOT_FOUND).build();
        }
        User viewer = backend.users.get(req.userId);
        User owner = backend.users.get(album.userId);
        List<AlbumInfoResp.SubscribeUser> subscribeUsers = new ArrayList<AlbumInfoResp.SubscribeUser>();
        for (User user : subscribers(album.albumId)) {
            subscribeUsers.add(new AlbumInfoResp.SubscribeUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(follows(viewer, user.userId))
                    .friendState(friendState(viewer, user.userId))
                    .build());
        }
        AlbumInfoResp.Result result = new AlbumInfoResp.Result.Builder()
                .albumId(album.albumId)
                .albumName(album.albumName)
                .albumDesc(album.albumDesc)
                .albumCover(album.albumCover)
                .albumVoiceCount(voiceCount(album))
                .createTime(album.createTime)
                .userId(album.userId)
                .nickname(owner != null ? owner.nickname : null)
                .avatar(owner != null ? owner.avatar : null)
                .level(owner != null ? owner.level : 0L)
                .subscribeCount((long) subscribeUsers.size())
                .subscribeState(viewer != null && viewer.subscribeAlbums.contains(album.albumId))
                .subscribeUser(subscribeUsers)
                .build();
        return new AlbumInfoResp.Builder().state(OK).result(result).build();
    }

    private Message moreSubscribers(MoreSubscriberReq req) {
        User viewer = backend.users.get(req.userId);
        List<User> users = req.albumId != null ? subscribers(req.albumId) : new ArrayList<User>();
        List<MoreSubscriberResp.SubscribeUser> subscribeUsers = new ArrayList<MoreSubscriberResp.SubscribeUser>();
        for (User user : page(users, req.page, req.pageSize)) {
            subscribeUsers.add(new MoreSubscriberResp.SubscribeUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(follows(viewer, user.userId))
                    .friendState(friendState(viewer, user.userId))
                    .build());
        }
        MoreSubscriberResp.Result result = new MoreSubscriberResp.Result.Builder()
                .lastReqTime(now())
                .pageCount(pageCount(users.size(), req.pageSize))
                .subscribeUser(subscribeUsers)
                .build();
        return new MoreSubscriberResp.Builder().state(OK).result(result).build();
    }

    /** Albums whose name or description holds the keywords, newest first. */
    private Message searchAlbum(SearchAlbumReq req) {
        User viewer = backend.users.get(req.userId);
        List<Album> found = new ArrayList<Album>();
        for (Album album : backend.albums.values()) {
            if (holds(album.albumName, req.keywords) || holds(album.albumDesc, req.keywords)) {
                found.add(0, album);
            }
        }
        List<SearchAlbumResp.ObjAlbum> objAlbums = new ArrayList<SearchAlbumResp.ObjAlbum>();
        for (Album album : page(found, req.page, req.pageSize)) {
            objAlbums.add(new SearchAlbumResp.ObjAlbum.Builder()
                    .albumId(album.albumId)
                    .albumName(album.albumName)
                    .albumDesc(album.albumDesc)
                    .albumCover(album.albumCover)
                    .albumVoiceCount(voiceCount(album))
                    .subscribeCount(subscribeCount(album.albumId))
                    .subscribeState(viewer != null && viewer.subscribeAlbums.contains(album.albumId))
                    .build());
        }
        SearchAlbumResp.Result result = new SearchAlbumResp.Result.Builder()
                .lastReqTime(now())
                .objAlbum(objAlbums)
                .pageCount(pageCount(found.size(), req.pageSize))
                .build();
        return new SearchAlbumResp.Builder().state(OK).msg("").result(result).build();
    }

    /** The stored version; the app reads the answer only when msg is set. */
    private Message versionDesc() {
        Version version = backend.discover.version;
        if (version == null) {
            return new VersionDescResp.Builder().state(NOT_FOUND).msg("没有版本信息").build();
        }
        return new VersionDescResp.Builder().state(OK).msg("")
                .version(version.version)
                .versionCode(version.versionCode)
                .updDesc(version.updDesc)
                .build();
    }

    /** Up to reqNum users the asker does not follow, most followed first. */
    private Message recommendUsers(RecommendUserReq req) {
        User viewer = backend.users.get(req.userId);
        List<User> users = new ArrayList<User>();
        for (User user : backend.users.values()) {
            if (user != viewer && !follows(viewer, user.userId)) {
                users.add(user);
            }
        }
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Long.compare(followerCount(b.userId), followerCount(a.userId));
            }
        });
        List<RecommendUserResp.ObjUser> objUsers = new ArrayList<RecommendUserResp.ObjUser>();
        for (User user : first(users, req.reqNum)) {
            objUsers.add(new RecommendUserResp.ObjUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followState(false)
                    .friendState(friendState(viewer, user.userId))
                    .followerCount(followerCount(user.userId))
                    .friendCount((long) user.friends.size())
                    .voiceCount(voiceCount(user, req.userId))
                    .build());
        }
        return new RecommendUserResp.Builder().state(OK)
                .result(new RecommendUserResp.Result.Builder().objUser(objUsers).build()).build();
    }

    private Message recommendAlbums(RecommendAlbumReq req) {
        User viewer = backend.users.get(req.userId);
        List<RecommendAlbumResp.ObjAlbum> objAlbums = new ArrayList<RecommendAlbumResp.ObjAlbum>();
        for (Album album : first(recommended(viewer), req.reqNum)) {
            objAlbums.add(new RecommendAlbumResp.ObjAlbum.Builder()
                    .albumId(album.albumId)
                    .albumName(album.albumName)
                    .albumDesc(album.albumDesc)
                    .albumCover(album.albumCover)
                    .albumVoiceCount(voiceCount(album))
                    .subscribeCount(subscribeCount(album.albumId))
                    .subscribeState(false)
                    .build());
        }
        return new RecommendAlbumResp.Builder().state(OK)
                .result(new RecommendAlbumResp.Result.Builder().objAlbum(objAlbums).build()).build();
    }

    private Message activityList(ActivityListReq req) {
        List<ActivityListResp.ObjActivity> objActivities = new ArrayList<ActivityListResp.ObjActivity>();
        for (Activity activity : page(backend.discover.activities, req.page, req.pageSize)) {
            objActivities.add(new ActivityListResp.ObjActivity.Builder()
                    .activityId(activity.activityId)
                    .activityName(activity.activityName)
                    .activityBrief(activity.activityBrief)
                    .activityPic(activity.activityPic)
                    .startTime(activity.startTime)
                    .endTime(activity.endTime)
                    .build());
        }
        ActivityListResp.Result result = new ActivityListResp.Result.Builder()
                .lastReqTime(now())
                .objActivity(objActivities)
                .build();
        return new ActivityListResp.Builder().result(result).build();
    }

    private Message activityDetail(ActivityDetailReq req) {
        Activity activity = activity(req.activityId);
        if (activity == null) {
            return new ActivityDetailResp.Builder().state(NOT_FOUND).build();
        }
        List<ActivityDetailResp.ObjAward> awards = new ArrayList<ActivityDetailResp.ObjAward>();
        for (Award award : activity.awardList) {
            awards.add(new ActivityDetailResp.ObjAward.Builder()
                    .awardsName(award.awardsName)
                    .awardsPic(award.awardsPic)
                    .build());
        }
        ActivityDetailResp.Result result = new ActivityDetailResp.Result.Builder()
                .activityId(activity.activityId)
                .activityName(activity.activityName)
                .activityBrief(activity.activityBrief)
                .activityDesc(activity.activityDesc)
                .activityFlow(activity.activityFlow)
                .activityPic(activity.activityPic)
                .activityType(activity.activityType)
                .awards(activity.awards)
                .participationWay(activity.participationWay)
                .startTime(activity.startTime)
                .endTime(activity.endTime)
                .voiceUplStatus(activity.voiceUplStatus)
                .votStatus(activity.votStatus)
                .objaward(awards)
                .build();
        return new ActivityDetailResp.Builder().state(OK).result(result).build();
    }

    /** Public voices released for the activity: most voted first (orderBy 0) or newest first. */
    private Message activityVoiceList(ActivityVoiceListReq req) {
        final Activity activity = activity(req.activityId);
        User viewer = backend.users.get(req.userId);
        List<Voice> voices = new ArrayList<Voice>();
        if (activity != null) {
            for (Voice voice : newestFirst(backend.voices.values())) {
                if (voice.publicState && voice.activityId == activity.activityId) {
                    voices.add(voice);
                }
            }
            if (req.orderBy != null && req.orderBy == 0) {
                Collections.sort(voices, new Comparator<Voice>() {
                    @Override
                    public int compare(Voice a, Voice b) {
                        return Integer.compare(voters(activity, b.voiceId).size(), voters(activity, a.voiceId).size());
                    }
                });
            }
        }
        List<ActivityVoiceListResp.ObjVoice> objVoices = new ArrayList<ActivityVoiceListResp.ObjVoice>();
        for (Voice voice : page(voices, req.page, req.pageSize)) {
            User owner = backend.users.get(voice.userId);
            List<Long> voters = voters(activity, voice.voiceId);
            objVoices.add(new ActivityVoiceListResp.ObjVoice.Builder()
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voicePath(path(req.userId, voice))
                    .voicePic(voice.voicePic)
                    .voiceLength(voice.voiceLength)
                    .voiceSize(backend.size(voice.voicePath))
                    .releaseTime(voice.releaseTime)
                    .playCount(voice.playCount)
                    .likeCount((long) voice.likeUserIds.size())
                    .commentCount((long) voice.comments.size())
                    .forwardCount(voice.forwardCount)
                    .userId(voice.userId)
                    .nickname(owner != null ? owner.nickname : null)
                    .avatar(owner != null ? owner.avatar : null)
                    .level(owner != null ? owner.level : 0L)
                    .voteCount((long) voters.size())
                    .isVoted(viewer != null && voters.contains(viewer.userId))
                    .build());
        }
        ActivityVoiceListResp.Result result = new ActivityVoiceListResp.Result.Builder()
                .lastReqTime(now())
                .objVoice(objVoices)
                .pageCount(pageCount(voices.size(), req.pageSize))
                .build();
        return new ActivityVoiceListResp.Builder().result(result).build();
    }

    /** One vote per user and voice; 409 for a second one. */
    private Message vote(VoteVoiceReq req) {
        Activity activity = activity(req.activityId);
        Voice voice = req.voiceId != null ? backend.voices.get(req.voiceId) : null;
        if (activity == null || voice == null || voice.activityId != activity.activityId || !backend.users.containsKey(req.userId)) {
            return new VoteVoiceResp.Builder().state(NOT_FOUND).build();
        }
        List<Long> voters = activity.votes.get(voice.voiceId);
        if (voters == null) {
            voters = new ArrayList<Long>();
            activity.votes.put(voice.voiceId, voters);
        }
        if (voters.contains(req.userId)) {
            return new VoteVoiceResp.Builder().state(VOTED).build();
        }
        voters.add(req.userId);
        return new VoteVoiceResp.Builder().state(OK).build();
    }

    private Message exampleVoices(ExampleVoiceReq req) {
        Activity activity = activity(req.activityId);
        List<ExampleVoiceResp.ObjVoice> objVoices = new ArrayList<ExampleVoiceResp.ObjVoice>();
        if (activity != null) {
            for (Voice voice : voices(activity.exampleVoiceIds)) {
                User owner = backend.users.get(voice.userId);
                objVoices.add(new ExampleVoiceResp.ObjVoice.Builder()
                        .voiceId(voice.voiceId)
                        .voiceName(voice.voiceName)
                        .voicePath(path(req.userId, voice))
                        .voicePic(voice.voicePic)
                        .voiceLength(voice.voiceLength)
                        .releaseTime(voice.releaseTime)
                        .userId(voice.userId)
                        .nickname(owner != null ? owner.nickname : null)
                        .avatar(owner != null ? owner.avatar : null)
                        .level(owner != null ? owner.level : 0L)
                        .build());
            }
        }
        return new ExampleVoiceResp.Builder().state(activity != null ? OK : NOT_FOUND)
                .result(new ExampleVoiceResp.Result.Builder().objVoice(objVoices).build()).build();
    }

    /** Albums the user neither owns nor subscribes, most subscribed first, then newest. */
    private List<Album> recommended(User viewer) {
        List<Album> albums = new ArrayList<Album>();
        for (Album album : backend.albums.values()) {
            if (viewer == null || (album.userId != viewer.userId && !viewer.subscribeAlbums.contains(album.albumId))) {
                albums.add(album);
            }
        }
        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album a, Album b) {
                int bySubscribers = Long.compare(subscribeCount(b.albumId), subscribeCount(a.albumId));
                return bySubscribers != 0 ? bySubscribers : Long.compare(b.createTime, a.createTime);
            }
        });
        return albums;
    }

    /** The album's subscribers, latest subscription first. */
    private List<User> subscribers(final long albumId) {
        List<User> users = new ArrayList<User>();
        for (User user : backend.users.values()) {
            if (user.subscribeAlbums.contains(albumId)) {
                users.add(user);
            }
        }
        Collections.sort(users, new Comparator<User>() {
            @Override
            public int compare(User a, User b) {
                return Long.compare(subscribeTime(b.userId, albumId), subscribeTime(a.userId, albumId));
            }
        });
        return users;
    }

    private long subscribeTime(long userId, long albumId) {
        Long time = timesOf(backend.discover.subscribeChanges, userId).get(albumId);
        return time != null ? time : 0;
    }

    private long subscribeCount(long albumId) {
        long count = 0;
        for (User user : backend.users.values()) {
            if (user.subscribeAlbums.contains(albumId)) {
                count++;
            }
        }
        return count;
    }

    private long voiceCount(Album album) {
        return voices(album.voiceIds).size();
    }

    /** The users who discussed the topic, latest first, each once. */
    private List<User> discussUsers(Topic topic) {
        List<User> users = new ArrayList<User>();
        if (topic != null) {
            for (Discuss discuss : topic.discusses) {
                User user = backend.users.get(discuss.userId);
                if (user != null && !users.contains(user)) {
                    users.add(user);
                }
            }
        }
        return users;
    }

    private Topic topic(Long topicId) {
        for (Topic topic : backend.discover.topics) {
            if (topicId != null && topic.topicId == topicId) {
                return topic;
            }
        }
        return null;
    }

    private static Discuss discuss(Topic topic, Long discussId) {
        if (topic != null) {
            for (Discuss discuss : topic.discusses) {
                if (discussId != null && discuss.discussId == discussId) {
                    return discuss;
                }
            }
        }
        return null;
    }

    private Activity activity(Long activityId) {
        for (Activity activity : backend.discover.activities) {
            if (activityId != null && activity.activityId == activityId) {
                return activity;
            }
        }
        return null;
    }

    private static List<Long> voters(Activity activity, long voiceId) {
        List<Long> voters = activity != null ? activity.votes.get(voiceId) : null;
        return voters != null ? voters : new ArrayList<Long>();
    }

    private static List<Voice> newestFirst(Iterable<Voice> all) {
        List<Voice> voices = new ArrayList<Voice>();
        for (Voice voice : all) {
            voices.add(voice);
        }
        Collections.sort(voices, new Comparator<Voice>() {
            @Override
            public int compare(Voice a, Voice b) {
                return Long.compare(b.releaseTime, a.releaseTime);
            }
        });
        return voices;
    }

    private static boolean follows(User viewer, long userId) {
        return viewer != null && viewer.follows.contains(userId);
    }

    private static long friendState(User viewer, long userId) {
        return viewer != null && viewer.friends.contains(userId) ? FRIENDS : 0;
    }

    /** Whether text holds the keywords, ignoring case; empty keywords find nothing. */
    private static boolean holds(String text, String keywords) {
        return text != null && keywords != null && keywords.trim().length() > 0
                && text.toLowerCase().contains(keywords.trim().toLowerCase());
    }

    static Map<Long, Long> timesOf(Map<Long, Map<Long, Long>> times, Long userId) {
        Map<Long, Long> userTimes = times.get(userId);
        if (userTimes == null) {
            userTimes = new LinkedHashMap<Long, Long>();
            times.put(userId, userTimes);
        }
        return userTimes;
    }

    /** The first num items; without num, all of them. */
    private static <T> List<T> first(List<T> all, Integer num) {
        return num == null || num <= 0 ? all : all.subList(0, Math.min(num, all.size()));
    }

    /** Counts one report (banner, splash, share, search, download) by its kind and id (Backend.counts); a report has no answer body. */
    private Message count(int type, byte[] body) throws IOException {
        String key;
        switch (type) {
            case BANNER_CLICKS:
                key = "banner:" + backend.parse(body, BannerClicksReq.class).bannerId;
                break;
            case SPLASH_CLICKS:
                key = "splash:" + backend.parse(body, SplashClicksReq.class).splashId;
                break;
            case SHARE_THIRD_PARTY:
                ShareThirdPartyReq share = backend.parse(body, ShareThirdPartyReq.class);
                key = "share" + share.shareType + ":" + share.shareId;
                break;
            case DOWNLOAD_REPORT:
                key = "download:" + backend.parse(body, DownloadRecordReq.class).voiceId;
                break;
            default:
                key = "search:" + backend.parse(body, SearchReportReq.class).keywords;
                break;
        }
        backend.counts.put(key, value(backend.counts.get(key)) + 1);
        return null;
    }
}

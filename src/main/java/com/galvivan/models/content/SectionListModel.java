/*
 * Fills the home screen's section list for a presenter from three sources: bytes cached under
 * message code -268242927, a socket reply to that same code, and a built-in set of eight sections.
 * load() creates the CacheStore and chooses a path. Offline, it shows the cached bytes or else the
 * built-in set. Online, it shows any cached bytes first and then requests fresh ones. Showing is
 * done by parseSections or loadDefaultSections, which both refill the shared sections list and
 * pass it to presenter.showSectionSummaries. A reply that decodes with state 200 is written back
 * to the cache slot the next load reads.
 */
package com.galvivan.models.content;

import Jjd.messagePush.vo.discover.req.SectionListSummaryInfoReq;
import Jjd.messagePush.vo.discover.resp.SectionListSummaryInfoResp;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.Album;
import com.galvivan.bean.Feed;
import com.galvivan.db.CacheStore;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.home.HomeView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class SectionListModel {

    /**
     * Used to build the CacheStore and to get the SocketManager instance; the network check uses
     * the application context instead.
     */
    private Context context;
    /**
     * Receives the section list and request error codes; only failed() checks it for null before
     * use.
     */
    private HomeView presenter;
    /**
     * A reply with sections, and the defaults, replace what this one list held, and the same list
     * instance is handed to the presenter.
     */
    private ArrayList<Feed> sections = new ArrayList<>();
    /**
     * Created lazily by load(). It stays null if requestSections is called before any load, and
     * then saveToCache stores nothing.
     */
    private CacheStore cache;
    /**
     * Bytes read by the latest loadSections call, or null when that read found nothing; failed()
     * uses it to decide whether to show the defaults.
     */
    private byte[] cachedBytes = null;
    /**
     * Set once cached bytes have been parsed and never reset. After that, an empty or undecodable
     * reply no longer falls back to the defaults; cached bytes without sections fall back as a first
     * load does.
     */
    private boolean usingCache;

    /**
     * Does no loading; call load() to fill the view.
     */
    public SectionListModel(HomeView presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    /**
     * 获取版块数据
     */
    public void load() {
        // Created once and reused, so repeated loads share one store.
        if (cache == null) {
            cache = new CacheStore(context);
        }
        loadSections();
    }

    /**
     * 判断是否有本地版块数据
     */
    private void loadSections() {
        //不联网时，先读本地数据
        if (!NetworkUtil2.isNetworkAvailable(AppApplication.appContext)) {
            // Cache type 0 is the slot saveToCache writes to.
            cachedBytes = cache.getCache(-268242927, 0);
            if (cachedBytes != null) {
                parseSections(cachedBytes);
                // Set only after the parse, so on the first load an empty or undecodable cached
                // entry still falls back to the defaults inside parseSections.
                usingCache = true;
            } else {
                // With no network and nothing cached, the built-in sections are all that is shown.
                loadDefaultSections();
            }
        } else {
            //联网时，请求版块数据
            if (cache != null) {
                // Cached sections are shown before the request so the screen is filled while it is
                // in flight; a decoded reply later replaces them.
                cachedBytes = cache.getCache(-268242927, 0);
                if (cachedBytes != null) {
                    parseSections(cachedBytes);
                    usingCache = true;
                }
            }
            // Runs whether or not the cache held anything. With no cache, the defaults appear only
            // if the request fails, or if its reply holds no sections or cannot be decoded.
            requestSections();
        }
    }

    /**
     * 查询版块(接口)
     */
    public void requestSections() {
        // The request carries only the current user's id.
        SectionListSummaryInfoReq req = new SectionListSummaryInfoReq.Builder().userId(AppApplication.userManager.getUserId()).build();
        // The callback runs later, so it reads cachedBytes and sections as they stand when the
        // reply arrives, not as they were when the request was sent.
        SocketManager.getInstance(context).sendRequest(-268242927, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies of any other message type are ignored, and the view keeps what it had.
                if (msgCmdVo.getMsgType() == -268242927) {
                    // The raw reply bytes are cached after parsing, only when the reply decoded
                    // with state 200.
                    if (parseSections(msgCmdVo.getMsg())) {
                        saveToCache(msgCmdVo.getMsg(), 0);
                    }
                }
            }

            @Override
            public void failed(int i) {
                // When something was read from the cache, it was already passed to parseSections,
                // so the defaults are loaded only when that read found nothing; the error code is
                // reported either way.
                if (cachedBytes == null) {
                    loadDefaultSections();
                }
                if (presenter != null) {
                    presenter.onErrorThree(i);
                }
            }
        });
    }

    /**
     * 解析版块返回对象，展示版块
     *
     * @return true when the reply decoded fully with state 200
     */
    private boolean parseSections(byte[] msg) {
        // Stays false for a non-200 state and for any exception, so only state-200 replies reach
        // the cache.
        boolean decoded = false;
        try {
            // Decodes with the Wire instance held by IoHandler. A malformed buffer, or a null
            // result or list field dereferenced below, ends in the catch block.
            SectionListSummaryInfoResp req = IoHandler.getInstance().wire.parseFrom(msg, SectionListSummaryInfoResp.class);
            // Any other state shows nothing, loads no defaults and returns false.
            if (req.state == 200) {
                List<SectionListSummaryInfoResp.ObjSection> list = req.result.objSection;
                List<Feed> parsed = new ArrayList<>();
                // Each ObjSection becomes one Feed, in reply order. Example: sections with parent
                // types 0 and 3, holding 3 and 1 related items, give a Feed with three AudioItems
                // and an empty album list, then a Feed with an empty audio list and one Album.
                for (int i = 0; i < list.size(); i++) {
                    Feed feed = new Feed();
                    feed.setSectionParentType(list.get(i).sectionParentType);
                    feed.setSectionType(list.get(i).sectionType);
                    feed.setSectionName(list.get(i).sectionName);
                    List<SectionListSummaryInfoResp.ObjSectionRel> objSectionRelList = list.get(i).objSectionRelList.objSectionRel;

                    List<AudioItem> audios = new ArrayList<>();
                    List<Album> albums = new ArrayList<>();

                    // Parent type 0 means audio items; every other parent type is read as albums.
                    // A section with no related items still yields a Feed with both lists empty.
                    if (objSectionRelList.size() > 0 && list.get(i).sectionParentType == 0) {
                        for (int j = 0; j < objSectionRelList.size(); j++) {
                            AudioItem audioItem = new AudioItem();
                            audioItem.setVoiceId(objSectionRelList.get(j).voiceId);
                            // Only the first picture is used; items without pictures leave
                            // voicePic unset.
                            if (objSectionRelList.get(j).voicePic != null && objSectionRelList.get(j).voicePic.size() > 0) {
                                audioItem.setVoicePic(AppConfig.getImageUrl(objSectionRelList.get(j).voicePic.get(0)));
                            }
                            audioItem.setVoiceName(objSectionRelList.get(j).voiceName);
                            // The audio path goes through getAudioUrl, while pictures and covers
                            // go through getImageUrl.
                            audioItem.setVoicePath(AppConfig.getAudioUrl(objSectionRelList.get(j).voicePath));
                            // The built-in sections do not set this flag on their items.
                            audioItem.setFromSection(true);
                            audios.add(audioItem);
                        }
                    } else if (objSectionRelList.size() > 0) {
                        for (int j = 0; j < objSectionRelList.size(); j++) {
                            Album album = new Album();
                            album.setAlbumId(objSectionRelList.get(j).albumId);
                            album.setAlbumName(objSectionRelList.get(j).albumName);
                            album.setAlbumCover(AppConfig.getImageUrl(objSectionRelList.get(j).albumCover));
                            album.setSubscribeCount(objSectionRelList.get(j).subscribeCount);
                            album.setVoiceCount(objSectionRelList.get(j).albumVoiceCount);
                            album.setAlbumDesc(objSectionRelList.get(j).albumDesc);
                            albums.add(album);
                        }
                    }
                    // Both lists are set on every parsed Feed, one of them empty, so callers need
                    // not null-check either one for parsed sections.
                    feed.setAudioList(audios);
                    feed.setAlbumList(albums);
                    parsed.add(feed);
                }
                // An empty parse leaves the previous contents in place rather than clearing them,
                // so earlier cached or default sections survive a reply with no sections.
                if (parsed.size() > 0) {
                    sections.clear();
                    sections.addAll(parsed);
                }
                // Set before showing, so a state-200 reply counts as decoded and is cached even
                // when it holds no sections.
                decoded = true;
                // Shows this reply's sections, or with none, those of an earlier load.
                if (sections != null && sections.size() > 0) {
                    // This path needs a non-null presenter.
                    presenter.showSectionSummaries(sections, false);
                } else {
                    if (!usingCache) {
                        loadDefaultSections();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A decoding or mapping failure is logged and then treated like an empty reply.
            if (!usingCache) {
                loadDefaultSections();
            }
        }
        // True only when the state was 200 and the mapping loop finished without an exception.
        return decoded;
    }

    /**
     * 没有返回版块数据，显示默认版块
     */
    private void loadDefaultSections() {
        // Builds eight fixed sections. The first five are audio sections of parent type 0, with
        // section types 1, 2, 3, 4 and 7. The last three are album sections of parent type 1, with
        // section types 5, 6 and 14. Each section holds three items.
        Feed s1 = new Feed();
        s1.setSectionParentType(0);
        s1.setSectionType(1);
        s1.setSectionName("今日头条");
        List<AudioItem> list1 = new ArrayList<>();
        AudioItem i11 = new AudioItem();
        i11.setVoiceId(352298);
        // Default audio items set only id, picture and name, so they have no voicePath, unlike
        // parsed items.
        i11.setVoicePic(AppConfig.getImageUrl("6dc39a320a4002f827ad925f6842e4ce.jpg"));
        i11.setVoiceName("福原爱产后晒娃，赞中国坐月子文化");
        AudioItem i12 = new AudioItem();
        i12.setVoiceId(352259);
        i12.setVoicePic(AppConfig.getImageUrl("55881b8118ae60bd214486a3293d9abe.jpg"));
        i12.setVoiceName("papi酱注册商标遭拒后起诉被驳回");
        AudioItem i13 = new AudioItem();
        i13.setVoiceId(351255);
        i13.setVoicePic(AppConfig.getImageUrl("3c31b9b3c8ea1e62ab0000ecee677e1c.jpg"));
        i13.setVoiceName("美国民调：六成女性曾遭职场性骚扰");
        list1.add(i11);
        list1.add(i12);
        list1.add(i13);
        // Audio sections get only an audio list and album sections only an album list; the other
        // list is left as Feed initializes it.
        s1.setAudioList(list1);
        Feed s2 = new Feed();
        s2.setSectionParentType(0);
        s2.setSectionType(2);
        s2.setSectionName("猜你喜欢");
        List<AudioItem> list2 = new ArrayList<>();
        AudioItem i21 = new AudioItem();
        i21.setVoiceId(351253);
        i21.setVoicePic(AppConfig.getImageUrl("176cc5b7ebf56e77efce1d8b947e785a.png"));
        i21.setVoiceName("心存感恩的人，整个世界都是光明的");
        AudioItem i22 = new AudioItem();
        i22.setVoiceId(350623);
        i22.setVoicePic(AppConfig.getImageUrl("25fc7b947afc3c978b60f3c96233cc67.jpg"));
        i22.setVoiceName("东方快车谋杀案第六章");
        AudioItem i23 = new AudioItem();
        i23.setVoiceId(351010);
        i23.setVoicePic(AppConfig.getImageUrl("222788571050bacc5a61a1dea042a7aa.png"));
        i23.setVoiceName("手机圈视点每日新闻总第1155期（语音版）");
        list2.add(i21);
        list2.add(i22);
        list2.add(i23);
        s2.setAudioList(list2);
        Feed s3 = new Feed();
        s3.setSectionParentType(0);
        s3.setSectionType(3);
        s3.setSectionName("音乐前线");
        List<AudioItem> list3 = new ArrayList<>();
        AudioItem i31 = new AudioItem();
        i31.setVoiceId(207319);
        i31.setVoicePic(AppConfig.getImageUrl("1e34a2fa85e19aa535fb38fce0524e22.png"));
        i31.setVoiceName("FM好声音0830A（DJ白雪）自然卷《小苹果》");
        AudioItem i32 = new AudioItem();
        i32.setVoiceId(207258);
        i32.setVoicePic(AppConfig.getImageUrl("70a6b656fca7f0f46b64f90deae28a60.jpeg"));
        i32.setVoiceName("我愿为你画地为牢-薇薇");
        AudioItem i33 = new AudioItem();
        i33.setVoiceId(206952);
        i33.setVoicePic(AppConfig.getImageUrl("5cbd891092fcce2de9c6fdc4e7e2458c.jpeg"));
        i33.setVoiceName("3D盗墓笔记命局热血催泪张起灵");
        list3.add(i31);
        list3.add(i32);
        list3.add(i33);
        s3.setAudioList(list3);
        Feed s4 = new Feed();
        s4.setSectionParentType(0);
        s4.setSectionType(4);
        s4.setSectionName("脱口秀场");
        List<AudioItem> list4 = new ArrayList<>();
        AudioItem i41 = new AudioItem();
        i41.setVoiceId(207333);
        i41.setVoicePic(AppConfig.getImageUrl("7d4df57a1cbfc070eaf5cf5b66cb27db.jpeg"));
        i41.setVoiceName("贾话连篇之一元面值的人民币，硬币与纸币为何也有南北之分？");
        AudioItem i42 = new AudioItem();
        i42.setVoiceId(207255);
        i42.setVoicePic(AppConfig.getImageUrl("dab6678a931403c7a7193affc2d5a78b.jpeg"));
        i42.setVoiceName("扒一扒爽妹子的感情路｜主播：伊呀");
        AudioItem i43 = new AudioItem();
        i43.setVoiceId(206953);
        i43.setVoicePic(AppConfig.getImageUrl("aeed1e2cf5ac54675c66f8567dcba189.jpeg"));
        i43.setVoiceName("微信爆出严重安全漏洞，方片记事，端传媒新闻");
        list4.add(i41);
        list4.add(i42);
        list4.add(i43);
        s4.setAudioList(list4);
        Feed s7 = new Feed();
        s7.setSectionParentType(0);
        s7.setSectionType(7);
        s7.setSectionName("亲子乐园");
        List<AudioItem> list7 = new ArrayList<>();
        AudioItem i71 = new AudioItem();
        i71.setVoiceId(207332);
        i71.setVoicePic(AppConfig.getImageUrl(" b004a8382f6bcb531a65c537551c85e5.jpeg"));
        i71.setVoiceName("最温柔的口琴，让宝宝沦陷在这夏夜的静");
        AudioItem i72 = new AudioItem();
        i72.setVoiceId(207331);
        i72.setVoicePic(AppConfig.getImageUrl("dfc68d7285be7f0ab87e9d310bd77971.jpeg"));
        i72.setVoiceName("《超级飞侠——神秘的古堡》");
        AudioItem i73 = new AudioItem();
        i73.setVoiceId(207330);
        i73.setVoicePic(AppConfig.getImageUrl("9d8ef35ddecb2cd0d4b27c2a517153f5.jpeg"));
        i73.setVoiceName("神奇校车：地球内部探秘");
        list7.add(i71);
        list7.add(i72);
        list7.add(i73);
        s7.setAudioList(list7);
        Feed s8 = new Feed();
        s8.setSectionParentType(1);
        s8.setSectionType(5);
        s8.setSectionName("百味书声");
        List<Album> list8 = new ArrayList<>();
        Album album81 = new Album();
        // Default albums set id, name, cover and description, but no subscribe or voice count.
        album81.setAlbumId(36759);
        album81.setAlbumName("蒋勋细说红楼梦");
        album81.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1462426581362.jpg"));
        album81.setAlbumDesc("从美的角度，从情感出发梳理《红楼梦》文本中渗透出的细微感觉");
        Album album82 = new Album();
        album82.setAlbumId(128);
        album82.setAlbumName("盗墓笔记第一部");
        album82.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1470369533573.jpg"));
        album82.setAlbumDesc("调剂君大发淫威，让你哭着听歌。");
        Album album84 = new Album();
        album84.setAlbumId(19213);
        album84.setAlbumName("曹云金单口相声《官场斗》");
        album84.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1436293081516.jpg"));
        album84.setAlbumDesc("刘罗锅巧对乾隆智斗和坤。段子的内容，不光是君与臣之间斗，而且还有臣与臣之间的斗，臣与太后之间的斗");
        list8.add(album81);
        list8.add(album82);
        list8.add(album84);
        s8.setAlbumList(list8);
        Feed s9 = new Feed();
        s9.setSectionParentType(1);
        s9.setSectionType(6);
        s9.setSectionName("说学逗唱");
        List<Album> list9 = new ArrayList<>();
        Album album91 = new Album();
        album91.setAlbumId(30020);
        album91.setAlbumName("郭德纲济公传");
        album91.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1456212741950.jpg"));
        album91.setAlbumDesc("本书为我们讲述了济公惩奸除恶、济困扶危的故事");
        Album album92 = new Album();
        album92.setAlbumId(31992);
        album92.setAlbumName("每天调戏一首歌");
        album92.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1470369533573.jpg"));
        album92.setAlbumDesc("调剂君大发淫威，让你哭着听歌。");
        Album album94 = new Album();
        album94.setAlbumId(19213);
        album94.setAlbumName("曹云金单口相声《官场斗》");
        album94.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1436293081516.jpg"));
        album94.setAlbumDesc("刘罗锅巧对乾隆智斗和坤。段子的内容，不光是君与臣之间斗，而且还有臣与臣之间的斗，臣与太后之间的斗");
        list9.add(album91);
        list9.add(album92);
        list9.add(album94);
        s9.setAlbumList(list9);
        Feed s10 = new Feed();
        s10.setSectionParentType(1);
        s10.setSectionType(14);
        s10.setSectionName("健康养生");
        List<Album> list10 = new ArrayList<>();
        Album album101 = new Album();
        album101.setAlbumId(51397);
        album101.setAlbumName("性趣悄悄话");
        album101.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/10592254d6cb52b0d16f1de87f3bd433.png"));
        album101.setAlbumDesc("");
        Album album102 = new Album();
        album102.setAlbumId(18987);
        album102.setAlbumName("健康小语");
        album102.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1436371787684.jpg"));
        album102.setAlbumDesc("健康小语");
        Album album103 = new Album();
        album103.setAlbumId(19535);
        album103.setAlbumName("健康五字经");
        album103.setAlbumCover(AppConfig.getImageUrl("uploads/audio/voice_album/1436371684537.jpg"));
        album103.setAlbumDesc("需要从日常生活的吃、睡、动、乐、防,健康五字经做起,");
        list10.add(album101);
        list10.add(album102);
        list10.add(album103);
        s10.setAlbumList(list10);
        // Clearing first makes the defaults replace cached or reply sections instead of adding to
        // them. The same list instance the presenter may already hold is refilled.
        sections.clear();
        sections.add(s1);
        sections.add(s2);
        sections.add(s3);
        sections.add(s4);
        sections.add(s7);
        sections.add(s8);
        sections.add(s9);
        sections.add(s10);
        // The presenter receives the sections in this order: audio sections first, then album
        // sections.
        presenter.showSectionSummaries(sections, false);
    }

    public void saveToCache(byte[] bytes, int type) {
        // Any type other than 0 or 1 is ignored.
        if (type == 1 || type == 0) {
            if (cache != null) {
                // Stored under type 0 whichever accepted type is passed, which is the slot
                // loadSections reads back, with the current time in milliseconds as the timestamp.
                cache.saveCache(-268242927, bytes, System.currentTimeMillis(), 0);
            }
        }
    }
}

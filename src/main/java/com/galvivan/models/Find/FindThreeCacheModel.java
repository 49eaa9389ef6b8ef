/*
 * Builds the list of discovery sections for a find screen from three sources: a blob cached in a
 * local database, a socket request to the server, and a hardcoded fallback list. loadCache creates
 * the DAO and then branches on network state. Offline, it shows the cached blob or the fallback.
 * Online, it shows any cached blob first and then asks the server. Every path ends in
 * getSectionSummaryData or deadData, which rebuild the shared mFindMore list and pass it to the
 * view interface. Server replies with state 200 are written back under the same type key and slot
 * that loadLocalData reads.
 */
package com.galvivan.models.Find;

import Jjd.messagePush.vo.discover.resp.SectionListSummaryInfoResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.FindMoreType;
import com.galvivan.db.BoldDao;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.presenters.find.FindingFragmentFindInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FindThreeCacheModel {
    /**
     * Receives the built section lists and failure codes. It is called without a null check
     * everywhere except in the failure callback, so it must be set before any load.
     */
    private FindingFragmentFindInterface findingFragmentFindInterface;
    private Context context;
    /**
     * One list instance reused for every result. It is cleared and refilled on each successful
     * parse or fallback, so the same object goes to the view each time.
     */
    private ArrayList<FindMoreType> mFindMore = new ArrayList<>();

    /**
     * Created lazily in loadCache. Until then it is null, and saveLocalData silently skips
     * writing.
     */
    private BoldDao boldDao;
    /**
     * Last blob read from the cache. Null means nothing was cached or the cache was never read,
     * and the server failure callback uses that to decide whether to show the fallback.
     */
    private byte[] bold = null;
    /**
     * Set once a cached blob has been found. If later data parses to zero sections, this stops the
     * fallback from being built over it.
     */
    private boolean isLoad;

    /**
     * Only stores its arguments; the DAO is not created here, so loadCache must run before saving
     * can work.
     */
    public FindThreeCacheModel(FindingFragmentFindInterface findingFragmentFindInterface, Context context) {
        this.findingFragmentFindInterface = findingFragmentFindInterface;
        this.context = context;
    }

    //加载本地缓存
    public void loadCache() {
        // Guard so repeated loadCache calls reuse one DAO instead of opening a new one each time.
        if (boldDao == null) {
            boldDao = new BoldDao(context);
        }
        loadLocalData();
    }

    /**
     * Offline, the cache is the only source, and an empty cache leads straight to the fallback.
     * Online, any cached data is shown first and then replaced by the server result in the same
     * list.
     */
    private void loadLocalData() {
        boolean state = NetworkUtil.checkNetworkState(AppApplication.context);
        if (state == false) {
            // Reads the blob stored under the response message type and slot 0, which is exactly
            // the key saveLocalData writes.
            bold = boldDao.getBlobByTypeID(-268242927,0);
            if (bold != null) {
                // Set before parsing, so it stays true even if the blob turns out to be
                // undecodable or to hold a non-200 state.
                isLoad = true;
                getSectionSummaryData(bold);
            } else {
                //无网络
                deadData();
            }
        } else {
            // Online, a missing cache is not an error: nothing is shown yet and the server request
            // below supplies the data.
            if (boldDao != null) {
                bold = boldDao.getBlobByTypeID(-268242927,0);
                if (bold != null) {
                    isLoad = true;
                    getSectionSummaryData(bold);
                }
            }
            // Runs whether or not a cached blob was shown, so cached sections appear immediately
            // and the server reply overwrites them later.
            loadServer();
        }

    }

    //从服务器加载
    public void loadServer() {
        // Asynchronous request keyed by the current user's id from the application object; results
        // arrive only through the callback methods below.
        SocketManager.getInstance(context).getSection_Summary_List(AppApplication.consumer.getUserId(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msgCmd) {
                // Only replies whose message type matches the cache key are handled; any other
                // type is ignored and nothing is shown or saved.
                if (msgCmd.getMsgType() == -268242927) {
                    // Displays before saving. The bytes are decoded twice, once here and once in
                    // isStateOk.
                    getSectionSummaryData(msgCmd.getMsg());
                    //              数据写入磁盘
                    if (isStateOk(msgCmd.getMsg())) {
                        // Slot 0 passes saveLocalData's check on start, which accepts only 0 or 1.
                        saveLocalData(msgCmd.getMsg(), 0);
                    }

                }
            }

            @Override
            public void failed(int type) {
                // The fallback is shown only when no cached blob was read. With a cache, the
                // cached sections stay on screen and only the failure code is reported. If
                // loadServer is called directly without loadCache, bold is still null, so a
                // failure always shows the fallback.
                if (bold == null) {
                    deadData();
                }
                if (findingFragmentFindInterface != null) {
                    // The failure type is forwarded in both cases, after any fallback list has
                    // already been delivered.
                    findingFragmentFindInterface.requestFailureThree(type);
                }
            }
        });
    }

    private void getSectionSummaryData(byte[] msg) {
        try {
            // Decodes the bytes with the wire protobuf decoder into the response class; malformed
            // bytes throw IOException and go to the catch block.
            SectionListSummaryInfoResp savc = IoHandler.getInstance().wire.parseFrom(msg, SectionListSummaryInfoResp.class);
            // Any other state leaves everything untouched: the list is not cleared and the view is
            // not notified.
            if (savc.state == 200) {
                //新数据替换之前加载的数据
                mFindMore.clear();
                List<SectionListSummaryInfoResp.ObjSection> objSection = savc.result.objSection;
                for (int i = 0; i < objSection.size(); i++) {
                    FindMoreType f = new FindMoreType();
                    f.setSection_p_type(objSection.get(i).sectionParentType);
                    f.setSection_type(objSection.get(i).sectionType);
                    f.setSection_name(objSection.get(i).sectionName);

                    SectionListSummaryInfoResp.ObjSectionRelList objSectionRelList = objSection.get(i).objSectionRelList;
                    List<SectionListSummaryInfoResp.ObjSectionRel> objSectionRel = objSectionRelList.objSectionRel;
                    List<Audio> audio_List = new ArrayList<>();
                    List<Album> album_List = new ArrayList<>();
                    // Parent type 0 means the section's items become Audio entries, and any other
                    // parent type makes them Album entries. For example, parent type 1 with three
                    // relations gives three albums and an empty audio list. An empty relation list
                    // gives two empty lists.
                    if (objSectionRel.size() > 0 && objSection.get(i).sectionParentType.longValue() == 0) {
                        for (int j = 0; j < objSectionRel.size(); j++) {
                            //如果是声音
                            Audio audio = new Audio();
                            audio.setVoiceId(objSectionRel.get(j).voiceId);
                            // Only the first picture is used. When the picture list is null or
                            // empty, the audio image is left unset.
                            if (objSectionRel.get(j).voicePic != null && objSectionRel.get(j).voicePic.size() > 0) {
                                audio.setAudioImage(BasicUtil.getPictureAddress(objSectionRel.get(j).voicePic.get(0)));

                            }
                            audio.setVoiceName(objSectionRel.get(j).voiceName);
                            audio_List.add(audio);
                        }
                    } else if (objSectionRel.size() > 0) {
                        for (int j = 0; j < objSectionRel.size(); j++) {
                            //如果是专辑
                            Album album = new Album();
                            album.setAlbumId(objSectionRel.get(j).albumId);
                            album.setAlbum_name(objSectionRel.get(j).albumName);
                            album.setAlbum_cover(BasicUtil.getPictureAddress(objSectionRel.get(j).albumCover));
                            album.setSubscribe_count(objSectionRel.get(j).subscribeCount);
                            album.setAlbum_voice_count(objSectionRel.get(j).albumVoiceCount);
                            album.setAlbum_desc(objSectionRel.get(j).albumDesc);
                            album_List.add(album);
                        }
                    }
                    // Both lists are always set, one of them empty, so consumers get empty lists
                    // rather than nulls for parsed sections.
                    f.setAudio(audio_List);
                    f.setAlbum(album_List);
                    mFindMore.add(f);
                }
                // At least one section means the list is sent with the flag false. Zero sections
                // leaves mFindMore cleared, and the fallback is built only if no cached blob was
                // ever found.
                if (mFindMore != null && mFindMore.size() > 0) {
                    findingFragmentFindInterface.successDataFromHttpSocketThree(mFindMore, false);
                } else {
                    if (!isLoad) {
                        deadData();
                    }

                }


            }
        } catch (IOException e) {
            // A decode failure always falls back, even when cached data was shown before, because
            // isLoad is not checked here.
            e.printStackTrace();
            deadData();
        }

    }

    /**
     * A separate decode used only to read the status; any decode failure counts as not OK, so the
     * bytes are not saved.
     */
    private boolean isStateOk(byte[] msg) {
        try {
            return IoHandler.getInstance().wire.parseFrom(msg, SectionListSummaryInfoResp.class).state == 200;
        } catch (IOException e) {
            return false;
        }
    }

    //本地硬数据
    private void deadData() {
        // Replaces the list with eight fixed sections of three items each. Five are audio sections
        // and three are album sections. Picture names are resolved through getPictureAddress, the
        // same way parsed data is.
        mFindMore.clear();
        //今日头条
        FindMoreType f = new FindMoreType();
        // Parent type 0 matches the audio branch in getSectionSummaryData, so these hardcoded
        // sections have the same shape as parsed audio sections.
        f.setSection_p_type(0L);
        f.setSection_type(1L);
        f.setSection_name("今日头条");
        List<Audio> audio_List = new ArrayList<>();
        Audio audio = new Audio();
        audio.setVoiceId(207309L);
        audio.setAudioImage(BasicUtil.getPictureAddress("4b5db5814df3fa260ef450f3638270ca.jpeg"));
        audio.setVoiceName("谁放纵了“被标记万次的骚扰电话”？");
        Audio audio2 = new Audio();
        audio2.setVoiceId(207310L);
        audio2.setAudioImage(BasicUtil.getPictureAddress("eb576cd3fe8e748f0a8e0f08740512e4.jpeg"));
        audio2.setVoiceName("NBA球星堂妹遭枪杀特朗普借题发挥替自己拉票");
        Audio audio3 = new Audio();
        audio3.setVoiceId(207309L);
        audio3.setAudioImage(BasicUtil.getPictureAddress("4b5db5814df3fa260ef450f3638270ca.jpeg"));
        audio3.setVoiceName("消费王宝强恶意如潮网络大电影“宝宝不哭”开拍");
        audio_List.add(audio);
        audio_List.add(audio2);
        audio_List.add(audio3);
        f.setAudio(audio_List);

        //心灵驿站
        FindMoreType f1 = new FindMoreType();
        f1.setSection_p_type(0L);
        f1.setSection_type(2L);
        f1.setSection_name("心灵驿站");
        List<Audio> audio_List2 = new ArrayList<>();

        Audio audio4 = new Audio();
        audio4.setVoiceId(207317L);
        audio4.setAudioImage(BasicUtil.getPictureAddress("89c8188d622618544e3be4d2f5f8d8cd.jpeg"));
        audio4.setVoiceName("你知道我为什么放弃你吗？-林舟");
        Audio audio5 = new Audio();
        audio5.setVoiceId(207227L);
        audio5.setAudioImage(BasicUtil.getPictureAddress("5c1aa3caff11de614b1d73a1241506bb.jpeg"));
        audio5.setVoiceName("喜欢了我十九年的男孩结婚了（三）by青山客");
        Audio audio6 = new Audio();
        audio6.setVoiceId(207275L);
        audio6.setAudioImage(BasicUtil.getPictureAddress("fe3c617e3e97ac9613b4f4150f26a939.jpeg"));
        audio6.setVoiceName("你什么时候想家");
        audio_List2.add(audio4);
        audio_List2.add(audio5);
        audio_List2.add(audio6);
        f1.setAudio(audio_List2);

        //音乐前线
        FindMoreType f2 = new FindMoreType();
        f2.setSection_p_type(0L);
        f2.setSection_type(3L);
        f2.setSection_name("音乐前线");
        List<Audio> audio_List3 = new ArrayList<>();
        Audio audio7 = new Audio();
        audio7.setVoiceId(207319L);
        audio7.setAudioImage(BasicUtil.getPictureAddress("1e34a2fa85e19aa535fb38fce0524e22.png"));
        audio7.setVoiceName("FM好声音0830A（DJ小雨）自然卷《小苹果》");
        Audio audio8 = new Audio();
        audio8.setVoiceId(207258L);
        audio8.setAudioImage(BasicUtil.getPictureAddress("70a6b656fca7f0f46b64f90deae28a60.jpeg"));
        audio8.setVoiceName("我愿为你画地为牢-小禾");
        Audio audio9 = new Audio();
        audio9.setVoiceId(206952L);
        audio9.setAudioImage(BasicUtil.getPictureAddress("5cbd891092fcce2de9c6fdc4e7e2458c.jpeg"));
        audio9.setVoiceName("3D盗墓笔记命局热血催泪张起灵");

        audio_List3.add(audio7);
        audio_List3.add(audio8);
        audio_List3.add(audio9);
        f2.setAudio(audio_List3);

        //脱口秀场
        FindMoreType f3 = new FindMoreType();
        f3.setSection_p_type(0L);
        f3.setSection_type(4L);
        f3.setSection_name("脱口秀场");
        List<Audio> audio_List4 = new ArrayList<>();
        Audio audio10 = new Audio();
        audio10.setVoiceId(207333L);
        audio10.setAudioImage(BasicUtil.getPictureAddress("7d4df57a1cbfc070eaf5cf5b66cb27db.jpeg"));
        audio10.setVoiceName("贾话连篇之一元面值的人民币，硬币与纸币为何也有南北之分？");
        Audio audio11 = new Audio();
        audio11.setVoiceId(207255L);
        audio11.setAudioImage(BasicUtil.getPictureAddress("dab6678a931403c7a7193affc2d5a78b.jpeg"));
        audio11.setVoiceName("扒一扒爽妹子的感情路｜主播：阿木");
        Audio audio12 = new Audio();
        audio12.setVoiceId(206953L);
        audio12.setAudioImage(BasicUtil.getPictureAddress("aeed1e2cf5ac54675c66f8567dcba189.jpeg"));
        audio12.setVoiceName("微信爆出严重安全漏洞，方片记事，端传媒新闻");
        audio_List4.add(audio10);
        audio_List4.add(audio11);
        audio_List4.add(audio12);
        f3.setAudio(audio_List4);

        //亲子乐园
        FindMoreType f4 = new FindMoreType();
        f4.setSection_p_type(0L);
        f4.setSection_type(7L);
        f4.setSection_name("亲子乐园");
        List<Audio> audio_List5 = new ArrayList<>();
        Audio audio13 = new Audio();
        audio13.setVoiceId(207332L);
        audio13.setAudioImage(BasicUtil.getPictureAddress("b004a8382f6bcb531a65c537551c85e5.jpeg"));
        audio13.setVoiceName("最温柔的口琴，让宝宝沦陷在这夏夜的静");
        Audio audio14 = new Audio();
        audio14.setVoiceId(207331L);
        audio14.setAudioImage(BasicUtil.getPictureAddress("dfc68d7285be7f0ab87e9d310bd77971.jpeg"));
        audio14.setVoiceName("《超级飞侠——神秘的古堡》");
        Audio audio15 = new Audio();
        audio15.setVoiceId(207330L);
        audio15.setAudioImage(BasicUtil.getPictureAddress("9d8ef35ddecb2cd0d4b27c2a517153f5.jpeg"));
        audio15.setVoiceName("神奇校车：地球内部探秘");
        audio_List5.add(audio13);
        audio_List5.add(audio14);
        audio_List5.add(audio15);
        f4.setAudio(audio_List5);

        //百味书声
        FindMoreType f5 = new FindMoreType();
        // Parent type 1 is non-zero, which corresponds to the album branch of the parser, so this
        // section carries albums and no audio list.
        f5.setSection_p_type(1L);
        f5.setSection_type(5L);
        f5.setSection_name("百味书声");
        List<Album> album_List = new ArrayList<>();
        Album album = new Album();
        album.setAlbumId(36759L);
        album.setAlbum_name("蒋勋细说红楼梦");
        album.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1462426581362.jpg"));
        album.setAlbum_desc("从美的角度，从情感出发梳理《红楼梦》文本中渗透出的细微感觉");
        Album album6 = new Album();
        album6.setAlbumId(128L);
        album6.setAlbum_name("盗墓笔记第一部");
        album6.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1470369533573.jpg"));
        album6.setAlbum_desc("调剂君大发淫威，让你哭着听歌。");
        Album album7 = new Album();
        album7.setAlbumId(19213L);
        album7.setAlbum_name("曹云金单口相声《官场斗》");
        album7.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1436293081516.jpg"));
        album7.setAlbum_desc("刘罗锅巧对乾隆智斗和坤。段子的内容，不光是君与臣之间斗，而且还有臣与臣之间的斗，臣与太后之间的斗");
        album_List.add(album);
        album_List.add(album6);
        album_List.add(album7);
        f5.setAlbum(album_List);

        //说学逗唱
        FindMoreType f6 = new FindMoreType();
        f6.setSection_p_type(1L);
        f6.setSection_type(6L);
        f6.setSection_name("说学逗唱");
        List<Album> album_List2 = new ArrayList<>();
        Album album2 = new Album();
        album2.setAlbumId(30020L);
        album2.setAlbum_name("郭德纲济公传");
        album2.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1456212741950.jpg"));
        album2.setAlbum_desc("本书为我们讲述了济公惩奸除恶、济困扶危的故事");
        Album album3 = new Album();
        album3.setAlbumId(31992L);
        album3.setAlbum_name("每天调戏一首歌");
        album3.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1470369533573.jpg"));
        album3.setAlbum_desc("调剂君大发淫威，让你哭着听歌。");
        Album album8 = new Album();
        album8.setAlbumId(19213L);
        album8.setAlbum_name("曹云金单口相声《官场斗》");
        album8.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1436293081516.jpg"));
        album8.setAlbum_desc("刘罗锅巧对乾隆智斗和坤。段子的内容，不光是君与臣之间斗，而且还有臣与臣之间的斗，臣与太后之间的斗");
        album_List2.add(album2);
        album_List2.add(album3);
        album_List2.add(album8);
        f6.setAlbum(album_List2);

        //健康养生
        FindMoreType f7 = new FindMoreType();
        f7.setSection_p_type(1L);
        f7.setSection_type(14L);
        f7.setSection_name("健康养生");
        List<Album> album_List3 = new ArrayList<>();
        Album album9 = new Album();
        album9.setAlbumId(51397L);
        album9.setAlbum_name("性趣悄悄话");
        album9.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/10592254d6cb52b0d16f1de87f3bd433.png"));
        album9.setAlbum_desc("");
        Album album10 = new Album();
        album10.setAlbumId(18987L);
        album10.setAlbum_name("健康小语");
        album10.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1436371787684.jpg"));
        album10.setAlbum_desc("健康小语");
        Album album11 = new Album();
        album11.setAlbumId(19535L);
        album11.setAlbum_name("健康五字经");
        album11.setAlbum_cover(BasicUtil.getPictureAddress("uploads/audio/voice_album/1436371684537.jpg"));
        album11.setAlbum_desc("需要从日常生活的吃、睡、动、乐、防,健康五字经做起,");
        album_List3.add(album9);
        album_List3.add(album10);
        album_List3.add(album11);
        f7.setAlbum(album_List3);
        // Insertion order is the order the view receives: the five audio sections come first,
        // followed by the three album sections.
        mFindMore.add(f);
        mFindMore.add(f1);
        mFindMore.add(f2);
        mFindMore.add(f3);
        mFindMore.add(f4);
        mFindMore.add(f5);
        mFindMore.add(f6);
        mFindMore.add(f7);
        // Delivered on every fallback with the same flag as parsed data, so the view cannot tell
        // the two sources apart by this call.
        findingFragmentFindInterface.successDataFromHttpSocketThree(mFindMore, false);
    }

    /**
     * start values other than 0 or 1 are ignored, and both accepted values write to the same type
     * key and slot 0 together with the current time in milliseconds. Nothing is written if
     * loadCache has not yet created the DAO.
     */
    public void saveLocalData(byte[] data, int start) {
        if (start == 1 || start == 0) {
            if (boldDao != null) {
                boldDao.insertBoldAndId(-268242927, data, System.currentTimeMillis(),0);
            }
        }
    }


}

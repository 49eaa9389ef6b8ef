/*
 * Tests of the app's local stores, run under Robolectric with a plain Application so that only the
 * stores and their database are used. Each test builds beans through small helpers that stamp them
 * with OWNER. It then saves them through a store, reads them back, updates and deletes them, and
 * asserts what each step returns. Every store opens its database through the one application
 * context. The upgrade test first rebuilds the database file by hand with old tables and an old
 * version number, and only then opens a store on it.
 */
package com.galvivan.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Consumer;
import com.galvivan.bean.DownloadVoice;
import com.galvivan.bean.DraftVoice;
import com.galvivan.bean.Friend;
import com.galvivan.bean.FriendRequest;
import com.galvivan.bean.Group;
import com.galvivan.bean.UserInfo2;
import com.galvivan.data.LocalAudioLoader;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FavoriteEntity;
import com.galvivan.entity.FavoriteVoiceRecord;
import com.galvivan.model.VoiceRecord;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each local store keeps what its callers save and gives it back the way they read it, through
 * saving, reading back, updating and deleting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalStoresTest {
    /**
     * Owner id that every helper sets on its beans, so the per-owner queries find exactly the rows
     * a test saved; OWNER + 1 stands for a second owner whose rows must stay out of those queries.
     */
    private static final long OWNER = 7;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an account whose name follows from its id, for example 11 gives "user11"; the login
     * count is what the store later raises.
     */
    private static UserInfo2 account(long userId, String password, long loginCount) {
        UserInfo2 user = new UserInfo2();
        user.setUserId(userId);
        user.setAccount("user" + userId);
        user.setPassword(password);
        user.setLoginCount(loginCount);
        return user;
    }

    @Test
    public void accountStoreGivesBackTheLastSavedAccountUntilItLogsOut() throws Exception {
        // The account store comes from getInstance rather than new, so every use here goes through
        // one shared instance.
        AccountDao dao = AccountDao.getInstance(context);
        dao.save(account(11, "pw-a", 3));
        // Puts at least 5 ms between the two saves, so the save of 22 is also later by the clock;
        // load is then expected to return 22, the last one saved.
        Thread.sleep(5);
        dao.save(account(22, "pw-b", 0));
        assertEquals(22, dao.load().getUserId());

        // Logging in again updates the user's row, keeps its flags and makes it the last account.
        dao.update("11", new String[]{"updateFlags"}, new String[]{"5"});
        Thread.sleep(5);
        // The bean saved here carries no flags and a login count of 3. The next asserts expect
        // flags 5, kept from the update, and a login count of 4, one more than the saved 3.
        dao.save(account(11, "pw-a2", 3));
        UserInfo2 loaded = dao.load();
        assertEquals(11, loaded.getUserId());
        assertEquals("pw-a2", loaded.getPassword());
        assertEquals(5, loaded.getFlags());
        assertEquals(4, dao.getLoginCount(11));

        // Logging out keeps the row but drops the password, so the next start does not log in.
        dao.removeAccount("11", 1);
        // After removeAccount("11", 1), the row still loads, with status 1 and no password.
        loaded = dao.load();
        assertEquals(11, loaded.getUserId());
        assertEquals(1, loaded.getStatus());
        assertNull(loaded.getPassword());
    }

    @Test
    public void replyCachesReplaceAndDropWhatWasStored() {
        CacheStore cache = new CacheStore(context);
        // Two saves under the same key, with times 1000 and then 2000. Only the second payload,
        // {3}, is expected back, so a save replaces what the key held before.
        cache.saveCache(-268242941, new byte[]{1, 2}, 1000L, 0);
        cache.saveCache(-268242941, new byte[]{3}, 2000L, 0);
        assertArrayEquals(new byte[]{3}, cache.getCache(-268242941, 0));
        // A key that was never saved reads as null, not as an empty array.
        assertNull(cache.getCache(-267128830, 0));
        // BoldDao deletes by the same key written as a decimal string, and the CacheStore read
        // then returns null, so both classes work on the same stored rows.
        new BoldDao(context).deleteBlob("-268242941");
        assertNull(cache.getCache(-268242941, 0));

        JsonDao json = new JsonDao(context);
        // JsonDao is keyed by URL. The second insert for the same URL replaces both the text and
        // the time, so {"a":2} and its time ...500 come back.
        json.insertJson("http://h/list?page=1", "{\"a\":1}", 1700000000000L);
        json.insertJson("http://h/list?page=1", "{\"a\":2}", 1700000000500L);
        assertEquals("{\"a\":2}", json.getJsonByUrl("http://h/list?page=1"));
        assertEquals(1700000000500L, json.getTimeByUrl("http://h/list?page=1"));
        // deleteJson takes no arguments and clears every row. A missing row then reads as null
        // text and as time 0.
        json.deleteJson();
        assertNull(json.getJsonByUrl("http://h/list?page=1"));
        assertEquals(0, json.getTimeByUrl("http://h/list?page=1"));
    }

    /**
     * Builds a public voice owned by OWNER. The type separates an ordinary voice (0) from a live
     * (2).
     */
    private static VoiceRecord published(long voiceId, long voiceType, long releaseTime, long playCount) {
        VoiceRecord record = new VoiceRecord();
        record.setUserId(OWNER);
        record.setVoiceId(voiceId);
        record.setVoiceType(voiceType);
        record.setReleaseTime(releaseTime);
        record.setPlayCount(playCount);
        record.setPublicState(true);
        return record;
    }

    @Test
    public void publishedVoicesAreListedNewestFirstAndReplacedBySavingAgain() {
        PublishedVoiceDao dao = new PublishedVoiceDao(context);
        // The second insertAll saves voice 101 again with play count 9. The count stays at 2, so
        // the row is replaced rather than added.
        dao.insertAll(Arrays.asList(published(101, 0, 100, 1), published(102, 2, 200, 1)));
        dao.insertAll(Arrays.asList(published(101, 0, 100, 9)));

        assertEquals(2, dao.countByUser(OWNER));
        // Page 1 of up to 10 items, newest first: 102 (release time 200) comes before 101 (release
        // time 100), and 101 carries the replaced play count 9.
        List<AudioItem> page = dao.queryPage(OWNER, 1, 10);
        assertEquals(102, page.get(0).getVoiceId());
        assertEquals(9, page.get(1).getPlayCount());
        // Voice ids leave out lives (type 2).
        assertEquals(Arrays.asList(101L), dao.getVoiceIds(OWNER));

        // Removal takes the owner, the id and the type, so it needs the same key that exists()
        // checks.
        dao.removeById(OWNER, 102, 2);
        assertFalse(dao.exists(OWNER, 102, 2));
        assertEquals(1, dao.countByUser(OWNER));
    }

    @Test
    public void updatingAPublishedVoiceLeavesTheLiveOfTheSameIdAlone() {
        PublishedVoiceDao dao = new PublishedVoiceDao(context);
        // The same id, 201, is saved once as a voice (type 0) and once as a live (type 2). Both
        // rows are kept, so a row is told apart by id and type together.
        dao.insertAll(Arrays.asList(published(201, 0, 100, 1), published(201, 2, 200, 1)));
        // Updates only the type-0 row. In the page the live comes first (release time 200) and
        // keeps play count 1, while the voice after it gets 5.
        dao.updateFields(OWNER, 201, 0, new String[]{"playCount"}, new String[]{"5"});

        List<AudioItem> page = dao.queryPage(OWNER, 1, 10);
        assertEquals(2, page.get(0).getVoiceType());
        assertEquals(1, page.get(0).getPlayCount());
        assertEquals(5, page.get(1).getPlayCount());
    }

    @Test
    public void lastPlayedVoiceComesBackWithHowFarItWasPlayed() {
        AudioItem audio = new AudioItem();
        audio.setVoiceId(301);
        audio.setVoicePath("http://h/301.mp3");
        LocalAudioLoader loader = new LocalAudioLoader(context);
        // Saves how far voice 301 has been played. loadLastAudio returns that voice with the same
        // value, 45000, as its played time.
        loader.savePlayProgress(audio, 45000);

        AudioItem last = loader.loadLastAudio();
        assertEquals(301, last.getVoiceId());
        assertEquals(45000, last.getPlayedTime());
    }

    @Test
    public void storesWorkAfterUpdatingAnInstallOfVersionFourOrSeven() {
        // The tables an install of version 4, and of version 7, left behind.
        String[] version4 = {"create table audio(_id integer primary key autoincrement)",
                "create table downloadaudio(_id integer primary key autoincrement)",
                "create table downloadalbum(_id integer primary key autoincrement)",
                "create table searchkeyword(_id integer primary key autoincrement,keyword text)",
                "create table commonjson(_id integer primary key autoincrement,url text,json text,time text)"};
        // Version 7's changes are applied on top of version 4's tables, the way an install that
        // went through both would hold them.
        String[] version7 = {"create table commonbold(_id integer primary key autoincrement)",
                "create table freeflow(_id integer primary key autoincrement)",
                "alter table downloadaudio add cm_user_id text null",
                "alter table downloadalbum add cm_user_id text null",
                "alter table searchkeyword add cm_user_id text null"};
        // Runs once for each old version. The file is deleted first, so each pass starts from only
        // the tables of that version.
        for (int version : new int[]{4, 7}) {
            context.deleteDatabase("1shuo.db");
            // Opens the file directly instead of through a store, so nothing upgrades it while the
            // old tables are written.
            SQLiteDatabase old = context.openOrCreateDatabase("1shuo.db", Context.MODE_PRIVATE, null);
            for (String sql : version4) {
                old.execSQL(sql);
            }
            for (int i = 0; version == 7 && i < version7.length; i++) {
                old.execSQL(version7[i]);
            }
            // Records the old schema version in the file and closes it, so the store that opens it
            // next finds a version 4 or 7 database and not a new one.
            old.setVersion(version);
            old.close();

            FriendDao dao = new FriendDao(context);
            // Neither old layout has a friend table. Saving and reading back a friend works only
            // if opening the store brought the database up to date.
            dao.insertFriend(friend(31, "A", 10));
            assertEquals("A", dao.selectFriend(OWNER, 31).getNickname());
        }
    }

    private static DraftVoice draft(String name, String path, long releaseTime, long ownerId) {
        DraftVoice draft = new DraftVoice();
        draft.setVoiceName(name);
        draft.setVoicePath(path);
        draft.setReleaseTime(releaseTime);
        draft.setOwnerId(ownerId);
        return draft;
    }

    @Test
    public void draftsStayPerOwnerUntilSyncedOrDeleted() {
        DraftVoiceDao dao = new DraftVoiceDao(context);
        // The draft saved for OWNER + 1 must not show up in OWNER's list or counts.
        dao.insertDraftVoice(draft("old", "/rec/1.mp3", 100, OWNER));
        dao.insertDraftVoice(draft("new", "/rec/2.mp3", 200, OWNER));
        dao.insertDraftVoice(draft("other", "/rec/3.mp3", 300, OWNER + 1));
        // Saving the same file again replaces its draft.
        dao.insertDraftVoice(draft("old renamed", "/rec/1.mp3", 100, OWNER));

        // Listed newest first: "new" (release time 200) comes before the renamed draft (100).
        List<DraftVoice> drafts = dao.selectDraftVoiceList(1, 10, OWNER);
        assertEquals(2, drafts.size());
        assertEquals("new", drafts.get(0).getVoiceName());
        assertEquals("old renamed", drafts.get(1).getVoiceName());

        // Sets syncState to 2 on the draft named "new" for OWNER. That draft then counts as synced
        // and the other as unsynced.
        dao.updateDraftVoice(new String[]{"syncState"}, new String[]{"2"}, "new", OWNER);
        assertEquals(1, dao.getSyncedVoiceCount(OWNER));
        assertEquals(1, dao.getUnSyncVoiceCount(OWNER));

        // Deletes by owner and path. One draft is left.
        dao.deleteDraftVoice(OWNER, "/rec/1.mp3");
        assertFalse(dao.hasVoice(OWNER, "/rec/1.mp3"));
        assertEquals(1, dao.getDraftVoiceCount(OWNER));
    }

    /**
     * Each friend gets friendState 2, the state that the count and list calls below filter on.
     */
    private static Friend friend(long userId, String nickname, long updateTime) {
        Friend friend = new Friend();
        friend.setOwnerId(OWNER);
        friend.setUserId(userId);
        friend.setNickname(nickname);
        friend.setFriendState(2);
        friend.setUpdateTime(updateTime);
        return friend;
    }

    @Test
    public void friendsAreKeptOncePerOwnerAndUpdatedInPlace() {
        FriendDao dao = new FriendDao(context);
        dao.insertFriendList(Arrays.asList(friend(31, "A", 10), friend(32, "B", 20)));
        // Friend 31 is saved again with nickname A2. The count stays at 2, so each friend is kept
        // once per owner.
        dao.insertFriend(friend(31, "A2", 10));

        assertEquals(2, dao.getFriendCount(OWNER, 2));
        // Friend 32 (update time 20) is listed before 31 (update time 10).
        List<Friend> friends = dao.selectFriendList(OWNER, 2, 1, 10);
        assertEquals(32, friends.get(0).getUserId());
        assertEquals("A2", friends.get(1).getNickname());

        // The follow state is written as the text "1" and reads back as true.
        dao.updateFriend(OWNER, 31, new String[]{"followState"}, new String[]{"1"});
        assertTrue(dao.selectFriend(OWNER, 31).getFollowState());

        dao.deleteFriend(OWNER, 31);
        assertNull(dao.selectFriend(OWNER, 31));
        // After 31 is deleted, only 32's id is left for OWNER.
        assertEquals(Arrays.asList(32L), dao.selectFriendIds(OWNER));
    }

    @Test
    public void friendRequestPullTimeIsStoredOnTheOwnersRequests() {
        // The request store reads its owner from the static AppApplication.consumer. The test sets
        // it to OWNER and restores the earlier value in finally, so later tests see it unchanged.
        Consumer before = AppApplication.consumer;
        AppApplication.consumer = new Consumer();
        AppApplication.consumer.setUserId(OWNER);
        try {
            FriendRequest request = new FriendRequest();
            request.setFromUserId(31);
            request.setOwnId(OWNER);
            request.setUpdateTime(100);
            FriendRequestDao dao = new FriendRequestDao(context);
            dao.insertFriendRequest(Arrays.asList(request));
            // updateTime takes no owner. The stored time, 200, replaces the request's 100 and
            // comes back through getUpdateTime.
            dao.updateTime(200);
            assertEquals(200, dao.getUpdateTime());
        } finally {
            AppApplication.consumer = before;
        }
    }

    /**
     * voiceIds is a comma-separated list of voice ids, stored and returned as text.
     */
    private static FavoriteEntity favorite(long id, String voiceIds, long updateTime) {
        FavoriteEntity favorite = new FavoriteEntity();
        favorite.setUserId(OWNER);
        favorite.setId(id);
        favorite.setVoiceIds(voiceIds);
        favorite.setUpdateTime(updateTime);
        return favorite;
    }

    private static FavoriteVoiceRecord kept(long voiceId, long favoriteId, long collectTime) {
        FavoriteVoiceRecord voice = new FavoriteVoiceRecord();
        voice.setUserId(OWNER);
        voice.setFavoriteId(favoriteId);
        voice.setVoiceId(voiceId);
        voice.setCollectTime(collectTime);
        return voice;
    }

    @Test
    public void favoritesAndTheirVoicesAreReplacedUpdatedAndDeleted() {
        FavoriteDao favorites = new FavoriteDao(context);
        favorites.insertAll(Arrays.asList(favorite(71, "1,2", 300), favorite(72, "3", 500)));
        // Favorite 71 is saved again with "1,2,4". There are still two favorites, and the new list
        // is returned for 71.
        favorites.insert(favorite(71, "1,2,4", 300));
        List<FavoriteEntity> list = favorites.queryByUser(OWNER);
        assertEquals(2, list.size());
        // 71 is expected first even though 72 has the later update time. queryLastUpdateTime
        // returns the larger of the two, 500.
        assertEquals(71, list.get(0).getId());
        assertEquals("1,2,4", favorites.getVoiceIds(OWNER, 71));
        assertEquals(500, favorites.queryLastUpdateTime(OWNER));
        favorites.updateFields(OWNER, 71, new String[]{"voiceCount"}, new String[]{"3"});
        assertEquals(3, favorites.getVoiceCount(OWNER, 71));
        favorites.delete(OWNER, 72);
        assertEquals(1, favorites.queryByUser(OWNER).size());

        FavoriteVoiceRecordDao voices = new FavoriteVoiceRecordDao(context);
        // The second kept(4, 71, 20) is the same record again, so only two voices are counted for
        // favorite 71.
        voices.insertVoices(Arrays.asList(kept(1, 71, 10), kept(4, 71, 20), kept(4, 71, 20)));
        assertEquals(2, voices.countVoices(OWNER, 71));
        // Voice 4 (collect time 20) comes before voice 1 (collect time 10).
        assertEquals(4, voices.queryVoices(OWNER, 71, 1, 10).get(0).getVoiceId());
        // Removes by a list of voice ids for the owner, across that owner's favorites. Only voice
        // 1 is left.
        voices.removeVoices(OWNER, Arrays.asList(4L));
        assertEquals(Arrays.asList(1L), voices.getVoiceIds(OWNER));
    }

    /**
     * Downloads are keyed by rfId. Update and delete below take that id as a string.
     */
    private static DownloadVoice download(long rfId, String name) {
        DownloadVoice voice = new DownloadVoice();
        voice.setRfId(rfId);
        voice.setVoiceName(name);
        voice.setOwnerId(OWNER);
        return voice;
    }

    @Test
    public void downloadedVoicesAreListedUpdatedAndDeleted() {
        DownloadVoiceDao dao = new DownloadVoiceDao(context);
        dao.insertDownloadVoiceList(Arrays.asList(download(51, "first"), download(52, "second")));
        // Sets play count 5 on download 51, which is listed first and carries it.
        dao.updateDownloadVoice(new String[]{"playCount"}, new String[]{"5"}, "51");

        // The list takes no owner argument.
        List<DownloadVoice> voices = dao.selectDownloadVoiceList();
        assertEquals(2, voices.size());
        assertEquals("first", voices.get(0).getVoiceName());
        assertEquals(5, voices.get(0).getPlayCount());

        dao.deleteDownloadVoice("51");
        voices = dao.selectDownloadVoiceList();
        assertEquals(1, voices.size());
        assertEquals(52, voices.get(0).getRfId());
    }

    /**
     * Each group holds OWNER and user 8 as members. The test expects that list back unchanged.
     */
    private static Group group(long groupId, String name, long masterId, long updateTime) {
        Group group = new Group();
        group.setGroupId(groupId);
        group.setOwnId(OWNER);
        group.setGroupName(name);
        group.setGroupMasterId(masterId);
        group.setMemberUserId(Arrays.asList(OWNER, 8L));
        group.setUpdateTime(updateTime);
        return group;
    }

    @Test
    public void groupsListTheOwnersOwnFirstAndAreReplacedUpdatedAndDeleted() {
        GroupDao dao = GroupDao.getInstance(context);
        // Group 62 has OWNER as its master. It comes first in the list even though its update
        // time, 100, is older than 61's, 200.
        dao.insertGroups(Arrays.asList(group(61, "joined", 8, 200), group(62, "mine", OWNER, 100)));
        // Group 61 is saved again under a new name. It replaces the old row, so the list still
        // holds two groups.
        dao.insertGroups(Arrays.asList(group(61, "joined again", 8, 200)));

        // The group store takes the owner as a string, so OWNER + "" passes "7".
        List<Group> groups = dao.selectGroupList(OWNER + "", 1, 10);
        assertEquals(2, groups.size());
        assertEquals("mine", groups.get(0).getGroupName());
        assertEquals("joined again", groups.get(1).getGroupName());
        assertEquals(Arrays.asList(OWNER, 8L), groups.get(1).getMemberUserId());

        dao.updateGroup(new String[]{"groupName"}, new String[]{"renamed"}, "62");
        assertEquals("renamed", dao.selectGroupList(OWNER + "", 1, 10).get(0).getGroupName());

        // Deleting 62 for the owner leaves only 61's id.
        dao.deleteGroup("62", OWNER + "");
        assertEquals(Arrays.asList(61L), dao.getIdArray(OWNER + ""));
    }

    @Test
    public void searchHistoryListsEachKeywordOnceNewestFirst() {
        SearchHistoryDao dao = new SearchHistoryDao(context);
        // Adding "story" twice keeps one entry and moves it to the front. The newest-first order
        // becomes story, news, music, so the first two are story and news.
        dao.add("story");
        dao.add("music");
        dao.add("news");
        dao.add("story");
        assertEquals(Arrays.asList("story", "news"), dao.queryRecent(2));

        // After "news" is removed, story and music are left in that order. clearAll then empties
        // the list.
        dao.remove("news");
        assertEquals(Arrays.asList("story", "music"), dao.queryRecent(10));
        dao.clearAll();
        assertTrue(dao.queryRecent(10).isEmpty());
    }
}

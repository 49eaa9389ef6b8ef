package com.galvivan.models.privateletter;

import com.galvivan.application.AppApplication;
import com.galvivan.db.NoticeUnreadCountDao;
import com.galvivan.util.BasicUtil;

/**
 * 描述：获取好友动态或者消息动态的Model
 */
public class NoticeCountMode {
    private NoticeUnreadCountDao noticeUnreadCountDao = new NoticeUnreadCountDao();


    /**
     * Loads the four stored unread counters of the current user into the BasicUtil statics. Keys 3
     * to 6 must match those in saveNoticeUnreadCount.
     */
    public void getNoticeUnreadCount() {
        // The DAO count is narrowed to int by the cast.
        BasicUtil.message_new_friend_has_dynamic = (int) noticeUnreadCountDao.getUnreadCount(3, AppApplication.consumer.getUserId()) ;
        BasicUtil.message_related_to_me_has_dynamic = (int) noticeUnreadCountDao.getUnreadCount(4, AppApplication.consumer.getUserId()) ;
        BasicUtil.message_notification_has_dynamic = (int) noticeUnreadCountDao.getUnreadCount(5, AppApplication.consumer.getUserId()) ;
        BasicUtil.message_radio_has_dynamic = (int) noticeUnreadCountDao.getUnreadCount(6, AppApplication.consumer.getUserId()) ;
    }

    /**
     * Writes the statics back under the same keys 3 to 6.
     */
    public void saveNoticeUnreadCount (){
        noticeUnreadCountDao.saveUnreadCount(BasicUtil.message_new_friend_has_dynamic, 3,AppApplication.consumer.getUserId());
        noticeUnreadCountDao.saveUnreadCount(BasicUtil.message_related_to_me_has_dynamic, 4, AppApplication.consumer.getUserId());
        noticeUnreadCountDao.saveUnreadCount(BasicUtil.message_notification_has_dynamic, 5, AppApplication.consumer.getUserId());
        noticeUnreadCountDao.saveUnreadCount(BasicUtil.message_radio_has_dynamic,6, AppApplication.consumer.getUserId());
    }



    /**
     * Closes the DAO's database, so call it after the last get or save.
     */
    public void release(){
        noticeUnreadCountDao.closeDb();
    }
}

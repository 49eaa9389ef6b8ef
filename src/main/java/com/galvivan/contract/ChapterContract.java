/*
 * Declares the chapter contract: Presenter methods take a Callback that receives sections (a
 * Comment list with its Album and an int), chapters (a ReplyInfo list with a total) or an error.
 * The Model issues the matching section and chapter requests, and View2 renders whole lists or
 * single chapters.
 */
package com.galvivan.contract;

import com.galvivan.entity.Album;
import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;

import java.util.List;

public interface ChapterContract {

    interface Callback {
        void showSections(List<Comment> sections, Album album, int i);
        void showChapters(List<ReplyInfo> answers, int total);
        void showError(int netError, String err);
    }

    /**
     * Through Refreshable, every Model must also implement refresh().
     */
    interface Model extends Refreshable {

        void requestSectionsByName(long courseId, long lessonId, long sectionId, String order, long page, long keywordId);
        void requestSections(long courseId, long lessonId, long sectionId, long page, int order);
        void requestChapters(long courseId, long lessonId, int page, int order);
        void requestChaptersPage(long courseId, long lessonId, int page, int order, long keywordId);
    }

    /**
     * onStart() is inherited from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void loadChapters(long courseId, long lessonId, int page, int order, long keywordId, Callback callback);
        /**
         * Takes the same arguments as loadChapters except keywordId.
         */
        void loadChaptersPage(long courseId, long lessonId, int page, int order, Callback callback);
    }


    interface View2 extends BaseView {

        void showChapter(ReplyInfo answer);
        void showChapterList(List<ReplyInfo> answers, int total);
        void showSectionList(List<Comment> sections, Album data, int total);
        /**
         * Carries an int index alongside the ReplyInfo, unlike showChapter.
         */
        void showChapterAt(ReplyInfo answer, int at);
    }

}

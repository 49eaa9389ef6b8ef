/*
 * Declares the course-list contract around GroupItem: the Presenter loads a page or a single
 * course with a Callback. That Callback can receive one course, a list, a total count or paging
 * values, and the Model requests by list, by an int pair or by id with a String.
 */
package com.galvivan.contract;

import com.galvivan.entity.GroupItem;

import java.util.List;

public interface CourseListContract {

    interface Callback {

        void showCourse(long prop, String sort);
        void showCourses(List<GroupItem> books);
        void showCount(int total);
        void showPage(int lastPage, int localWeiBoNum, String type);

    }

    interface Model {

        void requestCourseList(List<GroupItem> books);
        void requestCourses(int topBlogId, int count);
        void requestCourse(long topBlogId, String count);
    }

    interface Presenter {

        /**
         * userId and topBlogId arrive here as Strings, while sort and the two counts are long
         * values.
         */
        void loadCoursePage(String userId, String topBlogId, long sort, long count, long totalCount, Callback callback);
        void loadCourse(long topBlogId, Callback callback);
    }

}

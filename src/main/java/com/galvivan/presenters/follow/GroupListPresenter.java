/*
 * Forwards group loading and searching to the CourseListContract.Presenter named model and pushes
 * results into the CourseListContract.Model held in the field view, which is the result sink here.
 * The two methods forward different callback results. A plain load delivers the course list
 * through requestCourseList. A search delivers the type and message from showCourse through
 * requestCourse. Both forward paging.
 */
package com.galvivan.presenters.follow;

import com.galvivan.entity.GroupItem;
import com.galvivan.contract.CourseListContract;

import java.util.List;

public class GroupListPresenter {
    private CourseListContract.Model view;
    private CourseListContract.Presenter model;

    public GroupListPresenter(CourseListContract.Model view, CourseListContract.Presenter model) {
        this.view = view;
        this.model = model;
    }

    public void loadGroups(long userId) {
        // The keyword that showPage reports is dropped; only page and pageSize reach
        // requestCourses.
        model.loadCourse(userId, new CourseListContract.Callback() {
            @Override
            public void showCourses(List<GroupItem> courseList) {
                view.requestCourseList(courseList);
            }

            @Override
            public void showCourse(long type, String msg) {

            }

            @Override
            public void showPage(int page, int pageSize, String keyword) {
                view.requestCourses(page, pageSize);
            }

            @Override
            public void showCount(int total) {

            }
        });
    }

    public void searchGroups(String keyword, String course, long disconnection, long challenge, long name) {
        // All five arguments go straight to loadCoursePage. The list arriving in showCourses is
        // not forwarded here, so a search reaches the view only through showCourse and showPage.
        model.loadCoursePage(keyword, course, disconnection, challenge, name, new CourseListContract.Callback() {
            @Override
            public void showCourses(List<GroupItem> courseList) {
            }

            @Override
            public void showCourse(long type, String msg) {
                view.requestCourse(type, msg);
            }

            @Override
            public void showPage(int page, int pageSize, String keyword) {
                view.requestCourses(page, pageSize);
            }

            @Override
            public void showCount(int total) {

            }
        });
    }


}

/*
 * Loads Album records through RecordLoader, using a fresh anonymous callback for each update call
 * and attaching the view first when forced is true. Results and failures are mapped onto the
 * RecordView. Neither path touches a progress indicator or shows a toast.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.Album;
import com.galvivan.presenters.activity.RecordCallbacks;

import java.util.ArrayList;

public class MemberListPresenter implements RecordCallbacks.RecordUpdater {
    private RecordCallbacks.RecordView view;
    private RecordCallbacks.RecordLoader model;

    public MemberListPresenter(RecordCallbacks.RecordView view, RecordCallbacks.RecordLoader model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void update(long start, int end, int mode, boolean forced) {
        if(forced){
            view.attach();
        }
        model.load(start, end, mode, new RecordCallbacks.RecordCallback() {
            @Override
            public void finish() {

            }

            @Override
            public void onRecords(int choice, long num, long error, ArrayList<Album> notices) {
                // Choice 1 with an empty list hides loading. Any other combination shows the
                // records with their choice, num and error values.
                if(choice == 1 && notices.isEmpty()){
                    view.hideLoading();
                } else {
                    view.showRecords(choice, num, error, notices);
                }
            }

            @Override
            public void onFailure(int type, String message) {
                // Failure messages are not displayed. Type 504 detaches the view and other types
                // call showLoading.
                switch (type){
                    case 504:
                        view.detach();
                        break;
                    default:
                        view.showLoading();
                        break;
                }
            }
        });
    }

    @Override
    public void refresh() {
        model.onStart();
    }
}

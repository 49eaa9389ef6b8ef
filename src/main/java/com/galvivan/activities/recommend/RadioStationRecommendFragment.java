/*
 * Shows a list of users fetched by getRecommendRadioData with argument 1. onCreateView sends the
 * request through a TransceiverActivityPresenter, then sets a TransceiverAdapter over the users
 * list. A successful result replaces the rows as given, with no follow-state mapping; a failure
 * picks an error view by its code.
 */
package com.galvivan.activities.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.TransceiverAdapter;
import com.galvivan.bean.Users;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.presenters.find.TransceiverActivityPresenter;
import com.galvivan.presenters.interfaces.TransceiverActivityInterface;

import java.util.ArrayList;
import java.util.List;

public class RadioStationRecommendFragment extends Fragment implements TransceiverActivityInterface {

    /**
     * Refilled in place, so the adapter keeps reading the same list object.
     */
    private List<Users> users = new ArrayList<>();

    private TransceiverAdapter transceiverAdapter;
    private EasyLayerFrameLayout mFlEasyLayout;
    private ListView listView;
    private TransceiverActivityPresenter transceiverActivityPresenter;
    private View view;

    public RadioStationRecommendFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_search_list, null);
        mFlEasyLayout = view.findViewById(R.id.easy_layout);
        listView = view.findViewById(R.id.lv_searchlist);
        transceiverActivityPresenter = new TransceiverActivityPresenter(this, view.getContext());
        transceiverActivityPresenter.getRecommendRadioData(1);
        transceiverAdapter = new TransceiverAdapter(view.getContext(), users, transceiverActivityPresenter);
        listView.setAdapter(transceiverAdapter);
        return view;
    }

    @Override
    public void successDataFromHttpSocket(List<Users> mList, int page, int page_count) {
        mFlEasyLayout.showContent();
        // A null or empty result leaves the earlier rows but still switches to the content view.
        if (mList != null && mList.size() > 0) {
            users.clear();
            users.addAll(mList);
        }
        // The adapter is created after the request is sent, so this check covers a result that
        // comes back first.
        if (transceiverAdapter != null) {
            transceiverAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestFailure(int code) {
        // 504 shows the network error view; every other code gets the no-data view.
        if (code == 504) {
            mFlEasyLayout.showNetworkErrorView();
        } else {
            mFlEasyLayout.showNoDataView();
        }
    }
}

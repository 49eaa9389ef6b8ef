/*
 * Shows a list of recommended users. onCreateView sends the request through a
 * TransceiverActivityPresenter with argument 0, then sets an adapter over the users list. A
 * successful result has each user marked followed or not and then replaces the list; a failure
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
import com.galvivan.adapter.HotUserRecommendAdapter;
import com.galvivan.bean.Users;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.presenters.find.TransceiverActivityPresenter;
import com.galvivan.presenters.interfaces.TransceiverActivityInterface;

import java.util.ArrayList;
import java.util.List;

public class HotUserRecommendFragment extends Fragment implements TransceiverActivityInterface
{

    /**
     * Shared with the adapter, which reads it again after each notifyDataSetChanged.
     */
    private List<Users> users = new ArrayList<>();
    private HotUserRecommendAdapter transceiverAdapter;
    private EasyLayerFrameLayout mFlEasyLayout;
    private ListView listView;
    private TransceiverActivityPresenter transceiverActivityPresenter;
    private View view;

    public HotUserRecommendFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.layout_search_list,
                null);
        mFlEasyLayout = view.findViewById(R.id.easy_layout);
        listView = view.findViewById(R.id.lv_searchlist);
        transceiverActivityPresenter = new TransceiverActivityPresenter(this, view.getContext());
        transceiverActivityPresenter.getRecommendRadioData(0);
        transceiverAdapter = new HotUserRecommendAdapter(view.getContext(), users, transceiverActivityPresenter);
        listView.setAdapter(transceiverAdapter);
        return view;
    }

    @Override
    public void successDataFromHttpSocket(List<Users> mList, int page, int page_count)
    {
        mFlEasyLayout.showContent();
        // A null or empty result keeps the rows already shown but still switches to the content
        // view.
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                // Followed users get friend state 2 and all others 0, before the adapter sees
                // them.
                if (mList.get(i).getFollow_state()) {
                    mList.get(i).setFriendState(2L);
                } else {
                    mList.get(i).setFriendState(0L);
                }
            }
            users.clear();
            users.addAll(mList);
        }
        // The request is sent before the adapter is created, so this check covers a result that
        // arrives while it is still null.
        if (transceiverAdapter != null) {
            transceiverAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestFailure(int code) {
        // Code 504 shows the network error view; any other code shows the no-data view.
        if (code == 504) {
            mFlEasyLayout.showNetworkErrorView();
        } else {
            mFlEasyLayout.showNoDataView();
        }
    }
}

/*
 * Shows a list of users that fills from a SubscribePresenter. onCreateView builds the presenter
 * with this fragment as its PagedCallback and gives it to the adapter. The adapter shares the
 * items list with the fragment. It shows the loading view and asks for page 0. The presenter
 * answers through onPage with rows, or through onCount with an error code, and each answer
 * switches EasyLayerFrameLayout to content, no-data or network-error. loadPage is the one hook
 * that subclasses override to change which request is made.
 */
package com.galvivan.activities.transceiver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.TransceiverListAdapter;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.entity.UserInfo;
import com.galvivan.presenters.activity.PagedCallback;
import com.galvivan.presenters.home.SubscribePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * First page of the transceiver pager: the radio stations, with the add-friend action of each row.
 */
public class TransceiverListFragment extends Fragment implements PagedCallback {

    protected List<UserInfo> items = new ArrayList<UserInfo>();
    protected SubscribePresenter presenter;
    private TransceiverListAdapter adapter;
    private EasyLayerFrameLayout easyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_search_list, null);
        easyLayout = view.findViewById(R.id.easy_layout);
        ListView listView = view.findViewById(R.id.lv_searchlist);
        // The presenter is created before the adapter, which takes it in its constructor, and
        // before loadPage, which calls it.
        presenter = new SubscribePresenter(this, view.getContext());
        adapter = new TransceiverListAdapter(view.getContext(), items, presenter);
        listView.setAdapter(adapter);
        easyLayout.showLoadingView();
        loadPage(0);
        return view;
    }

    /**
     * Pages count from 0.
     */
    protected void loadPage(int page) {
        presenter.loadPage(page);
    }

    @Override
    public void onPage(List<UserInfo> list, int status, int current) {
        if (list != null && list.size() > 0) {
            // Each page replaces the rows instead of appending to them. A null or empty page
            // leaves the old items in place and only switches to the no-data view. status and
            // current are not read.
            items.clear();
            items.addAll(list);
            easyLayout.showContent();
        } else {
            easyLayout.showNoDataView();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives the error code of a failed load; 504 is a network failure.
     */
    @Override
    public void onCount(int count) {
        if (count == 504) {
            easyLayout.showNetworkErrorView();
        } else {
            easyLayout.showNoDataView();
        }
    }
}

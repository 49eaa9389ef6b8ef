/*
 * Shows a list of recommended albums. onCreateView builds the presenter with this fragment as both
 * its view and its subscription listener, clears the list, asks for recommended albums and then
 * sets an adapter over that same list. Results arrive in showAlbumListView, which appends them and
 * refreshes the adapter.
 */
package com.galvivan.activities.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.AlbumListAdapter;
import com.galvivan.bean.Album;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.presenters.interfaces.SearchAlbum;
import com.galvivan.presenters.interfaces.SubscribeAlbumInterface;
import com.galvivan.presenters.search.SearchAlbumPresenter;
import com.galvivan.util.Injection;

import java.util.ArrayList;
import java.util.Map;

/**
 * 热门专辑
 */
public class HotAlbumRecommendFragment extends Fragment implements SearchAlbum.IView ,SubscribeAlbumInterface
{
    private AlbumListAdapter mAlbumAdapter;
    /**
     * Shared with the adapter, so rows added here show after notifyDataSetChanged.
     */
    private ArrayList<Album> mAlbumList = new ArrayList();
    private EasyLayerFrameLayout mFlEasyLayout;
    private SearchAlbum.IPresenter mPresenter;
    private ListView listView;
    private View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view=inflater.inflate(R.layout.layout_search_list, null);
        mFlEasyLayout=view.findViewById(R.id.easy_layout);
        listView=view.findViewById(R.id.lv_searchlist);
        mPresenter=new SearchAlbumPresenter(this, Injection.injectSearchAlbumModel(view.getContext()),this,view.getContext());
        // The list field outlives the view, so clearing it keeps a rebuilt view from showing rows
        // left from an earlier one.
        mAlbumList.clear();
        mPresenter.getRecommendAlbum();
        mAlbumAdapter=new AlbumListAdapter(mAlbumList,mPresenter,view.getContext(),true);
        listView.setAdapter(mAlbumAdapter);
        return view;
    }

    @Override
    public void showLoadingView() {

    }

    @Override
    public void showNoNetworkView() {
        mFlEasyLayout.showNetworkErrorView();
    }

    @Override
    public void showNoDataView() {
        mFlEasyLayout.showNoDataView();
    }

    @Override
    public void showGetDataErrorView() {
        // A load error shows the same no-data view as an empty result.
        mFlEasyLayout.showNoDataView();
    }

    @Override
    public void showToast(String message) {
    }

    @Override
    public void showAlbumListView(Map<String, Object> map) {
        mFlEasyLayout.showContent();
        // The map must hold an ArrayList of Album under "list"; its rows are appended to what is
        // already there.
        mAlbumList.addAll((ArrayList<Album>) map.get("list"));
        if (mAlbumList.size() != 0) {
            mAlbumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getSubscribeData(int type,String msg) {
    }
}

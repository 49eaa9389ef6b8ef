/*
 * Lists one user's albums page by page and keeps each row in step with the album detail screen.
 * onCreate reads the user from the "user" argument and builds the adapter and presenter over
 * mAlbumList, so it must run before onCreateView, which sets up the retry views and asks for page
 * 1. The presenter answers through the IView methods: showAlbumListView records the page and
 * totals and fills the list, and the error views end any pending refresh. refresh asks for the
 * next page, and an album opened for result is updated or removed when its screen returns.
 */
package com.galvivan.activities.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.adapter.UserHomeAlbumListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Users;
import com.galvivan.customview.AutoCountListView;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.interfaces.HomeAlbumList;
import com.galvivan.presenters.my.HomeAlbumListPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.Injection;

import java.util.ArrayList;

public class HomeAlbumListFragment extends Fragment implements HomeAlbumList.IView,AdapterView.OnItemClickListener {
    /**
     * Request code that onActivityResult matches to know a result came from the album detail
     * screen.
     */
    private static final int INTO_ALBUM_CODE=205;
    private View mRootView;
    private Users mUser;
    private EasyLayerFrameLayout mFlEasyLayout;
    private AutoCountListView mLvAlbumList;
    private UserHomeAlbumListAdapter mAlbumAdapter;
    private ArrayList<Album> mAlbumList=new ArrayList<>();
    /**
     * Last page shown; it stays 0 until the first success, so each request for mAlbumPage+1 asks
     * for page 1 at start and otherwise for the page after the last one loaded.
     */
    private int mAlbumPage=0;
    private int mAlbumPageSize=10;
    private long mAlbumPageCount=0L;
    /**
     * Total album count from the last response; refresh compares it with the list size to decide
     * whether anything is left.
     */
    private long mAlbumTotalCount=0L;
    private HomeAlbumList.IPresenter mPresenter;
    private View view_bottom;
    /**
     * Position of the last tapped row, which onActivityResult uses to find the row to change; -1
     * until a row is tapped.
     */
    private int mSelectedIndex=-1;
    /**
     * Set by refresh and told when a load ends; it is null until refresh is first called, so every
     * callback checks it.
     */
    private RefreshCallback mRefreshCallback;
    public HomeAlbumListFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUser=(Users)getArguments().getSerializable("user");
        mAlbumAdapter=new UserHomeAlbumListAdapter(getActivity(),mAlbumList);
        mPresenter=new HomeAlbumListPresenter(this, Injection.injectAlbumListModel(getActivity()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.layout_home_album_list,null);
        view_bottom =mRootView.findViewById(R.id.view_bottom);
        mFlEasyLayout=mRootView.findViewById(R.id.easy_layout);
        // Both retry views ask again for the page after the last one shown, because mAlbumPage
        // only moves on success.
        mFlEasyLayout.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.loadAlbumList(mUser.getUserId(),mAlbumPage+1,mAlbumPageSize,true);
            }
        });
        mFlEasyLayout.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.loadAlbumList(mUser.getUserId(),mAlbumPage+1,mAlbumPageSize,true);
            }
        });
        mLvAlbumList=mRootView.findViewById(R.id.float_layout_inner_view);
        mLvAlbumList.setDividerHeight(0);
        mLvAlbumList.setOnItemClickListener(this);
        mLvAlbumList.setAdapter(mAlbumAdapter);
        mPresenter.loadAlbumList(mUser.getUserId(),mAlbumPage+1,mAlbumPageSize,true);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        mPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Set even when the album has no audio; only a voice count above zero opens the detail
        // screen, otherwise a toast is shown.
        mSelectedIndex=position;
        if (mAlbumList.get(mSelectedIndex).getAlbum_voice_count() > 0) {
            // The album page reads an entity.Album: the row's id, name and cover, as MoreBuyAlbumListActivity sends them.
            intent.putExtra("album", mAlbumList.get(mSelectedIndex).toEntity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(getActivity(), AlbumDetailActivity.class);
            startActivityForResult(intent, INTO_ALBUM_CODE);
        } else {
            showToast("该专辑暂无声音");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is handled only when it carries data and the user is logged in or the consumer
        // id is non-zero; super is called only on that path.
        if(data!=null){
            if (AppConfig.isLogin || 0 != AppApplication.consumer.getUserId()) {
                switch (requestCode){
                    case INTO_ALBUM_CODE:
                        com.galvivan.entity.Album album=(com.galvivan.entity.Album)data.getSerializableExtra("album");
                        if(album!=null){
                            // The returned album is matched by id against the row at
                            // mSelectedIndex. Delete state 1 removes that row; any other state copies the
                            // cover, name, voice count and subscription fields back into it.
                            if (album.getAlbumId()==mAlbumList.get(mSelectedIndex).getAlbumId()){
                                if(album.getDeleteState()==1){
                                    mAlbumList.remove(mSelectedIndex);
                                }else {
                                    mAlbumList.get(mSelectedIndex).setAlbum_cover(album.getCoverUrl());
                                    mAlbumList.get(mSelectedIndex).setAlbum_name(album.getAlbumName());
                                    mAlbumList.get(mSelectedIndex).setAlbum_voice_count(album.getAudioCount());
                                    mAlbumList.get(mSelectedIndex).setSubscribe_count(album.getSubscribeCount());
                                    mAlbumList.get(mSelectedIndex).setSubscribe_state(album.isSubscribed());
                                }
                                mAlbumAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                        break;
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void showLoadingView() {
        mFlEasyLayout.showLoadingView();
    }

    @Override
    public void showNoNetworkView() {
        mFlEasyLayout.showNetworkErrorView();
        // A pending refresh is ended with false, so its caller stops waiting although nothing was
        // loaded.
        if(mRefreshCallback!=null){
            mRefreshCallback.onRefreshComplete(false);
        }
    }

    @Override
    public void showNoDataView() {
        mFlEasyLayout.showNoDataView();
    }

    @Override
    public void showGetDataErrorView() {
        mFlEasyLayout.showGetDataErrorView();
        if(mRefreshCallback!=null){
            mRefreshCallback.onRefreshComplete(false);
        }
    }

    @Override
    public void showToast(String message) {
        if(message!=null&&message.length()>0){
            ToastUtil.show(getActivity(),message);
        }
    }

    @Override
    public void showAlbumListView(int page, long pageCount, long totalCount, ArrayList<Album> mList) {
        mFlEasyLayout.showContent();
        mAlbumPage=page;
        // Page 1 replaces the list and later pages append: after pages 1 and 2 of 10 rows each the
        // list holds 20, and reloading page 1 drops it back to 10.
        if(page==1){
            mAlbumList.clear();
            mAlbumAdapter.notifyDataSetChanged();
        }
        mAlbumPageCount=pageCount;
        mAlbumTotalCount=totalCount;
        mAlbumList.addAll(mList);
        if(mAlbumList.size()!=0){
            mAlbumAdapter.notifyDataSetChanged();
        }
        // The bottom view shows with five rows or fewer and hides from six on, so a first page of
        // 10 rows hides it.
        if(mAlbumList.size()>5){
            view_bottom.setVisibility(View.GONE);
        }else{
            view_bottom.setVisibility(View.VISIBLE);
        }
        if(mRefreshCallback!=null){
            mRefreshCallback.onRefreshComplete(false);
        }
    }

    public void refresh(RefreshCallback callback){
        mRefreshCallback=callback;
        // With every album loaded no request is sent and the callback gets true: a total of 23
        // with 23 rows fetches nothing. Before any page arrives both are 0, so this also returns
        // true at once.
        if(mAlbumTotalCount==mAlbumList.size()){
            mRefreshCallback.onRefreshComplete(true);
            return;
        }
        mPresenter.loadAlbumList(mUser.getUserId(),mAlbumPage+1,mAlbumPageSize,false);
    }

    /**
     * all is true only when the list already held every album; load results report false.
     */
    public interface RefreshCallback{
        void onRefreshComplete(boolean all);
    }
}

/*
 * Shows the user's local album types as a grid of covers and opens LocalAlbumListActivity for the
 * one tapped. setUseSocketAndInit sets up the empty-state view and builds the presenter,
 * loadMainRun sends the request, and getLocalAlbumTypeList takes the answer, keeps it only when
 * checkData calls it a success and switches the page state. The grid adapter reads albumList
 * directly and shows no cells while it is null.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.AlbumType;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.device.LocalAlbumListActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.presenters.device.GetLocalAlbumTypePresenter;
import com.galvivan.presenters.device.LocalAlbumTypeListInterface;
import com.galvivan.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 从专辑中添加到自定义播放列表
 */
public class DeviceAddLocalAlbumFragment extends BaseNewFragment implements LocalAlbumTypeListInterface {
    private GridView gv_localalbum_list;
    private View mContent;
    private GetLocalAlbumTypePresenter getLocalAlbumTypePresenter;
    private List<AlbumType> albumList;
    private ArrayList<AudioItem> customAudioList;
    private final int EMPTY = 0;
    private final int ERROR = 1;
    private final int SUCCESS = 2;

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        mContent = inflater.inflate(R.layout.fragment_deviceadd_localalbum, null, false);
        gv_localalbum_list = mContent.findViewById(R.id.gv_localalbum_list);
        // The adapter holds no data of its own; its count and rows come from albumList, which
        // stays null until a successful load.
        gv_localalbum_list.setAdapter(new GridViewAdapter());
        gv_localalbum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), LocalAlbumListActivity.class);
                // The tapped album type is passed whole as a Serializable, together with dataFrom
                // 1, for the next screen to read.
                intent.putExtra("albumType", (Serializable) albumList.get(position));
                intent.putExtra("dataFrom", 1);
                startActivity(intent);
            }
        });
        return mContent;
    }

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
    protected void loadMainRun() {
        // The request uses fixed arguments; this fragment is given to the presenter as its
        // LocalAlbumTypeListInterface, whose two methods below take the reply.
        getLocalAlbumTypePresenter.loadLocalAlbumTypeList(AppApplication.instance.getUserId(), 1l, 20l, 0l);
    }

    @Override
    protected void refreshOrLoadView() {

    }

    @Override
    protected void setUseSocketAndInit() {
        loadPage.iv_getDataError.setImageResource(R.drawable.icon_public_novoice);
        loadPage.tv_getDataError.setText("暂无任何数据");
        loadPage.btn_noData.setVisibility(View.GONE);
        loadPage.rl_nodata.setVisibility(View.GONE);
        getLocalAlbumTypePresenter = new GetLocalAlbumTypePresenter(this, getContext());
    }

    @Override
    public void getLocalAlbumTypeList(Long userId, List<AlbumType> mAlbumList) {
        // An empty or failed result leaves any earlier albumList in place; only the page state
        // changes.
        FrameLoadLayout.PageState state = checkData(mAlbumList);
        if (state == FrameLoadLayout.PageState.success) {
            this.albumList = mAlbumList;
        }
        showPageState(state);
    }

    /**
     * Does nothing, so a failed request leaves the page in whatever state it was already in.
     */
    @Override
    public void LocalAlbumTypeFail(int code) {
    }

    class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumList != null ? albumList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.itemview_device_album_cover, null);
                holder.tv_album_name = convertView.findViewById(R.id.tv_album_name);
                holder.iv_album_pic = convertView.findViewById(R.id.iv_album_pic);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AlbumType albumType = albumList.get(position);
            holder.tv_album_name.setTextSize(13);
            holder.tv_album_name.setText(albumType.getAlbumTypeName());
            // A null cover falls back to the default drawable; otherwise AppConfig.getImageUrl
            // turns the cover value into an image URL that ImageLoader loads into the view.
            if (albumType.getAlbumTypeCover() != null) {
                ImageLoader.getInstance().display(AppConfig.getImageUrl(albumType.getAlbumTypeCover()), holder.iv_album_pic);
            } else {
                // Setting the default here also replaces a cover left on a recycled cell.
                holder.iv_album_pic.setImageResource(R.drawable.icon_my_collect_default);
            }
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tv_album_name;
        private ImageView iv_album_pic;
        private CheckBox cb_select_status;
    }
}

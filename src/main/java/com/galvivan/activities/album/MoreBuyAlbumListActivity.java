/*
 * Shows one paged list of paid albums whose column is chosen by the "type" extra, and opens an
 * album's detail screen on tap. onCreate wires the views and starts the first request. Each idle
 * scroll that ends on the last row asks the presenter for the next page. showMoreAlbum appends the
 * page it gets back and chooses between the content layer and the no-data layer. Two fields
 * control paging: hasMore, taken from the size of the last page, and loading, which blocks a
 * second request while one is in flight.
 */
package com.galvivan.activities.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.AlbumItemAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.contracts.IMoreAlbum;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.presenters.album.MoreAlbumListPresenter;
import com.galvivan.util.Injection;

import java.util.ArrayList;
import java.util.List;

/**
 * 精装区某一栏目的更多专辑。type：1 今日推荐，2 重磅精品，3 新品上架
 */
public class MoreBuyAlbumListActivity extends Activity implements OnClickListener, IMoreAlbum.View {

    private int type;
    private int page = 1;
    private int pageSize = 20;
    /**
     * 上一页不满一页时没有更多了
     */
    private boolean hasMore = true;
    private boolean loading;
    private List<Album> albums = new ArrayList<Album>();
    private AlbumItemAdapter adapter;
    private EasyLayerFrameLayout layerFrame;
    private IMoreAlbum.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_morebuyalbum_main);

        // The type defaults to 1 when the extra is missing, and the same value is passed with
        // every page request. Any value other than 1 or 2 gets the third title below.
        type = getIntent().getIntExtra("type", 1);
        Button backButton = findViewById(R.id.btn_back);
        TextView titleView = findViewById(R.id.tv_title);
        layerFrame = findViewById(R.id.easyLayerFrameLayout);
        ListView listView = findViewById(R.id.lv_morealbum);

        backButton.setOnClickListener(this);
        if (type == 1) {
            titleView.setText("今日推荐");
        } else if (type == 2) {
            titleView.setText("重磅精品");
        } else {
            titleView.setText("新品上架");
        }

        adapter = new AlbumItemAdapter(this, albums);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 详情页按专辑id向服务端查询详情
                Intent intent = new Intent(MoreBuyAlbumListActivity.this, PayAlbumDetailActivity.class);
                // The position indexes albums directly, so it only matches when the rows come from
                // this same list in the same order.
                intent.putExtra("album", albums.get(position).toEntity());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This fires only when the list has come to rest on its last loaded row, and only
                // if more pages may exist and no request is running. The page number is raised
                // before the request is sent.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == albums.size() - 1
                        && hasMore && !loading) {
                    page++;
                    loadAlbums();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        presenter = new MoreAlbumListPresenter(this, Injection.injectMoreAlbumModel(this));
        layerFrame.showLoadingView();
        loadAlbums();
    }

    private void loadAlbums() {
        // loading stays true until showMoreAlbum clears it. Until then, scrolling cannot start a
        // duplicate request.
        loading = true;
        presenter.getMoreAlbumList(AppApplication.loginUser.getUserId(), type, 0, page, pageSize);
    }

    @Override
    public void showMoreAlbum(List<Album> albumList) {
        loading = false;
        // A full page means there may be more. With pageSize 20, a reply of 20 keeps paging on,
        // and a reply of 13 stops it.
        hasMore = albumList.size() >= pageSize;
        // Pages are only ever appended here. Because of that, the empty check below shows the
        // no-data layer only when nothing has loaded at all.
        albums.addAll(albumList);
        if (albums.isEmpty()) {
            layerFrame.configureNoDataView(R.drawable.icon_public_noalbume, "暂时没有专辑");
            layerFrame.showNoDataView();
        } else {
            layerFrame.showContent();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}

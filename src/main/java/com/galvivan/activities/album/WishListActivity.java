/*
 * Shows the user's wish-list albums as a paged, checkable list. Checked albums can be deleted or
 * sent to the order screen together. Several pieces of state are shared across the class: albums
 * backs the adapter; selectedAlbums is changed by the row checkboxes; pendingDeletes is a queue of
 * albums still to be deleted; page, loading and totalCount drive paging. Deletes run one request
 * at a time: each success callback removes the queue's head and sends the next request, and a
 * failure toast empties the queue. Buying opens the order screen for a result; a confirmed order
 * records the bought ids and reloads from page 1. Leaving always goes through finishWithResult.
 */
package com.galvivan.activities.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ClassContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.entity.Album;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.ModelFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 心愿单：分页列出愿望专辑，可勾选后删除或购买。
 * 返回时以结果码207带回删除的专辑(delAlbumList)和购买成功的专辑id(albumId)。
 */
public class WishListActivity extends Activity implements OnClickListener, ClassContract.View2 {

    /**
     * finishWithResult always returns with this code, even when both returned lists are empty.
     */
    private static final int RESULT_WISH = 207;
    /**
     * Used both as the request code and as the result code the order screen must send back.
     */
    private static final int REQUEST_ORDER = 104;

    private ListView listView;
    private EasyLayerFrameLayout layerFrame;
    private WishAdapter adapter;
    private List<Album> albums = new ArrayList<Album>();
    /**
     * This list is matched with contains and remove, so it relies on Album equality. Each checkbox
     * change adds or removes one album here.
     */
    private List<Album> selectedAlbums = new ArrayList<Album>();
    /**
     * 逐个删除：onClassEmpty对应队首的专辑
     */
    private List<Album> pendingDeletes = new ArrayList<Album>();
    /**
     * Declared as ArrayList so putExtra takes the Serializable overload. It gathers every album
     * deleted while the screen is open.
     */
    private ArrayList<Album> deletedAlbums = new ArrayList<Album>();
    /**
     * Gathers the ids of albums from every confirmed order while the screen is open.
     */
    private ArrayList<Long> boughtAlbumIds = new ArrayList<Long>();
    private ClassContract.Model presenter;
    private int page = 1;
    private int pageSize = 20;
    /**
     * This is the server's total count. Paging continues while albums.size() is below it, and each
     * successful delete lowers it by one.
     */
    private int totalCount;
    /**
     * Set when a page request starts. It is cleared by showClassPage, showLoading or detach, and
     * while set it stops scroll paging.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist_main);

        Button backButton = findViewById(R.id.btn_back);
        TextView deleteView = findViewById(R.id.tv_wishlist_delete);
        TextView buyView = findViewById(R.id.tv_wishlist_buy);
        layerFrame = findViewById(R.id.easyLayerFrameLayout);
        listView = findViewById(R.id.lv_wishlist);

        backButton.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        buyView.setOnClickListener(this);

        adapter = new WishAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(WishListActivity.this, PayAlbumDetailActivity.class);
                // The cast picks putExtra's Serializable overload, so Album must be serializable.
                intent.putExtra("album", (Serializable) albums.get(position));
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑到底部且还有未加载的专辑时取下一页
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == albums.size() - 1
                        && albums.size() < totalCount && !loading) {
                    // The page is raised before the request. If the request fails, showLoading or
                    // detach lowers it back.
                    page++;
                    loadWishes();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        presenter = new AlbumPresenter(this, ModelFactory.createAlbumSortModel(this), ModelFactory.createAlbumEditModel(this));
        // Shows the loading layer before the first page request.
        attach();
        loadWishes();
    }

    private void loadWishes() {
        loading = true;
        presenter.requestClasses(AppApplication.loginUser.getUserId(), page, pageSize);
    }

    private void reload() {
        // With page reset to 1, the next showClassPage clears albums before adding the new rows.
        // The selection is dropped because those albums may no longer be listed.
        page = 1;
        selectedAlbums.clear();
        loadWishes();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishWithResult();
                break;
            case R.id.tv_wishlist_delete:
                // A new delete starts only when no earlier queue is still running. Taps made
                // mid-queue are ignored, and the queue takes a copy of the current selection.
                if (selectedAlbums.isEmpty()) {
                    ToastUtil.show(this, "请先选择专辑");
                } else if (pendingDeletes.isEmpty()) {
                    pendingDeletes.addAll(selectedAlbums);
                    deleteNext();
                }
                break;
            case R.id.tv_wishlist_buy:
                if (selectedAlbums.isEmpty()) {
                    ToastUtil.show(this, "请先选择专辑");
                } else {
                    // Adds each album's discount price if it is discounted, else its normal price.
                    // Both are parsed from strings, so a non-numeric price throws
                    // NumberFormatException. For example, a discounted album at "9.9" plus an
                    // undiscounted one at "5" gives 14.9.
                    double totalPrice = 0;
                    for (Album album : selectedAlbums) {
                        totalPrice += album.isDiscounted() ? Double.parseDouble(album.getDiscountPrice()) : Double.parseDouble(album.getPrice());
                    }
                    Intent intent = new Intent(this, AlbumOrdersActivity.class);
                    // Copying into an ArrayList makes the extra Serializable and gives the order
                    // screen a snapshot of the selection.
                    intent.putExtra("albumList", new ArrayList<Album>(selectedAlbums));
                    intent.putExtra("totalprice", totalPrice);
                    startActivityForResult(intent, REQUEST_ORDER);
                }
                break;
            default:
                break;
        }
    }

    private void deleteNext() {
        // Only the queue's head is sent. onClassEmpty calls this again after it has removed that
        // head.
        if (!pendingDeletes.isEmpty()) {
            // relType 0：专辑
            presenter.requestClassById(AppApplication.loginUser.getUserId(), 0L, pendingDeletes.get(0).getId());
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("delAlbumList", deletedAlbums);
        intent.putExtra("albumId", boughtAlbumIds);
        setResult(RESULT_WISH, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed here so the result intent is set before finishing.
        // Repeated key events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 订单页在服务端确认支付后以104返回，所购专辑由服务端移出心愿单，这里重新加载
        if (requestCode == REQUEST_ORDER && resultCode == REQUEST_ORDER) {
            // The ids are taken before reload, because reload clears selectedAlbums.
            for (Album album : selectedAlbums) {
                boughtAlbumIds.add(album.getId());
            }
            reload();
        }
    }

    @Override
    public void showClassList(List<Album> classes) {
        // With no server total, the list size is used as the total. Since albums.size() then
        // reaches totalCount, scroll paging stops after this list.
        showClassPage(classes, classes.size());
    }

    @Override
    public void showClassPage(List<Album> classes, int total) {
        loading = false;
        totalCount = total;
        // Page 1 replaces the list and later pages append. This is why reload resets page before
        // loading.
        if (page == 1) {
            albums.clear();
        }
        albums.addAll(classes);
        if (albums.isEmpty()) {
            // hideLoading is used here as the empty-list view.
            hideLoading();
        } else {
            layerFrame.showContent();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 队首专辑删除成功
     */
    @Override
    public void onClassEmpty() {
        // Assumes each success callback matches the queue's head, in order. For example, if A and
        // B are queued, A's success moves A into deletedAlbums, removes it from albums and the
        // selection, lowers totalCount by one, and then sends B's request.
        Album album = pendingDeletes.remove(0);
        deletedAlbums.add(album);
        albums.remove(album);
        selectedAlbums.remove(album);
        totalCount--;
        adapter.notifyDataSetChanged();
        if (albums.isEmpty()) {
            // Once the last row is gone, the empty view replaces the list.
            hideLoading();
        }
        deleteNext();
    }

    @Override
    public void attach() {
        layerFrame.showLoadingView();
    }

    /**
     * 网络错误
     */
    @Override
    public void showLoading() {
        // Only a failed page request (loading still true) past page 1 steps back. If page 3 fails,
        // page returns to 2 and the next scroll asks for 3 again.
        if (loading && page > 1) {
            page--;
        }
        loading = false;
        // When rows are already shown they stay, and only a toast reports the error.
        if (albums.isEmpty()) {
            layerFrame.showNetworkErrorView();
        } else {
            ToastUtil.show(this, getString(R.string.noNetwork));
        }
    }

    /**
     * 没有数据
     */
    @Override
    public void hideLoading() {
        layerFrame.configureNoDataView(R.drawable.icon_public_noalbume, "心愿单还是空的");
        layerFrame.showNoDataView();
    }

    /**
     * 获取数据失败
     */
    @Override
    public void detach() {
        // Uses the same page rollback as showLoading, but shows the error layer only when the list
        // is empty, and shows no toast otherwise.
        if (loading && page > 1) {
            page--;
        }
        loading = false;
        if (albums.isEmpty()) {
            layerFrame.showGetDataErrorView();
        }
    }

    @Override
    public void showToast(String msg) {
        // 删除失败时停止后续删除
        pendingDeletes.clear();
        // A null or empty message still stops the delete queue but shows no toast.
        if (msg != null && msg.length() > 0) {
            ToastUtil.show(this, msg);
        }
    }

    /**
     * Reads the activity's albums list directly, so getCount and the rows always follow that list.
     * Item ids are just positions.
     */
    class WishAdapter extends BaseAdapter {
        private Context context;

        WishAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.itemview_wishlist, null);
                holder.iconView = convertView.findViewById(R.id.riv_wishlist_icon);
                holder.selectBox = convertView.findViewById(R.id.cb_wishlist_select);
                holder.titleView = convertView.findViewById(R.id.tv_wishlist_title);
                holder.countView = convertView.findViewById(R.id.tv_wishlist_listencount);
                holder.descView = convertView.findViewById(R.id.tv_wishlist_desc);
                holder.newPriceView = convertView.findViewById(R.id.tv_wishlist_newprice);
                holder.oldPriceView = convertView.findViewById(R.id.tv_wishlist_oldprice);
                holder.stateView = convertView.findViewById(R.id.tv_wishlist_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final Album album = albums.get(position);
            // The placeholder is set first because rows are recycled. Without it, an album with no
            // cover would keep the image of the album shown in that row before.
            holder.iconView.setImageResource(R.drawable.icon_public_voice_album);
            if (album.getCoverUrl() != null && album.getCoverUrl().length() > 0) {
                ImageLoader.getInstance().displayImage(album.getCoverUrl(), holder.iconView);
            }
            holder.titleView.setText(album.getName());
            holder.descView.setText(album.getDescription());
            holder.countView.setText("" + album.getAudioCount());
            holder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            if (album.isDiscounted()) {
                holder.oldPriceView.setVisibility(View.VISIBLE);
                holder.newPriceView.setText(album.getDiscountPrice() + "说币");
                holder.oldPriceView.setText("原价" + album.getPrice() + "说币");
            } else {
                holder.oldPriceView.setVisibility(View.GONE);
                holder.newPriceView.setText(album.getPrice() + "说币");
            }
            // Off-shelf takes precedence. Otherwise serial status 2 shows paid_album_finished, and
            // any other value shows paid_album_serialize.
            if (album.isOffShelf()) {
                holder.stateView.setText(R.string.paid_album_off);
            } else if (album.getSerialStatus() == 2) {
                holder.stateView.setText(R.string.paid_album_finished);
            } else {
                holder.stateView.setText(R.string.paid_album_serialize);
            }
            // The old listener is removed before setChecked. Otherwise restoring a recycled row's
            // checked state would fire the listener of the album that used the row before, and
            // change selectedAlbums.
            holder.selectBox.setOnCheckedChangeListener(null);
            holder.selectBox.setChecked(selectedAlbums.contains(album));
            holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The guard keeps the same album from being added twice.
                        if (!selectedAlbums.contains(album)) {
                            selectedAlbums.add(album);
                        }
                    } else {
                        selectedAlbums.remove(album);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            private ImageView iconView;
            private CheckBox selectBox;
            private TextView titleView;
            private TextView countView;
            private TextView descView;
            private TextView newPriceView;
            private TextView oldPriceView;
            private TextView stateView;
        }
    }
}

/*
 * Binds one row per DissertationItem through DefaultAdapter, which creates a DissertationHolder
 * for new rows and reuses the tagged holder for recycled rows. Each refresh sets the title, wires
 * the more link and gives the row's GridView a fresh SpecialGridAdapter over that dissertation's
 * albums. The nested grid uses the same DefaultAdapter and BaseHolder pattern with AlbumHolder.
 * Its item clicks turn the clicked AlbumItem into an entity Album for AlbumDetailActivity. Both
 * holders inflate with the outer mContext, since the grid adapter is built without a context.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.SpecialAlbumActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.bean.DissertationItem;
import com.galvivan.entity.Album;
import com.galvivan.entity.AlbumItem;
import com.galvivan.holder.BaseHolder;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 发现页专题列表. Each row has the dissertation's name, a "more" link to SpecialAlbumActivity and a
 * grid of its albums, each opening AlbumDetailActivity.
 */
public class FindSpecialAdapter extends DefaultAdapter<DissertationItem> {

    /**
     * Kept so the inner holders and the grid adapter, which get no context of their own, can
     * inflate views and start activities.
     */
    private Context mContext;

    public FindSpecialAdapter(List<DissertationItem> datas, Context context) {
        super(datas, context);
        this.mContext = context;
    }

    @Override
    protected BaseHolder<DissertationItem> getHolder(int position) {
        // The position is not used: every row gets the same holder type.
        return new DissertationHolder();
    }

    class DissertationHolder extends BaseHolder<DissertationItem> {

        private TextView tv_findspecial_title;
        private TextView tv_findspecial_more;
        private GridView gv_special;

        @Override
        protected View initView() {
            // With a null parent, the root's XML layout parameters are not applied against the
            // list.
            View view = View.inflate(mContext, R.layout.mainpage_findfragment_special, null);
            tv_findspecial_title = view.findViewById(R.id.tv_findspecial_title);
            tv_findspecial_more = view.findViewById(R.id.tv_findspecial_more);
            gv_special = view.findViewById(R.id.gv_special);
            return view;
        }

        @Override
        protected void refreshView(final DissertationItem data) {
            tv_findspecial_title.setText(data.getDissertationName());
            // Set again on every refresh, so a recycled row opens the dissertation it shows.
            tv_findspecial_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SpecialAlbumActivity.class);
                    intent.putExtra("dissertation_id", data.getDissertationId());
                    mContext.startActivity(intent);
                }
            });
            // A new grid adapter is built on every refresh over the list that getAlbums returns,
            // so a recycled row shows the albums of the dissertation it now holds.
            gv_special.setAdapter(new SpecialGridAdapter(data.getAlbumGroup().getAlbums()));
            gv_special.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only the id, cover and name of the album are known here.
                    AlbumItem item = (AlbumItem) parent.getItemAtPosition(position);
                    Album album = new Album();
                    album.setAlbumId(item.getAlbumId());
                    album.setCoverUrl(item.getAlbumCover());
                    album.setAlbumName(item.getAlbumName());
                    Intent intent = new Intent(mContext, AlbumDetailActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP: an AudioDetailActivity already in the task is
                    // brought forward with the activities above it closed, rather than stacked
                    // again.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("album", album);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    /**
     * The album grid inside one dissertation row.
     */
    class SpecialGridAdapter extends DefaultAdapter<AlbumItem> {

        /**
         * Uses the one-argument DefaultAdapter constructor, so the base context stays null;
         * AlbumHolder inflates with the outer mContext instead.
         */
        SpecialGridAdapter(List<AlbumItem> albums) {
            super(albums);
        }

        @Override
        protected BaseHolder<AlbumItem> getHolder(int position) {
            return new AlbumHolder();
        }

        class AlbumHolder extends BaseHolder<AlbumItem> {

            private ImageView iv_special;
            private TextView tv_findspecial_desc;

            @Override
            protected View initView() {
                // Grid cell layout, inflated with a null parent like the row above.
                View view = View.inflate(mContext, R.layout.itemview_gridview_special, null);
                iv_special = view.findViewById(R.id.iv_special);
                tv_findspecial_desc = view.findViewById(R.id.tv_findspecial_desc);
                return view;
            }

            @Override
            protected void refreshView(AlbumItem data) {
                // Uses the two-argument displayImage, without the default drawable the download
                // adapters pass.
                ImageLoader.getInstance().displayImage(data.getAlbumCover(), iv_special);
                tv_findspecial_desc.setText(data.getAlbumName());
            }
        }
    }
}

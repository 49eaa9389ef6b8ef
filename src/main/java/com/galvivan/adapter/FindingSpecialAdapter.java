/*
 * Renders a list of special sections, each with a title, a "more" link and a nested grid of album
 * cards. For each section, FindingSpecialHolder inflates the layout in initView and fills it in
 * refreshView. refreshView also builds a new FindSpecialGridViewAdapter over that section's
 * album_list_info list. Tapping "more" opens SpecialAlbumActivity with the section id. Tapping a
 * grid cell turns its SpecialDesc into a minimal Album and opens AlbumDetailActivity.
 */
package com.galvivan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.SpecialAlbumActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.bean.Album;
import com.galvivan.bean.FindSpecial;
import com.galvivan.bean.SpecialDesc;
import com.galvivan.holder.BaseHolder;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

public class FindingSpecialAdapter extends DefaultAdapter<FindSpecial> {

    /**
     * Holds the Activity given to the constructor. It is used to inflate both item layouts,
     * including the inner grid's, and to start activities.
     */
    private Context mContext;

    public FindingSpecialAdapter(List<FindSpecial> datas, Activity mContext) {
        super(datas, mContext);
        this.mContext = mContext;
    }

    @Override
    protected BaseHolder<FindSpecial> getHolder(int position) {
        // Each call creates a new holder, given the row position.
        return new FindingSpecialHolder(position);
    }

    class FindingSpecialHolder extends BaseHolder<FindSpecial> {

        private TextView tv_findspecial_title;
        public TextView tv_findspecial_more;
        private GridView gv_special;

        public FindingSpecialHolder(int position) {
            super(position);
        }

        @Override
        protected void refreshView(final FindSpecial data) {
            // The fields used here are assigned only in initView, so refreshView needs initView to
            // have run for this holder first.
            tv_findspecial_title.setText(data.getName());
            tv_findspecial_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SpecialAlbumActivity.class);
                    // The section id is passed under dissertation_id so that SpecialAlbumActivity
                    // knows which section it was opened for.
                    intent.putExtra("dissertation_id", data.getId());
                    mContext.startActivity(intent);
                }
            });
            List<SpecialDesc> mlist = data.getAlbum_list_info().getMlist();
            // A new grid adapter is created on each refresh, so the grid shows the current
            // section's list and not one from a row bound earlier.
            gv_special.setAdapter(new FindSpecialGridViewAdapter(mlist));
            gv_special.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The cast relies on the grid adapter holding SpecialDesc items, which its
                    // type parameter ensures.
                    SpecialDesc special = (SpecialDesc) parent.getItemAtPosition(position);
                    // Only the id, cover and name are copied; the other Album fields keep their
                    // defaults when AlbumDetailActivity receives the object.
                    Album album = new Album();
                    album.setAlbumId(special.getAlbumId());
                    album.setAlbum_cover(special.getAlbum_cover());
                    album.setAlbum_name(special.getAlbum_name());

                    Intent intent = new Intent(mContext, AlbumDetailActivity.class);
                    // With CLEAR_TOP, an AlbumDetailActivity already in the task is brought
                    // forward and the activities above it are finished, instead of a second one
                    // being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("album", album);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        protected View initView() {
            View view = View.inflate(mContext, R.layout.mainpage_findfragment_special, null);
            tv_findspecial_title = view.findViewById(R.id.tv_findspecial_title);
            tv_findspecial_more = view.findViewById(R.id.tv_findspecial_more);
            gv_special = view.findViewById(R.id.gv_special);
            return view;
        }
    }

    class FindSpecialGridViewAdapter extends DefaultAdapter<SpecialDesc> {

        public FindSpecialGridViewAdapter(List<SpecialDesc> datas) {
            // Unlike the outer adapter, this one is built without a context; its holder inflates
            // with the outer mContext.
            super(datas);
        }

        @Override
        protected BaseHolder<SpecialDesc> getHolder(int position) {
            return new FindSpecialGridViewHolder();
        }

        class FindSpecialGridViewHolder extends BaseHolder<SpecialDesc> {
            private TextView tv_findspecial_desc;
            private ImageView iv_special;

            @Override
            protected void refreshView(SpecialDesc data) {
                // The cover loads through ImageLoader, while the name text is set right away.
                ImageLoader.getInstance().displayImage(data.getAlbum_cover(), iv_special);
                tv_findspecial_desc.setText(data.getAlbum_name());
            }

            /**
             * Puts brightness in the offset column of the red, green and blue rows of a 4x5 color
             * matrix and leaves alpha as is. For example, brightness 40 turns a pixel of RGB
             * (100,100,100) into (140,140,140), with channel values clamped to 0 to 255.
             */
            private void changeLight(ImageView imageview, int brightness) {
                // 色光器
                ColorMatrix matrix = new ColorMatrix();
                // 红色绿色蓝色（RGB）
                matrix.set(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
                        brightness, 0, 0, 0, 1, 0});
                // 作用在图片上
                imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
            }

            @Override
            protected View initView() {
                View view = View.inflate(mContext, R.layout.itemview_gridview_special, null);
                iv_special = view.findViewById(R.id.iv_special);
                tv_findspecial_desc = view.findViewById(R.id.tv_findspecial_desc);
                return view;
            }
        }
    }
}

/*
 * Shows wish-list albums with cover, title, track count, description and price, each with a
 * checkbox for selection. Checked albums are collected in selectedAlbum, and after every check
 * change the whole list goes to the view through selectedWish. Tapping a cover opens the paid
 * album detail screen. Rows are recycled through a ViewHolder, so getView rebinds every field and
 * both listeners on each call.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.album.PayAlbumDetailActivity;
import com.galvivan.bean.Album;
import com.galvivan.contracts.IWishList;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class WishListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; getCount treats null as an empty list.
     */
    private List<Album> albumList;
    private IWishList.View mView;
    /**
     * Albums the user has checked in this adapter. The same list object is handed to the view on
     * each report.
     */
    private List<Album> selectedAlbum;
    public WishListAdapter(Context context,List<Album> albumList,IWishList.View mView) {
        this.context = context;
        this.albumList = albumList;
        this.mView = mView;
        selectedAlbum = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return albumList!=null?albumList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Always null, and item ids are always 0, so nothing reading the adapter through these
        // methods gets an album.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.itemview_wishlist,null);
            viewHolder.riv_wishlist_icon = convertView.findViewById(R.id.riv_wishlist_icon);
            viewHolder.cb_wishlist_select = convertView.findViewById(R.id.cb_wishlist_select);
            viewHolder.tv_wishlist_title = convertView.findViewById(R.id.tv_wishlist_title);
            viewHolder.tv_wishlist_listencount = convertView.findViewById(R.id.tv_wishlist_listencount);
            viewHolder.tv_wishlist_desc = convertView.findViewById(R.id.tv_wishlist_desc);
            viewHolder.tv_wishlist_newprice = convertView.findViewById(R.id.tv_wishlist_newprice);
            viewHolder.tv_wishlist_oldprice = convertView.findViewById(R.id.tv_wishlist_oldprice);
            viewHolder.tv_wishlist_state = convertView.findViewById(R.id.tv_wishlist_state);
            viewHolder.iv_wishlist_albumicon = convertView.findViewById(R.id.iv_wishlist_albumicon);
            viewHolder.iv_wishlist_updatedots = convertView.findViewById(R.id.iv_wishlist_updatedots);
            viewHolder.rl_wishlist_item = convertView.findViewById(R.id.rl_wishlist_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // A new listener is set on each bind and captures the current position, replacing the one
        // left by the row's previous item.
        viewHolder.riv_wishlist_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayAlbumDetailActivity.class);
                // Passes the entity form of the album, not the Album bean itself.
                intent.putExtra("album", albumList.get(position).toEntity());
                context.startActivity(intent);
            }
        });
        // Strikes through the original price text.
        viewHolder.tv_wishlist_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        Album album = albumList.get(position);
        // The recycled row's listener is detached first, so seeding the checkbox from isSelect and
        // selectedAlbum leaves selectedAlbum alone. Checking and unchecking update selectedAlbum,
        // not the Album.
        viewHolder.cb_wishlist_select.setOnCheckedChangeListener(null);
        viewHolder.cb_wishlist_select.setChecked(album.isSelect() || selectedAlbum.contains(album));
        // A null or empty cover URL starts no load.
        if(album.getAlbum_cover() != null && album.getAlbum_cover().length() > 0){
            ImageLoader.getInstance().displayImage(album.getAlbum_cover(),viewHolder.riv_wishlist_icon);
        }
        // Concatenating with "" turns the count into text. An int passed directly to setText would
        // be taken as a string resource id.
        viewHolder.tv_wishlist_listencount.setText(""+album.getAlbum_voice_count());
        viewHolder.tv_wishlist_title.setText(album.getAlbum_name());
        viewHolder.tv_wishlist_desc.setText(album.getAlbum_desc());

        // Special albums show the special price next to the regular price prefixed with "原价￥", for
        // example 19.9 beside 原价￥30. Other albums show only the regular price and hide the
        // old-price view.
        if(album.isSpecial()){
            viewHolder.tv_wishlist_oldprice.setVisibility(View.VISIBLE);
            viewHolder.tv_wishlist_newprice.setText(""+album.getAlbumSpecial());
            viewHolder.tv_wishlist_oldprice.setText("原价￥"+album.getAlbumPrice());
        }else{
            viewHolder.tv_wishlist_oldprice.setVisibility(View.GONE);
            viewHolder.tv_wishlist_newprice.setText(""+album.getAlbumPrice());
        }
        viewHolder.cb_wishlist_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires only on an actual change, so each check adds the album once
                // and each uncheck removes one matching entry. Unchecking an album that was
                // checked only through isSelect removes nothing.
                if (isChecked){
                    selectedAlbum.add(albumList.get(position));
                }else{
                    selectedAlbum.remove(albumList.get(position));
                }
                // Reported after every change, including a removal that empties the list.
                mView.selectedWish(selectedAlbum);
            }
        });
        return convertView;
    }



    class ViewHolder{
       private ImageView riv_wishlist_icon;
       private CheckBox cb_wishlist_select;
       private TextView tv_wishlist_title;
       private TextView tv_wishlist_listencount;
       private TextView tv_wishlist_desc;
       private TextView tv_wishlist_newprice;
       private TextView tv_wishlist_oldprice;
       private TextView tv_wishlist_state;
       private ImageView iv_wishlist_albumicon;
       private ImageView iv_wishlist_updatedots;
       private RelativeLayout rl_wishlist_item;
    }
}

/*
 * Fills a grid with album cells, each showing a cover image and an album name, and opens the
 * album's list screen when a cell is tapped. getView reuses cell views through a holder tag. It
 * loads the cover either from a default drawable or through the shared ImageLoader. It builds the
 * Intent from getItem so that the tapped cell's AlbumType is passed on.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.device.LocalAlbumListActivity;
import com.galvivan.bean.AlbumType;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;

import java.util.List;

/**
 * 文件名：DeviceHomePageGridViewAdapter
 */
public class DeviceHomePageGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<AlbumType> audioList=null;

    public DeviceHomePageGridViewAdapter(Context context,List<AlbumType> audioList) {
        this.context = context;
        this.audioList=audioList;
    }

    @Override
    public int getCount() {

        // A null list yields no cells; getItem likewise returns null when the list is null.
        return audioList!=null?audioList.size():0;
    }

    @Override
    public AlbumType getItem(int position) {
        return audioList!=null?audioList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        Viewholder viewholder ;
        // New cells are inflated and their views are cached in the tag; recycled cells skip the
        // findViewById lookups.
        if (converView==null){
            viewholder=new Viewholder();
            converView=LayoutInflater.from(context).inflate(R.layout.itemview_device_album_cover,null);
            viewholder.iv_albumpic= converView.findViewById(R.id.iv_album_pic);
            viewholder.tv_albumname= converView.findViewById(R.id.tv_album_name);
            viewholder.ll_item= converView.findViewById(R.id.ll_localalbum_ltem);
            converView.setTag(viewholder);
        }else{
            viewholder= (Viewholder) converView.getTag();
        }
        AlbumType type = getItem(position);
      // With no cover path, the default drawable is set explicitly so a recycled cell does not
      // keep an earlier cover. Otherwise the path is turned into a full address by
      // BasicUtil.getPictureAddress and handed to ImageLoader.
      if (type.getAlbumTypeCover()==null){
          viewholder.iv_albumpic.setImageResource(R.drawable.icon_my_collect_default);
      }
        else {
          Log.d("DeviceHomePageGridViewA", type.getAlbumTypeCover());
          ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(type.getAlbumTypeCover()), viewholder.iv_albumpic);
      }
        if (type!=null){
            viewholder.tv_albumname.setText(type.getAlbumTypeName());
        }else {
            viewholder.tv_albumname.setText("默认专辑");
        }
        // At tap time the listener looks the item up again by position and sends it under the
        // albumType extra, with isAdd set to false. Putting it in an Intent requires AlbumType to
        // be Serializable or Parcelable.
        viewholder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, LocalAlbumListActivity.class);
                intent.putExtra("albumType",getItem(position));
                intent.putExtra("isAdd",false);
                context.startActivity(intent);
            }
        });

        return converView;
    }

    class Viewholder{
      CircleImageView iv_albumpic;
      TextView tv_albumname;
      LinearLayout ll_item;
    }
}

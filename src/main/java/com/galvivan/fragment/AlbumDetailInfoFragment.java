/*
 * Shows an album's information page: relative creation time, description (with a fallback text)
 * and a row of user avatars that opens PlayAudio_LaudUserListActivity with the album. The album is
 * read from the host AlbumDetailActivity when the fragment starts and again each time initData
 * runs. The page reports success at once, with no loading, and initData fills the views as soon as
 * they are inflated.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.PlayAudio_LaudUserListActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.image.load.ImageLoadManager;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;

public class AlbumDetailInfoFragment extends BaseNewFragment implements View.OnClickListener {
    private View mContentView;
    private AlbumDetailActivity activity;
    private Album album;
    private TextView tv_albun_desc, tv_album_user,tv_album_create_time;
    private RelativeLayout rl_album_user;
    private LinearLayout ll_album_user;
    private CircleImageView iv_album_user;

    @Override
    protected void setUseSocketAndInit() {
        // Casts the loadPage context to AlbumDetailActivity; if loadPage or the activity is null,
        // album stays unset and initData does nothing.
        if(loadPage != null)
            activity = (AlbumDetailActivity) loadPage.getContext();
        if(activity != null)
            album = activity.getAlbum();
    }

    @Override
    protected void loadMainRun() {
        // No request is needed, so the page goes straight to the success state.
        showPageState(FrameLoadLayout.PageState.success);
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        mContentView = View.inflate(loadPage.getContext(), R.layout.fragment_layout_inner_scrollview, null);
        rl_album_user = (RelativeLayout)mContentView.findViewById(R.id.rl_album_user);
        tv_album_create_time = (TextView)mContentView.findViewById(R.id.tv_album_create_time);
        tv_albun_desc = (TextView)mContentView.findViewById(R.id.tv_albun_desc);
        ll_album_user = (LinearLayout)mContentView.findViewById(R.id.ll_album_user);
        tv_album_user = (TextView)mContentView.findViewById(R.id.tv_album_user);
        iv_album_user = (CircleImageView)mContentView.findViewById(R.id.iv_album_user);
        rl_album_user.setOnClickListener(this);
        // Fills the views right away, since loadMainRun already reported success.
        initData();
        return mContentView;
    }

    /**
     * Does nothing; the views are filled only through initData.
     */
    @Override
    protected void refreshOrLoadView() {

    }

    public void initData(){
        // Reads the album from the activity again so the views show its latest state.
        setUseSocketAndInit();
        // Checking rl_album_user makes a call made before onCreateSuccessView do nothing.
        if(album != null && rl_album_user != null){
            // Creation time is formatted against the current time.
            tv_album_create_time.setText(TimeUtil.formatTime(album.getCreateTime(), TimeUtil.now()));
            if(album.getDescription() != null){
                tv_albun_desc.setText(album.getDescription());
            }else{
                tv_albun_desc.setText("该专辑暂无描述");
            }
            ArrayList<UserInfo> m_user = album.getUsers();
            // A null or empty user list hides both the users label and the avatar row.
            if(m_user == null || m_user.size() == 0){
                tv_album_user.setVisibility(View.GONE);
                rl_album_user.setVisibility(View.GONE);
            }else{
                tv_album_user.setVisibility(View.VISIBLE);
                rl_album_user.setVisibility(View.VISIBLE);

                // Old avatars are removed first so repeated initData calls do not stack
                // duplicates.
                ll_album_user.removeAllViews();

                if (album.getUsers() != null && !album.getUsers().isEmpty()) {
                    for (int i = 0;i < m_user.size();i++){
                        CircleImageView my_icon = new CircleImageView(activity);
                        // Each new avatar copies the layout params of the template avatar in the
                        // layout.
                        my_icon.setLayoutParams(iv_album_user.getLayoutParams());
                        my_icon.setBorderColor(activity.getResources().getColor(R.color.white));
                        ImageLoadManager.getInstance().display(m_user.get(i).getAvatar(), my_icon, R.drawable.ic_public_mr_headpicture);
                        // Users with a VIP level of 1 or higher get a badge in the lower-right
                        // corner.
                        if (m_user.get(i).getVipLevel() >= 1L) {
                            my_icon.setDrawableBottom_right(R.drawable.ic_badge_comment_v);
                        }
                        ll_album_user.addView(my_icon);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rl_album_user:
                // The album goes to the user list activity as the "album" extra.
                Intent intent = new Intent();
                intent.putExtra("album",album);
                intent.setClass(activity,PlayAudio_LaudUserListActivity.class);
                startActivity(intent);

                break;
        }
    }
}

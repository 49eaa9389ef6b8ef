/*
 * Supplies a pager with three fixed pages for adding audio to a custom play list: a group-audio
 * page, a local-album page and an SD-card audio page, in that order. The constructor builds the
 * page list once through init. getItem and getCount only read that list, so pager positions 0, 1
 * and 2 map to those three fragments.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvivan.bean.Audio;
import com.galvivan.fragment.DeviceAddGroupAudioFragment;
import com.galvivan.fragment.DeviceAddLocalAlbumFragment;
import com.galvivan.fragment.DeviceAddSDAudioFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件名：DeviceCustomPlayAddAdapter
 * 功能描述：自定义音频列表中添加音频适配器
 */
public class DeviceCustomPlayAddAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragmentList;
    private DeviceAddGroupAudioFragment groupAudioFragment;
    private  DeviceAddSDAudioFragment sdAudioFragment;
    private DeviceAddLocalAlbumFragment localAlbumFragment;
    private ArrayList<Audio> customAudioList;
    public DeviceCustomPlayAddAdapter(Context context, ArrayList<Audio> customAudioList, FragmentManager fm) {
        super(fm);
        this.context=context;
        this.customAudioList=customAudioList;
        fragmentList=new ArrayList<Fragment>();
        init();

    }
    /**
     * Creates each page fragment if its field is still null, then appends all three. Since this
     * private method is called only from the constructor, the list ends up with exactly three
     * entries in group, album, SD order.
     */
    private void init() {

        if (groupAudioFragment==null){
            groupAudioFragment=new DeviceAddGroupAudioFragment();
        }
        if (localAlbumFragment==null){
            localAlbumFragment=new DeviceAddLocalAlbumFragment();
        }
        if (sdAudioFragment==null){
            sdAudioFragment=new DeviceAddSDAudioFragment();
        }

            fragmentList.add(groupAudioFragment);
            fragmentList.add(localAlbumFragment);
            fragmentList.add(sdAudioFragment);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager passes positions 0 to 2; any other value throws from the list lookup.
        return fragmentList.get(position);
    }
    @Override
    public int getCount() {
        return fragmentList.size();
    }
}

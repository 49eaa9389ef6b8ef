/*
 * Connects the download screens and the audio player to the local download tables. Each
 * constructor stores one presenter callback and at most one DAO, so a method works only on an
 * instance built by the constructor that set the fields it uses. The two list queries run on a new
 * background thread and hand their result to the fragment callback on that thread. Delete and
 * clear calls run synchronously on the caller's thread. The player lookup builds its own DAO.
 */
package com.galvivan.models;

import android.content.Context;

import com.galvivan.db.DownLoadAlbumDao;
import com.galvivan.db.DownLoadAudio;
import com.galvivan.db.DownLoadAudioDao;
import com.galvivan.presenters.audio.AudioPlayDownLoadInterface;
import com.galvivan.presenters.interfaces.DownAlbumFragmentInterface;
import com.galvivan.presenters.interfaces.DownAudioFragmentInterface;

import java.util.LinkedList;

public class DownLoadModel {

	private Context context;

	public DownLoadModel(AudioPlayDownLoadInterface downLoadInterface,Context context) {
		this.downLoadInterface = downLoadInterface ;
		this.context = context;
	}

	public DownLoadModel(DownAlbumFragmentInterface downAlbumFragmentInterface, Context context) {
		this.downAlbumFragmentInterface = downAlbumFragmentInterface;
		this.context = context ;
		this.albumDao = new DownLoadAlbumDao(context);
	}

	public DownLoadModel(DownAudioFragmentInterface downAudioFragmentInterface, Context context){
		this.downAudioFragmentInterface = downAudioFragmentInterface ;
		this.context =  context ;
		this.audioDao = new DownLoadAudioDao(context);
	}

	/**
	 * Sets only the audio DAO and no callback, so it suits the audio delete methods but not the
	 * query methods.
	 */
	public DownLoadModel(Context context) {
		this.context =  context ;
		this.audioDao = new DownLoadAudioDao(context);
	}

	private AudioPlayDownLoadInterface downLoadInterface;

	private DownAlbumFragmentInterface downAlbumFragmentInterface;

	private DownAudioFragmentInterface downAudioFragmentInterface;

	private DownLoadAudioDao audioDao ;
	/**
	 * 专辑下载DAO
	 */
	private DownLoadAlbumDao albumDao ;
	/**
	 * 获取数据
	 */
	public void getDownAlbumData(){
		// The fragment callback runs on this worker thread, not on the caller's thread.
		new Thread(){
			@Override
			public void run() {
				downAlbumFragmentInterface.successDataFromDataBase(albumDao.getStateNormalAllDownLoadAlbum());
			}
		}.start();
	}

	/**
	 * 删除数据
	 */
	public void seleteDownAlbumData(int id){
		// Without the album DAO, which only the album-fragment constructor creates, this call does
		// nothing.
		if (albumDao != null) {
			albumDao.upAlbumDataStateById(id);
		}

	}
	/**
	 * 清空专辑数据 
	*/  
	public void seleteAllDownAlbumData(){
		if(albumDao != null){
			albumDao.upAllAlbumDataState();
		}
	}

	public void seleteAllDownAlbumDownedNum(){
		if(albumDao != null){
			albumDao.clearAllAlbumDownedNum();
		}
	}

	/**
	 * 查询数据
	 */
	public void getDownAudioData(){
		// Needs the audio-fragment constructor, which sets both the callback and the audio DAO
		// used below.
		new Thread(){
			@Override
			public void run() {
				// 获取的数据为下载完成的
				downAudioFragmentInterface.successDataFromDataBase(audioDao.getAllDownLoadAudioForState(1));
			}
		}.start();
	}
	/**
	 * 删除单个的数据
	 */
	public void seleteDownAudioData(DownLoadAudio downLoad){
		// This guard checks the item, not the DAO, so a null item is skipped.
		if(downLoad != null){
			audioDao.deleteSingleDownData(downLoad);
		}
	}
	/**
	 * 删除选中集合中的数据 
	*/  
	public void seleteAllDownAudioData(LinkedList<DownLoadAudio> downAudioList){
		if(audioDao != null){
			audioDao.deleteListDownData(downAudioList);
		}

	}
	/**
	 * 获取下载数据
	 */

	public void getDownLoadData(long  voice_id) {
		// This local DAO shadows the field, so the lookup also works on instances built with the
		// player constructor, which leaves the field null.
		DownLoadAudioDao audioDao = new DownLoadAudioDao(context);
		// The cast keeps only the low 32 bits, so for example 2147483648L becomes -2147483648.
		downLoadInterface.getDownLoadData(audioDao.findAudioWhetherDownLoad((int)voice_id));
	}


}

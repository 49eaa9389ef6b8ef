/*
 * Pages a user's locally stored recording drafts into a list view, and plays or removes them. load
 * records the view and paging, then loadDrafts counts and queries the store on a new thread, turns
 * each Applicant row into an AudioItem, and posts the page to the handler. The handler adds the
 * page to drafts on its own thread and passes the Applicant page to the view. select plays from
 * drafts through the shared AudioPlayService, so drafts must hold the page before a row is picked;
 * onStart empties it.
 */
package com.galvivan.models.my;

import android.content.Context;
import android.os.Handler;

import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.entity.Applicant;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.presenters.activity.ItemStateCallbacks;
import com.galvivan.service.AudioPlayService;

import java.io.File;
import java.util.ArrayList;

public class DraftListModel implements ItemStateCallbacks.ItemStateLoader{
	private Context context;
	private int pageCount;
	private int pageSize;
	private int totalCount;
	private int pageIndex;
	private ArrayList<AudioItem> drafts=new ArrayList<AudioItem>();
	private ArrayList<Applicant> pageItems=new ArrayList<Applicant>();
	private ItemStateCallbacks.Closer listActions;
	private ItemStateCallbacks.ItemListCallback view;
	private LocalVoiceStore repository;

	/**
	 * Runs on the thread that created the model. For code 200, arg1 1 means the total changed, so
	 * drafts is rebuilt from this page; 0 means the page is appended to what earlier pages left.
	 * Any code other than 100 or 200 is an error whose obj must be a String or null.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case 100:
			view.onEmpty();
			break;
		case 200:
			if(msg.arg1==1){
				drafts.clear();
			}
			drafts.addAll((ArrayList<AudioItem>)msg.obj);
			// pageItems is the Applicant page the worker thread stored just before posting, while
			// drafts holds the AudioItem copies used for playback.
			view.onItems(pageIndex, pageCount, totalCount, pageItems);
			//update ui
			break;
		default:
			String error=(String)msg.obj;
			view.onFailure(msg.what, error);
			break;
		}
		super.handleMessage(msg);
	};
};

	public DraftListModel(Context context, LocalVoiceStore repository) {
		this.context=context;
		this.repository = repository;
		// Paired with EventBus.getDefault().unregister(this) in onStart().
		EventBus.getDefault().register(this);
	}
	@Override
	public void load(final long userId,int pageIndex, int pageSize, ItemStateCallbacks.ItemListCallback view) {
		this.view=view;
		this.pageIndex=pageIndex;
		this.pageSize=pageSize;
		loadDrafts(userId,pageIndex,pageSize);
	}
	@Override
	public void add(Applicant challenge) {
		// Removes the draft row, then its audio file if present, then reloads the last requested
		// page so the view sees the new count.
		repository.deleteDraft(challenge.getId(),challenge.getUserId());
		File file=new File(challenge.getFilePath());
		if (file.exists()) {
			file.delete();
		}
		loadDrafts(challenge.getUserId(),pageIndex,pageSize);
	}
	@Override
	public void attach(ItemStateCallbacks.Closer listActions) {
		this.listActions = listActions;
	}
	@Override
	public void select(int position) {
		// The same URL with play type 2 means this draft is the current track: state 1 stops it
		// and any other state resumes it. Otherwise the service's play list is replaced with the
		// loaded drafts and the chosen one starts; position must index drafts.
		if(AudioPlayService.playIngUrl!=null&&AudioPlayService.playIngUrl.equals(drafts.get(position).getUrl())&&AudioPlayService.playType==2){
			if (AudioPlayService.playState==1){
				AppApplication.playService.stopPlay();
			}else {
				AppApplication.playService.goOnPlay();
			}
		}else {
			if (!drafts.isEmpty()) {
				AudioPlayService.playList.clear();
				AudioPlayService.playList.addAll(drafts);
			}
			AppApplication.playService.play(drafts.get(position),2);
		}
		listActions.close();
	}
	
	@Override
	public void onStart() {
		drafts.clear();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * On the main thread, a STATE_UPDATA event closes the list actions, so attach must have run
	 * before any such event arrives.
	 */
	public void onEventMainThread(AudioUpdateEvent event){
		if(event.getState()==AudioUpdateEvent.UpdateState.STATE_UPDATA){
			listActions.close();
		}
	}
	private void loadDrafts(final long userId,final int pageIndex,final int pageSize){
		pageItems.clear();
		new Thread(){
			public void run() {
				int count=repository.countDrafts(userId);
				final boolean countChanged=count!=totalCount;
				totalCount=count;
				// Example: 23 drafts with pageSize 10 gives ceil(2.3) = 3 pages.
				pageCount=(int) Math.ceil(totalCount/(double)pageSize);
				pageItems=(ArrayList<Applicant>) repository.queryDrafts(pageIndex, pageSize, userId);
			    ArrayList<AudioItem> pageDrafts=new ArrayList<AudioItem>();
			    for(Applicant challenge:pageItems){
			    	AudioItem  item= new AudioItem();
			    	item.setId(challenge.getId());
					item.setTitle(challenge.getTitle());
					item.setFilePath(challenge.getFilePath());
					item.setDuration(challenge.getDuration());
					item.setCreateTime(challenge.getCreateTime());
					item.setCoverPath(challenge.getCoverPath());	
				    item.setUserId(challenge.getUserId());
				    pageDrafts.add(item);
			    }
			    if(handler!=null){
			    	// drafts receives this page's items on the handler's thread just before the view is told.
			    	handler.obtainMessage(200, countChanged?1:0, 0, pageDrafts).sendToTarget();
			    }
			};
		}.start();
	}
}

/*
 * Shows a user's friend activity in three sections: albums friends subscribed to, groups they
 * joined and voices they liked. On view creation it puts a loading placeholder in a container over
 * a hidden scroll view, then starts a signed request on a worker thread. The worker parses the
 * JSON reply into three FriendNewsItem lists held in fields, and for each nonempty list it sends a
 * message to mHandler, which reveals the scroll view and that section with a new
 * FriendListAdapter. Error replies, parse failures and a missing network swap the placeholder for
 * a retry view whose button restarts the load, and an all-empty reply shows a no-data view. The
 * three placeholder methods share one container, and each clears it before adding its own view.
 */
package com.melrorio.galvivan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.FriendListAdapter;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.melrorio.galvivan.models.CircleInfo;
import com.melrorio.galvivan.models.FriendNewsItem;
import com.galvivan.library.utils.LogUtil;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.view.ScorllViewListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MineNews_FriendFragment extends Fragment {

	/**
	 * Created once per view creation and handed to every adapter built in mHandler.
	 */
	ImageLoader mImageLoader;
	/**
	 * The what value for a toast, whose obj carries the server's error text.
	 */
	private final int MESSAGE_CODE = 1;
	
	/**
	 * The what values the worker sends when a list is ready; 300, 301 and 302 pick the album,
	 * group and voice sections in mHandler, built with adapter modes 0, 1 and 2.
	 */
	private final int GET_SUBSCRIBEALBUM_CODE = 300;
	private final int GET_ADDCIRCLE_CODE = 301;
	private final int GET_FRIENDLAUDAUDIO_CODE = 302;

	NetworkHelper netWorkUtil;
	View viewFragment;
	
	/**
	 * Holds the single current placeholder (loading, no network or no data); the placeholder
	 * methods hide the scroll view and show this container, and mHandler does the reverse.
	 */
	RelativeLayout friendmessagesparelayout;
	/**
	 * Each is inflated on first use and then reused, so its layout params, listener and text are
	 * set only once.
	 */
	private View startLoadView, notNetWork, noDataView;
	
	ScrollView sv_friendfragment;
	
	/**
	 * Set visible by mHandler when the matching list arrives; nothing here hides them again.
	 */
	RelativeLayout layout_friendsubscribealbum,layout_friendaddcircle,layout_friendlaudaudio;
	ScorllViewListView lv_friendsubscribealbum,lv_friendaddcircle,lv_friendlaudaudio;
	
	String friend_user_ids;
	
	//订阅专辑
	ArrayList subscribedList;
	/**
	 * The lists are filled on the worker thread and read in mHandler, and each is replaced only
	 * when its JSON array is nonempty, so an empty array leaves an earlier list in place; adapters
	 * are rebuilt on every load.
	 */
	FriendListAdapter albumAdapter;
	//加入圈子
	ArrayList intoCircleList;
	FriendListAdapter circleAdapter;
	//点赞话题
	ArrayList laudAudioList;
	FriendListAdapter laudAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent, so the root's XML layout params are not resolved against
		// container; every field below must be set before the two calls at the end, which use
		// them.
		viewFragment = inflater.inflate(R.layout.fragment_minenews_friendmessage, null);
		
		mImageLoader = new ImageLoader(viewFragment.getContext());
		netWorkUtil = new NetworkHelper(viewFragment.getContext());
		
		friendmessagesparelayout = viewFragment.findViewById(R.id.friendmessagesparelayout);
		sv_friendfragment = viewFragment.findViewById(R.id.sv_friendfragment);
		
		layout_friendsubscribealbum = viewFragment.findViewById(R.id.layout_friendsubscribealbum);
		layout_friendaddcircle = viewFragment.findViewById(R.id.layout_friendaddcircle);
		layout_friendlaudaudio = viewFragment.findViewById(R.id.layout_friendlaudaudio);
		
		lv_friendsubscribealbum = viewFragment.findViewById(R.id.lv_friendsubscribealbum);
		lv_friendaddcircle = viewFragment.findViewById(R.id.lv_friendaddcircle);
		lv_friendlaudaudio = viewFragment.findViewById(R.id.lv_friendlaudaudio);
		
		// The loading view goes up first, and the request's outcome later replaces it.
		getStartLoadingView();
		getUserFriendMessageList();
		
		return viewFragment;
	}

	@Override
	public void onDestroyView() {
		// Drops queued messages and runnables, including the 2000 ms no-network runnable, so none
		// runs against the views of a destroyed layout.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Shows the loading view in the placeholder container and hides the scroll view; each
	 * visibility check only changes a view that is in the other state.
	 */
	public void getStartLoadingView() {
		if (sv_friendfragment.getVisibility() == View.VISIBLE) {
			sv_friendfragment.setVisibility(View.GONE);
		}
		if (friendmessagesparelayout.getVisibility() == View.GONE) {
			friendmessagesparelayout.setVisibility(View.VISIBLE);
		}
		// Clearing first keeps one placeholder in the container, whichever method added the last
		// one.
		friendmessagesparelayout.removeAllViews();
		// MATCH_PARENT plus centering makes the placeholder fill the container.
		if (startLoadView == null) {
			startLoadView = LayoutInflater.from(viewFragment.getContext()).inflate(
					R.layout.public_startloading, null);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			startLoadView.setLayoutParams(params);
		}
		// addView throws IllegalStateException for a child that still has a parent, so any earlier
		// parent is detached first.
		if (startLoadView.getParent() != null) {
			((ViewGroup) startLoadView.getParent()).removeView(startLoadView);
		}
		friendmessagesparelayout.addView(startLoadView);
	}

	/**
	 * The same swap with the network-error view; reached from the no-network branch and from
	 * mHandler's case 400, which covers both a code-400 reply and any caught exception.
	 */
	public void notNetWorkView() {
		if (sv_friendfragment.getVisibility() == View.VISIBLE) {
			sv_friendfragment.setVisibility(View.GONE);
		}
		if (friendmessagesparelayout.getVisibility() == View.GONE) {
			friendmessagesparelayout.setVisibility(View.VISIBLE);
		}
		friendmessagesparelayout.removeAllViews();
		if (notNetWork == null) {
			notNetWork = LayoutInflater.from(viewFragment.getContext()).inflate(
					R.layout.mr_networkerror, null);
			Button btn_network = notNetWork.findViewById(R.id.btn_network);
			// Attached once at inflation; a tap shows the loading view and reruns the whole
			// request, which may end here again.
			btn_network.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getStartLoadingView();
					getUserFriendMessageList();
				}
			});
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			notNetWork.setLayoutParams(params);
		}
		if (notNetWork.getParent() != null) {
			((ViewGroup) notNetWork.getParent()).removeView(notNetWork);
		}
		friendmessagesparelayout.addView(notNetWork);
	}
    
	/**
	 * The same swap with the no-data view, posted by the worker only when all three arrays are
	 * empty.
	 */
	public void setNoDataView() {
		if (sv_friendfragment.getVisibility() == View.VISIBLE) {
			sv_friendfragment.setVisibility(View.GONE);
		}
		if (friendmessagesparelayout.getVisibility() == View.GONE) {
			friendmessagesparelayout.setVisibility(View.VISIBLE);
		}
		friendmessagesparelayout.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(viewFragment.getContext()).inflate(
					R.layout.mr_public_nodata, null);
			TextView msgText = (TextView) (noDataView
					.findViewById(R.id.tv_msgtext));
			// Fixed at inflation, since the view is reused afterwards.
			msgText.setText("暂时没有相关数据！");
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(params);
		}
		if (noDataView.getParent() != null) {
			((ViewGroup) noDataView.getParent()).removeView(noDataView);
		}
		friendmessagesparelayout.addView(noDataView);
	}
	
    //获取好友动态
	final void getUserFriendMessageList() {
        // netWorkUtil is set in onCreateView; a null helper or no connection falls through to the
        // delayed error view below.
        if (netWorkUtil != null && netWorkUtil.isNetworkAvailable()) {
            Thread thread = new Thread() {
                @Override
				public void run() {
                    String response = null;
                    // Each key=value string mirrors an entry put in params below; with a user id
                    // of 42 the last one reads "user_id=42".
                    String[] values = new String[]{
                "api_user=ios_280", 
                "from=android", 
                "user_id=" + AppApplication.currentUser.getUserId()
                };
                    String sign = null;
                    // If signing throws, sign stays null and the request is still sent with that
                    // null value.
                    try {
                        sign = SignUtil.createSign(values);
                    } catch (Exception e) {
                    }
                    Map params = new HashMap();
                    params.put("user_id", AppApplication.currentUser.getUserId());
                    params.put("from", "android");
			        params.put("api_user", "ios_280"); 
			        params.put("sign", sign);
                    if (netWorkUtil != null) {
                        // A synchronous call returning the reply text, which is why the whole
                        // request runs on this worker thread and not on mHandler's.
                        response = netWorkUtil.request("notice/user_message_friend_list", params, null, null);
                    }
                    LogUtil.log("galvivan", "response=" + response);
                    // A null response, a missing key or a wrong type throws into the catch below.
                    // The catch then posts the retry view.
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        int code = resultJson.getInt("code");
                        // Only 200 and 400 are handled; any other code sends nothing, so the
                        // loading view stays up.
                        if (code == 200) {
                            JSONObject dataJson = resultJson.getJSONObject("data");
                            
                            friend_user_ids = dataJson.getString("friend_user_ids");
                            
                            JSONArray subscribedAlbumArray = dataJson.getJSONArray("friend_subscribed_album_list_info");
                            // A section's message is sent only after its list is built with items,
                            // so mHandler never receives a new empty list.
                            if(subscribedAlbumArray != null && subscribedAlbumArray.length() > 0){
                            	subscribedList = new ArrayList();
                            	
                            	for(int i = 0; i < subscribedAlbumArray.length(); i++){
                            		// Album entries pair the friend's profile fields with an Album
                            		// holding name and id; unlike the two sections below, no
                            		// user_id is read.
                            		FriendNewsItem mUserInfo = new FriendNewsItem();
                            		JSONObject topicJSON = subscribedAlbumArray.getJSONObject(i);
                            		mUserInfo.setNickname(topicJSON.getString("nickname"));
                            		mUserInfo.setAvatar(topicJSON.getString("avatar"));
                            		mUserInfo.setCreateTime(topicJSON.getString("create_time"));
                            		mUserInfo.setLevel(topicJSON.getInt("level"));
                            		
                            		Album mAlbum = new Album();
                            		mAlbum.setAlbumName(topicJSON.getString("album_name"));
                            		mAlbum.setAlbumId(topicJSON.getInt("album_id"));
                            		mUserInfo.setAlbum(mAlbum);
                            		
                            		subscribedList.add(mUserInfo);
                            	}
                            	if (mHandler != null) {
                                    mHandler.sendEmptyMessage(GET_SUBSCRIBEALBUM_CODE);
                                }
                            }
                            
                            // A parse failure here comes after 300 is already queued, so mHandler
                            // first shows the album section and then the 400 from the catch hides
                            // the scroll view again.
                            JSONArray intoCircleArray = dataJson.getJSONArray("friend_joined_group_list_info");
                            if(intoCircleArray != null && intoCircleArray.length() > 0){
                            	intoCircleList = new ArrayList();
                            	
                            	for(int i = 0; i < intoCircleArray.length(); i++){
                            		// Group entries also carry the friend's user_id and a
                            		// CircleInfo with group id and name.
                            		FriendNewsItem mUserInfo = new FriendNewsItem();
                            		JSONObject topicJSON = intoCircleArray.getJSONObject(i);
                            		mUserInfo.setNickname(topicJSON.getString("nickname"));
                            		mUserInfo.setAvatar(topicJSON.getString("avatar"));
                            		mUserInfo.setCreateTime(topicJSON.getString("create_time"));
                            		mUserInfo.setLevel(topicJSON.getInt("level"));
                            		mUserInfo.setUserId(topicJSON.getInt("user_id"));
                            		
                            		CircleInfo mCircle = new CircleInfo();
                            		mCircle.setGroupId(topicJSON.getInt("group_id"));
                            		mCircle.setGroupName(topicJSON.getString("group_name"));
                            		mUserInfo.setCircle(mCircle);
                            		
                            		intoCircleList.add(mUserInfo);
                            	}
                            	if (mHandler != null) {
                                    mHandler.sendEmptyMessage(GET_ADDCIRCLE_CODE);
                                }
                            }
                            
                            JSONArray laudVoicesArray = dataJson.getJSONArray("friend_liked_voice_list_info");
                            if(laudVoicesArray != null && laudVoicesArray.length() > 0){
                            	laudAudioList = new ArrayList();
                            	
                            	for(int i = 0; i < laudVoicesArray.length(); i++){
                            		// Voice entries carry user_id and an AudioItem; rf_id is
                            		// stored as the forward user id.
                            		FriendNewsItem mUserInfo = new FriendNewsItem();
                            		JSONObject topicJSON = laudVoicesArray.getJSONObject(i);
                            		mUserInfo.setNickname(topicJSON.getString("nickname"));
                            		mUserInfo.setAvatar(topicJSON.getString("avatar"));
                            		mUserInfo.setCreateTime(topicJSON.getString("create_time"));
                            		mUserInfo.setLevel(topicJSON.getInt("level"));
                            		mUserInfo.setUserId(topicJSON.getInt("user_id"));
                            		
                            		AudioItem mAudioItem = new AudioItem();
                            		mAudioItem.setVoiceId(topicJSON.getInt("voice_id"));
                            		mAudioItem.setForwardUserId(topicJSON.getInt("rf_id"));
                            		mAudioItem.setVoiceName(topicJSON.getString("voice_name"));
                            		mUserInfo.setAudio(mAudioItem);
                            		
                            		laudAudioList.add(mUserInfo);
                            	}
                            	if (mHandler != null) {
                                    mHandler.sendEmptyMessage(GET_FRIENDLAUDAUDIO_CODE);
                                }
                            }
                            // Array lengths, not the list fields, decide emptiness here, so a list
                            // kept from an earlier load does not block the no-data view; posting
                            // the Runnable runs setNoDataView on mHandler's thread.
                            if (subscribedAlbumArray.length() == 0 && intoCircleArray.length() == 0
                                    && laudVoicesArray.length() == 0 && mHandler != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setNoDataView();
                                    }
                                });
                            }
                            
                        } else if(code == 400) {
                            String msg = null;
                            // A missing error or msg key throws into the catch, which sends only
                            // 400 and no toast.
                            JSONObject msgJson = resultJson.getJSONObject("error");
                            msg = msgJson.getString("msg");
                            if (mHandler != null) {
                                // The toast message is queued before 400, and a Handler delivers
                                // in order, so the text shows and then the retry view replaces the
                                // placeholder.
                                Message msgs = mHandler.obtainMessage();
                                msgs.what = MESSAGE_CODE;
                                msgs.obj = msg;
                                mHandler.sendMessage(msgs);
                                mHandler.sendEmptyMessage(400);
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(400);
                        }
                    }
                    // Thread.run with no Runnable target does nothing, so this call adds no work.
                    super.run();
                }
            };
            thread.start();
            return;
        }
        // No worker starts on this path; the loading view stays for 2000 ms before the error view
        // replaces it.
        mHandler.postDelayed(new Runnable() {
            @Override
			public void run() {
                notNetWorkView();
            }
        }, 2000);
    }
	
	 /**
	  * The no-argument Handler constructor binds to the Looper of the thread that constructs the
	  * fragment; the worker sends here so that every view change runs on that thread.
	  */
	 Handler mHandler = new Handler() {
	        @Override
			public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 400:
	                	notNetWorkView();
	                	break;
	                case MESSAGE_CODE:
	                    // obj carries error.msg; a null or empty text shows no toast.
	                    String message = (String) msg.obj;
	                    if (message != null && message.length() > 0) {
	                        ToastUtil.show(viewFragment.getContext(), message);
	                    }
	                    break;
	                    
	                // This case, like the two below, swaps the scroll view in and the placeholder out, whether or
	                // not the album list has items.
	                case GET_SUBSCRIBEALBUM_CODE:
	                	if (sv_friendfragment.getVisibility() == View.GONE) {
			    			sv_friendfragment.setVisibility(View.VISIBLE);
			    		}
	        			if (friendmessagesparelayout.getVisibility() == View.VISIBLE) {
	    					friendmessagesparelayout.setVisibility(View.GONE);
	    				}
	        			// Returning here also skips super.handleMessage, which is harmless because
	        			// Handler's version does nothing by default.
	        			if(subscribedList == null || subscribedList.isEmpty()){
	        				return;
	        			}
	        			layout_friendsubscribealbum.setVisibility(View.VISIBLE);
	        			// The last argument is 0, 1 or 2 per section, and a new adapter replaces
	        			// the old one on every load.
	        			albumAdapter = new FriendListAdapter(subscribedList, viewFragment.getContext(), mImageLoader, 0);
                		lv_friendsubscribealbum.setAdapter(albumAdapter); 
	                    break;
	                    
	                case GET_ADDCIRCLE_CODE:
	                	// Unlike the album case these are set without checks; setting a view to
	                	// the state it already has changes nothing.
	                	sv_friendfragment.setVisibility(View.VISIBLE);
	                	friendmessagesparelayout.setVisibility(View.GONE);
	                	layout_friendaddcircle.setVisibility(View.VISIBLE);
	                	circleAdapter = new FriendListAdapter(intoCircleList, viewFragment.getContext(), mImageLoader, 1);
                		lv_friendaddcircle.setAdapter(circleAdapter); 
	                    break;
	                    
	                case GET_FRIENDLAUDAUDIO_CODE:
	                	sv_friendfragment.setVisibility(View.VISIBLE);
	                	friendmessagesparelayout.setVisibility(View.GONE);
	                	layout_friendlaudaudio.setVisibility(View.VISIBLE);
	                	laudAdapter = new FriendListAdapter(laudAudioList, viewFragment.getContext(), mImageLoader, 2);
	                	lv_friendlaudaudio.setAdapter(laudAdapter); 
	                    break;

	            }
	            // Handler.handleMessage is empty by default, so this call adds nothing unless a
	            // superclass overrides it.
	            super.handleMessage(msg);
	        }
	    };
	
}

/*
 * Shows the users returned by a follow-list endpoint in a paged list and filters them locally by
 * nickname. GetFollowUserData sends a signed request for the next page on a worker thread and
 * parses the reply into as_userList. It then signals mHandler, which on the main thread moves the
 * page into userList (everything loaded) and key_userList (what the adapter shows). Whenever the
 * list is hidden, letterfriendsparelayout shows a single placeholder: loading, no network, no
 * search result or no follows. Further pages load from the footer or from an idle scroll at the
 * end until page reaches page_count, and isLoadingMoreData makes a second fetch return while one
 * is marked in progress.
 */
package com.galvivan.activities.message;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.PrivateLetterFriendAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.ListViewFoot;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvivan.util.MD5;
import com.galvivan.util.NetWorkManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrivateLetterFriendListActivity extends Activity  implements OnClickListener {

	/**
	 * Holds exactly one placeholder view at a time and is shown in place of letterfriendlv.
	 */
	private RelativeLayout letterfriendsparelayout;
    private ListView letterfriendlv;
	private TextView  tv_serachhint;
	private EditText   et_serachnametv;
	private PlayerViewLinearLayout  pv_privateletterfriendlist;
    /**
     * Total page count from the last successful reply; it stays 0 before the first reply.
     */
    private int page_count;
    private  ListViewFoot footLoadingView;
	/**
	 * Bound to key_userList, so it shows whatever that list holds.
	 */
	private PrivateLetterFriendAdapter friendAdapter;

	/**
	 * The four placeholder views below are inflated on first use and then reused.
	 */
	private View  notNetWork;
	private View startLoadView;
	private View noUserData;
	private View notSerachData;
	private View RootView;
	/**
	 * A message code for a toast with the server's error text, kept apart from the 200 and 400
	 * codes that mHandler also receives.
	 */
	private final int CORD_MESSAGE=1;
	/**
	 * Every user loaded so far, in arrival order; search always filters this list.
	 */
	private ArrayList<Users> userList=new ArrayList<Users>();
	/**
	 * The list the adapter reads: all of userList when the search key is empty, otherwise only the
	 * matches.
	 */
	private ArrayList<Users> key_userList=new ArrayList<Users>();
	/**
	 * Staging list filled on the worker thread and drained by mHandler on the main thread.
	 */
	private ArrayList<Users> as_userList=new ArrayList<Users>();
    private NetWorkManager netWorkUtil=new NetWorkManager(this);
	/**
	 * The last page requested. It goes up before a request and back down on any failure, so after
	 * a success it equals the number of pages loaded. Example: a request for page 2 that fails
	 * leaves page at 1, and the next request asks for page 2 again.
	 */
	private int page=0;
	private int per_page=40;
    /**
     * Sent as 0 on the first request, then replaced by the value each successful reply returns.
     */
    private int last_request_time=0;
	private boolean isLoadingMoreData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        RootView = LayoutInflater.from(this).inflate(R.layout.activity_privateletterfriendlist_main, null);
        setContentView(RootView);

        Button btn_letterfriendlistback=this.findViewById(R.id.btn_letterfriendlistback);
        btn_letterfriendlistback.setOnClickListener(this);
        letterfriendlv=this.findViewById(R.id.letterfriendlv);
        letterfriendlv.setOnScrollListener(mScrollListener);
		letterfriendsparelayout=this.findViewById(R.id.letterfriendsparelayout);
	    RelativeLayout writeletterserachlayout=this.findViewById(R.id.writeletterserachlayout);
	    pv_privateletterfriendlist=this.findViewById(R.id.pv_privateletterfriendlist);
	    writeletterserachlayout.setOnClickListener(this);
	    tv_serachhint=this.findViewById(R.id.tv_serachhint);
	    et_serachnametv=this.findViewById(R.id.et_serachnametv);


        // Adding a header before setAdapter makes the ListView wrap the adapter so footers can be
        // added and removed later; the placeholder header is then taken out.
        TextView tv = new TextView(this);
        letterfriendlv.addHeaderView(tv);
        friendAdapter = new PrivateLetterFriendAdapter(this, key_userList);
		letterfriendlv.setAdapter(friendAdapter);
        letterfriendlv.removeHeaderView(tv);
		// The loading placeholder is shown before the first fetch and stays up until mHandler or
		// notNetWorkView replaces it.
		getStartLoadingView();
	    GetFollowUserData();
		 super.onCreate(savedInstanceState);

	}
	
	/**
	 * Hides the list and shows only the loading view in the placeholder host.
	 */
	public  void getStartLoadingView(){
		if(letterfriendlv.getVisibility()==View.VISIBLE){
			letterfriendlv.setVisibility(View.GONE);
		}

		if(letterfriendsparelayout.getVisibility()==View.GONE){
			letterfriendsparelayout.setVisibility(View.VISIBLE);
		}
		// Clearing first is required: a cached placeholder that is still attached elsewhere cannot
		// be added again.
		letterfriendsparelayout.removeAllViews();
		if(startLoadView==null){
			startLoadView=LayoutInflater.from(this).inflate(R.layout.attach_public_loading, null);			
			RelativeLayout.LayoutParams linearParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Any non-zero subject turns a verb-only rule such as CENTER_IN_PARENT on.
			linearParams.addRule(RelativeLayout.CENTER_IN_PARENT,13);
			startLoadView.setLayoutParams(linearParams);
		}
		letterfriendsparelayout.addView(startLoadView);
	}

    /*没有网络界面*/
	public void notNetWorkView(){
        // A non-empty userList means a page has already arrived. In that case the loaded list
        // stays and only the footer offers a retry.
        if(!userList.isEmpty()){
           footLoadingView.showTryAgain();
        }else {
            if(letterfriendlv.getVisibility()==View.VISIBLE){
                letterfriendlv.setVisibility(View.GONE);
            }

            if(letterfriendsparelayout.getVisibility()==View.GONE){
                letterfriendsparelayout.setVisibility(View.VISIBLE);
            }
            letterfriendsparelayout.removeAllViews();

            // The retry button shows the loading view and fetches again. page was already rolled
            // back, so the same page is requested.
            if(notNetWork==null){
                notNetWork=LayoutInflater.from(this).inflate(R.layout.mr_networkerror, null);
                View btn=notNetWork.findViewById(R.id.btn_network);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getStartLoadingView();
                        GetFollowUserData();
                    }
                });
                RelativeLayout.LayoutParams linearParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                linearParams.addRule(RelativeLayout.CENTER_IN_PARENT,13);
                notNetWork.setLayoutParams(linearParams);
            }

            letterfriendsparelayout.addView(notNetWork);

        }
	}

	/*搜索没有结果*/
	public void setNoSerachDataView(){
		// Hides the list and shows a message that the search key matched no one; userList is
		// untouched.
		if(letterfriendlv.getVisibility()==View.VISIBLE){
			letterfriendlv.setVisibility(View.GONE);
		}
		
		if(letterfriendsparelayout.getVisibility()==View.GONE){
			letterfriendsparelayout.setVisibility(View.VISIBLE);
		}
		letterfriendsparelayout.removeAllViews();
	
		if(notSerachData==null){
			notSerachData=LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView tv_msgtext1=notSerachData.findViewById(R.id.tv_msgtext1);
			TextView tv_msgtext2=notSerachData.findViewById(R.id.tv_msgtext2);
			tv_msgtext1.setVisibility(View.GONE);
			tv_msgtext2.setText("没有找到相关信息！");
			RelativeLayout.LayoutParams linearParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			linearParams.addRule(RelativeLayout.CENTER_IN_PARENT,13);
			notSerachData.setLayoutParams(linearParams);
		}
		
		letterfriendsparelayout.addView(notSerachData);
	}
	
	/*没有人可以搜索*/
	public void setNoDataView(){
		// Shown when the first page comes back empty.
		if(letterfriendlv.getVisibility()==View.VISIBLE){
			letterfriendlv.setVisibility(View.GONE);
		}
		
		if(letterfriendsparelayout.getVisibility()==View.GONE){
			letterfriendsparelayout.setVisibility(View.VISIBLE);
		}
		letterfriendsparelayout.removeAllViews();
	
		if(noUserData==null){
			noUserData=LayoutInflater.from(this).inflate(R.layout.mr_public_nodata, null);
			TextView tv_msgtext1=noUserData.findViewById(R.id.tv_msgtext1);
			TextView tv_msgtext2=noUserData.findViewById(R.id.tv_msgtext2);
			tv_msgtext1.setVisibility(View.GONE);
			tv_msgtext2.setText("还没有关注任何人！");
			RelativeLayout.LayoutParams linearParams=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			linearParams.addRule(RelativeLayout.CENTER_IN_PARENT,13);
			noUserData.setLayoutParams(linearParams);	
		}
		
		letterfriendsparelayout.addView(noUserData);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_letterfriendlistback:
			finish();
			break;
		case R.id.writeletterserachlayout:
			// Runs only while the hint is visible, so the watcher is attached once and later taps
			// do nothing.
			if(tv_serachhint.getVisibility()!=View.GONE){
				tv_serachhint.setVisibility(View.GONE);	
				et_serachnametv.setVisibility(View.VISIBLE);
				et_serachnametv.addTextChangedListener(new KeySearchTextWatch());
				et_serachnametv.setFocusable(true);
				et_serachnametv.setFocusableInTouchMode(true);
				et_serachnametv.requestFocus();
				// Focus is requested first so the keyboard opens on the search field.
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		        inputManager.showSoftInput(et_serachnametv, 0);	
			}
			break;
		}
	}

    /*搜索-start*/
	class KeySearchTextWatch implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			// Re-filters on every edit, not only on submit.
			startSearch();
            // A key removes the footer, so no paging is offered while a filter is shown. Clearing
            // the key brings the footer back.
            getFootViewShowMoreLoading(s.toString().trim().length()==0,true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}		

	}
	
	/**
	 * Does nothing until the first page has arrived, because userList is still empty; text typed
	 * before that is applied when the page arrives.
	 */
	public  void startSearch(){
		if(userList.size()!=0){
		    String key=et_serachnametv.getText().toString().trim();
			 if(key!=null&&key.length()>0){
				 
				  if(key_userList.size()>0){
					  key_userList.clear();
				  }
				  for(Users us:userList){
				  	  // Case-sensitive substring match, and users with a null nickname are
				  	  // skipped. Example: the key "an" matches "Diana" but not "Andy".
				  	  if(us.getNickname() !=null && us.getNickname().indexOf(key)!=-1){
						  key_userList.add(us);
					  }
				  }

                    // When nothing matches, the list is hidden, but the adapter is still notified
                    // of the now-empty key_userList.
                    if(key_userList.size()==0){
                        setNoSerachDataView();
                    }else {
                        if(letterfriendlv.getVisibility()==View.GONE){
                            letterfriendlv.setVisibility(View.VISIBLE);
                        }

                        if(letterfriendsparelayout.getVisibility()==View.VISIBLE){
                            letterfriendsparelayout.setVisibility(View.GONE);
                        }
                        letterfriendsparelayout.removeAllViews();
                    }
				  friendAdapter.notifyDataSetChanged();
			 }else{
				 // An empty key restores the full loaded list.
				 if(letterfriendlv.getVisibility()==View.GONE){
						letterfriendlv.setVisibility(View.VISIBLE);
					}
					
					if(letterfriendsparelayout.getVisibility()==View.VISIBLE){
						letterfriendsparelayout.setVisibility(View.GONE);
					}	
				    key_userList.clear();
				    key_userList.addAll(userList);
				    friendAdapter.notifyDataSetChanged();
			 }
		}
	}
    /*搜索-end*/


    /*底部刷新View*/
    public  void  getFootViewShowMoreLoading(boolean isShow,boolean isRefresh){
        // The footer is always removed first, so it appears at most once however often this runs.
        if(footLoadingView!=null){
            letterfriendlv.removeFooterView(footLoadingView.getView());
        }

        // No footer when asked to hide it or when the last page is loaded. Example: page 3 with
        // page_count 3 returns here.
        if(!isShow||page>=page_count){
            return ;
        }

        // Created lazily; tapping it shows the spinner and fetches the next page.
        if(footLoadingView==null){
            footLoadingView = new ListViewFoot(this);
            footLoadingView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    footLoadingView.showLoading();
                    GetFollowUserData();
                }
            });
        }
        letterfriendlv.addFooterView(footLoadingView.getView());
        // With isShow true, isRefresh picks the spinner; false picks the try-again state.
        if(isShow&&isRefresh){
            if(page>=page_count){
                letterfriendlv.removeFooterView(footLoadingView.getView());
            }
            footLoadingView.showLoading();
        }else{
            footLoadingView.showTryAgain();
        }
    }


    /*获取关注用户*/
    private void GetFollowUserData() {
        // Guards against overlapping requests from the footer, the scroll listener and the retry
        // button.
        if(isLoadingMoreData)
            return;

        isLoadingMoreData = true;

        // With no connection, the no-network view appears after two seconds and the flag is
        // cleared; page is not changed.
        if(!NetworkUtil.checkNetworkState(PrivateLetterFriendListActivity.this)){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notNetWorkView();
                    isLoadingMoreData = false;
                }
            }, 2000);

        }else {
            // Incremented on the main thread before the worker starts, so the thread reads the new
            // page number.
            page++;
            new Thread(){

                public void run() {
                    String webUrl = "follow/user_followed_user_list";
                    // The signature is the MD5 of these name=value strings in this order, and the
                    // params map below carries the same values plus sign.
                    String[] ss = {"api_user=your_api_user","from=android", "page=" + page, "per_page=" + per_page, "user_id=" + AppApplication.consumer.getUserId(), "other_user_id=" + AppApplication.consumer.getUserId(), "last_request_time=" + last_request_time};
                    String md5 = null;
                    try {
                        // If hashing throws, sign stays null and the request is still sent.
                        md5 = MD5.getMD5Str(ss);
                    } catch (Exception e) {
                    }

                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("last_request_time", last_request_time);
                    params.put("user_id", AppApplication.consumer.getUserId());
                    params.put("other_user_id", AppApplication.consumer.getUserId());
                    params.put("from", "android");
                    params.put("api_user", "your_api_user");
                    params.put("page", page);
                    params.put("per_page", per_page);
                    params.put("sign", md5);

                    String response=null;
                    if(netWorkUtil!=null){
                       // netWorkUtil is nulled in onDestroy; then response stays null, the
                       // JSONObject constructor throws and the catch path runs.
                       response=netWorkUtil.submitHttpRequest(webUrl, params);
                    }

                    JSONObject jsonObject=null;
                    try {
                        jsonObject = new JSONObject(response);
                        int code=jsonObject.getInt("code");
                        // The code checked is the "code" field in the JSON body, compared with the
                        // HTTP status constants.
                        if(code== HttpURLConnection.HTTP_OK){
                            JSONObject contentObject=jsonObject.getJSONObject("data");
                            // Both values are saved for the next request and for the footer and
                            // paging checks.
                            last_request_time=contentObject.getInt("last_request_time");
                            page_count=contentObject.getInt("page_count");
                            JSONArray listObject=contentObject.getJSONArray("list");
                            ArrayList<Users> parsed=new ArrayList<Users>();
                            for(int i=0;i<listObject.length();i++){
                                JSONObject anyObject=listObject.getJSONObject(i);
                                Users user=new Users();
                                user.setUserId(anyObject.getInt("user_id"));
                                user.setAvatar(anyObject.getString("avatar"));
                                user.setNickname(anyObject.getString("nickname"));
                                user.setFollower_count(anyObject.getInt("follower_count"));
                                user.setVoice_count(anyObject.getInt("voice_count"));
                                user.setLevel(anyObject.getInt("level"));
                                user.setSex(anyObject.getInt("sex"));
                                user.setSignature(anyObject.getString("signature"));
                                user.setFollow_state(anyObject.getBoolean("follow_state"));
                                // Collected locally and handed over only once the whole page has
                                // parsed. The handler moves it into the adapter's lists on the main thread.
                                parsed.add(user);
                            }
                            // The parsed page is added in one step after all rows parsed, so a bad
                            // row drops the whole page through the catch path.
                            as_userList.addAll(parsed);
                            if(mHandler!=null){
                                mHandler.sendEmptyMessage(code);
                            }

                        } else if(code==HttpURLConnection.HTTP_BAD_REQUEST){
                            // The server's message goes to the main thread as CORD_MESSAGE for a
                            // toast, then the 400 message shows the no-network or retry view.
                            JSONObject dataObject=jsonObject.getJSONObject("error");
                            String msg=dataObject.getString("msg");
                            page--;
                            if (mHandler != null) {
                                Message tempMsg = mHandler.obtainMessage();
                                tempMsg.what = CORD_MESSAGE;
                                tempMsg.obj = msg;
                                mHandler.sendMessage(tempMsg);
                                mHandler.sendEmptyMessage(code);
                            }
                        } else {
                            // Any other code is handled like a bad request: the page is rolled
                            // back and a retry is offered.
                            page--;
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(HttpURLConnection.HTTP_BAD_REQUEST);
                            }
                        }

                    } catch (Exception e) {
                        page--;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(HttpURLConnection.HTTP_BAD_REQUEST);
                        }
                    }

                    // Any network or parse failure above rolls back the page and shows the retry
                    // view. The flag is still cleared here, so a later scroll or tap can start
                    // another request.
                    isLoadingMoreData = false;
                    // The thread was created without a Runnable, so this call does nothing.
                    super.run();
                }
            }.start();
        }
    }

    /**
     * Created while the activity is built on the main thread, so every message below is handled on
     * that thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HttpURLConnection.HTTP_OK:
                    if (letterfriendlv.getVisibility() == View.GONE) {
                        letterfriendlv.setVisibility(View.VISIBLE);
                    }

                    if (letterfriendsparelayout.getVisibility() == View.VISIBLE) {
                        letterfriendsparelayout.setVisibility(View.GONE);
                    }

                    // An empty first page shows the no-follows view and removes the footer.
                    if(page==1&&as_userList.size()==0){
                        setNoDataView();
                        getFootViewShowMoreLoading(false,false);
                    }

                    // Later empty pages add nothing and leave the footer as it was.
                    if (!as_userList.isEmpty()) {
                        userList.addAll(as_userList);
                        // With no search key, the page is appended straight to the displayed list
                        // and the footer is shown again as a spinner, or dropped if this was the
                        // last page.
                        if (et_serachnametv.getText().toString().trim().length() == 0) {
                            key_userList.addAll(as_userList);
                            friendAdapter.notifyDataSetChanged();
                            as_userList.clear();
                            getFootViewShowMoreLoading(true,true);
                        } else {
                            as_userList.clear();
                            startSearch();
                        }
                    }

                    break;

                // Sent for non-200 replies, parse failures and a null response alike.
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    notNetWorkView();
                    break;

                case CORD_MESSAGE:
                    String msgs = (String) msg.obj;
                    if (msgs != null && msgs.length() > 0) {
                        ToastUtil.show(PrivateLetterFriendListActivity.this, msgs);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /*滚动监听*/
    PauseOnScrollListener mScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(),true, true) {

        // Written by onScroll and read when scrolling stops.
        private int lastItemIndex;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // The adapter is refreshed each time scrolling stops.
                    friendAdapter.notifyDataSetChanged();

                    // Paging starts only when the last adapter row is visible and no request is
                    // marked in progress.
                    if (lastItemIndex == friendAdapter.getCount() - 1 && !isLoadingMoreData) {
                        footLoadingView.showLoading();
                        // At the last page, a toast says there is no more data and the footer is
                        // removed.
                        if (page >=page_count) {
                            ToastUtil.show(PrivateLetterFriendListActivity.this, "没有更多数据了");
                            getFootViewShowMoreLoading(false,false);
                            return;
                        }
                        // Offline: after two seconds the footer switches to try again; page is not
                        // changed.
                        if(!NetworkUtil.checkNetworkState(PrivateLetterFriendListActivity.this)){
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    getFootViewShowMoreLoading(true,false);
                                }
                            }, 2000);
                            return;
                        }

                        GetFollowUserData();
                    }
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Subtracting 2 rather than 1 leaves out the footer row. Example: first 30 and visible
            // 11 cover positions 30 to 40 with the footer at 40, giving 39, which equals count
            // minus one with 40 users loaded.
            lastItemIndex = firstVisibleItem + visibleItemCount - 2;
        }
    };
    @Override
    protected void onDestroy() {
        // Nulling this makes a request still running skip the network call and end in the catch
        // path.
        netWorkUtil=null;
        pv_privateletterfriendlist.clear();
        super.onDestroy();
    }
}

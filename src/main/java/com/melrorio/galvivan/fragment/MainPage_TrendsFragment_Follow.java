/*
 * Shows a paged list of followed audio items for the current user, loaded from the server with a
 * fallback to a local cache. The first onCreateView shows a loading view and queues
 * GetDataRunnable on the shared MainPage_TrendsFragment.singleThreadExecutor. On that thread
 * getData builds a signed request and posts the result to NetworkHandler, which parses it, fills
 * items, saves them to the dao and binds the adapter. pageIndex, last_request_time and items are
 * shared between the list listeners, the executor thread and the handler. Pull-to-refresh and
 * onResume restart from page 1, and load-more asks for the next page.
 */
package com.melrorio.galvivan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.adapter.AudioListAdapter4;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.melrorio.galvivan.storage.AudioListDao;
import com.galvivan.library.utils.LogUtil;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.melrorio.galvivan.utils.SignUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页上的 关注话题页面
 */
public class MainPage_TrendsFragment_Follow extends Fragment {
     /**
      * Relative endpoint passed to networkHelper.request for every page.
      */
     private String url = "voice/follow_voice_list";

    /**
     * Kept after the first inflation, so a later onCreateView returns the same view and does not
     * fetch again.
     */
    public	View  viewFragment;
    private  View  notNetWork;
    private View startLoadView;
    private	RelativeLayout  minenewssparelayout;
    private  AudioListAdapter4 adapter;
    private  RefreshListView  listView;
    /**
     * Built with the fragment, so it runs on the looper of the thread that creates the fragment;
     * the executor thread only posts to it.
     */
    private	Handler  networkHandler   = new NetworkHandler();
    /**
     * Page to request next: set by the listeners and onResume, read by getData on the executor
     * thread, and lowered again by rollbackPage.
     */
    Integer  pageIndex = 1;

    Runnable getdataRunnable;

    /**
     * The same list object is given to the adapter, so refilling it followed by
     * notifyDataSetChanged updates the screen.
     */
    List items ;

    private int  pageCount;  //总共有多少页..
    /**
     * 0 marks a first request: it is sent to the server and signed, replaced by the server's value
     * on success, and tells the offline path whether to show the cache or the error view.
     */
    int  last_request_time =0;

    private AudioListDao dao;

    private boolean showMyTypes = true;
    private AppApplication app;

    private LoadingDialog loadingDialog;

    private NetworkHelper networkHelper;

    private String json;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.log(null,"viewFragment"+viewFragment);
        if(null==viewFragment){
            viewFragment = inflater.inflate(R.layout.mainpage_trendsfragment_follow_older,null);
            listView = viewFragment.findViewById(R.id.trendsFollowList);
            minenewssparelayout = viewFragment.findViewById(R.id.minenewssparelayout);
            // Must follow the two findViewById calls, because it reads listView and
            // minenewssparelayout.
            getStartLoadingView();
            app =(AppApplication)viewFragment.getContext().getApplicationContext();
            initData();
        }
        return viewFragment;
    }

    /**
     * 显示正在加载的view
     */
    // 网络加载提示...
    public void getStartLoadingView(){
        // Hides the list and replaces whatever the spare layout holds with the loading view, which
        // is inflated once and reused.
        if(listView.getVisibility()==View.VISIBLE)
            listView.setVisibility(View.GONE);
        if(minenewssparelayout.getVisibility()==View.GONE)
            minenewssparelayout.setVisibility(View.VISIBLE);
        // The reused loading and error views must be detached here first, because adding a view
        // that still has a parent throws IllegalStateException.
        minenewssparelayout.removeAllViews();
        if (startLoadView ==null) {
            startLoadView= LayoutInflater.from(MainPage_TrendsFragment_Follow.this.viewFragment.getContext()).inflate(R.layout.public_startloading, null);
            RelativeLayout.LayoutParams rlp_m = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlp_m.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
            startLoadView.setLayoutParams(rlp_m);
        }
        minenewssparelayout.addView(startLoadView);
    }

    /**
     * 网络错误
     */
    public void notNetWorkView(){
        if(listView.getVisibility()==View.VISIBLE)
            listView.setVisibility(View.GONE);
        if(minenewssparelayout.getVisibility()==View.GONE)
            minenewssparelayout.setVisibility(View.VISIBLE);
        minenewssparelayout.removeAllViews();
        // Built once; its retry button shows the loading view again and re-queues the same
        // runnable with the unchanged pageIndex.
        if (notNetWork ==null) {
            notNetWork= LayoutInflater.from(MainPage_TrendsFragment_Follow.this.viewFragment.getContext()).inflate(R.layout.mr_networkerror, null);
            Button  mr_notnetworkbtn = notNetWork.findViewById(R.id.btn_network);
            mr_notnetworkbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getStartLoadingView();
                    MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
                }
            });
            RelativeLayout.LayoutParams rlp_m = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rlp_m.addRule(RelativeLayout.CENTER_IN_PARENT, 13);
            notNetWork.setLayoutParams(rlp_m);
        }
        minenewssparelayout.addView(notNetWork);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initViews(){
        listView.setOnRefreshListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both values makes the handler clear items on page 1 instead of
                // appending.
                pageIndex = 1;
                last_request_time =0;
                MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
            }
            @Override
            public void onLoadMore() {
                // Advances before the fetch, for example from 3 to 4; if page 4 then fails,
                // rollbackPage sets it back to 3.
                pageIndex++;
                MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                AudioItem audioItem = (AudioItem)adapterView.getItemAtPosition(position);
                // Only items of type 0 open the player; clicks on other types do nothing.
                if (audioItem.getType()==0) {
                    Intent intent = new Intent();
                    intent.putExtra("audio",audioItem);
                    // The activity gets a copy, while the service's static play list is refilled
                    // with the current items.
                    intent.putExtra("playList", new ArrayList(items));
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(items);
                    intent.setClass(getActivity(), AudioPlayActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onSaveInstanceState(Bundle arg0) {
        super.onSaveInstanceState(arg0);
    }

    /*
     * 初始化,包括网络获取数据
     */
    private void initData() {
        // Everything the runnable reads must exist before it is queued, because getData runs right
        // away on the executor thread.
        dao = new AudioListDao(getActivity());
        items = new ArrayList();

        networkHelper = new NetworkHelper(getActivity());
        getdataRunnable = new GetDataRunnable();
        MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
        initViews();
    }

    /**
     *  从网络读取数据
     */
    private void getData(Handler networkHandler) {
        // Copies the page so that later messages and rollbackPage refer to this request even if
        // load-more changes pageIndex meanwhile.
        final int page = pageIndex;
        if(networkHelper==null||!networkHelper.isNetworkAvailable()){
            // Offline: after two seconds on the handler's thread, a first request falls back to
            // the cache via message 500, and a later one undoes its page step and shows the error
            // view.
            networkHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {
                     // 首次请求时显示缓存
                     if(last_request_time==0){
                         Message msg = networkHandler.obtainMessage();
                         msg.what = 500;
                         msg.arg1 = page;
                         networkHandler.sendMessage(msg);
                     }else{
                         rollbackPage(page);
                         notNetWorkView();
                     }

                 }
             }, 2000);
            return;
        }

        Map params = new HashMap<String, Object>();
        params.put("user_id",AppApplication.currentUser.getUserId());
        params.put("last_request_time",last_request_time);
        params.put("page", String.valueOf(page));
        // Fifteen items per page; the same literal also goes into the signature.
        params.put("per_page", "15");
        // The signature covers the same six key=value pairs that are sent, so any value changed
        // here must be changed in the matching put too.
        params.put("sign", SignUtil.sign("user_id="+ AppApplication.currentUser.getUserId(), "last_request_time="+last_request_time, "page="+page, "per_page="+"15", "api_user="+ "ios_280", "from="+"android"));
        params.put("api_user", "ios_280");
        params.put("from", "android");
        // Handed to the handler with the message because it is parsed later on its own thread under message 1.
        json = networkHelper.request(url, params,null,null);
        // A non-null body goes to message 1 for parsing; null means failure and becomes message
        // 500.
        if (json != null) {
            Message msg = networkHandler.obtainMessage();
            msg.what = 1;
            msg.obj = json;
            msg.arg1 = page;
            networkHandler.sendMessage(msg);
        } else{
            Message msg = networkHandler.obtainMessage();
            msg.what = 500;
            msg.arg1 = page;
            // The sleep blocks the single executor thread, so any queued fetch waits too.
            SystemClock.sleep(800);  // 睡眠800ms再显示缓存。
            networkHandler.sendMessage(msg);
        }
    }
    /**
     * One instance is created in initData and queued again for every refresh, load-more, retry and
     * resume reload.
     */
    private class GetDataRunnable implements Runnable{
        @Override
        public void run() {
            getData(networkHandler);
        }
    }

    private void rollbackPage(int page) {
        // Undoes only a page step that is still current: page 1 stays 1, and if pageIndex has
        // already moved from 4 to 5 a failure of page 4 changes nothing.
        if (page > 1 && pageIndex == page) {
            pageIndex = page - 1;
        }
    }

    /**
     *  下面都是生命周期的循环
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag asks for a reload from page 1; on the first such resume the dialog is
        // only created, on later ones it is shown.
        if(MainPage_TrendsFragment.GLOBE_REFRESH_FOLLOW){// 需要刷新...
            if(loadingDialog==null)
                loadingDialog = new LoadingDialog(getActivity());
            else {
                loadingDialog.setMessage("正在刷新");
                loadingDialog.show();
            }
            pageIndex = 1;
            last_request_time =0;
            MainPage_TrendsFragment.singleThreadExecutor.execute(getdataRunnable);
            // Cleared after queuing, so the next resume does not reload again.
            MainPage_TrendsFragment.GLOBE_REFRESH_FOLLOW = false;   // 复位...
        }
    }

    @Override
    public void onDestroy() {
        // The adapter is released only when it still holds a resource; resource and adapter are
        // then nulled.
        if(adapter!=null){
            if(adapter.resource!=null){
                adapter.release();
                adapter.resource = null;
                adapter = null;
            }
        }
        // Drops pending messages and the delayed offline runnable, so none touch the views after
        // destruction.
        networkHandler.removeCallbacksAndMessages(null);
        dao.close();
        super.onDestroy();
    }

    /**
     * Handles the results on the looper thread: 1 carries a response body, 2 a text to toast, and
     * 500 asks for the cache.
     */
    class NetworkHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(listView.getVisibility()==View.GONE)
                        listView.setVisibility(View.VISIBLE);
                    if(minenewssparelayout.getVisibility()==View.VISIBLE)
                        minenewssparelayout.setVisibility(View.GONE);
                    int page = msg.arg1;
                    try {
                        // Status code 200 means success; any other code shows the error view and
                        // undoes the page step.
                        JSONObject jsonObjectTotal = new JSONObject((String) msg.obj);
                        int code = jsonObjectTotal.getInt("code");
                        if (code == 200) {
                            JSONObject dataObject = jsonObjectTotal.getJSONObject("data");
                            last_request_time = dataObject.getInt("last_request_time");
                            pageCount = dataObject.getInt("page_count");
                            JSONArray jsonArray = dataObject.getJSONArray("list");
                            // Page 1 replaces the list and later pages append, so page 2 of 15
                            // items brings the list to 30.
                            if (page == 1) {
                                items.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                AudioItem audioItem = new AudioItem(jsonObject);
                                audioItem.setListTag("MainPage_TrendsFragment_Follow");
                                items.add(audioItem);
                            }
                            // The whole accumulated list is cached under this tag; message 500
                            // reads it back.
                            dao.saveItems(items, "MainPage_TrendsFragment_Follow");
                            // If the audio now playing came from this list, the service play list
                            // is replaced with the new items and auto-play of the next item is
                            // turned on.
                            if(AudioPlayService.playIngAudio!=null&&"MainPage_TrendsFragment_Follow".equals(AudioPlayService.playIngAudio.getListTag())){
                                AudioPlayService.playList.clear();
                                AudioPlayService.playList.addAll(items);
                                AudioPlayService.playList.clear();
                                AudioPlayService.playList.addAll(items);
                                AudioPlayService.is_auto_play_next = true;
                            }
                            // Gives the list view the page just shown and the server's total page
                            // count.
                            listView.setItemCounts(page, pageCount);
                            // The adapter is created on the first successful page only; later
                            // pages just notify it.
                            if (adapter == null) {
                                adapter = new AudioListAdapter4(getActivity(), items, app.playService, networkHandler);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            notNetWorkView();
                            rollbackPage(page);
                            // This break still reaches the dialog dismiss and onLoadComplete at
                            // the end of handleMessage.
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body only shows a toast; pageIndex and the views are left as
                        // they are.
                        ToastUtil.show(getActivity(), "未获取数据");
                    }
                    break;
                // Unknown codes do nothing here but still run the cleanup below the switch.
                default:
                    break;
                case 2:
                    // 获取 msg
                    String succ_msg = (String) msg.obj;
                    // A null or empty text shows no toast.
                    if (succ_msg != null && succ_msg.length() > 0) {
                        // 如果不为空，则 toast 提示
                        ToastUtil.show(getActivity(), succ_msg);
                    }
                    break;
                case 500:
                    if(listView.getVisibility()==View.GONE)
                        listView.setVisibility(View.VISIBLE);
                    if(minenewssparelayout.getVisibility()==View.VISIBLE)
                        minenewssparelayout.setVisibility(View.GONE);
                    // Undoes the page step of the failed request before showing cached data.
                    rollbackPage(msg.arg1);
                    // items is refilled from the cached list, which may be null or empty.
                    List cached = dao.getItems("MainPage_TrendsFragment_Follow");
                    // A null cache keeps the current items; an empty one clears them.
                    if (cached != null) {
                        items.clear();
                        items.addAll(cached);
                    }
                    if (adapter == null) {
                        // Without an adapter, the error view is shown instead when the cache gave
                        // nothing.
                        if (items != null && items.size() > 0) {
                            adapter = new AudioListAdapter4(getActivity(), items, app.playService, networkHandler);
                            listView.setAdapter(adapter);
                        } else {
                            notNetWorkView();
                        }
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Runs for every message, so the dialog and pull-to-refresh
            // state end either way.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // Ends the list's refresh or load-more state so it can start another.
            listView.onLoadComplete();
        }
    }

}

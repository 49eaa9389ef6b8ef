/*
 * Lists recommended apps one page at a time through a PagingPresenter and keeps a list of
 * user-installed packages so the adapter can tell which apps are already installed. loadVisitor
 * and loadMainRun request the current page and rebuild installedList; showAppList replaces appList
 * and reports a page state, and refreshList copies appList into displayList, the list the adapter
 * holds. The handler, also given to the adapter, installs an APK on message 200 and keeps its
 * package name, so onResume can add that package to installedList once the package manager finds
 * it.
 */
package com.galvivan.activities.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AppInfo;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.adapter.AppListAdapter;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullToRefreshLayout.OnRefreshListener;
import com.galvivan.customview.PullableListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.publish.view.AppListView;
import com.galvivan.presenters.paging.PagingPresenter;
import com.galvivan.util.HttpError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommendedAppActivity extends FrameBaseActivity implements AppListView{
	
	/**
	 * Created in setUseSocketAndInit with this activity as both context and view.
	 */
	private PagingPresenter presenter;
	/**
	 * Reset to 1 on pull-down and raised on pull-up; each reply replaces appList, so only one page
	 * is displayed at a time.
	 */
	private int page = 1;
	private ArrayList<AppInfo> appList = new ArrayList<>();
	/**
	 * The adapter's own list; refreshList refills it from appList in place.
	 */
	private ArrayList<AppInfo> displayList = new ArrayList<>();
	/**
	 * Non-system installed packages, plus any package that onResume finds installed after an
	 * install.
	 */
	private ArrayList<AppInfo> installedList = new ArrayList<AppInfo>();
    private PlayerViewLinearLayout playerView;
	private PullableListView listView; //分页显示的appList;
	private AppListAdapter adapter;
	private PullToRefreshLayout refreshLayout;
	private String pendingPackage; //待安装APK的包名，用于返回页面时判断是否已安装
	@Override
	public Activity setActivityName() {
		return this;
	}
	
	@Override
	protected void setUseSocketAndInit() {
		presenter = new PagingPresenter(this, this);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater i) {
		View view = i.inflate(R.layout.layout_goback_common, null);
		((TextView) view.findViewById(R.id.textView1)).setText("应用推荐");
		((Button) view.findViewById(R.id.btn_albumlistback))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		playerView = view.findViewById(R.id.pv_albumlist);
		return view;
	}

	@Override
	protected View onCreateSuccessView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.mainpage_trendsfragment_subscribe, null);
		refreshLayout = view.findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-down goes back to page 1; pull-up below moves to the next page.
				presenter.setRequestId(0);
				page = 1;
				loadPage.showState();
			}

			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page = page + 1;
				loadPage.showState();
			}
		});
		listView = view.findViewById(R.id.trendsFollowList);
		// Called before any reply arrives so the list already has an adapter, even an empty one.
		refreshList();
		return view;
	}

	@Override
	protected void refreshOrLoadView() {
		// Copies the latest page into the adapter, then ends both the pull-down and pull-up
		// indicators.
		refreshList();
		if(refreshLayout!=null){
			refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		}
		if(refreshLayout!=null | refreshLayout.isLoadingMore()){
			refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		 switch (msg.what) {
		 case 200: // 安装APK
			 // The package name is saved before the installer opens so onResume can check it on
			 // return.
			 pendingPackage = (String) msg.obj;
			 installApk(pendingPackage);
			 break;
		   default:
			   break;
		 }
	}

	@Override
	protected void loadVisitor() {
		loadAppList();
		// Refilled in place: the adapter keeps the list it was given.
		installedList.clear();
		installedList.addAll(getInstalledApps());
	}

	@Override
	protected void loadMainRun() {
		loadAppList();
		// Refilled in place: the adapter keeps the list it was given.
		installedList.clear();
		installedList.addAll(getInstalledApps());
		super.loadMainRun();
	}
	
	private void refreshList() {
		listView.setPageInfo(page, presenter.getPendingCount());
		displayList.clear();
		displayList.addAll(appList);
		// The adapter is created once and keeps displayList and installedList, so later refreshes
		// only notify it.
		if (adapter == null) {
			adapter = new AppListAdapter(displayList, this, handler,installedList);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadAppList() {
		presenter.loadRecommendedApps(page);
	}
	
	@Override
	public void showAppList(List<AppInfo> appInfos) {
		appList.clear();
		appList.addAll(appInfos);
		showPageState(checkData(appInfos));
	}
	
	@Override
	public void showLoadError(int type, HttpError err, String msg) {
		// Only this exact message is shown as the error state; any other failure is shown as
		// empty.
		if("没有网络连接，请检查网络".equals(msg)){
			showPageState(FrameLoadLayout.LoadState.error);
		}else{
			showPageState(FrameLoadLayout.LoadState.empty);
		}
	}
	
	/**
	 * Builds an AppInfo with label, package and version for each installed package and keeps only
	 * those without FLAG_SYSTEM.
	 */
	private ArrayList<AppInfo> getInstalledApps() {
		ArrayList<AppInfo> packages = new ArrayList<>();
		List<PackageInfo> packageInfos = getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < packageInfos.size(); i++) {
			PackageInfo packageInfo = packageInfos.get(i);
			AppInfo appInfo = new AppInfo();
			appInfo.setAppName(packageInfo.applicationInfo.loadLabel(
					getPackageManager()).toString());
			appInfo.setPackageName(packageInfo.packageName);
			appInfo.setVersionName(packageInfo.versionName);
			// 判断系统内置应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				// 这里添加不是系统自带的应用
				packages.add(appInfo);
			}
		}
		return packages;
	}

	// 安装APK
	private void installApk(String app_name) {
		// The message value must be the file's base name. Example: "a.b" opens <download
		// path>/a.b.apk.
		String fileName = adapter.getDownloadPath()
				+ "/"
				+ app_name + ".apk";
		File apkfile = new File(fileName);
		if (!apkfile.exists()) { //如果要安装的文件不存在
			ToastUtil.show(this,"要安装的文件不存在，请检查路径");
		} else {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// A file Uri with the APK MIME type passes the file to the system installer.
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// pendingPackage is null until message 200 arrives, so this check is false until then; a
		// match adds an AppInfo that holds only the package name.
		if(isPackageInstalled(this,pendingPackage)){
			AppInfo packageInfo = new AppInfo();
			packageInfo.setPackageName(pendingPackage);
			installedList.add(packageInfo);
			refreshList();
		}
	}
	// 判断包名的软件是否安装，true代表安装
		public boolean isPackageInstalled(Context context, String pkgName) {
			// Null or empty names give false; otherwise the package counts as installed when the
			// lookup does not throw, and GET_UNINSTALLED_PACKAGES also finds packages removed with
			// their data kept.
			boolean bRun = false;
			if (pkgName != null && !"".equals(pkgName)) {
				try {
					context.getPackageManager()
							.getApplicationInfo(pkgName,
									PackageManager.GET_UNINSTALLED_PACKAGES);
					bRun = true;
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
			return bRun;
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player view is released after the base class has finished its own teardown.
		playerView.release();
	}
}

/*
 * Backs a settings screen: it reports the app version name and the size of the image cache folder
 * to the view. It also clears that folder after a confirmation dialog, and logs the account out
 * through LogOutModel when a network is present. Results go back through SettingsMainInterface
 * callbacks. One ActionWaitDialog is shown before each long action and is dismissed by the handler
 * or by the LogOutInterface callbacks. Cache deletion runs on a worker thread, and its completion
 * returns through the handler. destroy drops the model, clears queued handler messages and nulls
 * the context.
 */
package com.galvivan.presenters;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.common.LogOutModel;
import com.galvivan.models.common.interfaces.LogOutInterface;
import com.galvivan.presenters.interfaces.SettingsMainInterface;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.FileManager;
import com.galvivan.util.RequestFailureCode;

import java.io.File;

public class SettingsMainPresenter extends BasePresenter implements
        LogOutInterface {

	/**
	 * Used for the dialogs, the network check and the logout model; destroy nulls it, so
	 * clearCache and logout expect to run before destroy.
	 */
	private Context context;
	private SettingsMainInterface setingsMainImpl;

	/**
	 * Created on the first logout and reused by later ones; destroy drops it.
	 */
	private LogOutModel logoutModel;

	/**
	 * Created by getCacheSize, or lazily by the clear-cache worker thread if no size was read
	 * first.
	 */
	private FileManager fileManager = null;
	/**
	 * A single wait dialog is shared by the clear-cache and logout flows, so each flow sets its
	 * own message before showing it.
	 */
	private ActionWaitDialog dialog;

	public SettingsMainPresenter(Context context,
			SettingsMainInterface setingsMainImpl) {
		this.context = context;
		this.setingsMainImpl = setingsMainImpl;
		dialog = new ActionWaitDialog(context, false);
	}

	/**
	 * 得到版本名称
	 */
	public void getVersionName() {
		// The exception is swallowed, so the view receives an empty string when the package lookup
		// fails.
		String versionName = "";
		try {
			PackageManager manager = AppApplication.context
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					AppApplication.context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
		}
		setingsMainImpl.VersionName(versionName);
	}

	/**
	 * 获得缓存的大小
	 */
	public void getCacheSize() {
		// Reported unchanged if sizing or formatting throws; a missing folder instead leaves
		// allNum at 0, which is formatted by SizeUtil.
		String cacheMessage = "0KB";
		File file = new File(BasicUtil.imageCacheDir);
		fileManager = new FileManager();
		try {
			long allNum = 0;
			if (file.exists()) {
				allNum = fileManager.getFolderSize(file);
			}
			cacheMessage = SizeUtil.bytesToString(allNum, false);
		} catch (Exception e) {
		}
		setingsMainImpl.cacheSizeMessage(cacheMessage);
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.setTitle("提示");
		customDialog.setMessage("该操作会删除缓存在一说本地的图片文件!");
		customDialog.setButtonNegativeText("放弃");
		customDialog.setButtonNeutralText("删除");
		customDialog.setButtonNeutralOnClick(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The confirmation closes first, then the wait dialog covers the deletion until
				// the handler dismisses it.
				customDialog.dismiss();
				if (dialog !=null) {
					dialog.setDiaLogMessage("正在清除中");
					dialog.show();
				}
				// Deletion runs off the calling thread; completion is posted as message 0 to the
				// handler, which updates the view on the handler's thread.
				new Thread() {
					@Override
					public void run() {
						if (fileManager == null) {
							fileManager = new FileManager();
						}
						try {
							// Exceptions are swallowed, so message 0 is sent and the view gets
							// clearCacheSucceed even if deletion fails.
							fileManager.deleteFolderFile(
									BasicUtil.imageCacheDir, false);
						} catch (Exception e) {
						}
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
						super.run();
					}
				}.start();
			}
		});
		customDialog.show();
	}

	/**
	 * 退出当前账号
	 */
	public void logout() {
		// With no network it shows a toast and returns before the wait dialog appears, so nothing
		// needs dismissing.
		boolean isHaveNetWork = NetworkUtil.checkNetworkState(context);
		if (!isHaveNetWork) {
			ToastUtil.show(context, "网络连接失败!");
			return;
		}
		if (dialog !=null) {
			dialog.setDiaLogMessage("正在退出");
			dialog.show();
		}
		if (logoutModel == null) {
			logoutModel = new LogOutModel(context, this);
		}
		logoutModel.sendLoginOutRequest();
	}

	/**
	 * Created during construction; the no-argument Handler binds to the constructing thread's
	 * Looper, so that thread must have one.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Code 0 is the only value sent, from the clear-cache worker.
			case 0:
				if (dialog !=null) {
					dialog.dismiss();
				}
				setingsMainImpl.clearCacheSucceed();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void loginOutSucceed() {
		if (dialog !=null) {
			dialog.dismiss();
		}
		setingsMainImpl.logOutSucceed();
	}

	/**
	 * Failure only closes the wait dialog; the view is not told, and the parameters are not read.
	 */
	@Override
	public void requestFailure(int MessageTypeId,
			RequestFailureCode requestFailureCode, String message) {
		if (dialog !=null) {
			dialog.dismiss();
		}
	}

	@Override
	public void destroy() {
		if (logoutModel != null) {
			logoutModel = null;
		}
		if (handler != null) {
			// A null token removes every queued callback and message, including a pending
			// clear-cache completion.
			handler.removeCallbacksAndMessages(null);
		}
		context = null;
	}
}

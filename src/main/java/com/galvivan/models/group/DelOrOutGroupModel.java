/*
 * Leaves or dismisses a group over the socket connection, then clears that group's local records
 * once the server accepts. delOrOutGroup stores the mode, group and listener in fields and sends a
 * leave request when status is 0, or a dismiss request otherwise, with this object as the
 * callback. success parses the response type matching the stored mode. On state 200, a worker
 * thread deletes the current user's member, discussion, voice and group rows, then posts to the
 * handler, which reports success to the listener.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.DelMemberReq;
import Jjd.messagePush.vo.group.req.GroupDismissReq;
import Jjd.messagePush.vo.group.resp.DelMemberResp;
import Jjd.messagePush.vo.group.resp.GroupDismissResp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Group;
import com.galvivan.db.GroupDao;
import com.galvivan.db.GroupDiscussDao;
import com.galvivan.db.GroupMemberDao;
import com.galvivan.db.GroupVoiceDao;
import com.galvivan.models.group.interfaces.MPDelOrOutGroupInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * 删除或退出群操作
 */
@SuppressLint("HandlerLeak")
public class DelOrOutGroupModel implements OnMinaCallBackInterface {

	private Context context;
	private int status;
	private MPDelOrOutGroupInterface groupInterface;
	private GroupDao groupDao;
	private GroupVoiceDao voiceDao;
	private GroupMemberDao memberDao;
	private GroupDiscussDao discussDao;
	private Group group;
	/**
	 * Read once at construction, so every request uses the user who was signed in when this model
	 * was built.
	 */
	private long userId;
	
	public DelOrOutGroupModel(Context context) {
		super();
		this.context = context;
		groupDao = GroupDao.getInstance(context);
		voiceDao = GroupVoiceDao.getInstance(context);
		memberDao = GroupMemberDao.getInstance(context);
		discussDao = GroupDiscussDao.getInstance(context);
		userId = AppApplication.consumer.getUserId();
	}

	public void delOrOutGroup(int status,Group group,MPDelOrOutGroupInterface groupInterface){
		this.groupInterface = groupInterface;
		this.status = status;
		this.group = group;
		// Any nonzero status is treated as dismissal.
		if (status == 0) {
			DelMemberReq outGroupReq = new DelMemberReq.Builder()
			.groupId(group.getGroupId())
			.userId(userId)
			.delUserId(userId)
			.build();
			// The leave request names the current user both as the requester and as the member to
			// delete.
			SocketManager.getInstance(context).sendRequest(-267980796, outGroupReq.toByteArray(), this); // 退出群
		} else {
			GroupDismissReq dismissReq = new GroupDismissReq.Builder().userId(userId).groupId(group.getGroupId()).build();
			SocketManager.getInstance(context).sendRequest(-267980798, dismissReq.toByteArray(), this); // 解散群
		}
	}
	
	@Override
	public void loading() {
		groupInterface.loading();
	}

	@Override
	public void success(MsgCmdVo msg) {
		// Reads the status and group stored by the latest delOrOutGroup call.
		if (status == 0) {
			try {
				DelMemberResp delResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), DelMemberResp.class);
				// States other than 200 and 501 produce no callback, and a parse IOException is
				// only printed, so the listener may never hear back.
				if (delResp.state.longValue() == 200L) {
					new Thread(runnable).start();
				} else if (delResp.state.longValue() == 501L) {
					groupInterface.failed("退出失败，请稍后再试");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				GroupDismissResp dismissResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), GroupDismissResp.class);
				if (dismissResp.state.longValue() == 200L) {
					new Thread(runnable).start();
				} else if (dismissResp.state.longValue() == 501L) {
					groupInterface.failed("你不是群主，不能解散此群");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes rows keyed by group id and user id passed as strings. Argument order differs between
	 * DAOs: member rows take the user first, the others take the group first.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {	
			memberDao.deleteAll("" + userId, "" + group.getGroupId());
			discussDao.deleteAll("" + group.getGroupId(), "" + userId);
			voiceDao.deleteAll("" + group.getGroupId(), "" + userId);
			groupDao.deleteGroup("" + group.getGroupId(), "" + userId);
			handler.sendEmptyMessage(101);
		}
	};
	
	/**
	 * Bound to the thread that constructs the model, so the success callback runs on that thread's
	 * looper rather than on the worker. The message code is not checked.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			groupInterface.success();
		}
		
	};
	

	@Override
	public void failed(int respCode) {
		// Codes other than 501, 503 and 504 are ignored, and nothing is reported when the context
		// is null.
		switch (respCode) {
		case 501: // 未连接
			if (context != null) {
				groupInterface.failed(context.getString(R.string.connectFail));
			}
			break;
		case 503: // 超时
			if (context != null) {
				groupInterface.failed(context.getString(R.string.overTime));
			}
			break;
		case 504: // 网络未连接
			if (context != null) {
				groupInterface.failed(context.getString(R.string.noNetwork));
			}
			break;
		default:
			break;
		}
	}

}

/*
 * Keeps one Apache MINA TCP connection and a queue of outgoing MessageBeans, each sent with a
 * callback keyed by its sequence number. write() drops a queued bean of the same type (apart from
 * two exempt types), queues the new one, and then either asks the main-thread handler to flush the
 * queue (message 101) or starts connection() on the executor. connection() builds a connector with
 * codec and keep-alive filters, connects, and posts 101 on success or 102 on failure. A flush
 * writes each bean on the executor and posts 201 or 202, which give that bean's callback
 * writeSuccess or 502. Message 102 gives each waiting callback 501 and empties the queue.
 */
package com.galvivan.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.protocol.bean.MessageBean;
import com.galvivan.protocol.decode.JjdMinaFactory;
import com.galvivan.util.ExecutorHolder;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class MinaManager {
	
	/**
	 * Built by the first getInstance call and never replaced, so the Context passed then is the
	 * one kept.
	 */
	private static MinaManager minaManager;
	
	private Context context;
	
	/**
	 * Beans waiting for a flush; filled by write() and emptied by message 101, or by 102 when
	 * connecting fails.
	 */
	private List<MessageBean> saveList;
	
	/**
	 * Scratch list for the dedup pass in write(); it is empty between calls.
	 */
	private List<MessageBean> removeList;
	
	/**
	 * Each entry leaves through takeCallback on 201/202, through dedup in write(), or in the bulk
	 * clear on 102.
	 */
	private Map<Integer, OnConnectionFailedInterface> failedInterfaceMap;
	
	/**
	 * Replaced by each connection attempt; SocketManager reads it to decide whether to log in
	 * again first.
	 */
	public static IoSession session;
	
	/**
	 * Static so breakConnect() can dispose it; every connection() run builds a new one.
	 */
	private static NioSocketConnector connector;
	
	// 连接超时时间常量
	private final int CONNECT_TIMEOUT = 3000;
	
	/*
	 * 正在连接标识
	 */
	private boolean isConnecting = false;
	
	/**
	 * Runs on the main looper, so the outcomes of messages 101, 102, 201 and 202 reach callbacks
	 * on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The queue and the callback map are touched under the lock of write(), which other
			// threads call: a bean queued while the list is sent would otherwise be cleared unsent.
			// The callbacks run outside it, since they send again (and take SocketManager's lock).
			switch (msg.what) {
				case 101:
					synchronized (MinaManager.this) {
					if(saveList != null){
						// Cleared here so the next write() that finds no usable session may start
						// a connection again.
						isConnecting = false;
						try {
							for (final MessageBean messageBean : saveList) {
								// awaitUninterruptibly blocks until the write completes, so each
								// write runs on the executor instead of the main thread; its
								// outcome comes back as 201 or 202.
								ExecutorHolder.getInstance().getTaskExecutor().execute(new Runnable() {
		    						public void run() {
		    							WriteFuture future = session.write(messageBean).awaitUninterruptibly();
		    							Message message = new Message();
		    							message.obj = messageBean;
		    							if(future.isWritten()){
		    								message.what = 201;
		    								handler.sendMessage(message);
		    								Logger2.info("写入成功"+Integer.toHexString(messageBean.getType())+"序号:"+messageBean.getSn(), new Object[]{});
		    							}else{
		    								message.what = 202;
		    								handler.sendMessage(message);
		    								Logger2.error("写入失败"+Integer.toHexString(messageBean.getType())+"序号:"+messageBean.getSn());
		    							}
		    						}
		    					});
							}
							// Clearing after submission loses nothing, because each Runnable has
							// already captured its bean.
							saveList.clear();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					}
					break;
				case 102:
					isConnecting = false;
					if (failedInterfaceMap != null) {
						List<OnConnectionFailedInterface> waiting;
						synchronized (MinaManager.this) {
							waiting = new ArrayList<OnConnectionFailedInterface>(failedInterfaceMap.values());
							failedInterfaceMap.clear();
							// Queued beans are dropped too; their callbacks are among those told
							// 501, so none waits for a retry.
							saveList.clear();
						}
						// 通知所有等待中的请求连接失败
						for (OnConnectionFailedInterface failedInterface : waiting) {
							// Entries can be null because write() stores whatever callback it was
							// given.
							if (failedInterface != null) {
								failedInterface.connectFailed(501);
							}
						}
					}
					break;
				// 201 and 202 finish one write: the callback for that sn is removed and gets
				// writeSuccess or 502, so it fires at most once.
				case 201:
					MessageBean message1 = (MessageBean) msg.obj;
					OnConnectionFailedInterface written = takeCallback(message1.getSn());
					if (written != null) {
						written.writeSuccess();
					}
					break;
				case 202:
					MessageBean message2 = (MessageBean) msg.obj;
					OnConnectionFailedInterface unwritten = takeCallback(message2.getSn());
					if (unwritten != null) {
						unwritten.connectFailed(502);
					}
					break;	
				default:
					break;
			}
		}
	};
	
	/**
	 * Synchronized like write(), which inserts into the same map from other threads.
	 */
	private synchronized OnConnectionFailedInterface takeCallback(int sn) {
		return failedInterfaceMap != null ? failedInterfaceMap.remove(sn) : null;
	}

	/**
	 * Later calls ignore their Context argument and return the instance built by the first call.
	 */
	public static MinaManager getInstance(Context context){
		if (minaManager==null) {
			minaManager = new MinaManager(context);
		}
		return minaManager;
	}
	
	public MinaManager(Context context){
		this.context = context;
		saveList = new ArrayList<MessageBean>();
		removeList = new ArrayList<MessageBean>();
		failedInterfaceMap = new HashMap<Integer, OnConnectionFailedInterface>();
	}
	
	/**
	 * ocfi later hears 504 at once without network, 502 if superseded or the write fails, 501 if
	 * connecting fails, or writeSuccess.
	 */
	public synchronized void write(MessageBean bean , OnConnectionFailedInterface ocfi){
		// Without network nothing is queued or connected, and the callback runs synchronously on
		// the caller's thread.
		if(!NetworkUtil2.isNetworkAvailable(context)){
			if (ocfi != null) {
				ocfi.connectFailed(504);
			}
			return;
		}
		if(saveList != null && removeList != null && failedInterfaceMap != null){
			// 同类型的待发送消息只保留最新一条
			for (MessageBean saveMessage : saveList) {
				// Messages of these types are exempt from dedup, so every one of them stays
				// queued: several models send them at once, each for its own reply.
				if (saveMessage.getType()==bean.getType() && saveMessage.getType() != -267784172 && saveMessage.getType() != -267259866) {
					// Collected first and removed in the next loop, since removing from saveList
					// while iterating it throws ConcurrentModificationException. Example: type A
					// sn 5 is queued, then write(type A, sn 6) arrives; sn 5 is dropped and its
					// callback gets 502.
					removeList.add(saveMessage);
				}
			}
			for (MessageBean removeMessage : removeList) {
				saveList.remove(removeMessage);
				final OnConnectionFailedInterface dropped = failedInterfaceMap.remove(removeMessage.getSn());
				if (dropped != null) {
					// Posted rather than called, so the dropped callback runs on the main thread
					// after this locked call returns.
					handler.post(new Runnable() {
						public void run() {
							dropped.connectFailed(502);
						}
					});
				}
			}
			removeList.clear();
			// A repeated sn replaces the earlier callback in the map.
			failedInterfaceMap.put(bean.getSn(), ocfi);
			saveList.add(bean);
			// All of these must hold for an immediate flush; otherwise the bean waits for the
			// flush that follows a successful connection.
			if (connector != null && connector.isActive() && IoHandler.isSocket && session != null && session.isConnected() && !session.isClosing()) {
				handler.sendEmptyMessage(101);
			}else{
				// While a connection is in progress the bean waits, and that attempt's 101 or 102
				// settles it.
				if (!isConnecting) {
					connection();
				}
			}
		}
	}
	
	private void connection() {
		// Set before the task is queued so the next write() sees it even before the task runs.
		isConnecting = true;
		ExecutorHolder.getInstance().getTaskExecutor().execute(new Runnable() {
			public void run() {
				isConnecting = true;
				Message message = new Message();
				// The previous connector is disposed only once its session is gone: disposing it
				// would close a live session under the requests still waiting for replies.
				if (connector != null && (session == null || !session.isConnected())) {
					connector.dispose();
				}
				connector = new NioSocketConnector();
				KeepAliveMessageFactoryImpl kami = new KeepAliveMessageFactoryImpl();
				// The factory supplies heartbeats when the session is idle in both directions;
				// forwardEvent false keeps those idle events from the IoHandler, and the request
				// interval is in seconds.
				KeepAliveFilter heartBeat = new KeepAliveFilter(kami, IdleStatus.BOTH_IDLE);
		        heartBeat.setForwardEvent(false);
		        heartBeat.setRequestInterval(12);
		        connector.setConnectTimeoutMillis(CONNECT_TIMEOUT);
		        JjdMinaFactory jmmr = new JjdMinaFactory(Charset.forName("UTF-8"));
		        jmmr.setEncoderMaxLineLength(20000);
		        jmmr.setDecoderMaxLineLength(20000);
				try {
					// The codec sits first in the chain, so the heartbeat filter sees decoded
					// messages rather than raw bytes.
					connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(jmmr));
					connector.getFilterChain().addLast("heartbeat", heartBeat);
				} catch (Exception e1) {
					e1.printStackTrace();
					// Every failure path disposes the new connector and posts 102, which fails
					// every waiting request with 501.
					connector.dispose();
					message.what = 102;
					message.obj = "注册过滤器失败";
					handler.sendMessage(message);
					return;
				}
				// This 10-second BOTH_IDLE time is what triggers the keep-alive requests.
				connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, 10);
				connector.setHandler(IoHandler.getInstance());
				try {
					// getSession() throws when the connect future failed, for example after the
					// 3-second timeout, so that case lands in the catch below.
					session = connector.connect(new InetSocketAddress(ServerAddress.socketHost("server.example"), ServerAddress.socketPort(7101))).awaitUninterruptibly().getSession();
					Logger2.info("正在连接~~", new Object[]{});
		        } catch (Exception e) {
					e.printStackTrace();
					connector.dispose();
					message.what = 102;
					message.obj = "连接失败异常";
					// Clearing IoHandler.isSocket lets SocketManager see the socket as down on its
					// next request.
					IoHandler.isSocket = false;
					handler.sendMessage(message);
					return;
				}
				if (session == null) {
					connector.dispose();
					message.what = 102;
					message.obj = "连接失败";
					handler.sendMessage(message);
					IoHandler.isSocket = false;
				}else{
					// Flushes everything queued while connecting.
					handler.sendEmptyMessage(101);
				}
			}
		});
	}
	
	/** 
	 * 断开长连接 
	 */
	public static void breakConnect() {
		// Non-short-circuit &: both fields are read, and nothing happens unless both are set.
		if (session!=null&connector!=null) {
			// close(true) closes at once without waiting for pending writes.
			session.close(true);
			connector.dispose();
			IoHandler.isSocket = false;
		}
	}
	
}

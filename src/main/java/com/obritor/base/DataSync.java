/*
 * Polls the server on repeating AHandler tasks for notices, heart rate, track points, device
 * status and step data, and hands every response to nofityUpdate, keyed by request code. That
 * method writes list results into the local database through MyDB, saves the response's post_time
 * into the stored device info so the next poll sends it back, and then passes the data to every
 * NotifyListener registered for that code in the static lins map. A WAIT_TIME response rebuilds
 * the heart, track and step tasks with server-supplied intervals. The overridden requestAsynPost
 * stops every POST while no device is set.
 */
package com.obritor.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.obritor.bean.DeviceMessage;
import com.obritor.bean.Instruction;
import com.obritor.bean.LoginInfo;
import com.obritor.bean.MessageDetails;
import com.obritor.bean.PeidaiRen;
import com.obritor.bean.WaitTime;
import com.obritor.bean.Walk;
import com.obritor.bean.WalkCal;
import com.obritor.shengminghuan.R;
import com.obritor.support.net.NAction;
import com.obritor.support.net.NetServer;
import com.obritor.support.net.bean.BaseBean;
import com.obritor.support.net.cache.NetSession;
import com.obritor.support.uibase.UIUpdateHandler;
import com.obritor.support.utils.AHandler;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Logger;
import com.obritor.support.utils.UiUtils;
import com.obritor.support.utils.Utils;
import com.obritor.ui.WangzhanAct;
import com.obritor.ui.login.LoginActivity;
import com.db.orm.dao.AbDBDaoImpl;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSync extends NetServer implements UIUpdateHandler {

	Context mContext;
	NotificationManager manager;
	/**
	 * Set by the constructor as well as by getInstance, so any newly built DataSync becomes the
	 * shared instance.
	 */
	public static DataSync _THIS;
	AHandler.Task task, statusTask, locTask, walkTask;
	/**
	 * Notice polling interval in milliseconds; it is also the heart and track interval until a
	 * WAIT_TIME response replaces them.
	 */
	int waitTime = 20 * 1000;
	public static int status_check_time = 5000;
	/**
	 * Set in milliseconds from the server's imme_request value.
	 */
	public static int hanlderTime = 5000;

	/**
	 * Cancels the heart, track and step tasks and builds new ones with the given millisecond
	 * intervals. Synchronized so that two resets cannot interleave and leave an older task
	 * running.
	 */
	public synchronized void resetTime(int heart, int loc) {
		AHandler.cancel(heartTask);
		AHandler.cancel(locTask);
		AHandler.cancel(walkTask);
		AHandler.runTask(heartTask = new AHandler.Task() {
			@Override
			public void update() {
				getHeartRate();
			}
		}, 0, heart);
		AHandler.runTask(locTask = new AHandler.Task() {
			@Override
			public void update() {
				getLoc();
			}
		}, 0, loc);
		// The step task reuses the heart interval; it has no interval of its own.
		AHandler.runTask(walkTask = new AHandler.Task() {
			@Override
			public void update() {
				getWalk();
				getWalkCal();
			}
		}, 0, heart);

		// Track polling starts paused unless a listener has already been registered for LOCATION_.
		locTask.pause(lins.get(LOCATION_) == null);
		Logger.D("请求间隔时间变更. " + heart + "  " + loc);
	}

	public DataSync(Context context) {
		super(context);
		_THIS = this;
		mContext = context;

		// Sends network callbacks (nofityUpdate, loadFaild and the others) to this object's own
		// handler methods.
		uiUpdateHandler = this;
		// business init
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		AHandler.runTask(task = new AHandler.Task() {
			@Override
			public void update() {
				getNotice();
			}
		}, 0, waitTime);
		// Device status is first checked after one status_check_time and then again every
		// status_check_time.
		AHandler.runTask(statusTask = new AHandler.Task() {

			@Override
			public void update() {
				getStatus();
			}
		}, status_check_time, status_check_time);
		// Starts heart, track and step polling with the 20000 ms default. getWaitTime then asks
		// the server for the real intervals.
		resetTime(waitTime, waitTime);

		getWaitTime();
		getNotice();
		Logger.D("创建,,,数据同步类");
	}

	/**
	 * Assigned in resetTime, which the constructor calls, so the pause methods below do nothing
	 * only while it is still null.
	 */
	AHandler.Task heartTask;

	public void heartStatus(boolean isPause) {
		if (heartTask != null) {
			heartTask.pause(isPause);
			Logger.D("心率数据请求:" + (isPause ? "暂停" : "开始"));
		}
	}

	public void locStatus(boolean isPause) {
		if (locTask != null) {
			locTask.pause(isPause);
			Logger.D("轨迹数据请求:" + (isPause ? "暂停" : "开始"));
		}
	}

	public void deviceStatus(boolean isPause) {
		if (statusTask != null) {
			statusTask.pause(isPause);
			Logger.D("状态监测:" + (isPause ? "暂停" : "开始"));
		}
	}

	public void showNotify(int requestCode, DeviceMessage mess) {
		PeidaiRen peidaiRen = Config.getDefautDeviceInfo(mContext);
		// A notice setting of "0" turns off all message notifications.
		if ("0".equals(peidaiRen.notice))
			return;
		// Later checks override earlier ones: vibration alone gives 2, both switches give 3, and
		// with neither set the value stays 0 (a silent notice).
		int flags = 0; // 1 是响铃,2震动,3都有
		if ("1".equals(peidaiRen.cuetone))
			flags = 1;
		if ("1".equals(peidaiRen.vibration))
			flags = 2;
		if ("1".equals(peidaiRen.cuetone)
				&& "1".equals(peidaiRen.vibration))
			flags = 3;
		Notification notification = UiUtils.getNotify(mContext, flags);
		notification.contentView
				.setTextViewText(R.id.name, mess.title);
		notification.contentView.setTextViewText(
				R.id.content, mess.description);

		// Tapping the notification opens WangzhanAct with the message as extra data.
		Intent intent = new Intent(mContext, WangzhanAct.class);
		intent.putExtra("_data", mess);
		// Each message id gets its own PendingIntent, so notifications open different messages;
		// FLAG_CANCEL_CURRENT replaces an older intent that has the same id.
		notification.contentIntent = PendingIntent.getActivity(mContext,
				mess.id, intent,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Callers pass the message id as requestCode, so a message shown again replaces its
		// earlier notification.
		manager.notify( requestCode, notification);
	}

	/**
	 * Double-checked creation: only the first call with a null instance builds one, and later
	 * calls ignore their context.
	 */
	public static DataSync getInstance(Context context) {
		if (_THIS == null) {
			synchronized (DataSync.class) {
				if (_THIS == null)
					_THIS = new DataSync(context);
			}
		}
		return _THIS;
	}

	/**
	 * Request codes: each one tags an NAction, selects a branch in nofityUpdate and keys the
	 * listener sets in lins.
	 */
	public static final int NOTICE_ = 101, HEART_RATE = 102, LOCATION_ = 103,
			DEVICE_ = 104, WAIT_TIME = 105, DEVICE_STATUS = 106,
			WALK_ = 107, WALK_CAL = 108;
	/**
	 * Static, so listeners outlive any one DataSync instance. Each request code maps to a set of
	 * listeners.
	 */
	static SparseArray<Set<NotifyListener>> lins = new SparseArray<Set<NotifyListener>>();

	/**
	 * Creates the set for a new code and stores it back with put. Removing before adding means a
	 * listener already in the set stays there once.
	 */
	public static void registUpdate(NotifyListener lin, int requestCode) {
		Set<NotifyListener> linset = lins.get(requestCode);
		if (linset == null)
			linset = new HashSet<DataSync.NotifyListener>();
		if (linset.contains(lin))
			linset.remove(lin);
		linset.add(lin);
		lins.put(requestCode, linset);
	}

	public static void unregistUpdate(NotifyListener lin, int requestCode) {
		Set<NotifyListener> linset = lins.get(requestCode);
		if (linset != null)
			linset.remove(lin);
	}

	public static interface NotifyListener {
		void receiveData(int requestCode, Object data);
	}

	/**
	 * post_time is the stored mess_post_time, which the NOTICE_ branch of nofityUpdate advances
	 * after each response.
	 */
	public void getNotice() {
		requestAsynPost(Config
				.getUidNAction()
				.setRequestCode(NOTICE_)
				.setUrl(ApiInterface.GET_MESSAGE )
				.setTypeToken(
						new TypeToken<List<DeviceMessage>>() {
						}).put("type", 0)
				.put("post_time",
						Config.getDefautDeviceInfo(mContext).mess_post_time));
	}

	/**
	 * 获取设备当前信息
	 * */
	public void getDevice() {

		PeidaiRen ren = Config.getDefautDeviceInfo(mContext);
		// The one-shot listener removes itself on its first DEVICE_ callback; dispatchResult stops
		// iterating right after that call.
		getDevice(ren.vins_no, ren.version, new NotifyListener() {

			@Override
			public void receiveData(int requestCode, Object data) {
				if (requestCode == DEVICE_)
					unregistUpdate(this, requestCode);
			}
		});
	}

	public void getDevice(String vins_no, String version, NotifyListener notifyListener) {
		// Drops every earlier DEVICE_ listener, so only the caller of the latest device request is
		// notified.
		lins.remove(DEVICE_);
		NAction action = Config.getUidNAction().put("vins_no", vins_no)
				.setRequestCode(DEVICE_).setResultDataType(PeidaiRen.class);
		action.setUrl(ApiInterface.GET_DEVICE_INFO );

		// Sent as GET, so it skips the no-device check in the requestAsynPost override; this lets
		// device info load before any device is stored.
		requestAsynGet(action);
		registUpdate(notifyListener, DEVICE_);
	}

	public void getHeartRate() {
			int version = Config.getDefautDeviceInfo(mContext).getVersion();
		String URL =ApiInterface.GET_INSTRUCTION ;
		// Devices whose getVersion is 2 use their own endpoint; type 14 matches the "14" that
		// nofityUpdate writes on stored heart rows.
		if (version == 2)
			URL = ApiInterface.GET_DEVICE_HEART_V2 ;
		requestAsynPost(Config
				.getUidNAction()
				.setRequestCode(HEART_RATE)
				.setTypeToken(
						new TypeToken<List<Instruction>>() {
						}).setUrl(URL)
				.put("type", 14)
				.put("post_time",
						Config.getDefautDeviceInfo(mContext).heart_post_time));
	}

	public void getLoc() {
		int version = Config.getDefautDeviceInfo(mContext).getVersion();
		String URL =ApiInterface.GET_INSTRUCTION ;
		// Type 6 matches the "6" that marks stored track rows in nofityUpdate.
		if (version == 2)
			URL =ApiInterface.GET_GUIJI ;
		requestAsynPost(Config
				.getUidNAction()
				.setRequestCode(LOCATION_)
				.setTypeToken(
						new TypeToken<List<Instruction>>() {
						}).setUrl(URL)
				.put("type", 6)
				.put("post_time",
						Config.getDefautDeviceInfo(mContext).loc_post_time));
	}

	/**
	 * Uses a plain NAction rather than Config.getUidNAction, and GET, so it also runs before a
	 * device exists.
	 */
	public void getWaitTime() {
		requestAsynGet(new NAction().setRequestCode(WAIT_TIME)
				.setUrl(ApiInterface.GET_TIME )
				.setResultDataType(WaitTime.class));
	}

	public void getStatus() {
		int version = Config.getDefautDeviceInfo(mContext).getVersion();
		String URL =ApiInterface.GET_DEVICE_STATUS ;
		if (version == 2)
			URL =ApiInterface.DEVICE_STATUS ;
		// No result type is set; nofityUpdate passes the whole bean, not bean.data, to
		// DEVICE_STATUS listeners.
		requestAsynPost(Config.getUidNAction().setRequestCode(DEVICE_STATUS).setUrl(URL));
	}

	public void getWalk() {
		requestAsynPost(Config
				.getUidNAction()
				.setRequestCode(WALK_)
				.setTypeToken(
						new TypeToken<List<Walk>>() {
						}).setUrl(ApiInterface.GET_DEVICE_HEARTBEAT )
				.put("post_time",
						Config.getDefautDeviceInfo(mContext).walk_post_time));
	}

	public void getWalkCal() {
		requestAsynPost(Config
				.getUidNAction()
				.setRequestCode(WALK_CAL)
				.setTypeToken(
						new TypeToken<List<WalkCal>>() {
						}).setUrl(ApiInterface.GET_DEVICE_WALK )
				.put("post_time",
						Config.getDefautDeviceInfo(mContext).walk_cal_post_time));
	}

	/************************************************
	 * 处理参数同步后的结果
	 ********************************************************/
	public void dispatchResult(int requestCode, Object data) {
		// Calls each listener for the code in turn.
		Set<NotifyListener> lin = lins.get(requestCode);
		if (lin != null) {
			for (NotifyListener notifyListener : lin) {
				if (notifyListener != null) {
					try {
						notifyListener.receiveData(requestCode, data);
						// Stops after the first DEVICE_ listener. A self-removing listener has
						// then just changed the set, so iterating further would touch a modified
						// HashSet.
						if (requestCode == DEVICE_)
							break;
					} catch (Exception e) {
						// An exception in one listener is logged and the loop moves on to the
						// remaining listeners.
						e.printStackTrace();
						Logger.E("界面更新异常:" + e + " " + notifyListener);
					}
				}
			}
		}
	}

	@Override
	public void dealData(int requestCode, BaseBean baseBean) {
	}

	@Override
	public void emptyData(int requestCode, BaseBean bean) {
	}

	@Override
	public void loadFaild(int requestCode, BaseBean baseBean) {
		// Only a failed device request gets feedback: a toast, and the loading dialogs are closed.
		if (requestCode == DEVICE_) {
			UiUtils.shortM("设备配置同步失败");
			UiUtils.cancelLoadDialog();
			UiUtils.cancelLoad(LoginActivity._LOGIN);
		}
	}

	@Override
	public void nofityUpdate(final int requestCode, final BaseBean bean) {
		switch (requestCode) {
		case WAIT_TIME:
			if (!EmptyDeal.isEmpy(bean.data)) {
				WaitTime time = (WaitTime) bean.Data();
				// The cast truncates before the multiply, so an imme_request of 2.5 seconds
				// becomes 2000 ms rather than 2500.
				hanlderTime = (int) Utils.valueOf(time.imme_request, 5f) * 1000;
				resetTime((int) Utils.valueOf(time.heart_request, 1f) * 1000,  (int) Utils.valueOf(time.track_request, 1f) * 1000 );
			}
			break;
		case DEVICE_STATUS:
			dispatchResult(requestCode, bean);
			break;
		case DEVICE_:
			// Device info is stored in task(); update() then notifies listeners with the PeidaiRen
			// and closes the login loading indicators.
			if (!EmptyDeal.isEmpy(bean.Data())) {
				AHandler.runTask( new AHandler.Task() {
					PeidaiRen ren;
					@Override
					public void task() {
						ren = (PeidaiRen) bean.Data();
						Config.updateDeviceInfo(mContext, ren);
						LoginInfo info = Config.getLoginInfo();
						// 更新登录信息中的设备imis
						info.setImsi(Config.getDefautDeviceInfo(mContext).imsi);
						Config.putLoginInfo(info);
					}

					@Override
					public void update() {
						dispatchResult(requestCode, bean.data);
						UiUtils.cancelLoadDialog();
						UiUtils.cancelLoad(LoginActivity._LOGIN);
					}
				});
			} else
				UiUtils.shortM("尚未绑定设备");
			break;
		case NOTICE_:
			// task() upserts the messages and their details, collecting only ids not yet in the
			// table into messList; update() notifies for those and then dispatches.
			if (!EmptyDeal.isEmpy(bean.Data())) {
				final List<DeviceMessage> messList =new ArrayList<>();
				AHandler.runTask( new AHandler.Task() {
					@SuppressWarnings("unchecked")
					@Override
					public void task() {
						AbDBDaoImpl<DeviceMessage> db = MyDB
								.createDeviceMessage(mContext);
						AbDBDaoImpl<MessageDetails> db2 = MyDB
								.createMessageDetails(mContext);
						db.startWritableDatabase(false);
						db2.startWritableDatabase(false);

						List<DeviceMessage> data = (List<DeviceMessage>) bean
								.Data();
						DeviceMessage deviceMessages;
						String vins_no = Config.getLoginInfo().getVins_no();
						// 先插入离线缓存数据
						final PeidaiRen ren = Config.getDefautDeviceInfo(mContext);
						for (DeviceMessage mess : data) {
							mess.vins_no = vins_no;
							// Replaces the marker in both texts with the device wearer's name
							// before the message is stored.
							mess.description = Utils.replace(mess.description,
									"#b@e#", ren.getName());
							mess.content = Utils.replace(mess.content, "#b@e#",
									ren.getName());
							// The id must be generated before queryOne, because it is the key both
							// for the lookup and for the notification.
							mess.generateId();
							MessageDetails messageDetails = new MessageDetails(
									mess.id, mess.detail_id, mess.detail_title,
									mess.content, mess.view, mess.add_time);
							// 插入消息列表
							deviceMessages = db.queryOne(mess.id);
							if (deviceMessages == null) {
								db.insert(mess, false);
								messList.add(mess);
							} else{
								db.update(mess);
								if ("1".equals(mess.type)) {
								}
							}
							// 插入消息详细
							if(db2.queryOne(messageDetails.detail_id) ==null){
								db2.insert(messageDetails, false);
							}else
								db2.update(messageDetails);
						}
						db.closeDatabase();
						db2.closeDatabase();
					}

					@Override
					public void update() {
						// No notifications while the stored run_num setting is 1 or the login is
						// invalid; listeners are still notified.
						if(Integer.parseInt(Config.getConfigInfo(mContext, "run_num", "0"))!=1)
						{
							if(Config.getLoginInfo().isValid()){
								// 最多提醒最新的 5 条
								for (int i=messList.size()-1,j=1;i>=0&&j<6;i--,j++) {
									DeviceMessage deviceMessage = messList.get(i);
									showNotify(deviceMessage.id, deviceMessage);
								}
							}
						}
						dispatchResult(requestCode, bean.data);
					}
				});
				PeidaiRen ren = Config.getDefautDeviceInfo(mContext);
				// The new post_time is saved here, right after the task is handed to AHandler, not
				// inside task() after the rows are written.
				ren.mess_post_time = bean.post_time;
				// 更新设备配置的最新post_time
				Config.updateDeviceInfo(mContext, ren);
			}
			break;
		case LOCATION_:
		case HEART_RATE:
			if (!EmptyDeal.isEmpy(bean.Data())) {
				AHandler.runTask( new AHandler.Task() {
					@SuppressWarnings("unchecked")
					@Override
					public void task() {
						AbDBDaoImpl<Instruction> db = MyDB
								.createInstruction(mContext);
						db.startWritableDatabase(false);

						List<Instruction> data = (List<Instruction>) bean
								.Data();
						for (Instruction mess : data) {
							// The row type comes from the request code, not from the server data.
							mess.type = (LOCATION_ == requestCode ? "6" : "14");
							if ("6".equals(mess.type)) {
								// 如果轨迹中 位置信息为0的一律不进行存储
								double[] loc = mess.getLatlng();
								// The int casts truncate, so a latitude or longitude under 1 in
								// magnitude, such as 0.5, also counts as zero and is skipped.
								if ((int) loc[0] == 0 || (int) loc[1] == 0) {
									continue;
								}
							}
							mess.vins_no = Config.getLoginInfo().getVins_no();
							// Rows are matched by hash_value; a match is updated in place, keeping
							// its existing _id.
							List<Instruction> temp = db.queryList("hash_value="
									+ mess.getHash(), null);
							if (EmptyDeal.isEmpy(temp))
								db.insert(mess);
							else {
								mess._id = temp.get(0)._id;
								db.update(mess);
							}
						}
						db.closeDatabase();
					}

					@Override
					public void update() {
						dispatchResult(requestCode, bean.data);
					}
				});
				// Only the post_time of the request that answered is advanced; the other one keeps
				// its value.
				PeidaiRen ren = Config.getDefautDeviceInfo(mContext);
				if (requestCode == LOCATION_)
					ren.loc_post_time = bean.post_time;
				else
					ren.heart_post_time = bean.post_time;
				// 更新设备配置的最新post_time
				int rst = Config.updateDeviceInfo(mContext, ren);
				Logger.D("更新请求时间.." + bean.post_time + "  " + rst);
			}
			break;
		case WALK_:
			if (!EmptyDeal.isEmpy(bean.Data())) {
				AHandler.runTask(new AHandler.Task() {
					@SuppressWarnings("unchecked")
					@Override
					public void task() {
						List<Walk> walks = (List<Walk>) bean.Data();
						AbDBDaoImpl<Walk> db = MyDB.createWalk(mContext);
						db.startWritableDatabase(false);
						for (Walk walk : walks) {
							// A step row counts as already stored when its add_time matches, so a
							// repeated poll updates it instead of adding a duplicate.
							int count = db
									.queryCount("add_time=?",
											new String[] { walk.getAdd_time() });
							walk.vins_no = Config.getLoginInfo().getVins_no();
							// 存储为玩的时间
							walk._time = walk.getTime();
							if (count != 0)
								db.update(walk);
							else
								db.insert(walk);
						}
						db.closeDatabase();
					}

					@Override
					public void update() {
						dispatchResult(requestCode, bean.data);
					}
				});
				PeidaiRen ren = Config.getDefautDeviceInfo(mContext);
				ren.walk_post_time = bean.post_time;
				Config.updateDeviceInfo(mContext, ren);
			} else
				Logger.D("未获取到步数信息:"+bean.post_time);
			break;
		case WALK_CAL:
			if (!EmptyDeal.isEmpy(bean.Data())) {
				AHandler.runTask( new AHandler.Task() {
					@SuppressWarnings("unchecked")
					@Override
					public void task() {
						List<WalkCal> walks = (List<WalkCal>) bean.Data();
						AbDBDaoImpl<WalkCal> db = MyDB.createWalkCal(mContext);
						db.startWritableDatabase(false);
						for (WalkCal walk : walks) {
							// Same add_time upsert as for step rows.
							int count = db
									.queryCount("add_time=?",
											new String[] { walk.getAdd_time() });
							walk.vins_no = Config.getLoginInfo().getVins_no();
							if (count != 0)
								db.update(walk);
							else
								db.insert(walk);
						}
						db.closeDatabase();
					}

					@Override
					public void update() {
						dispatchResult(requestCode, bean.data);
					}
				});
				PeidaiRen ren = Config.getDefautDeviceInfo(mContext);
				ren.walk_cal_post_time = bean.post_time;
				Config.updateDeviceInfo(mContext, ren);
			} else
				Logger.D("未获取到步数卡路里信息:"+bean.post_time);
			break;
		}
	}

	@Override
	public void nofityUpdate(int requestCode, float progress) {
	}

	@Override
	public NetSession getSession() {
		// No NetSession is supplied.
		return null;
	}

	@Override
	public void requestAsynPost(NAction action) {
		PeidaiRen device = Config.getDefautDeviceInfo(mContext);
		// A stored device id of 0 means no device, so every periodic POST becomes a no-op until
		// one is set.
		if (device.id == 0) {
			Logger.D("无设备,不发起定时请求");
			return;
		}
		// Step and calorie requests go out only for devices whose getVersion is 2.
		if (action.requestCode == WALK_ || action.requestCode == WALK_CAL) {
			if (device.getVersion() != 2) {
				Logger.D("不是二代设备,不发起计步的定时请求");
				return;
			}
		}
		super.requestAsynPost(action);
	}

	@Override
	public void requestFinish() {

	}

	@Override
	public void requestCancel() {

	}

	@Override
	public void requestStart() {

	}
}

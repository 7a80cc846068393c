/*
 * Connects the game shell's ThirdPartSdk hooks to SDKBase and the companion SDKs for web activity
 * pages, customer service, play-time (fatigue) checks and analytics. initSDK must run first: it
 * starts SDKBase, stores the channel id and BI key in GameContext, and registers the logout and
 * web-action handlers that later calls rely on. login keeps the user id and token in static fields
 * and hands a URL-encoded JSON account string to native code. enterGameSucess and submitUserInfo
 * add role data, which pay then reads to build orders. SDK callbacks reach native code through
 * GameManager.runOnGLThread, and the lifecycle methods forward to SDKBase with empty completion
 * callbacks.
 */
package com.peldevik.pwrd.yttlj.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.peldevik.sdk.plug.CmgeInitResultIml;
import com.peldevik.sdk.plug.CmgePlugManager;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManagerApi;
import com.brimemex.fatigue.open.IFatigueCheckCallback;
import com.brimemex.fatigue.open.IPreLoginCallback;
import com.brimemex.fatigue.open.IRoleCheckCallback;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.umeng.analytics.MobclickAgent;
import com.tortatix.activity.ActivityConfig;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.models.CustomInfo;
import com.tortatix.activity.models.GameUserInfo;
import com.tortatix.push.PushAgent;
import com.tortatix.sdk.core.open.SDKBase;
import com.tortatix.sdk.core.open.SDKInterface;
import com.tortatix.sdk.core.param.OrderParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import shell.gamelib.GameContext;
import shell.gamelib.GameManager;
import shell.jni.Java2C;
import shell.support.AppUtil;
import shell.support.DialogTipsManager;
import shell.thirdpart.ThirdPartSdk;

public class OneSdk implements ThirdPartSdk{


	private static final String TAG = "yttl_sdk";
	/**
	 * Set only in login's success callback. Read by enterGameSucess, submitUserInfo and pay, so it
	 * stays empty until a login succeeds; an order placed before that gets an id like "-" followed
	 * by the millisecond clock.
	 */
	private static String USER_ID = "";
	/**
	 * Login token, forwarded to ActivitySDK as part of the game user info.
	 */
	private static String TOKEN = "";
	/**
	 * ROLE_ID is set only by enterGameSucess, while ROLE_NAME is also overwritten by
	 * submitUserInfo; pay reads ROLE_NAME but takes the role id as a parameter.
	 */
	private static String ROLE_ID = "";
	private static String ROLE_NAME = "";
	/**
	 * The app id and key are shared by the SDKBase init, the ActivitySDK sign info and the fatigue
	 * SDK init.
	 */
	static final String ONESDK_APPKEY = "5fa33a0bae9602d5f010657af0081b7d"; // 游戏appkey

	static final int ONESDK_APPID = 2077; // 游戏appid

	@Override
	public void initSDK(final Activity context) {


		// The init callbacks only set flags: success sets SDK_INIT_SUCCESS and clears
		// SDK_INIT_FAIL, while failure sets SDK_INIT_FAIL, leaves SDK_INIT_SUCCESS unchanged and
		// reports the message through MobclickAgent.
		SDKBase.getInstance(context).init(ONESDK_APPID, ONESDK_APPKEY, new SDKInterface.InitCallBack() {

			@Override
			public void initSucceed(String msg) {
				Log.e(TAG, "initSucceed");
				GameContext.SDK_INIT_SUCCESS = true;
				GameContext.SDK_INIT_FAIL = false;
			}

			@Override
			public void initFailed(String msg) {
				Log.e(TAG, "initFailed");
				MobclickAgent.reportError(GameContext.CONTEXT, "init failed: " + msg);
				GameContext.SDK_INIT_FAIL = true;
			}
		});

		// The channel id is read right after init is called rather than inside initSucceed, and
		// the fatigue check at the end of this method depends on it.
		GameContext.CHANNEL_ID = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();

		GameContext.CHANNEL_BI_KEY = SDKBase.getInstance(context).getBIName();
		// Channel 11 replaces the SDK's BI name with a fixed key; getChannelId returns this key
		// and login sends it as "pfSub".
		GameContext.CHANNEL_BI_KEY = (GameContext.CHANNEL_ID == 11) ? "ydjd" : GameContext.CHANNEL_BI_KEY;


		// Both logout outcomes put the flags back to the not-logged-in state (GAME_LOGIN true,
		// USER_LOGIN false), but only success tells native code that the account changed.
		SDKBase.getInstance(context).setLogoutCallBack(new SDKInterface.LogoutCallBack() {

			@Override
			public void succeed() {
				Log.e(TAG, "logoutSucceed");
				GameContext.GAME_LOGIN = true;
				GameContext.USER_LOGIN = false;
				GameManager.getInstance().runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Java2C.accountChange();
					}
				});
			}

			public void failed(String msg) {
				Log.e(TAG, "logoutFailed");
				GameContext.GAME_LOGIN = true;
				GameContext.USER_LOGIN = false;
			}
		});


		// Web activity pages send action strings here. Only a "custom" action whose type is
		// "submitCancellationRequestSuccess" has an effect: it logs the user out and then signals
		// an account change on the GL thread. Any exception raised while parsing the action is
		// printed and dropped.
		ActivityConfig activityConfig = new ActivityConfig.Builder()
				.addSignInfo(ONESDK_APPID+"", ONESDK_APPKEY).setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
					@Override
					public void onJsAction(String action, ResultCallBack resultCallBack) {
						Log.d("activitysdk", "onJsAction: " + action);
						try {
							BaseInfo info = new BaseInfo(action);
							/// 判断funcName是否为custom

							if ("custom".equals(info.getFuncname())) {
								/// funcName为custom，则创建customInfo对象
								CustomInfo customInfo = new CustomInfo(info);
								/// 获取自定义事件名称
								String eventName = customInfo.getmType();
								/// 获取自定义事件对应参数和值
								customInfo.getData();
								Log.e(TAG, "activityConfig===accountChange====1====="+eventName);
								if(eventName.equals("submitCancellationRequestSuccess")){
									Log.e(TAG, "activityConfig===accountChange===2======");

									logout(GameContext.CONTEXT);

									GameManager.getInstance().runOnGLThread(new Runnable() {
										@Override
										public void run() {
											Java2C.accountChange();
										}
									});
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).build();
		ActivitySDK.getInstance().init(activityConfig);



		// The customer-service plugin reports relateID 1 as success; both results are only logged,
		// and ShowKF later opens this plugin's page.
		CmgePlugManager.getInstance().init(GameContext.CONTEXT.getApplication(), "yttl001", new CmgeInitResultIml() {
			@Override
			public void initResult(int relateID, int amount) {
				if (relateID == 1) {
					Log.e(TAG, "----------------CMGE KF SDK initSucceed---------------");
				} else {
					Log.e(TAG, "----------------CMGE KF SDK initFailed---------------");
				}
			}
		});



		// 防沉迷只在渠道9和90上启用
		if (9 == GameContext.CHANNEL_ID || 90 == GameContext.CHANNEL_ID) {
			// When the SDK forbids play, the handler re-reads the current info on the GL thread
			// and sends "forbid" with the banned reason, skipping the call if the info is null;
			// continueGame does nothing.
			FatigueManagerApi.INSTANCE.init(GameContext.CONTEXT, "1.7.9", ONESDK_APPID, ONESDK_APPKEY, GameContext.CHANNEL_ID,false, new IFatigueCheckCallback() {
				@Override
				public void fobidGame(FatigueManageBaseInfo fatigueManageBaseInfo) {
					Log.v(TAG, "SendFatigueEventFireLuaEx fobidGame");
					GameManager.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
							if (fatigueManageBaseInfo != null)
								Java2C.SendFatigueEventFireLuaEx("forbid", fatigueManageBaseInfo.getBannedReason());
						}
					});
				}
				@Override
				public void continueGame(FatigueManageBaseInfo fatigueManageBaseInfo) {

				}

			});
		}
	}

	@Override
	public void login(final Activity context) {

		// While login is pending, the flags mark the game as not logged in; only the success
		// callback flips them.
		GameContext.GAME_LOGIN = true;
		GameContext.USER_LOGIN = false;

		SDKBase.getInstance(context).doLogin(new SDKInterface.LoginCallBack() {

			@Override
			public void succeed(final String userId, final String token, final String userBirth, final String uesrName) {
				// The adult-status query only logs its result, and it shows a toast only for
				// status 1 on the "ximi" BI key. The flags and account string below are set right
				// after the query is issued, without waiting for its result.
				SDKBase.getInstance(context).onesdkQueryIsAdult(new SDKInterface.QueryIsAdultCallBack() {
					@Override
					public void onSucceed(int status, String briefMessage) {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
						Log.e("Anti_addiction", "-Anti_addiction status on Succeed-");
						if(status == 0){
							Log.e("Anti_addiction", "-Anti_addiction status 0-");
						}
						else if(status == 1){
							Log.e("Anti_addiction", "-Anti_addiction status 1-");
							if("ximi".equals(GameContext.CHANNEL_BI_KEY)) {
								Toast.makeText(context, AppUtil.getTextString("toast_anti_addiction"), Toast.LENGTH_SHORT).show();
							}
						}
						else if(status == 2){
							Log.e("Anti_addiction", "-Anti_addiction status 2-");
						}
					}
					@Override
					public void onFailed(int errorCode, String briefMessage) {
						Log.e("Anti_addiction", "Anti_addiction status on Failed--"+errorCode + ":" + briefMessage );
						if(errorCode == 0){
							Log.e("Anti_addiction", "-Anti_addiction status 3-");
						}
						else if(errorCode == 1){
							Log.e("Anti_addiction", "-Anti_addiction status 4-");
						}
					}
				});

				GameContext.GAME_LOGIN = false;
				GameContext.USER_LOGIN = true;

				// The MAC address, BI key and push device id go into the account JSON so the
				// server can identify the device and sub-channel.
				String mac = AppUtil.getMacAddress(GameContext.CONTEXT);
				String channelBiKey = GameContext.CHANNEL_BI_KEY;

				String deviceToken = PushAgent.getInstance(context).getDeviceId();

				TOKEN = token;
				// JSON as string
				JSONObject obj = new JSONObject();
				// "pf" is fixed to "one" and "os" to 2, with the SDK's userId and token next to
				// the device fields.
				try {
					obj.put("pf", "one");
					obj.put("os", 2);
					obj.put("userId", userId);
					obj.put("token", token);
					obj.put("pfSub", channelBiKey);
					obj.put("mac", mac);
					obj.put("deviceToken", deviceToken);
					obj.put("model", Build.MODEL);

					USER_ID = userId;

					final String loginInfos = obj.toString();
					// The JSON is posted to the main handler for URL encoding and then passed to
					// the GL thread. UTF-8 is a charset every Java platform must support, so the
					// encoding catch is not expected to run.
					GameContext.HANDLER.post(new Runnable() {

						@Override
						public void run() {
							try {
								final String accountStr = URLEncoder.encode(loginInfos, "UTF-8");
								GameManager.getInstance().runOnGLThread(new Runnable() {

									@Override
									public void run() {
										// A fixed marker is sent before the account string, and
										// enterGameSucess sends the same marker directly.
										Java2C.setLoginMac("ffffffff#bg#newapk");
										Java2C.setAccountString(accountStr);
									}
								});

							} catch (UnsupportedEncodingException e) {
								Log.e(TAG, e.getMessage());
							}

						}
					});


				} catch (JSONException e) {
					// If building the JSON fails, native code receives no account string even
					// though the flags already say the user is logged in.
					Log.e(TAG, e.getMessage());
				}
			}

			@Override
			public void failed(String reason) {
				Log.e(TAG, "login faile");
				Log.e(TAG, "login failed reasun:" + reason);
				MobclickAgent.reportError(GameContext.CONTEXT, "login faile: " + reason);
				// Failure and cancellation show the same toast, but only failure is reported to
				// MobclickAgent; neither resets the flags, so GAME_LOGIN stays true.
				Toast.makeText(context, AppUtil.getTextString("toast_login_fial"), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void cancelled() {
				Log.e(TAG, "onCreatComplete");
				Toast.makeText(context, AppUtil.getTextString("toast_login_fial"), Toast.LENGTH_SHORT).show();
			}

		});
	}

	@Override
	public void logout(Activity context) {
		// The SDK logout comes first, then the fatigue SDK is told that the role left; the SDK's
		// logout callback set in initSDK handles the follow-up.
		SDKBase.getInstance(context).doLogout();
		FatigueManagerApi.INSTANCE.afterRoleLogout();
	}

	@Override
	public boolean onKeyDown(Activity context, int keyCode, KeyEvent event) {

		// The back key goes to SDKBase, whose boolean is returned as-is. If the game supplies the
		// exit view, the game's exit dialog is shown; if the channel shows its own, the activity
		// is simply finished.
		return SDKBase.getInstance(GameContext.CONTEXT).onKeyDown(keyCode, event, new SDKInterface.ExitCallBack() {

			@Override
			public void onGameHasExitView() {
				DialogTipsManager.getInstance().show(DialogTipsManager.DialogEnum.EXIT_GAME, DialogTipsManager.DialogEnum.EXIT_GAME.getMessage());
			}

			@Override
			public void onChannelHasExitView() {
				GameContext.CONTEXT.finish();
			}
		});
	}

	@Override
	public void enterGameSucess(final Activity context, String roleId, String roleName, String serverId, String serverName, int level, int vip) {


		// The role-login analytics event uses fixed values for the fields the game doesn't supply
		// (guild empty, balance "-1", creation time "0"). Integer.parseInt throws
		// NumberFormatException if serverId isn't a decimal integer.
		OneSDKUserInfo userinfo = new OneSDKUserInfo();
		userinfo.setRoleId(roleId);// 角色id,
		userinfo.setRoleName(roleName);// 角色名称
		userinfo.setLv(level + "");// 角色等级
		userinfo.setZoneId(Integer.parseInt(serverId));// 区服id
		userinfo.setZoneName(serverName);// 区服名称
		userinfo.setPartyName("");// 工会名称
		userinfo.setBalance("-1");// 拥有的虚拟货币
		userinfo.setVip(vip + "");// vip等级
		userinfo.setRoleCreateTime("0");// 角色的创建时间
		OneSDKAnalyticsAPI.getInstance().trackEventRoleLogin(userinfo, "", "");

		Java2C.setLoginMac("ffffffff#bg#newapk");

		ROLE_ID = roleId;
		ROLE_NAME = roleName;

		// 防沉迷只在渠道9和90上启用
		if (9 == GameContext.CHANNEL_ID || 90 == GameContext.CHANNEL_ID) {
			// beforeRoleLogin's callback is empty. afterRoleLogin passes the login's USER_ID and
			// this role's ROLE_ID, so login must succeed before this call.
			FatigueManagerApi.INSTANCE.beforeRoleLogin(context, USER_ID, new IPreLoginCallback() {
				@Override
				public void getFatigueManageBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo) {

				}
			});
			FatigueManagerApi.INSTANCE.afterRoleLogin(GameContext.CONTEXT, USER_ID, 1, ROLE_ID, new IRoleCheckCallback() {
				@Override
				public void continueGame() {
					Log.v(TAG, "SendFatigueEventFireLuaEx continueGame");
					FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
					// A status of 0 or less does nothing. Otherwise a bannedType above 1 sends
					// "forbid" with the banned reason and any other type sends "notice" with the
					// break notice; for example, status 1 with bannedType 1 produces a notice. The
					// info is read again on the GL thread before sending.
					if(fatigueManageBaseInfo.getStatus() > 0){
						if(fatigueManageBaseInfo.getBannedType() > 1){
							GameManager.getInstance().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									Log.v(TAG, "SendFatigueEventFireLuaEx forbid1");
									FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
									if (fatigueManageBaseInfo != null)
										Java2C.SendFatigueEventFireLuaEx("forbid", fatigueManageBaseInfo.getBannedReason());
								}
							});
						}else {
							GameManager.getInstance().runOnGLThread(new Runnable() {
								@Override
								public void run() {
									Log.v(TAG, "SendFatigueEventFireLuaEx notice1");
									FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
									if (fatigueManageBaseInfo != null)
										Java2C.SendFatigueEventFireLuaEx("notice", fatigueManageBaseInfo.getBreakNotice());
								}
							});
						}
					}
				}

				@Override
				public void fobidGame() {
					Log.v(TAG, "SendFatigueEventFireLuaEx fobidGame1");
					FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
					GameManager.getInstance().runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Log.v(TAG, "SendFatigueEventFireLuaEx forbid2");
							FatigueManageBaseInfo fatigueManageBaseInfo = FatigueManagerApi.INSTANCE.getFatigueManageBaseInfo();
							if (fatigueManageBaseInfo != null)
								Java2C.SendFatigueEventFireLuaEx("forbid", fatigueManageBaseInfo.getBannedReason());
						}
					});
				}
			});

		}

		// The web activity SDK gets the logged-in uid and token together with this role's details;
		// the extend map is always empty.
		HashMap<String,String> extMap = new HashMap<>();
		ActivitySDK.getInstance().setGameUserInfo(context, new GameUserInfo.Builder()
				.setAppId(String.valueOf(ONESDK_APPID))
				.setUid(USER_ID)
				.setToken(TOKEN)
				.setServiceId(serverId)
				.setServiceName(serverName)
				.setRoleId(roleId)
				.setRoleName(roleName)
				.setRoleLevel(""+level)
				.setRoleVip(""+vip)
				.setExtendMap(extMap)
				.build());


	}

	@Override
	public void pay(Activity context, String gcjId, String gcjName, int amount, String roleId, int zoneId) {

		// The order number is the user id plus the current millisecond time, for example user "u1"
		// gives "u1-" followed by the clock value.
		String orderId = USER_ID + "-" + System.currentTimeMillis();

		Log.v(TAG, "GAME ORDER ID :" + orderId);

		OrderParams orderPar = new OrderParams();
		setParamValues(context, orderId, orderPar, gcjId, gcjName, amount, roleId, zoneId);
		// The pay callbacks only log; a failure is also reported to MobclickAgent. Nothing here
		// notifies native code of the result.
		SDKBase.getInstance(context).doPay(orderPar, new SDKInterface.PayCallBack() {

			@Override
			public void succeed(String orderId, String msg) {

				Log.v(TAG, "pay succeed");
				Log.v(TAG, "orderId: " + orderId + "\nmsg: " + msg);
			}

			@Override
			public void failed(String orderId, String msg) {

				MobclickAgent.reportError(GameContext.CONTEXT, "pay failed, orderId: " + orderId + "\nmsg: 支付失败");

				Log.v(TAG, "pay failed");
				Log.v(TAG, "orderId: " + orderId + "\nmsg: 支付失败");
			}

			@Override
			public void cancelled(String orderId, String msg) {
				Log.v(TAG, "pay cancelled");
				Log.v(TAG, "orderId: " + orderId + "\nmsg: 支付已取消");
			}

			@Override
			public void ordered(String orderId, String msg) {
				Log.v(TAG, "pay ordered");
				Log.v(TAG, "orderId: " + orderId + "\nmsg: " + msg);
			}

		});
	}

	/**
	 * The channel id is read again from OneSDKManagerAPI rather than from GameContext. ROLE_NAME
	 * comes from the last enterGameSucess or submitUserInfo call.
	 */
	private void setParamValues(Activity context, String orderId, OrderParams orderPar, String gcjId, String gcjName, int amount, String roleId, int zoneId) {

		int channelid = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
		orderPar.setOrderNum(orderId);
		orderPar.setRoleId(roleId);
		orderPar.setRoleName(ROLE_NAME);
		orderPar.setProductId(gcjId);
		orderPar.setProductName(channelid == 102 ? gcjId : gcjName);// 渠道102的商品名用商品ID
		orderPar.setProductDesc(gcjName);
		orderPar.setPrice(amount);
		Log.v(TAG, "PRICE :" + amount);
		// The server name field carries the numeric zone id as text.
		orderPar.setServerName(zoneId + ""); // 区服名称
		orderPar.setCurrencyName("元宝");
		orderPar.setExchangeRate(10);
		String mac = AppUtil.getMacAddress(GameContext.CONTEXT);
		// The ext JSON carries the product id, role id, zone id and MAC address, and is built with
		// String.format.
		orderPar.setExt(String.format("{\"orderSn\": \"%s\", \"humanId\": \"%s\", \"serverId\" : \"%s\", \"platform\": \"android\", \"mac\": \"%s\"}",
				gcjId,roleId,zoneId,mac));

		orderPar.setServerId(zoneId);
		// Channels 86 and 51 set the count as amount divided by the exchange rate of 10, using
		// integer division (for example, 68 gives 6), and keep the product name. Channel 102 uses
		// a count of 1, and other channels leave the count unset.
		if (channelid == 86 || channelid == 51) {
			orderPar.setProductCount(amount / 10);// 购买数量
			orderPar.setProductName(gcjName);
		}
		if (channelid == 102) {
			orderPar.setProductCount(1);
		}
		// Balance, VIP, level and guild are sent as fixed "0" placeholders.
		orderPar.setBalance("0");
		orderPar.setVip("0");
		orderPar.setLv("0");
		orderPar.setPartyName("0");
		orderPar.setCompany("Example Games Ltd.");
	}

	@Override
	public String getChannelId(Activity context) {
		// Returns the BI key string set in initSDK, not the numeric channel id.
		return GameContext.CHANNEL_BI_KEY;
	}

	@Override
	public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
		SDKBase.getInstance(context).onActivityResult(requestCode, resultCode, data, new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}
		});

	}

	@Override
	public void onDestroy(Activity context) {

		// GameManager is destroyed only once SDKBase reports completion, while ActivitySDK is
		// released right away.
		SDKBase.getInstance(context).onDestroy(new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {
				GameManager.getInstance().onDestroy(GameContext.CONTEXT);

			}
		});

		ActivitySDK.getInstance().release();
	}

	@Override
	public void onNewIntent(Activity context, Intent intent) {

		SDKBase.getInstance(context).onNewIntent(intent, new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}
		});

	}

	@Override
	public void onPause(Activity context) {

		SDKBase.getInstance(context).onPause(new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}
		});

	}

	@Override
	public void onRestart(Activity context) {
		SDKBase.getInstance(context).onRestart(new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void onResume(Activity context) {

		SDKBase.getInstance(context).onResume(new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void onStart(Activity context) {
		SDKBase.getInstance(context).onStart(new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}
		});
		// The fatigue SDK gets onStart and onStop on every channel, not only on the channels that
		// initialise it.
		FatigueManagerApi.INSTANCE.onStart();
	}

	@Override
	public void onStop(Activity context) {
		SDKBase.getInstance(context).onStop(new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}
		});
		FatigueManagerApi.INSTANCE.onStop();

	}

	@Override
	public void onAttachedToWindow(Activity context) {
		SDKBase.getInstance(context).onAttachedToWindow(new SDKInterface.CompleteCallBack() {

			@Override
			public void onComplete() {

			}

		});
	}

	@Override
	public void submitUserInfo(Activity context, int ext5, String roleId, String roleName, String serverId, String serverName, int level, int vip, String errandId, String zoneVsn) {

		// Channel 2 reports nothing at all. Otherwise, ext5 2 (entering the game) returns early, 3
		// means a level change, and any other value is treated as role creation.
		if(GameContext.CHANNEL_ID==2){
			return;
		}

		final int ENTER_GAME = 2;
		final int ROLE_LEVEL_CHANGE = 3;

		if (ext5 == ENTER_GAME) {
			return;
		}

		SDKBase.UserInfoType roleType;

		if (ext5 == ROLE_LEVEL_CHANGE) {
			roleType = SDKBase.UserInfoType.ROLE_LEVEL_CHANGE;
		} else {
			roleType = SDKBase.UserInfoType.CREATE_ROLE;
		}

		// The creation time is the current time in milliseconds, so a level-change event also
		// carries the time of this call.
		String roleCreateTime = "" + (new Date()).getTime();


		OneSDKUserInfo eventUserinfo = new OneSDKUserInfo();
		eventUserinfo.setRoleId(roleId);// 角色id,
		eventUserinfo.setRoleName(roleName);// 角色名称
		eventUserinfo.setLv(level + "");// 角色等级
		eventUserinfo.setZoneId(Integer.parseInt(serverId));// 区服id
		eventUserinfo.setZoneName(serverName);// 区服名称
		eventUserinfo.setPartyName("");// 工会名称
		eventUserinfo.setBalance("-1");// 拥有的虚拟货币
		eventUserinfo.setVip(vip + "");// vip等级
		eventUserinfo.setRoleCreateTime(roleCreateTime);// 角色的创建时间

		if (SDKBase.UserInfoType.CREATE_ROLE == roleType) {
			OneSDKAnalyticsAPI.getInstance().trackEventRoleCreate(eventUserinfo, "", "");
		} else if (SDKBase.UserInfoType.ROLE_LEVEL_CHANGE == roleType) {
			OneSDKAnalyticsAPI.getInstance().trackEventRoleUpdate(eventUserinfo);
		}
		 // Updating ROLE_NAME here lets later pay calls use a name set at role creation or level
		 // change.
		 ROLE_NAME = roleName;
		Log.e(TAG, "----submitUserInfo roleName is----:" + ROLE_NAME);

		HashMap<String,String> extMap = new HashMap<>();
		ActivitySDK.getInstance().setGameUserInfo(context, new GameUserInfo.Builder()
				.setAppId(String.valueOf(ONESDK_APPID))
				.setUid(USER_ID)
				.setToken(TOKEN)
				.setServiceId(serverId)
				.setServiceName(serverName)
				.setRoleId(roleId)
				.setRoleName(roleName)
				.setRoleLevel(""+level)
				.setRoleVip(""+vip)
				.setExtendMap(extMap)
				.build());
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Always reports the result as not handled; activity results go through onActivityResult
		// instead.
		return false;
	}

	/*
		打开客服界面
	 */
	@Override
	public void ShowKF(Activity activity, int zone, int kfType, String extra) {
		// The SDK's user id and the value of getPassword are passed to the customer-service page
		// as the user id and account, along with the caller's extra string.
		String userId = SDKBase.getInstance(activity).getUserId();
		String userAccount = SDKBase.getInstance(activity).getPassword();
		Log.v(TAG, "========================KF userId==============================" + userId);
		CmgePlugManager.getInstance().showKf(activity, userId, userAccount, extra, "72", "倚天屠龙记", "cmge");
	}
}

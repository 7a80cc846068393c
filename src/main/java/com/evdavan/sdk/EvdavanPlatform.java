/*
 * Serves as the single entry point a game calls for SDK work: initialization, login and account
 * queries, payment, sharing, float view settings and activity lifecycle hooks. Each overriding
 * method lazily creates one implementation object for its interface group. It binds that object as
 * this thread's target and calls it through a java.lang.reflect.Proxy whose handler is this
 * instance, so every such call passes through invoke. Float view settings wait in fields and reach
 * FloatViewController only when initAppInfo runs, except setCanAdsorbMove, which pushes its value
 * at once. Static helpers register and unregister local broadcast receivers, for example for the
 * action strings defined here.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.evdavan.pay.bean.EvdavanOrder;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.game.GameAppImpl;
import com.evdavan.sdk.game.GameCommonImpl;
import com.evdavan.sdk.game.GameSystemImpl;
import com.evdavan.sdk.game.GameApp;
import com.evdavan.sdk.game.GameCommon;
import com.evdavan.sdk.game.GameSystem;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.util.NetworkUtil2;
import com.evdavan.sdk.util.StringUtil;
import com.evdavan.sdk.util.ToastUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Final, with a private constructor and one eagerly created static instance, so getInstance is the
 * only way in. The instance is also its own InvocationHandler, which is why invoke has to be
 * public.
 */
public final class EvdavanPlatform implements Proguard, GameApp, GameCommon, GameSystem, InvocationHandler {

	public static final short BIND_QQ = 0;
	public static final short BIND_SINA = 2;

	public static final short WEIXIN_SHARE_TO_FRIEND = 0;
	public static final short WEIXIN_SHARE_TO_COMMUNITY = 1;

	// 初始化失败
	public static final short INIT_FAILED = -1;

	// 初始化成功
	public static final short INIT_SUCCESS = 0;

	public static final short NORMAL_LOGIN = 0; // 普通登录
	public static final short EVDAVAN_LOGIN_UNIQUE = 1;
	public static final short TORTATIX_LOGIN_UNIQUE = 2;

	/**
	 * PC登录成功的广播
	 */
	public static final String ACTION_PC_LOIGN_SUCCESS_BROADCAST = "evdavan.intent.action.PCLOIGN_SUCCESS";

	/**
	 * 绑定、修改绑定、验证手机成功或失败后广播
	 */
	public static final String ACTION_BIND_OR_VERIFY_PHONE_BROADCAST = "evdavan.intent.action.BIND_OR_VERIFY_PHONE";

	// 绑定、修改绑定、验证手机广播参数key的值
	public static final String BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_KEY = "bind_or_verify_phone";

	// 绑定、修改绑定、验证手机广播参数值：绑定手机号成功
	public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_BIND_SUCCESS = 1;

	// 绑定、修改绑定、验证手机广播参数值：验证手机号成功
	public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_SUCCESS = 2;

	// 绑定、修改绑定、验证手机广播参数值：验证手机号失败
	public static final int BIND_OR_VERIFY_PHONE_BROADCAST_PARAM_VALUE_VERIFY_FAIL = 3;

	/** 悬浮窗默认往左边吸附，可修改方向往左/右边吸附. */
	private AbstractFloatView.Direction mDirection = AbstractFloatView.Direction.LEFT;

	/** 悬浮窗默认停留高度，是百分比. */
	private float mDirectionY = 0.2f;

	/** 悬浮窗是否支持拖动吸附. */
	private boolean mCanAdsorbMove = true;

	// 悬浮窗类型
	private short mFloatViewType = FloatViewType.getDefaultFloatViewType();

	/** 代理调用的目标实现, one per thread. */
	private final ThreadLocal<Object> mTarget = new ThreadLocal<Object>();
	/**
	 * Each of these three fields backs one interface group and is filled on first use by its
	 * getter below. After that the same object serves every later call for the life of the
	 * singleton, so any state it keeps carries over between calls.
	 */
	private GameApp mGameAppImpl;
	private GameSystem mGameSystemImpl;
	private GameCommon mGameCommonImpl;

	/**
	 * Read only by setFloatViewMenuHorizontal, so setUseSmallFloatView changes the chosen type
	 * only if it is called before that method.
	 */
	private boolean mIsUseSmallFloatView;
	private boolean mIsFloatViewMenuHorizontal;

	/**
	 * Created when the class is loaded, so getInstance never returns null and needs no lock.
	 */
	private static final EvdavanPlatform INSTANCE = new EvdavanPlatform();

	private EvdavanPlatform() {

	}

	public static EvdavanPlatform getInstance() {
		return INSTANCE;
	}

	/**
	 * Binds this thread's mTarget, then returns a new proxy for it. The caller's cast works
	 * only if the implementation class itself lists the interface, because getInterfaces() omits
	 * interfaces that are inherited from a superclass.
	 */
	private Object initProxy(Object obj) {
		// The target has to be stored before the proxy is used, because invoke reads it back on
		// this same thread. Each initProxy call replaces the previous target, so it applies to the
		// proxied call made right after it.
		mTarget.set(obj);
		return Proxy.newProxyInstance(obj.getClass().getClassLoader(), obj.getClass().getInterfaces(), this);
	}

	@Override
	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object result = null;
		// The proxy argument is ignored. The call goes to the target initProxy bound most recently
		// on this thread; the target's own exception reaches the caller unwrapped.
		try {
			result = method.invoke(mTarget.get(), args);
		} catch (InvocationTargetException e) {
			// Rethrowing the cause matters for checked exceptions: if the
			// InvocationTargetException escaped invoke, Proxy would wrap it in
			// UndeclaredThrowableException, since interface methods do not declare it.
			throw e.getCause();
		}
		return result;
	}

	/**
	 * The three getters share one pattern: check the field, create the implementation once, return
	 * it. Every delegating method below calls one of them right before initProxy.
	 */
	private GameApp getGameAppImpl() {
		if (mGameAppImpl == null) {
			mGameAppImpl = new GameAppImpl();
		}
		return mGameAppImpl;
	}

	private GameSystem getGameSystemImpl() {
		if (mGameSystemImpl == null) {
			mGameSystemImpl = new GameSystemImpl();
		}
		return mGameSystemImpl;
	}

	private GameCommon getGameCommonImpl() {
		if (mGameCommonImpl == null) {
			mGameCommonImpl = new GameCommonImpl();
		}
		return mGameCommonImpl;
	}

	@Override
	public final void init(Context context, OnInitListener onInitListener) {
		// Both checks run before any implementation object is created. A non-null Context that is
		// not an Activity, such as an application context, fails the second check and also throws
		// IllegalArgumentException.
		if (context == null || onInitListener == null) {
			throw new IllegalArgumentException("Context and OnInitListener and currentActivity all can't be null！");
		} else if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("Context should be instance of Activity！");
		}
		((GameApp) initProxy(getGameAppImpl())).init(context, onInitListener);
	}

	@Override
	public final void initAppInfo(Activity activity, int appId, String partnerId) {
		((GameApp) initProxy(getGameAppImpl())).initAppInfo(activity, appId, partnerId); 
		// Direction, height fraction, drag flag and type are copied into the controller only here,
		// after the implementation call returns. So setDirection, setDirectionY and
		// setFloatViewMenuHorizontal must come before initAppInfo to affect the float view.
		FloatViewController.getInstance().configure(mDirection, mDirectionY, mCanAdsorbMove, mFloatViewType);
		// Builds the FloatViewManager config from the values configured on the line above; see
		// FloatViewController for how the drag flag is passed.
		FloatViewController.getInstance().showFloatView();
	}

	@Override
	public final int getChannelId(Context context) {
		return ((GameApp) initProxy(getGameAppImpl())).getChannelId(context);
	}

	/**
	 * Synchronized on the singleton, as is getLoginStatus. No other method here takes that lock,
	 * so these two exclude only each other.
	 */
	@Override
	public final synchronized Account getCurrentAccount(Context context) {
		return ((GameCommon) initProxy(getGameCommonImpl())).getCurrentAccount(context);
	}

	@Override
	public final synchronized int getLoginStatus(Context context) {
		return ((GameCommon) initProxy(getGameCommonImpl())).getLoginStatus(context);
	}

	@Override
	public final void setLoginListener(OnLoginListener onLoginListener) {
		((GameCommon) initProxy(getGameCommonImpl())).setLoginListener(onLoginListener);
	}

	@Override
	public final void setOnRegisterSuccessListener(OnRegisterSuccessListener onRegisterSuccessListener) {
		((GameCommon) initProxy(getGameCommonImpl())).setOnRegisterSuccessListener(onRegisterSuccessListener);
	}

	@Override
	public final void loginForGame(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context);
	}

	@Override
	public final void loginForGame(Context context, boolean isLandscape) {
		((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context, isLandscape);
	}

	@Override
	public final void loginForGame(Context context, OnLoginListener onLoginListener) {
		((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context, onLoginListener);
	}

	@Override
	public final void loginForGame(Context context, OnLoginListener onLoginListener, boolean isLandscape) {
		((GameCommon) initProxy(getGameCommonImpl())).loginForGame(context, onLoginListener, isLandscape);
	}

	@Override
	public final void logoutAccount(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).logoutAccount(context);
	}

	@Override
	public final void startAccountHome(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).startAccountHome(context);
	}

	@Override
	public final void startAccountForum(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).startAccountForum(context);
	}

	@Override
	public final void startCustomerForum(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).startCustomerForum(context);
	}

	@Override
	public final void startCustomer(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).startCustomer(context);
	}

	@Override
	public final void payment(Context context, EvdavanOrder order, OnPayProcessListener onPayProcessListener) {
		((GameCommon) initProxy(getGameCommonImpl())).payment(context, order, onPayProcessListener);
	}

	@Override
	public final void openPolicyOnWebView(Context context, String title) {
		((GameCommon) initProxy(getGameCommonImpl())).openPolicyOnWebView(context, title);
	}

	@Override
	public final void openPickerToShare(Context context, String filter_desc, String target_url, String title, String desc,
			String image_url, OnShareListener listener) {
		((GameCommon) initProxy(getGameCommonImpl())).openPickerToShare(context, filter_desc, target_url, title,
				desc, image_url, listener);
	}

	@Override
	public final void shareToSinaWeibo(Context context, String text, String url) {
		((GameCommon) initProxy(getGameCommonImpl())).shareToSinaWeibo(context, text, url);
	}

	@Override
	public final void shareToSinaWeibo(Context context, String text, String url, OnShareListener listener) {
		((GameCommon) initProxy(getGameCommonImpl())).shareToSinaWeibo(context, text, url, listener);
	}

	@Override
	public final void initWeixin(Context context, String appId) {
		((GameCommon) initProxy(getGameCommonImpl())).initWeixin(context, appId);
	}

	@Override
	public final void shareToWeixinFriend(Context context, String text, String url, String urlTitle, String urlDesp) {
		((GameCommon) initProxy(getGameCommonImpl())).shareToWeixinFriend(context, text, url, urlTitle, urlDesp);
	}

	@Override
	public final void shareToWeixinCommunity(Context context, String text, String url, String urlTitle, String urlDesp) {
		((GameCommon) initProxy(getGameCommonImpl())).shareToWeixinCommunity(context, text, url, urlTitle, urlDesp);
	}

	@Override
	public final void doTortatixLogin(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).doTortatixLogin(context);
	}

	@Override
	public final void doTortatixLogin(Context context, OnLoginListener listener) {
		((GameCommon) initProxy(getGameCommonImpl())).doTortatixLogin(context, listener);
	}

	@Override
	public final void doEvdavanLogin(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).doEvdavanLogin(context);
	}

	@Override
	public final void doEvdavanLogin(Context context, OnLoginListener onLoginListener) {
		((GameCommon) initProxy(getGameCommonImpl())).doEvdavanLogin(context, onLoginListener);
	}

	@Override
	public final void getValidAccount(Context context, final OnValidAccountListener listener) {
		((GameCommon) initProxy(getGameCommonImpl())).getValidAccount(context, listener);
	}

	@Override
	public final String getExternalInviteUrl(Context context) {
		return ((GameCommon) initProxy(getGameCommonImpl())).getExternalInviteUrl(context);
	}

	@Override
	public final boolean isHasBindCellphone(Context context) {
		return ((GameCommon) initProxy(getGameCommonImpl())).isHasBindCellphone(context);
	}

	@Override
	public final boolean isHasBindEmail(Context context) {
		return ((GameCommon) initProxy(getGameCommonImpl())).isHasBindEmail(context);
	}

	@Override
	public final boolean isHasIdentification(Context context) {
		return ((GameCommon) initProxy(getGameCommonImpl())).isHasIdentification(context);
	}

	@Override
	public final void identification(Context context, OnIdentificationListener onIdentificationListener) {
		((GameCommon) initProxy(getGameCommonImpl())).identification(context, onIdentificationListener);
	}

	@Override
	public final void verifyPhoneState(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).verifyPhoneState(context);
	}

	/**
	 * Goes to NetworkUtil2 directly instead of through a proxy, so invoke plays no part in this
	 * call.
	 */
	public final void setOpenWifiPowerLock(Context context, boolean open) {
		NetworkUtil2.getInstance(context).setOpenWifiPowerLock(open);
	}

	public final AbstractFloatView.Direction getDirection() {
		return mDirection;
	}

	/**
	 * Only stored; it takes effect at the next initAppInfo, which passes it to
	 * FloatViewController.configure.
	 */
	public final void setDirection(AbstractFloatView.Direction direction) {
		mDirection = direction;
	}

	public final float getDirectionY() {
		return mDirectionY;
	}

	/**
	 * Only stored until initAppInfo, like the direction. With the default 0.2 the view rests at
	 * one fifth of the height.
	 */
	public final void setDirectionY(float directionY) {
		this.mDirectionY = directionY;
	}

	/**
	 * Description：设置悬浮窗吸附是否支持移动.
	 */
	public final void setCanAdsorbMove(boolean canAdsorbMove) {
		// Unlike the other float view setters, this one also pushes the value to the controller at
		// once. The controller counts that call, which stops it from inverting the flag in
		// showFloatView. Example: with the default true and no call here, the config gets false.
		// After setCanAdsorbMove(true) it gets true.
		mCanAdsorbMove = canAdsorbMove;
		FloatViewController.getInstance().setCanAdsorbMove(mCanAdsorbMove);
	}

	public final boolean getCanAdsorbMove() {
		return mCanAdsorbMove;
	}

	/**
	 * 使用小悬浮窗，小悬浮窗不支持横向菜单.
	 */
	public final void setUseSmallFloatView(boolean isUseSmallFloatView) {
		mIsUseSmallFloatView = isUseSmallFloatView;
	}

	/**
	 * 设置悬浮窗菜单是否为横向布局.
	 */
	public final void setFloatViewMenuHorizontal(Context context, boolean isHorizontal) {
		// Checked first, so a null context throws and leaves the stored flag and type unchanged.
		if (context == null) {
			throw new IllegalArgumentException(" Context can't be null ! ");
		}
		mIsFloatViewMenuHorizontal = isHorizontal;
		// The type is chosen from the small-view flag as it stands now. Example: small view on and
		// horizontal true gives type 3 plus a toast. Small view on and horizontal false also gives
		// 3. Small view off gives 1 for horizontal or FloatViewType.LARGE_VERTICAL for vertical.
		if (mIsUseSmallFloatView) {
			if (isHorizontal) {
				mFloatViewType = 3;
				ToastUtil.show(context, ResourceUtil.getString(context, "lib_EvdavanPlatform_not_support"));
			} else {
				mFloatViewType = 3;
			}
		} else {
			if (isHorizontal) {
				mFloatViewType = 1;
			} else {
				mFloatViewType = FloatViewType.LARGE_VERTICAL;
			}
		}
	}

	/**
	 * GameSystem calls follow the same pattern as the GameCommon ones, through the lazily created
	 * GameSystemImpl.
	 */
	@Override
	public final void setHideFloatView(Activity hideFloatViewActivity, String hideFlag, boolean isZoomEnable) {
		((GameSystem) initProxy(getGameSystemImpl())).setHideFloatView(hideFloatViewActivity, hideFlag, isZoomEnable);
	}

	@Override
	public final void setFullScreen(Context context, boolean isFullScreen) {
		((GameSystem) initProxy(getGameSystemImpl())).setFullScreen(context, isFullScreen);
	}

	@Override
	public final boolean isFullScreen(Context context) {
		return ((GameSystem) initProxy(getGameSystemImpl())).isFullScreen(context);
	}

	@Override
	public final void setDebugMode(Context context, boolean isDebug) {
		((GameSystem) initProxy(getGameSystemImpl())).setDebugMode(context, isDebug);
	}

	@Override
	public final void onCreate(String activityName) {
		((GameSystem) initProxy(getGameSystemImpl())).onCreate(activityName);
	}

	@Override
	public final void onResume(Activity activity, String activityName) {
		((GameSystem) initProxy(getGameSystemImpl())).onResume(activity, activityName);
	}

	@Override
	public final void onPause(Activity activity, String activityName) {
		((GameSystem) initProxy(getGameSystemImpl())).onPause(activity, activityName);
	}

	@Override
	public final void onAttachedToWindow(Activity activity, String activityName) {
		((GameSystem) initProxy(getGameSystemImpl())).onAttachedToWindow(activity, activityName);
	}

	@Override
	public final void onDestroy(String activityName) {
		((GameSystem) initProxy(getGameSystemImpl())).onDestroy(activityName);
	}

	@Override
	public final String getDeviceId(Context context) {
		return ((GameSystem) initProxy(getGameSystemImpl())).getDeviceId(context);
	}

	@Override
	public final void hidePersonChargeInfo(Context context, boolean hidePersonChargeInfo) {
		((GameSystem) initProxy(getGameSystemImpl())).hidePersonChargeInfo(context, hidePersonChargeInfo);
	}

	@Override
	public final boolean isHidePersonChargeInfo(Context context) {
		return ((GameSystem) initProxy(getGameSystemImpl())).isHidePersonChargeInfo(context);
	}

	/**
	 * Routed to the GameCommon implementation, not to GameSystem like the methods around it.
	 */
	@Override
	public final boolean isCurrentAccountTemporary(Context context) {
		return ((GameCommon) initProxy(getGameCommonImpl())).isCurrentAccountTemporary(context);
	}

	@Override
	public final void startBindOrChangeBindPhone(Context context) {

		// Checked before any proxy call, so a null context throws IllegalArgumentException without
		// creating or binding an implementation.
		if (context == null) {
			throw new IllegalArgumentException("Context can't be null!");
		}

		((GameCommon) initProxy(getGameCommonImpl())).startBindOrChangeBindPhone(context);
	}

	@Override
	public final void setRoleAndServer(Context context, String roleId, String roleName, int serverId, String serverName) {

		// serverId is not checked, so 0 or a negative id passes. The context must be non-null, and
		// roleId, roleName and serverName are rejected when StringUtil.isEmpty reports them empty.
		if (context == null || StringUtil.isEmpty(roleId) || StringUtil.isEmpty(roleName) || StringUtil.isEmpty(serverName)) {
			throw new IllegalArgumentException("Role and server info can't be null!");
		}

		((GameCommon) initProxy(getGameCommonImpl())).setRoleAndServer(context, roleId, roleName, serverId, serverName);
	}

	@Override
	public final void startScanCode(Context context) {
		((GameCommon) initProxy(getGameCommonImpl())).startScanCode(context);
	}

	/**
	 * Description：注册多个广播.
	 * <br/>注册的广播均为local广播
	 * 
	 */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, String[] actions) {
		IntentFilter filter = new IntentFilter();
		// With null or zero-length actions it returns before touching LocalBroadcastManager, so
		// the receiver is not registered.
		if (actions == null || actions.length == 0) {
			return;
		}

		for (String action : actions) {
			// Empty entries are skipped. If every entry is empty, the receiver is still
			// registered, with a filter that lists no action.
			if (!StringUtil.isEmpty(action)) {
				filter.addAction(action);
			}
		}

		// One filter holds all the given actions, so this single receiver gets local broadcasts
		// for each of them within this process.
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

	}

	/**
	 * Description：取消注册多个广播.
	 */
	public static void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
		// Removes the receiver together with every action it was registered for through
		// registerReceiver.
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	/**
	 * 初始化监听器.
	 */
	public interface OnInitListener {
		/**
		 * Description：初始化完成后调用.
		 */
		public void initFinished(int result);
	}

	/**
	 * 注册监听器.
	 */
	public interface OnRegisterSuccessListener {
		/**
		 * Description：注册成功后调用.
		 * 
		 * @param loginType 登录类型
		 * @param isNew 是否新用户
		 */
		public void onRegisterSucceeded(short loginType, boolean isNew);
	}

	/**
	 * 登录监听器.
	 */
	public interface OnLoginListener {
		/**
		 * Description：登录流程结束后调用.
		 * 
		 * @param result 结果
		 */
		public void finishLoginProgress(int result);
	}

	/**
	 * 实名认证监听器.
	 */
	public interface OnIdentificationListener {
		/**
		 * Description：实名认证完成后调用.
		 */
		public void identificationFinished();
	}

	/**
	 * 支付监听器.
	 */
	public interface OnPayProcessListener {
		/**
		 * Description：支付流程结束后调用.
		 */
		public void finishPayProcess(int result);
	}

	/**
	 * 帐号信息监听器.
	 */
	public interface OnAccountListener {

		public void onCallBack(int result);
	}

	/**
	 * 有效帐号监听器.
	 */
	public interface OnValidAccountListener {
		/**
		 * Description：获取当前有效帐号成功后的回调.
		 */
		public void onValidAccount(Account account);
	}

	/**
	 * 分享监听器.
	 */
	public interface OnShareListener {
		/**
		 * Description：分享完成后的回调.
		 */
		public void onShareCallBack(int result);
	}

}

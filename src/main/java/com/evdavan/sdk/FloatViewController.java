/*
 * Keeps the float view settings that EvdavanPlatform copies in through configure and
 * setCanAdsorbMove, and turns them into a FloatViewConfig for FloatViewManager when showFloatView
 * runs. configure has to come before showFloatView for the game's settings to apply; until then
 * the field defaults are used. The static methods pass show, hide, silent and remove requests
 * straight to FloatViewManager without reading the stored settings.
 */
package com.evdavan.sdk;

import android.app.Activity;
import android.content.Context;

import com.evdavan.sdk.bean.FloatViewType;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.floatwindow.AbstractFloatView;
import com.evdavan.sdk.floatwindow.FloatViewManager;
import com.evdavan.sdk.floatwindow.FloatViewConfig;
import com.evdavan.sdk.util.ToastUtil;

/**
 * Holds the float view settings that EvdavanPlatform pushes in, and builds the FloatViewManager
 * config from them.
 */
public final class FloatViewController {

	private AbstractFloatView.Direction direction = AbstractFloatView.Direction.LEFT;
	private float directionY = 0.2f;
	private boolean canAdsorbMove = true;
	private short floatViewType = FloatViewType.getDefaultFloatViewType();
	/**
	 * Counts setCanAdsorbMove calls; configure leaves it alone. While it is 0, showFloatView
	 * passes the inverse of canAdsorbMove.
	 */
	private int changeCount;
	private static final FloatViewController INSTANCE = new FloatViewController();

	private FloatViewController(){};

	public static FloatViewController getInstance(){
		return INSTANCE;
	}

	public final void configure(AbstractFloatView.Direction direction, float directionY, boolean canAdsorbMove, short floatViewType){
		this.direction = direction;
		this.directionY = directionY;
		this.canAdsorbMove = canAdsorbMove;
		this.floatViewType = floatViewType;
	}

	public final void showFloatView() {
		// 未调用过setCanAdsorbMove时，吸附移动标志取反传入
		FloatViewConfig config = new FloatViewConfig.Builder(floatViewType)
				.setDirection(direction).setDirectionY(directionY).setCanAdsorbMove(changeCount==0?!canAdsorbMove:canAdsorbMove).build();
		FloatViewManager.getInstance().setConfig(config);
	}

	/**
	 * Description：平台内部启动悬浮窗. 
	 */
	public static void startFloatView(Context context) {
		boolean contextError = false;
		// For any context that is not an Activity, this shows a toast and returns without asking
		// FloatViewManager to show anything.
		if (!(context instanceof Activity)){
			ToastUtil.show(context, ResourceUtil.getString(context, "lib_startFloatView_context_error"));
			contextError = true;
		}
		if (contextError){
			return;
		}

		FloatViewManager.getInstance().showFloatView(context);
	}

	/**
	 * Description：平台内部隐藏悬浮窗.
	 */
	public static void hideFloatView(Context context) {
		FloatViewManager.getInstance().hideFloatView(context);
	}

	/**
	 * Description：根据状态隐藏或显示悬浮窗. 
	 */
	public static void updateFloatView(Context context, boolean isSilent, boolean forGuide) {
		FloatViewManager.getInstance().setSilent(isSilent);
		// Silent hides the view at once. When not silent and forGuide is true, only the silent
		// flag is cleared and the view is left as it is.
		if(isSilent){
			FloatViewManager.getInstance().hideFloatView(context);
		}else{
			if(!forGuide){
				FloatViewManager.getInstance().showFloatView(context);
			}
		}
	}

	/**
	 * Description：平台内部移除悬浮窗（所在Activity销毁时）.
	 */
	public static void removeFloatView() {
		FloatViewManager.getInstance().removeFloatView();
	}

	public final void setCanAdsorbMove(boolean canAdsorbMove){
		this.canAdsorbMove = canAdsorbMove;
		changeCount++;
	}
}

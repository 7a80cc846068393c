/*
 * Builds a floating button window with six message-tip windows and two slide-out menu windows, all
 * on one WindowManager, and keeps them placed and animated. The constructor inflates every layout
 * and adds the menu and tip windows at once, then sends MSG_UPDATE_LAYOUT to the float view's
 * handler. After that, only layout params, visibility and content change. showMessage and
 * updateLayout choose one tip window from the float view's static state and its adsorb location,
 * place it through the shared messageParams, and push it with updateViewLayout. showSpreadLayout
 * and hideSpreadLayout slide the menu content by animating a padding between -spreadWidth and 0,
 * and the end of the hide animation puts the float view back in its fold-menu state.
 */
package com.evdavan.sdk.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdavan.sdk.bean.FloatMessage;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Direction;
import com.evdavan.sdk.floatwindow.AbstractFloatView.Location;
import com.evdavan.sdk.floatwindow.AbstractFloatView.State;
import com.evdavan.sdk.floatwindow.FloatAnimation.AnimationCallback;
import com.evdavan.sdk.image.ImageLoader;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;
import com.evdavan.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮框View和浮框上方消息View和状态处理
 */
public final class FloatViewGroup extends MainHandler {
    
    /**
     * 展开栏的View
     */
    private ViewGroup spreadRightView;
    /**
     * 展开栏的View
     */
    private ViewGroup spreadLeftView;

    /**
     * 消息的View
     */
    private ViewGroup messageLeftView;
    /**
     * 消息的View
     */
    private ViewGroup messageRightView;
    /**
     * 左上角消息的View
     */
    private ViewGroup messageLeftTopView;
    /**
     * 左下角消息的View
     */
    private ViewGroup messageLeftBottomView;
    /**
     * 右上角消息的View
     */
    private ViewGroup messageRightTopView;
    /**
     * 右下角消息的View
     */
    private ViewGroup messageRightBottomView;
    /**
     * 展开栏
     */
    private SpreadLinearLayout spreadContent;

    /**
     * Copy of rootView set in the constructor and read only by isViewAttached. Nothing in this
     * class clears it, so isViewAttached reports true once construction finishes.
     */
    private View floatRootView;

    /**
     * 消息的View
     */
    private View messageView;

    /**
     * One params object serves both spread windows and another serves all six tip windows.
     * Changing a position here moves only the window that is next passed to updateViewLayout with
     * it.
     */
    private WindowManager.LayoutParams spreadParams;
    private WindowManager.LayoutParams messageParams;
    
    /**
     * Static, so it is shared by every instance. It is measured from spreadLeftView on the first
     * showSpreadLayout that sees a non-zero width. Until the view has been laid out, getWidth
     * gives 0 and the measurement is tried again on the next call.
     */
    private static int spreadWidth;
    /**
     * Filled by playBounceAnimation and emptied by stopBounceAnimation. Sets that have already
     * finished stay in the list until then.
     */
    private List<android.animation.AnimatorSet> animatorSets = new ArrayList<android.animation.AnimatorSet>();
    
    /**
     * Bounces messageView, the view most recently taken from spreadContent by showSpreadLayout.
     * Each object started here is kept in animatorSets so that stopBounceAnimation can reach it
     * and clear the list.
     */
    public void playBounceAnimation() {
        // The list holds only messageView, so the loop below runs once per call.
        final List<View> views = new ArrayList<View>(2);
		views.add(messageView);
		
		// Made visible before the animation starts so the scaling can be seen. stopBounceAnimation
		// hides it again.
		messageView.setVisibility(View.VISIBLE);
		for (View v : views) {
			android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
			// Keyframes run 1.0, 1.2, 1.0, 2.02, 1.0 and are evenly spaced over the 1000 ms set in
			// setupAnimator, so each of the four steps takes 250 ms.
			android.animation.ObjectAnimator bounceAnimX = android.animation.ObjectAnimator.ofFloat(v, "scaleX",
					new float[]{1.0f, 1.2f, 1.0f, 2.02f, 1.0f});
			android.animation.ObjectAnimator bounceAnimY = android.animation.ObjectAnimator.ofFloat(v, "scaleY",
					new float[]{1.0f, 1.2f, 1.0f, 2.02f, 1.0f});

			setupAnimator(bounceAnimX);
			setupAnimator(bounceAnimY);

			// X and Y scale are played together so the view grows evenly in both directions.
			animatorSet.play(bounceAnimX).with(bounceAnimY);

			animatorSet.start();
			// Kept so that a later stopBounceAnimation can cancel it.
			animatorSets.add(animatorSet);
		}
    }
    
    /**
     * Goes through every object collected by playBounceAnimation, then empties the list, so a
     * later play starts from an empty list. It also hides messageView, so showSpreadLayout must
     * have set it first.
     */
    public void stopBounceAnimation() {
        for (android.animation.AnimatorSet animatorSet : animatorSets) {
            animatorSet.cancel();
        }
        animatorSets.clear();
        messageView.setVisibility(View.GONE);
    }

	/**
	 * setupStartValues and setupEndValues read the target's current scale into the first and last
	 * keyframes. The bounce therefore begins and ends at whatever scale the view has when the
	 * animation is built.
	 */
	private static void setupAnimator(android.animation.ObjectAnimator anim) {
		anim.setupStartValues();
		anim.setupEndValues();
		anim.setDuration(1000L);
	}

    /**
     * 构造函数
     * 
     * @param abstractFloatView
     * @param context
     * @param windowManager
     * @param direction
     * @param locationY
     *            0到1的小数，便宜位置
     */
    public FloatViewGroup(FloatView abstractFloatView, Context context,
            WindowManager windowManager, Direction direction,float locationY) {
        // screenWidth, screenHeight, layoutParams and rootView used below are inherited fields,
        // not declared in this class.
        super(abstractFloatView);
        this.context = context;
        this.windowManager = windowManager;
        initContext(context);
        // The inflated float button layout. The WindowManager.LayoutParams built below are applied
        // to it later through updateViewLayout.
        this.rootView = (RelativeLayout) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_view_floatview"), null);
        floatRootView = rootView;

        floatViewBg1 = rootView.findViewById(ResourceUtil.getIdentifier(context, "floatViewBg1",
                "id"));
        floatViewBg2 = rootView.findViewById(ResourceUtil.getIdentifier(context, "floatViewBg2",
                "id"));
        floatViewBg3 = rootView.findViewById(ResourceUtil.getIdentifier(context, "floatViewBg3",
                "id"));

        // FLAG_NOT_FOCUSABLE keeps key input with the window underneath. LEFT|TOP gravity means x
        // and y are measured from the top-left corner.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.type = LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // A right-docked button starts at x = screenWidth, a left-docked one at x = 0.
        layoutParams.x = direction == Direction.RIGHT ? screenWidth : 0;
        // locationY is a fraction of the screen height. For example, screenHeight 1920 with
        // locationY 0.25 gives y = 480. A value of 0 or less, or above 1, puts the button at y =
        // 0.
        if(locationY <= 0 ||locationY > 1){
            layoutParams.y = 0;
        }else{
            layoutParams.y = (int)(screenHeight * locationY);
        }
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

      //弹出栏展开框大小和位置参数
      spreadParams = new LayoutParams();
      spreadParams.format = PixelFormat.RGBA_8888;
      // Both spread layouts share this one params object, and they are MATCH_PARENT wide.
      // showSpreadLayout rewrites its gravity, x and y before every update.
      spreadParams.type = LayoutParams.LAST_SUB_WINDOW;
      spreadParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
      spreadParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      spreadParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      spreadParams.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

      // Both spread windows are attached here and stay attached until removeSpreadViews. Showing
      // and hiding them is done with visibility only.
      spreadRightView = (ViewGroup) LayoutInflater.from(context).inflate(
              ResourceUtil.getLayoutId(context, "lib_view_floatview_spread_right"), null);
      windowManager.addView(spreadRightView, spreadParams);
      spreadLeftView = (ViewGroup) LayoutInflater.from(context).inflate(
              ResourceUtil.getLayoutId(context, "lib_view_floatview_spread_left"), null);
      windowManager.addView(spreadLeftView, spreadParams);

        //消息栏大小和位置参数
        messageParams = new LayoutParams();
        messageParams.format = PixelFormat.RGBA_8888;
        messageParams.type = LayoutParams.TYPE_APPLICATION_PANEL;
        messageParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A fixed tip size given in dp. The gravity and x/y for it are only set later, by
        // setLayoutPosition.
        messageParams.width = DensityUtil.dip2px(context, 215);
        messageParams.height = DensityUtil.dip2px(context, 50);
        messageParams.softInputMode = LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        messageLeftView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_view_floatview_messagelayout_left"), null);
        // Every tip window is added with the same params object, before any gravity or offset has
        // been chosen. updateFloatPosition places them later.
        windowManager.addView(messageLeftView, messageParams);
        messageRightView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_view_floatview_messagelayout_right"), null);
        windowManager.addView(messageRightView, messageParams);
        
        messageLeftTopView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_view_floatview_messagelayout_left_top"), null);
        windowManager.addView(messageLeftTopView, messageParams);
        messageLeftBottomView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_view_floatview_messagelayout_left_bottom"), null);
        windowManager.addView(messageLeftBottomView, messageParams);
        
        messageRightTopView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_view_floatview_messagelayout_right_top"), null);
        windowManager.addView(messageRightTopView, messageParams);
        messageRightBottomView = (ViewGroup) LayoutInflater.from(context).inflate(
                ResourceUtil.getLayoutId(context, "lib_view_floatview_messagelayout_right_bottom"), null);
        windowManager.addView(messageRightBottomView, messageParams);
        
        // Sends MSG_UPDATE_LAYOUT to the float view's handler. showMessage and updateLayout drop
        // pending MSG_UPDATE_LAYOUT messages when updating a message window fails.
        this.abstractFloatView.getHandler().sendMessage(
        		this.abstractFloatView.getHandler().obtainMessage(FloatView.MSG_UPDATE_LAYOUT));
        
        this.abstractFloatView.sendMessageTipShowMsg(this.abstractFloatView.getHandler());
        
    }


    /**
     * Only changes messageParams. Nothing moves on screen until updateViewLayout is called with a
     * tip window.
     */
    private void setLayoutPosition(int gravity, int x, int y) {
        messageParams.gravity = gravity;
        messageParams.x = x;
        messageParams.y = y;
    }
    
    /**
     * 更新消息提示的位置
     */
    private void updateFloatPosition(Direction direction) {
        //非激活状态
        if (FloatView.sCurrentState == State.INACTIVE_STATE) {
            // In the inactive state the tip sits 47 dp in from the docking edge, at the button's
            // y. With RIGHT gravity, x counts inward from the right edge.
            int gravity = Gravity.LEFT | Gravity.TOP;
            if (direction == Direction.RIGHT) {
                gravity = Gravity.RIGHT | Gravity.TOP;
            }
            int x = DensityUtil.dip2px(context, 47);
            int y = layoutParams.y;
            setLayoutPosition(gravity, x, y);
            
        } else {
            // In the active state the offsets depend on where the button is docked. For example,
            // at LEFT_BOTTOM with the button at y 800, a tip height of 150 and a button height of
            // 120, y = 800 - 150 - 120 - 5 = 525. The edge cases use the button's width as x,
            // which puts the tip beside it. Heights come from the last layout pass, so a window
            // that has not yet been laid out adds 0.
            Location location = abstractFloatView.getAdsorbState().getLocation();
			if (location == Location.LEFT_TOP) {
				int x = 0;
				int y = layoutParams.y +
						messageLeftTopView.getHeight();
				setLayoutPosition(Gravity.LEFT | Gravity.TOP, x, y);
			}
			if (location == Location.LEFT_EDGE) {
				int x = rootView.getWidth();
				int y = layoutParams.y;
				setLayoutPosition(Gravity.LEFT | Gravity.TOP, x, y);
			}
			if (location == Location.LEFT_BOTTOM) {
				int x = 0;
				int y = layoutParams.y -
						messageLeftBottomView.getHeight() - rootView.getHeight() - 5;
				setLayoutPosition(Gravity.LEFT | Gravity.TOP, x, y);
			}
			if (location == Location.RIGHT_TOP) {
				int x = 0;
				int y = layoutParams.y +
						messageRightTopView.getHeight();
				setLayoutPosition(Gravity.RIGHT | Gravity.TOP, x, y);
			}
			if (location == Location.RIGHT_EDGE) {
				int x = rootView.getWidth();
				int y = layoutParams.y;
				setLayoutPosition(Gravity.RIGHT | Gravity.TOP, x, y);
			}
			if (location == Location.RIGHT_BOTTOM) {
				int x = 0;
				int y = layoutParams.y -
						messageRightBottomView.getHeight() - rootView.getHeight();
				setLayoutPosition(Gravity.RIGHT | Gravity.TOP, x, y);
			}
        }
    }
    
    /**
     * 显示消息提示
     */
    protected void showMessage(Direction direction, FloatMessage floatMessage) {
    	
    	// Message type 8 is shown as a login tip. It gets the yellow backgrounds and a red title,
    	// and it skips refreshState.
    	boolean isLoginTip = (floatMessage.getMessageType() == 8) ? true : false;
        //消息背景和消息图标显示
        //非激活状态
        ViewGroup msgLayout = null;
        String bg = null;
        // The choice of window and background matches the locations used in updateFloatPosition.
        // In the active state, any location not listed falls through to the right-side window.
        if (FloatView.sCurrentState == State.INACTIVE_STATE) {
			if (direction == Direction.RIGHT) {
				msgLayout = messageRightView;
				bg = "lib_floatwindows_bg_right";
				if(isLoginTip)
					bg = "lib_floatwindows_bg_right_yellow";
			} else {
				msgLayout = messageLeftView;
				bg = "lib_floatwindows_bg_left";
				if(isLoginTip)
					bg = "lib_floatwindows_bg_left_yellow";
			}
        } else {
        	Location location = abstractFloatView.getAdsorbState().getLocation();
			if (location == Location.LEFT_TOP) {
				msgLayout = messageLeftTopView;
				bg = isLoginTip ? "lib_floatwindows_bg_top_yellow" : "lib_floatwindows_bg_top";
			}
			else if (location == Location.LEFT_BOTTOM) {
				msgLayout = messageLeftBottomView;
				bg = isLoginTip ? "lib_floatwindows_bg_bottom_yellow" : "lib_floatwindows_bg_bottom";
			}
			else if (location == Location.LEFT_EDGE) {
				msgLayout = messageLeftView;
				bg = "lib_floatwindows_bg_left";
				if(isLoginTip)
					bg = "lib_floatwindows_bg_left_yellow";
			}
			else if (location == Location.RIGHT_TOP) {
				msgLayout = messageRightTopView;
				bg = isLoginTip ? "lib_floatwindows_bg_top_right_yellow" : "lib_floatwindows_bg_top_right";
			}
			else if (location == Location.RIGHT_BOTTOM) {
				msgLayout = messageRightBottomView;
				bg = isLoginTip ? "lib_floatwindows_bg_bottom_right_yellow" : "lib_floatwindows_bg_bottom_right";
			}
			else {
				msgLayout = messageRightView;
				bg = "lib_floatwindows_bg_right";
				if(isLoginTip)
					bg = "lib_floatwindows_bg_right_yellow";
			}
		}
        
        //重置背景，保留原有padding
        View linear = msgLayout.findViewById(ResourceUtil.getViewId(context, "message_content"));
    	// setBackgroundResource can replace the padding with the drawable's own padding. The four
    	// values are saved first and restored straight after.
    	int paddingTop = linear.getPaddingTop();
		int paddingBottom = linear.getPaddingBottom();
		int paddingLeft = linear.getPaddingLeft();
		int paddingRight = linear.getPaddingRight();
        linear.setBackgroundResource(
                ResourceUtil.getDrawableId(context, bg));
        linear.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        
        
    	if(msgLayout == null){
			return;
		}

        //消息图标显示
		ImageView tipIcon = (ImageView)msgLayout.findViewById(ResourceUtil.getViewId(context, "tip_icon"));
		// The icon is shown and loaded only for a non-empty URL. Otherwise it is set to GONE so it
		// takes up no space.
		if(!StringUtil.isEmpty(floatMessage.getIconUrl())){
			// 加载图片
			tipIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance(context).display(tipIcon, floatMessage.getIconUrl());
			
		}
		else {
			tipIcon.setVisibility(View.GONE);
		}

        //消息标题和消息内容显示
		((TextView)msgLayout.findViewById(ResourceUtil.getViewId(context, "title"))).setText(floatMessage.getTitle());
		if(isLoginTip){//标题文字设为红色  "＃D45C51"
			((TextView)msgLayout.findViewById(ResourceUtil.getViewId(context, "title"))).setTextColor(Color.parseColor("#D45C51"));
		}
		else {
			((TextView)msgLayout.findViewById(ResourceUtil.getViewId(context, "title"))).setTextColor(Color.parseColor("#242424"));
		}
		((TextView)msgLayout.findViewById(ResourceUtil.getViewId(context, "content"))).setText(floatMessage.getContent());
        // The position is worked out after the content is set, and it reads the tip heights from
        // the window's last layout pass.
        updateFloatPosition(direction);
        if(!isLoginTip)
		    refreshState();
        // updateViewLayout throws IllegalArgumentException for a view that is not attached to the
        // window manager, for example after removeMessageViews. Pending MSG_UPDATE_LAYOUT is then dropped.
        try {
            // The same messageParams just filled by updateFloatPosition is applied to the chosen
            // tip window only.
            windowManager.updateViewLayout(msgLayout, messageParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            abstractFloatView.getHandler().removeMessages(FloatView.MSG_UPDATE_LAYOUT);
        }
    }
    
    
    @Override
    public void updateLayout() {
        // Returns early while isViewAttached is false. After construction, floatRootView makes
        // that check pass.
        if (!isViewAttached()) {
            return;
        }
        
        // Recomputes messageParams from the current direction and state before the window is
        // chosen below.
        updateFloatPosition(abstractFloatView.mCurrentDirection);

        try {
        	
        	// For the six listed locations, the selection matches showMessage, so the window moved
        	// here is the same one that displays the tip.
        	ViewGroup curr = null;
			Direction direction = abstractFloatView.mCurrentDirection;
	        //非激活状态
	        if (FloatView.sCurrentState == State.INACTIVE_STATE) {
				if (direction == Direction.RIGHT) {
					curr = messageRightView;
				} else {
					curr = messageLeftView;
				}
	        } else {
	        	Location location = abstractFloatView.getAdsorbState().getLocation();
				if (location == Location.LEFT_TOP) {
					curr = messageLeftTopView;
				}
				else if (location == Location.LEFT_EDGE) {
					curr = messageLeftView;
				}
				else if (location == Location.LEFT_BOTTOM) {
					curr = messageLeftBottomView;
				}
				else if (location == Location.RIGHT_TOP) {
					curr = messageRightTopView;
				}
				else if (location == Location.RIGHT_EDGE) {
					curr = messageRightView;
				}
				else if (location == Location.RIGHT_BOTTOM) {
					curr = messageRightBottomView;
				}
			}
			windowManager.updateViewLayout(curr, messageParams);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            abstractFloatView.getHandler().removeMessages(FloatView.MSG_UPDATE_LAYOUT);
        }
    }

    @Override
    public boolean isViewAttached() {
        return floatRootView != null;
    }

    @Override
    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * 移除打开展开栏的View
     */
    public void removeSpreadViews() {
        // A view added to the WindowManager has a non-null parent. Checking it makes repeated
        // calls remove each window only once. removeViewImmediate detaches the window
        // synchronously.
        if (spreadLeftView.getParent() != null) {
            windowManager.removeViewImmediate(spreadLeftView);
        }
        if (spreadRightView.getParent() != null) {
            windowManager.removeViewImmediate(spreadRightView);
        }
    }

    
    /**
     * 移除显示消息提示的View
     */
    public void removeMessageViews() {
    	// The same attached-only removal, applied to each of the six tip windows.
    	if (messageLeftView.getParent() != null) {
    		windowManager.removeViewImmediate(messageLeftView);
        }
        if (messageRightView.getParent() != null) {
            windowManager.removeViewImmediate(messageRightView);
        }
        if (messageLeftTopView.getParent() != null) {
        	windowManager.removeViewImmediate(messageLeftTopView);
        }
        if (messageLeftBottomView.getParent() != null) {
        	windowManager.removeViewImmediate(messageLeftBottomView);
        }
        if (messageRightTopView.getParent() != null) {
        	windowManager.removeViewImmediate(messageRightTopView);
        }
        if (messageRightBottomView.getParent() != null) {
        	windowManager.removeViewImmediate(messageRightBottomView);
        }
    }

    /**
     * 
     * title: startTranslateAnimation
     * description: 执行浮框平移动画
     * @param view 执行动画的View
     * @param toXDelta X方向位移
     * @param toYDelta Y方向位移
     * @param callback 动画结束时处理浮框图标
     * @return void
     */
    public void startTranslateAnimation(final View view,
            final float toXDelta, final float toYDelta,
            final AnimationCallback callback) {
        // Moves the view from its place by the given deltas over 500 ms. Because fillAfter is
        // false, the drawn view returns to its start when the animation ends.
        TranslateAnimation translateAnim = new TranslateAnimation(0.0f, toXDelta, 0, toYDelta);
        translateAnim.setDuration(500);
        translateAnim.setFillAfter(false);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // On end, the normal logo is decoded and passed through the callback, and the
                // result becomes the float view's background. The view is then switched to its
                // adsorb state.
                Bitmap srcBitmap = BitmapFactory.decodeResource(context.getResources(),
                        ResourceUtil.getDrawableId(context, "lib_floatview_logo_normal"));
                Bitmap dstBitmap = callback.processBitmap(srcBitmap);
                BitmapDrawable drawable = new BitmapDrawable(context.getResources(), dstBitmap);
                abstractFloatView.getFloatView().setBackgroundDrawable(drawable);
                abstractFloatView.setState(abstractFloatView.getAdsorbState());
                // The animation does not move the window itself, so the vertical delta is added to
                // mCurrentY by hand. The horizontal delta is not recorded.
                abstractFloatView.mCurrentY += (toYDelta - 0.0f);
            }
        });
        view.startAnimation(translateAnim);
    }

    /**
     * 
     * title: showSpreadLayout
     * description: 显示弹出栏
     * @param direction  方向
     * @return void
     */
    public void showSpreadLayout(final Direction direction) {
    	// Cached on first use. See the note on the spreadWidth field.
    	if (spreadWidth == 0) {
    		spreadWidth = spreadLeftView.getWidth();
    	}
    	ViewGroup spread = null;
    	if (direction == Direction.RIGHT) {
    		spread = spreadRightView;
        } else {
        	spread = spreadLeftView;
        }
    	spread.setVisibility(View.VISIBLE);
    	// The menu is anchored to the button's side with x 0. It shares the button's y, so the two
    	// line up.
    	spreadParams.gravity = Gravity.TOP | (direction == Direction.RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        spreadParams.x = 0;
        spreadParams.y = layoutParams.y;

        // spreadContent and messageView are looked up again on each call. Later bounce and hide
        // calls therefore act on the menu that was shown most recently.
        spreadContent = (SpreadLinearLayout)spread.findViewById(ResourceUtil.getViewId(context, "spread_content"));
        messageView = spreadContent.getMessageView();
        View kefuItem = spreadContent.findViewWithTag("kefu_item_tag");
        View communityItem = spreadContent.findViewWithTag("community_item_tag");
        // The item's visibility is changed only when it differs from what FloatView.isShowKefuMenu
        // asks for. The community item is set on every call.
        if (kefuItem.getVisibility() != (FloatView.isShowKefuMenu() ? View.VISIBLE : View.GONE)) {
            LogUtil2.info("FloatViewGroup","showSpreadLayout()   change spreadLayout Item!");
            kefuItem.setVisibility(FloatView.isShowKefuMenu() ? View.VISIBLE : View.GONE);
        }
		if (!FloatView.isShowCommunityMenu()) {
			communityItem.setVisibility(View.GONE);
		}
		else {
			communityItem.setVisibility(View.VISIBLE);
		}
        // Both the menu and the button windows are pushed with their current params, which are at
        // the same y after the lines above.
        windowManager.updateViewLayout(spread, spreadParams);
        windowManager.updateViewLayout(rootView, layoutParams);

        String property_name;
        // A LEFT menu animates its right padding and a RIGHT menu its left padding. Starting at
        // -spreadWidth places the content one full width off its final spot. For example, with
        // spreadWidth 600 the padding goes from -600 to 0 over 500 ms, sliding the content into
        // place.
        if (direction == Direction.LEFT) {
            property_name = "paddingRight";
        } else {
            property_name = "paddingLeft";
        }
        int fromValue = -spreadWidth;
        int toValue = 0;
        // The animator drives the chosen padding property on spreadContent.
        android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofInt(spreadContent, property_name, new int[] {fromValue, toValue});
        animator.setDuration(500L); //设定动画执行时间
        animator.start();   //开始执行
    }
    /**
     * 
     * title: hideSpreadLayout
     * description: 隐藏弹出栏
     * @param direction  方向
     * @return void
     */
    public void hideSpreadLayout(final Direction direction) {
        // Uses the same padding property as showSpreadLayout for the same direction, so the slide
        // runs back the way it came.
        String property_name;
        if (direction == Direction.LEFT) {
            property_name = "paddingRight";
        } else {
            property_name = "paddingLeft";
        }
        // This is the reverse of showSpreadLayout: the values run from 0 to -spreadWidth.
        final int fromValue = 0;
        final int toValue = -spreadWidth;

        // It acts on spreadContent as set by the last showSpreadLayout, so that method must have
        // run first.
        android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofInt(spreadContent, property_name, new int[]{fromValue, toValue});
        animator.setDuration(500L); //设定动画执行时间
        animator.start();   //开始执行
        
        // The listener is added after start(). The end event comes in a later frame, so it still
        // receives it.
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // At the end of the animation, both menu windows are hidden whatever the
                // direction. The view then returns to the fold-menu state and touch is enabled
                // again.
                if (rootView != null) {
            		spreadLeftView.setVisibility(View.GONE);
            		spreadRightView.setVisibility(View.GONE);
            		
                    abstractFloatView.setState(abstractFloatView.getActiveFoldMenuState());
                    abstractFloatView.setCanTouch(true);
                } else {
                    // This branch is reached only when rootView is null. In that case the menus
                    // stay visible and the state is not changed.
                    LogUtil2.error("FloatViewGroup", "AbstractFloatViewGroup---mFloatViewGroup is null.");
                }
            }
        });
    }
}

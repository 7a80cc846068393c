/*
 * Provides an abstract base fragment that wraps a subclass's own content in a shared frame. The
 * frame is a root LinearLayout holding a sized ResizeLayout, which contains a title bar and a
 * content FrameLayout. The lifecycle methods call the subclass hooks in a fixed order: onCreate
 * captures the host, the platform singleton and the orientation, then calls onInitData.
 * onCreateView builds the frame, takes the content from onInitView and then calls onInitViewData,
 * and onActivityCreated calls onInitRequest. On a configuration change it closes popups, dialogs
 * and the keyboard, and unless the subclass declared one layout for both orientations it rebuilds
 * the frame between saveDataBeforeConfigurationChanged and restoreDataFromLastConfiguration.
 */
package com.evdavan.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.common.ResourceUtil;
import com.evdavan.sdk.ui.forum.PhotoSelector;
import com.evdavan.sdk.ui.view.AlertDialog;
import com.evdavan.sdk.ui.view.HiddenPopUp;
import com.evdavan.sdk.ui.view.ResizeLayout;
import com.evdavan.sdk.ui.view.TitleLayout;
import com.evdavan.sdk.util.DensityUtil;
import com.evdavan.sdk.util.LogUtil2;

/**
 * Subclasses must implement onInitView; every other on* hook is empty here and is only reached
 * through the lifecycle methods below, so overriding one changes behaviour only at that step of
 * the sequence.
 */
public abstract class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";
    
    protected static final int SOFT_KEYBOARD_SHOW = 0;//软键盘显示
    protected static final int SOFT_KEYBOARD_HIDDEN = 1;//软键盘隐藏
    
    /**
     * Values for mFragmentFlag; selectFragmentXml maps each one to a layout name, for example
     * FULL_FRAGMENT_DIALOG (2) to lib_fragment_full.
     */
    protected static final int BIG_FRAGMENT_DIALOG = 0;
    protected static final int SMALL_FRAGMENT_DIALOG = 1;
    protected static final int FULL_FRAGMENT_DIALOG = 2;
    protected static final int SMALL_FRAGMENT_DIALOG_SHARE = 3;
    
    protected LinearLayout mFragmentRootView;//根布局
    protected ResizeLayout mFragmentBaseView;//用于显示承载的Fragment
    protected FrameLayout mContentView;//显示承载的Fragment内容的view
    protected TitleLayout mTitleLayout;//当前页面标题view

    protected HiddenPopUp mHiddenMorePopUp;//更多按钮的下拉菜单
    public HiddenPopUp mHiddenSectionPopUp;//板块选择的下拉菜单
    public CorePlatform mCorePlatform;
    //确认对话框
    protected AlertDialog mConfirmDialog;
    //提示对话框
    protected AlertDialog mAlertDialog;
    protected String mAccount;
    protected InputMethodManager mInputMethodManager;
    protected LayoutInflater mInflater;
    protected ViewGroup mContainer;
    protected ProgressDialog mDialog;// 显示自定义的进度条，是一个Dialog类型，防止用户多点操作
    /**
     * mContext and mActivity both hold the activity from onCreate, so they are null before then,
     * and every resource helper below dereferences mContext.
     */
    public Context mContext;
    protected Activity mActivity;
    protected String mCountryId;
    //图片选择
    public PhotoSelector mPhotoSelector;
    /**
     * As an int field this starts at 0, which is BIG_FRAGMENT_DIALOG, so the big layout is used
     * unless setFragmentSize runs before onCreateView.
     */
    protected int mFragmentFlag;//用于设置fragment的不同尺寸，参考*_FRAGMENT_DIALOG（BIG/SMALL/FULL/SMALL_SHARE）
    /**
     * Holds a Configuration.ORIENTATION_* value; it is read once in onCreate, refreshed only in
     * onConfigurationChanged, and read by updateTitleWidth.
     */
    public int mOrientation;//屏幕朝向

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil2.debug(TAG, "onCreate");
        mContext = getActivity();
        mActivity = getActivity();
        mCorePlatform = CorePlatform.getInstance();
        mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Read here so that the first updateTitleWidth call during onCreateView already has a
        // value.
        mOrientation = getResources().getConfiguration().orientation;
        // onInitData runs before the next line, so a subclass that calls
        // setIsSameLayoutBetweenLandAndPort(true) inside onInitData is overwritten back to false.
        onInitData();
        // The field's initializer is true, but this makes false the effective starting value, so
        // the frame is rebuilt on rotation unless a subclass sets true after super.onCreate
        // returns.
        setIsSameLayoutBetweenLandAndPort(false);// 该fragment是否在横竖屏下布局一致
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil2.debug(TAG, "onCreateView");
        // The inflater and container are kept so that onConfigurationChanged can inflate a
        // replacement frame later with the same parent for its layout params.
        this.mInflater = inflater;
        this.mContainer = container;
        return initView(inflater, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil2.debug(TAG, "onSaveInstanceState");
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil2.debug(TAG, "onViewStateRestored");
    }
    
    /**
     * 功能：用于设置fragment的不同尺寸
     * 
     * @param flag 参考标记BIG/SMALL/FULL/SMALL_SHARE
     */
    protected void setFragmentSize(int flag) {
        // Takes effect only when set before onCreateView or before a rebuilding configuration
        // change, because selectFragmentXml reads the flag only while a frame is inflated.
        mFragmentFlag = flag;
    }
    
    /**
     * 功能：隐藏标题左上角的回退按钮
     */
    protected void hideTitleLeftArrow() {
        // Replaces the listener that initTitle installs, so the title's return control no longer
        // leads to onBackPressed.
        mTitleLayout.setReturnListener(null);
    }
    
    /**
     * 功能：显示标题下面的实线
     */
    protected void showSolideLine() {
        mTitleLayout.showSolideLine();
    }
    
    /**
     * 功能：隐藏标题下面的实线
     */
    protected void hideSolideLine() {
        mTitleLayout.hideSolideLine();
    }
    
    /**
     * 功能：选择fragment的尺寸布局
     * 
     * @return 选择的fragment的尺寸布局
     */
    private String selectFragmentXml() {
        String fragmentSizeType = null;
        
        // Example: a flag of 3 yields lib_fragment_small_share, and an unknown flag such as 7 is
        // logged and then falls back to lib_fragment_small below.
        switch (mFragmentFlag) {
            case BIG_FRAGMENT_DIALOG:
                fragmentSizeType = "lib_fragment_big";
                break;
            case SMALL_FRAGMENT_DIALOG:
                fragmentSizeType = "lib_fragment_small";
                break;
            case FULL_FRAGMENT_DIALOG:
                fragmentSizeType = "lib_fragment_full";
                break;
            case SMALL_FRAGMENT_DIALOG_SHARE:
                fragmentSizeType = "lib_fragment_small_share";
                break;
            default:
                Log.e(TAG, "initView: setFragmentSize error, mFragmentFlag is " + mFragmentFlag);
                break;
        }
        
        // Fragment默认是SMALL
        if (null == fragmentSizeType) {
            fragmentSizeType = "lib_fragment_small";
        }
        
        return fragmentSizeType;
    }
    
    /**
     * 功能：初始化界面
     */
    private View initView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with attachToRoot false; the returned root is handed back to the fragment
        // manager, which attaches it itself.
        mFragmentRootView = (LinearLayout) inflater.inflate(getResLayoutId("lib_fragment_base"), container, false);
        
        mFragmentBaseView = (ResizeLayout) inflater.inflate(getResLayoutId(selectFragmentXml()),
                container, false);
        // Returning true consumes every touch that reaches the frame itself, so those touches are
        // not handled by views lying beneath it.
        mFragmentBaseView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Both ids are resolved by name inside the newly inflated frame; if a name is absent,
        // findViewById yields null and the title helpers below would fail.
        mContentView = (FrameLayout) mFragmentBaseView.findViewById(ResourceUtil.getResourceId(mContext, "content_layout", "id"));
        mTitleLayout = (TitleLayout) mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
        
        // Must follow the lookup of mTitleLayout above, because initTitle and every title helper
        // dereference it.
        initTitle();
        // Called with includeActivity true, so the host must be a BaseActivity at this point; a
        // subclass can still change the background in onInitView, which runs afterwards.
        setBackgroundTransparent();
        
        //读取承载的Fragment
        View fragmentView = onInitView(mFragmentBaseView);
        // If onInitView returns null, the content layout keeps whatever children its own XML
        // inflated.
        if (null != fragmentView) {
            mContentView.removeAllViews();
            mContentView.addView(fragmentView);
        }
        
        // The root is cleared before the frame is added, so it only ever holds the current frame.
        if (null != mFragmentRootView) {
            mFragmentRootView.removeAllViews();
            mFragmentRootView.addView(mFragmentBaseView);
        }
        
        // Runs after the subclass's content is in place inside the root, so cached data can be
        // written straight into those views.
        onInitViewData();
        
        return mFragmentRootView;
    }
    
    /**
     * 功能：初始化标题
     */
    private void initTitle() {
        //设置标题回退按钮的点击事件
        mTitleLayout.setReturnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // Sets a maximum title width of 160dp in portrait and 240dp otherwise, converted to pixels
        // through DensityUtil.
        updateTitleWidth();
        showSolideLine();
        // 默认隐藏标题栏，子类可通过onInitTitle()修改
        onInitTitle(false);
    }
    
    private void updateTitleWidth() {
        // Any orientation other than portrait, including an undefined one, takes the 240dp branch.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 160));
        } else {
            mTitleLayout.setTitleMaxWidth(DensityUtil.dip2px(mContext, 240));
        }
    }
    
    /**
     * 功能：初始化fragment的标题
     * 
     * @param showTitle 是否显示标题栏
     */
    protected void onInitTitle(boolean showTitle) {
        mTitleLayout.setVisibility(showTitle ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil2.debug(TAG, "onActivityCreated");
        // Runs after onCreateView has returned, so the views created in onInitView already exist
        // when the request is started.
        onInitRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress dialog is closed before onSaveTempData, so subclass saving code does not
        // run while it is still on screen.
        dismissProgressDialog();

        onSaveTempData();
        releaseImages();
    }
    
    private void releaseImages() {
        if (mPhotoSelector != null) {
            mPhotoSelector.release();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil2.info("ConfigurationChange", "BaseFragment onConfigurationChanged() newConfig=" + newConfig);
        // Stored before updateTitleWidth so that the current title bar gets the width for the new
        // orientation even when no rebuild follows.
        mOrientation = newConfig.orientation;
        updateTitleWidth();
        
        // Popups and dialogs tied to the old views are closed before the frame may be replaced
        // beneath them.
        if (mHiddenSectionPopUp != null && mHiddenSectionPopUp.isShowing()) {
            mHiddenSectionPopUp.hidePopupWindow();
        }
        if (mHiddenMorePopUp != null && mHiddenMorePopUp.isShowing()) {
            mHiddenMorePopUp.hidePopupWindow();
        }
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        hiddenInputKeyboard();
        
        if (!mIsSameLayoutBetweenLandAndPort) {
            //子类实现，横竖屏之前保存当前的一些状态值，比如输入框输入的文字，选择的分区等
            saveDataBeforeConfigurationChanged();
            
            // Only the frame is replaced; mFragmentRootView is reused, and unlike initView this
            // path does not call setBackgroundTransparent.
            mFragmentBaseView = (ResizeLayout) mInflater.inflate(getResLayoutId(selectFragmentXml()), mContainer, false);
            mFragmentBaseView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            mContentView = (FrameLayout) mFragmentBaseView.findViewById(ResourceUtil.getResourceId(mContext, "content_layout", "id"));
            mTitleLayout = (TitleLayout) mFragmentBaseView.findViewById(getResViewId("lib_title_layout"));
            
            initTitle();
            
            //读取承载的Fragment
            View fragmentView = onInitView(mFragmentBaseView);
            if (null != fragmentView) {
                mContentView.removeAllViews();
                mContentView.addView(fragmentView);
            }
            
            if (null != mFragmentRootView) {
                mFragmentRootView.removeAllViews();
                mFragmentRootView.addView(mFragmentBaseView);
            }
            onInitViewData();
            // Runs after onInitViewData, so values restored here overwrite any defaults that
            // onInitViewData loaded into the new views.
            restoreDataFromLastConfiguration();
        }
    }
    
    /**
     * 功能：显示提示对话框
     * 
     * @param message 提示文字
     */
    protected void showAlertDialog(String message, View.OnClickListener listener) {
        // The dialog style is looked up by name, and the single button text is fixed in the code.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setTypeValue(AlertDialog.TypeValue.ALERT);
        builder.setPositiveButton("确定", listener);
        
        // Kept in a field so onConfigurationChanged can dismiss it; each call replaces the
        // reference to the previous dialog.
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
    
    /**
     * 功能：显示退出确认对话框
     * 
     * @param message 提示信息
     */
    protected void showConfirmDialog(String message) {
        // The default positive action is goBack with no result bundle.
        showConfirmDialog(message, new View.OnClickListener() {
            public void onClick(View v) {
                goBack();
            }
        });
    }
    
    /**
     * 功能：显示确认对话框
     * 
     * @param message 提示信息
     */
    public void showConfirmDialog(String message, View.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        
        builder.setPositiveButton("确定", listener);
        
        // The negative button is given a listener that does nothing, rather than null.
        builder.setNegativeButton("取消", new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }
    
    /**
     * 功能：显示确认对话框
     * 
     * @param message 提示信息
     * @param positiveText 确定按钮文字
     * @param positiveListener 确定按钮点击事件监听器
     * @param negativeText 取消按钮文字
     * @param negativeListener 取消按钮点击事件监听器
     */
    protected void showConfirmDialog(String message, String positiveText, View.OnClickListener positiveListener,
            String negativeText, View.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, getResStyleId("LibDialog"));
        builder.setAlertMessage(message);
        builder.setPositiveButton(positiveText, positiveListener);
        builder.setNegativeButton(negativeText, negativeListener);
        
        mConfirmDialog = builder.create();
        mConfirmDialog.show();
    }
    
    /**
     * 功能：处理返回操作，默认回退到上一页
     */
    public void onBackPressed() {
        goBack();
    }
    
    /**
     * 功能：回退到上一页，不带返回数据
     */
    protected void goBack() {
        goBack(null);
    }

    protected void goBack(Bundle result) {
        // If the host is not a BaseActivity, going back does nothing.
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).goBack(result);
        }
    }

    protected void finishSelf() {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).finishSelf();
        }
    }
    
    public void finishActivity() {
        // Uses the live getActivity rather than the stored mActivity, so the call does nothing
        // once the fragment is detached.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    
    /**
     * 功能：显示标题右方的弹出菜单
     * 
     * @param anchor 用于定位菜单弹出的位置的view
     */
    protected void showMenuPopUp(View anchor) {
        // The more menu is created on first use and then shown against the anchor.
        if (mHiddenMorePopUp == null) {
            // Created on first use with mContext and reused afterwards; onConfigurationChanged
            // hides it when it is showing.
            mHiddenMorePopUp = new HiddenPopUp(mContext);
        }
        
        mHiddenMorePopUp.showAndHide(anchor);
    }
    
    /**
     * 功能：切换显示到新的Fragment中
     * 
     * @param newClass 需要切换到的新的Fragment类型
     * @param bundle 额外的数据
     */
    public void switchFragment(Class<? extends Fragment> newClass, Bundle bundle) {
        ((BaseActivity) mActivity).switchFragment(newClass, bundle);
    }
    
    /**
     * 功能：切换显示到新的Fragment中
     * 
     * @param newClass 需要切换到的新的Fragment类型
     * @param bundle 额外的数据
     */
    public void switchFragment(Class<? extends Fragment> newClass, Bundle bundle, int requestCode) {
        ((BaseActivity) mActivity).switchFragment(newClass, bundle, requestCode);
    }
    
    /**
     * 功能：设置子Fragment切换返回后的结果
     * 
     * @param result 返回的结果数据
     */
    protected void onFragmentResult(Bundle result) {
    }
    
    /**
     * 功能：隐藏输入键盘
     */
    public void hiddenInputKeyboard() {
        // Returns early when the fragment is detached; mInputMethodManager itself is set in
        // onCreate.
        if (getActivity() == null) {
            return;
        }
        if (mInputMethodManager.isActive()) {
            // The decor view's window token works no matter which view holds focus;
            // HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED on screen.
            mInputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    /**
     * 功能：初始化Fragment的数据，用于Fragment首次加载时需要进行的数据初始化工作
     */
    protected void onInitData() {
    }
    
    /**
     * 功能：初始化view，需要在此函数中对页面需要显示的view进行初始化
     * 
     * @param parent 当前fragment的view对象
     * @return view对象
     */
    protected abstract View onInitView(View parent);
    
    /**
     * 功能：对Fragment的view中的数据进行初始化，例如读取缓存等
     */
    protected void onInitViewData() {
    }
    
    /**
     * 功能：向网络请求页面所需数据，在此函数中网络获取 开启异步请求
     */
    protected void onInitRequest() {
    }

    /**
     * 功能：旋转屏幕前，保存当前的一些状态值，比如输入框输入的文字，选择的分区等
     */
    protected void saveDataBeforeConfigurationChanged() {
    }

    /**
     * 功能：获取临时数据
     * 
     * @return True 已恢复 false 没有恢复临时数据
     */
    public boolean onRestoreTempData() {
        // Returning false reports that no temporary data was restored.
        return false;
    }
    
    /**
     * 功能：保存临时数据
     */
    public void onSaveTempData() {
    }

    /**
     * 功能：屏幕旋转后，从上一次屏幕旋转前的状态恢复数据
     */
    protected void restoreDataFromLastConfiguration() {
    }
    
    /**
     * 功能：根据资源名获取到对应的资源id
     * 
     * @param name 资源名
     * @param type 资源类型
     * @return 当前Fragment中该名字的资源对应的id
     */
    public int getResId(String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists in the app
        // package, and the other lookup helpers below share this behaviour.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
    
    /**
     * 功能：根据资源名获取到对应的style id
     * 
     * @param name 资源名
     * @return 当前Fragment中该名字的资源对应的id
     */
    protected int getResStyleId(String name) {
        return mContext.getResources().getIdentifier(name, "style", mContext.getPackageName());
    }
    
    /**
     * 功能：根据资源名获取到对应的dimen的值
     * 
     * @param name 资源名
     * @return dimen的数字值
     */
    protected float getResDimension(String name) {
        // getDimension returns a pixel value already scaled by the display metrics, and it throws
        // Resources.NotFoundException when the name resolves to 0.
        return mContext.getResources().getDimension(mContext.getResources().getIdentifier(name, "dimen", mContext.getPackageName()));
    }
    
    /**
     * 功能：根据资源名获取到对应的Layout id
     * 
     * @param name 资源名
     * @return 当前Fragment中该名字的资源对应的id
     */
    protected int getResLayoutId(String name) {
        return mContext.getResources().getIdentifier(name, "layout", mContext.getPackageName());
    }
    
    /**
     * 功能：根据资源名获取到对应的drawable id
     * 
     * @param name 资源名
     * @return 当前Fragment中该名字的资源对应的id
     */
    public int getResDrawableId(String name) {
        return mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
    }
    
    /**
     * 功能：根据资源名获取到对应的View id
     * 
     * @param name 资源名
     * @return 当前Fragment中该名字的资源对应的id
     */
    protected int getResViewId(String name) {
        return mContext.getResources().getIdentifier(name, "id", mContext.getPackageName());
    }
    
    /**
     * 功能：根据资源名获取到对应的color值
     * 
     * @param name 资源名
     * @return 当前Fragment中该名字的资源对应的值
     */
    protected int getResColor(String name) {
        // getColor throws Resources.NotFoundException when the name resolves to 0.
        return mContext.getResources().getColor(mContext.getResources().getIdentifier(name, "color", mContext.getPackageName()));
    }
    
    /**
     * 功能：根据资源名获取到对应的anim id
     * 
     * @param name 资源名
     * @return 当前Fragment中该名字的资源对应的id
     */
    public int getResAnimId(String name) {
        return mContext.getResources().getIdentifier(name, "anim", mContext.getPackageName());
    }
    
    /**
     * 功能：根据资源名获取到对应的string值
     * 
     * @param name 资源名
     * @return 当前Fragment中该名字的资源对应的值
     */
    public String getResString(String name) {
        return ResourceUtil.getString(mContext, name);
    }
    
    /**
     * 功能：延迟后平滑滚动到顶部
     */
    protected void scrollToTop(final ScrollView scrollView) {
        // The Runnable runs on the UI thread 500 ms later and holds the scroll view until then.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, 0);
            }
        }, 500);
    }
    
    /**
     * 标识该fragment是否在横竖屏下布局一致
     */
    private boolean mIsSameLayoutBetweenLandAndPort = true;
    
    /**
     * 功能：设置该fragment是否在横竖屏下布局一致。
     * 为false表示不同；为true才表示相同，该函数在onCreate()中调用
     * 
     * @param isSame true表示该fragment横竖屏下布局一致,false表示不是
     */
    protected void setIsSameLayoutBetweenLandAndPort(boolean isSame) {
        // Must be called after super.onCreate, because onCreate resets the flag to false.
        mIsSameLayoutBetweenLandAndPort = isSame;
    }
    
    /**
     * 功能：设置背景为透明
     */
    protected void setBackgroundTransparent() {
        setBackgroundTransparent(true);
    }
    
    /**
     * 功能：背景设置为非透明
     */
    protected void setBackgroundNotTransparent() {
        setBackgroundNotTransparent(true);
    }
    
    /**
     * 功能：设置背景为半透明
     */
    protected void setBackgroundHalfTransparent() {
        setBackgroundHalfTransparent(true);
    }
    
    /**
     * 功能：设置背景为透明
     * 
     * @param includeActivity 是否同时设置Activity背景
     */
    protected void setBackgroundTransparent(boolean includeActivity) {
        // Alpha 00 makes the page fully see-through. With includeActivity, the cast requires an
        // attached BaseActivity host.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#00555555"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#00555555"));
        if (includeActivity) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }
    
    /**
     * 功能：非透明
     */
    protected void setBackgroundNotTransparent(boolean includeActivity) {
        // 0xAA is 170 out of 255, which is roughly 67 percent opaque black.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#AA000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#AA000000"));
        // With includeActivity true, this variant also calls setBackgroundTransparent on the host,
        // the same call the transparent variant makes.
        if (includeActivity) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }
    
    /**
     * 功能：半透明
     */
    protected void setBackgroundHalfTransparent(boolean includeActivity) {
        // 0x80 is 128 out of 255, which is roughly 50 percent opaque black.
        mFragmentRootView.setBackgroundColor(Color.parseColor("#80000000"));
        mFragmentBaseView.setBackgroundColor(Color.parseColor("#80000000"));
        
        if (includeActivity) {
            ((BaseActivity) getActivity()).setBackgroundTransparent();
        }
    }
    
    /**
     * 功能：设置窗口透明度，1.0f为不透明
     */
    protected void setBackgroundAlpha(float alpha) {
        if (getActivity() != null) {
            // Window alpha applies to the whole activity window, from 0.0f (invisible) to 1.0f
            // (opaque).
            android.view.WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = alpha;
            getActivity().getWindow().setAttributes(params);
        }
    }

    /**
     * 功能：关闭等待对话框
     */
    protected void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
    
    /**
     * 功能：显示等待对话框
     * 
     * @param prompt 提示内容
     */
    protected void showProgressDialog(String prompt) {
        // One dialog is created and reused; the message is updated on every call, even while the
        // dialog is already showing.
        if (mDialog == null) {
            mDialog = new ProgressDialog(mContext);
        }
        mDialog.setMessage(prompt);
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }
}

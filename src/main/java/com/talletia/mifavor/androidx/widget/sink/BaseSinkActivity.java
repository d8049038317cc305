/*
 * Builds a page whose titles are separate TextViews inside a CoordinatorLayout and follow a
 * collapsing AppBarLayout. onCreate inflates the base layout, makes the Toolbar the action bar and
 * gives the app bar an AppBarLayoutSpringBehavior, so it must run before any title or sink method.
 * Subclasses then call the initTitleView or initSearchTitleView overloads to add one or two title
 * views, each driven by a behavior that reacts to the app bar. After every title setup a delayed
 * pass measures the toolbar's ActionMenuView and hands that width to the title behaviors. A
 * settings observer, configuration changes and multi-window changes all re-check one-handed state,
 * orientation and window mode, then either collapse and freeze the app bar or unfreeze it, tracked
 * in mDisableSinkingStatus.
 */
package com.talletia.mifavor.androidx.widget.sink;

import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.talletia.extres.R;
import com.talletia.mifavor.androidx.behavior.BaseSinkSingleTitleBehavior;
import com.talletia.mifavor.androidx.behavior.BaseSinkTitleBehavior;
import com.talletia.mifavor.androidx.behavior.PrimaryGroupTitleBehavior;
import com.talletia.mifavor.androidx.behavior.SecondaryGroupTitleBehavior;
import com.talletia.mifavor.utils.SinkUtils;
import com.talletia.mifavor.widget.ActivityCommon;

public class BaseSinkActivity extends AppCompatActivity {
    private static final String TAG = "BSZ#BaseSinkActivity";
    public static final boolean DEBUG = false;

    /**
     * The two values compared against the integer system setting read under STRING_ONEHAND_STATE;
     * when the setting is missing it reads as -1, which matches neither, so only landscape or
     * multi-window can then freeze the page.
     */
    private static final int ONEHAND_STATE_CLOSE = 0;
    private static final int ONEHAND_STATE_OPEN = 1;
    private static final String STRING_ONEHAND_STATE = "one_handed_state";

    /**
     * Looked up in initView during onCreate and null before it; each method below that touches
     * them assumes onCreate has already run.
     */
    protected CoordinatorLayout mRootCoordinatorLy;
    protected AppBarLayout mAppBarLy;
    private CollapsingToolbarLayout mCollapsingToolbarLy;
    protected Toolbar mToolbar;

    /**
     * Created lazily by the title setup methods and added as direct children of
     * mRootCoordinatorLy, not of the toolbar; once created they are never set back to null, even
     * while detached from the layout.
     */
    protected TextView mPrimaryTitle;
    protected TextView mSecondaryTitle;

    /**
     * Result codes of getAppBarExpandState, derived from the app bar's top and bottom against its
     * total scroll range.
     */
    public static final int APPBAR_STATE_EXPANDED = 1;              //APPBAR完全展开的状态
    public static final int APPBAR_STATE_COLLAPSED = 2;             //APPBAR完全塌陷的状态
    public static final int APPBAR_STATE_IDLE = 3;                  //APPBAR非完全展开、且非完全塌陷的状态
    public static final int APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY = 4;     //APPBAR已经跨越了边界，出现位移的状态

    /**
     * Last value applied by disableSinkingExt; it is set at once, even when the actual lock waits
     * for layout, so repeated calls with the same value return early.
     */
    private boolean mDisableSinkingStatus = false;

    /**
     * The delayed collapse-and-disable posted by JudgeTheSystemModeThenUpdateSinkState, if any.
     */
    private Runnable mPendingDisableRunnable;

    /**
     * Receives the activity's onCreate and onDestroy in step with this class.
     */
    private ActivityCommon mActivityCommon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout has to be in place before initActionBar and initView look up its ids.
        super.setContentView(R.layout.activity_base_sink_layout);

        // Order matters: the toolbar and views are looked up first, and the one-handed observer
        // comes last because its first check touches mAppBarLy.
        initActionBar();
        initView();

        mActivityCommon = new ActivityCommon(this);
        mActivityCommon.onCreate();

        initOneHandStatusChangeObserver();
    }

    private void initActionBar() {
        // Any exception is logged and swallowed; AppCompat throws IllegalStateException here when
        // the window already has a decor action bar, leaving the page without a support action bar
        // but with mToolbar still set.
        try {
            mToolbar = findViewById(R.id.base_sink_toolbar);
            // 把Toolbar作为ActionBar
            setSupportActionBar(mToolbar);
            // The built-in title is hidden because the titles are drawn by the separate TextViews
            // added to the coordinator.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "init Action Bar error, e = ", e);
        }
    }

    private void initView() {
        mRootCoordinatorLy = findViewById(R.id.base_sink_root_coordinator_layout);
        mAppBarLy = findViewById(R.id.base_sink_app_bar_layout);
        // The cast requires the app bar to be a direct child of the coordinator layout in the base
        // layout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        Context context = mAppBarLy.getContext();
        if (context == null) {
            context = getApplicationContext();
        }
        // Replaces whatever behavior the layout declared; setAppBarAcceptNestedScroll only works
        // while the behavior is this spring type, and since it extends AppBarLayout.Behavior,
        // setAppBarDragCallback reaches the same object.
        AppBarLayout.Behavior behavior = new AppBarLayoutSpringBehavior(context);
        params.setBehavior(behavior);
        mAppBarLy.setLayoutParams(params);

        mCollapsingToolbarLy = findViewById(R.id.base_sink_collapsing_toolbar_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityCommon.onDestroy();

        // Removes the observer registered by initOneHandStatusChangeObserver.
        getContentResolver().unregisterContentObserver(mOneHandedStateMonitor);
    }

    /**
     * @Param resId title string id
     */
    protected void initTitleView(int resId) {
        // Each single-argument or two-argument overload ends in initTitleViewInternal with the
        // action bar and both titles clickable and no search action; a null or empty secondary
        // title picks the single-title behavior.
        initTitleView(getString(resId), null);
    }


    /**
     * @Param title title string
     */
    protected void initTitleView(String title) {
        initTitleView(title, null);
    }

    /**
     * @Param resId1 primary title string id
     * @Param resId2 secondary title string id
     */
    protected void initTitleView(int resId1, int resId2) {
        initTitleView(getString(resId1), getString(resId2));
    }

    /**
     * @Param title1 primary title string
     * @Param title2 secondary title string
     */
    protected void initTitleView(String title1, String title2) {
        initTitleView(title1, title2, true, true, true);
    }

    protected void initTitleView(String title1, String title2, boolean hasActionbar,
            boolean primaryClickable, boolean secondaryClickable) {
        // Differs from initSearchTitleView only in the last flag, which picks the start margin and
        // is passed to the behaviors.
        initTitleViewInternal(title1, title2, hasActionbar, primaryClickable, secondaryClickable, false);
    }

    protected void initSearchTitleView(String title1, String title2, boolean hasActionbar,
            boolean primaryClickable, boolean secondaryClickable) {
        initTitleViewInternal(title1, title2, hasActionbar, primaryClickable, secondaryClickable, true);
    }

    /**
     * Clearing the scroll flags stops the collapsing toolbar from scrolling with content; the
     * default bar height is then written onto the app bar's current params object and the bar is
     * collapsed.
     */
    protected void disableSinking() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mCollapsingToolbarLy.getLayoutParams();
        params.setScrollFlags(0);
        mCollapsingToolbarLy.setLayoutParams(params);

        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        int defaultAppBarHeight = this.getResources().getDimensionPixelSize(R.dimen.mfvc_appbar_height);
        appBarParams.height = defaultAppBarHeight;

        mAppBarLy.setExpanded(false);
    }

    private void initTitleViewInternal(String title1, String title2, boolean hasActionbar, boolean primaryClickable, boolean secondaryClickable, boolean hasSearchAction) {
        // An empty primary title aborts before any view is created or changed, and no width
        // measure is scheduled.
        if ((title1 == null) || title1.isEmpty()) {
            Log.w(TAG, "initTitleViewInternal, input primary title is Empty !!!");
            return;
        }

        Context context = BaseSinkActivity.this;
        // This width from SinkUtils becomes the fixed layout width of every newly created title
        // view.
        int screenWidth = SinkUtils.calculateTitleViewWidth(context);
        int margin;
        // Margin choice: a search action or no action bar both use the xlarge padding; only an
        // action bar without search uses the list icon text padding.
        if (hasSearchAction) {
            margin = this.getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else {
            if (hasActionbar) {
                margin = this.getResources().getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
            } else {
                margin = this.getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
            }
        }

        // Only the first call builds the primary view and its behavior; later calls just change
        // text, so flags passed later do not reach the primary behavior, and updateTitleView is
        // the path that rebuilds behaviors.
        if (mPrimaryTitle == null) {
            mPrimaryTitle = new TextView(this);
            mPrimaryTitle.setId(R.id.base_sink_page_primary_title);
            mPrimaryTitle.setVerticalScrollBarEnabled(false);
            mPrimaryTitle.setText(title1);
            mPrimaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);

            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(screenWidth, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(margin);

            // An empty or null secondary title gives the primary a single-title behavior;
            // otherwise the primary gets the group behavior, which also receives the secondary
            // text.
            if ((title2 == null) || title2.isEmpty()) {
                CoordinatorLayout.Behavior behavior = new BaseSinkSingleTitleBehavior(context, hasActionbar, primaryClickable, hasSearchAction, title1);
                params.setBehavior(behavior);
                addToRootCoordinatorLy(mPrimaryTitle, params);
            } else {
                CoordinatorLayout.Behavior behavior = new PrimaryGroupTitleBehavior(context, hasActionbar, primaryClickable, secondaryClickable, hasSearchAction, title1, title2);
                params.setBehavior(behavior);
                addToRootCoordinatorLy(mPrimaryTitle, params);

                if (mSecondaryTitle == null) {
                    initSecondaryTitleInternal(title2, hasActionbar, secondaryClickable, hasSearchAction, margin, title1, screenWidth);
                } else {
                    updateSecondaryTitleInternal(title2);
                }
            }
        } else {
            mPrimaryTitle.setText(title1);
            // On a later call an empty secondary title leaves any existing secondary view and its
            // text as they were.
            if ((title2 == null) || title2.isEmpty()) {
            } else {
                // When a secondary view is first added on a later call, the primary keeps the
                // behavior it was created with.
                if (mSecondaryTitle == null) {
                    initSecondaryTitleInternal(title2, hasActionbar, secondaryClickable, hasSearchAction, margin, title1, screenWidth);
                } else {
                    updateSecondaryTitleInternal(title2);
                }
            }
        }
        // Runs after every setup so the behaviors learn how much collapsed width the toolbar's
        // action menu takes.
        getMaxCollapsedTitleViewWidth();
    }

    private void initSecondaryTitleInternal(String title, boolean hasActionbar, boolean secondaryClickable, boolean hasSearchAction, int margin,
            String fatherTitle, int screenWidth) {
        // Guards against a second secondary view; callers route an existing one to
        // updateSecondaryTitleInternal.
        if (mSecondaryTitle != null) {
            Log.w(TAG, "initSecondaryTitleInternal, mSecondaryTitle is not null !");
            return;
        }

        mSecondaryTitle = new TextView(this);
        mSecondaryTitle.setId(R.id.base_sink_page_secondary_title);
        mSecondaryTitle.setVerticalScrollBarEnabled(false);
        mSecondaryTitle.setText(title);
        mSecondaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // setTextAppearance(int) exists only from API 23, so older versions get just the color
        // resource.
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            mSecondaryTitle.setTextAppearance(R.style.mfvc_appbar_secondary_font);
        } else {
            int color = getResources().getColor(R.color.mfv_common_acb_secondary_txt);
            mSecondaryTitle.setTextColor(color);
        }
        // Set after the text appearance so this size wins over any size in the style;
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        float size = getResources().getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
        mSecondaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(screenWidth, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(margin);

        // The primary text is passed as fatherTitle so the secondary behavior knows both titles.
        CoordinatorLayout.Behavior behavior = new SecondaryGroupTitleBehavior(this, hasActionbar, secondaryClickable, hasSearchAction, fatherTitle, title);
        params.setBehavior(behavior);

        addToRootCoordinatorLy(mSecondaryTitle, params);
    }

    private void updateSecondaryTitleInternal(String title) {
        if (mSecondaryTitle == null) {
            Log.w(TAG, "updateSecondaryTitleInternal, mSecondaryTitle is null !");
            return;
        }

        mSecondaryTitle.setText(title);
    }


    /**
     * addView throws IllegalStateException when the child already has a parent; such failures are
     * logged and the view is simply not added.
     */
    private void addToRootCoordinatorLy(View child, CoordinatorLayout.LayoutParams params) {
        try {
            mRootCoordinatorLy.addView(child, params);
        } catch (Exception e) {
            Log.e(TAG, "addToRootCoordinatorLy, Exception", e);
        }
    }

    /**
     * A null argument leaves that title unchanged, while an empty string is applied; no behavior
     * is rebuilt or re-run here.
     */
    protected void updateTitleText(String title1, String title2) {
        if (title1 != null) {
            if (mPrimaryTitle != null) {
                mPrimaryTitle.setText(title1);
            }
        }

        if (title2 != null) {
            if (mSecondaryTitle != null) {
                mSecondaryTitle.setText(title2);
            }
        }
    }

    /**
     * @param expanded true to expand the app bar, false to collapse it (without animation)
     */
    protected void initPageSinkStatus(boolean expanded) {
        // Jumps without animation, then re-runs each title's behavior against the new app bar
        // position in a posted task, so the titles match before the user scrolls.
        mAppBarLy.setExpanded(expanded, false);
        callDependentViewChangedOfTitleView(mPrimaryTitle);
        callDependentViewChangedOfTitleView(mSecondaryTitle);
    }

    /**
     * Execute 4 steps:
     * 1. just remove the old primary and secondary views from root coordinator layout;
     * 2. modify texts and params of primary title;
     * 3. re-add new primary&secondary views to root coordinator layout, creating the params if they do not exist;
     * 4. call onDependentViewChanged of the new behaviors for primary&secondary title to refresh
     */
    protected void updateTitleView(String title1, String title2, boolean hasActionbar, boolean primaryClickable, boolean secondaryClickable) {
        updateTitleViewInternal(title1, title2, hasActionbar, primaryClickable, secondaryClickable, false);
    }

    protected void updateSearchTitleView(String title1, String title2, boolean hasActionbar, boolean primaryClickable, boolean secondaryClickable) {
        updateTitleViewInternal(title1, title2, hasActionbar, primaryClickable, secondaryClickable, true);
    }

    /**
     * Needs a prior successful initTitleView; otherwise it only logs and does nothing.
     */
    private void updateTitleViewInternal(String title1, String title2, boolean hasActionbar, boolean primaryClickable, boolean secondaryClickable, boolean hasSearchAction) {
        if ((title1 == null) || title1.isEmpty()) {
            Log.w(TAG, "updateTitleViewInternal, input primary title text is Empty !!!");
            return;
        }
        if (mPrimaryTitle == null) {
            Log.w(TAG, "updateTitleViewInternal, primary title is null, has not been initialized !!!");
            return;
        }
        // 1. just remove the old primary and secondary views from root coordinator layout;
        mRootCoordinatorLy.removeView(mPrimaryTitle);
        if (mSecondaryTitle != null) {
            mRootCoordinatorLy.removeView(mSecondaryTitle);
        }

        int screenWidth = SinkUtils.calculateTitleViewWidth(this);

        // 2. modify texts and params of primary title;
        mPrimaryTitle.setText(title1);
        // An existing params object is reused, so the width set when the view was first created
        // stays; screenWidth only sizes params that do not exist yet.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mPrimaryTitle.getLayoutParams();
        if (params == null) {
            params = new CoordinatorLayout.LayoutParams(screenWidth, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        }
        int margin;
        if (hasSearchAction) {
            margin = this.getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
        } else {
            if (hasActionbar) {
                margin = this.getResources().getDimensionPixelSize(R.dimen.mfvc_list_ic_txt_left_padding);
            } else {
                margin = this.getResources().getDimensionPixelSize(R.dimen.mfvc_xlarge_padding);
            }
        }
        params.setMarginStart(margin);

        // In the single-title case the secondary view stays detached but the field keeps it, so a
        // later two-title update reuses it.
        if ((title2 == null) || title2.isEmpty()) {
            BaseSinkSingleTitleBehavior behavior = new BaseSinkSingleTitleBehavior(BaseSinkActivity.this, hasActionbar, primaryClickable, hasSearchAction, title1);
            params.setBehavior(behavior);
            addToRootCoordinatorLy(mPrimaryTitle, params);
            // Called at once so the title is placed for the app bar's current offset without
            // waiting for a scroll or layout change.
            behavior.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);
        } else {
            // Builds the secondary view with the same styling as initSecondaryTitleInternal when
            // no earlier call created it.
            if (mSecondaryTitle == null) {
                mSecondaryTitle = new TextView(this);
                mSecondaryTitle.setId(R.id.base_sink_page_secondary_title);
                mSecondaryTitle.setVerticalScrollBarEnabled(false);
                mSecondaryTitle.setText(title2);
                mSecondaryTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    mSecondaryTitle.setTextAppearance(R.style.mfvc_appbar_secondary_font);
                } else {
                    int color = BaseSinkActivity.this.getResources().getColor(R.color.mfv_common_acb_secondary_txt);
                    mSecondaryTitle.setTextColor(color);
                }
                float size = BaseSinkActivity.this.getResources().getDimensionPixelSize(R.dimen.mfvc_secondary_font02_size_dp);
                mSecondaryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }

            PrimaryGroupTitleBehavior behavior1 = new PrimaryGroupTitleBehavior(BaseSinkActivity.this, hasActionbar, primaryClickable, secondaryClickable, hasSearchAction, title1, title2);
            params.setBehavior(behavior1);
            addToRootCoordinatorLy(mPrimaryTitle, params);
            // call initial to primary title
            behavior1.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);

            mSecondaryTitle.setText(title2);
            // A view created just above has no params yet, so new ones are made at screenWidth.
            CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) mSecondaryTitle.getLayoutParams();
            if (params2 == null) {
                params2 = new CoordinatorLayout.LayoutParams(screenWidth, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
            }
            params2.setMarginStart(margin);

            SecondaryGroupTitleBehavior behavior2 = new SecondaryGroupTitleBehavior(BaseSinkActivity.this, hasActionbar, secondaryClickable, hasSearchAction, title1, title2);
            params2.setBehavior(behavior2);
            addToRootCoordinatorLy(mSecondaryTitle, params2);
            // call initial to secondary title
            behavior2.onDependentViewChanged(mRootCoordinatorLy, mSecondaryTitle, mAppBarLy);
        }

        getMaxCollapsedTitleViewWidth();
    }

    /**
     * Disabling makes the app bar reject drags and nested scrolls; enabling clears the drag
     * callback and accepts nested scrolls again. Before the app bar is laid out, the change waits
     * for the next global layout while the status flag changes at once.
     */
    protected void disableSinkingExt(boolean disable) {
        Log.d(TAG, "disableSinkingExt in:disable= " + disable);
        if (disable == mDisableSinkingStatus) {
            return;
        }

        if (disable) {
            mDisableSinkingStatus = true;
            if (ViewCompat.isLaidOut(mAppBarLy)) {
                setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        return false;
                    }
                });
                setAppBarAcceptNestedScroll(false);
            } else {
                ViewTreeObserver observer = mAppBarLy.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener exists from API 16; older versions use the
                        // older method name. Removing first makes the listener run once.
                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            mAppBarLy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mAppBarLy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        setAppBarDragCallback(new AppBarLayout.Behavior.DragCallback() {
                            @Override
                            public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                                return false;
                            }
                        });
                        setAppBarAcceptNestedScroll(false);
                    }
                });
            }
        } else {
            mDisableSinkingStatus = false;
            if (ViewCompat.isLaidOut(mAppBarLy)) {
                setAppBarDragCallback(null);
                setAppBarAcceptNestedScroll(true);
            } else {
                ViewTreeObserver observer = mAppBarLy.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int sdkVersion = Build.VERSION.SDK_INT;
                        if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                            mAppBarLy.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mAppBarLy.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        setAppBarDragCallback(null);
                        setAppBarAcceptNestedScroll(true);
                    }
                });
            }
        }
    }

    /**
     * Does nothing if the app bar has no params or its behavior is not an AppBarLayout.Behavior; a
     * null callback lets the behavior drag as it does by default.
     */
    private void setAppBarDragCallback(AppBarLayout.Behavior.DragCallback callback) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        if (params == null) {
            Log.w(TAG, "setAppBarDragCallback, params is null !!!");
            return;
        }

        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if ((behavior == null) || !(behavior instanceof AppBarLayout.Behavior)) {
            Log.w(TAG, "setAppBarDragCallback, behavior is null or not AppBarLayout.Behavior !!!");
            return;
        }

        ((AppBarLayout.Behavior) behavior).setDragCallback(callback);
    }

    /**
     * Only the spring behavior set in initView supports switching nested scroll acceptance; any
     * other behavior is left untouched.
     */
    private void setAppBarAcceptNestedScroll(boolean accept) {
        Log.d(TAG, "setAppBarAcceptNestedScroll: accept=" + accept);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mAppBarLy.getLayoutParams();
        if (params == null) {
            Log.w(TAG, "setAppBarAcceptNestedScroll, params is null !!!");
            return;
        }

        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if ((behavior == null) || !(behavior instanceof AppBarLayoutSpringBehavior)) {
            Log.w(TAG, "setAppBarAcceptNestedScroll, behavior is null or not AppBarLayoutSpringBehavior !!!");
            return;
        }

        ((AppBarLayoutSpringBehavior) behavior).setAcceptNestedScroll(accept);
    }

    /**
     * Re-runs a title's behavior against the app bar; a null view or one not currently a child of
     * the coordinator, such as a secondary title detached by a single-title update, is skipped.
     */
    private void callDependentViewChangedOfTitleView(final TextView titleView) {
        if (titleView == null) {
            Log.w(TAG, "callDependentViewChangedOfTitleView, titleView is null !!!");
            return;
        }

        final int titleIndex = mRootCoordinatorLy.indexOfChild(titleView);
        if (titleIndex < 0) {
            Log.w(TAG, "callDependentViewChangedOfTitleView, titleIndex < 0 !!!");
            return;
        }

        // Posted so it runs after pending layout work and the behavior sees the app bar's settled
        // position.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                if (layoutParams == null || !(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
                    Log.w(TAG, "callDependentViewChangedOfTitleView, params is null or not CoordinatorLayout.LayoutParams !!!");
                    return;
                }

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if (behavior != null) {
                    behavior.onDependentViewChanged(mRootCoordinatorLy, titleView, mAppBarLy);
                } else {
                    Log.w(TAG, "callDependentViewChangedOfTitleView, behavior is null!!!");
                }
            }
        });
    }

    /**
     * After 100 ms it scans the toolbar's direct children for the first ActionMenuView; with no
     * action menu nothing is updated and the title behaviors keep their earlier decrement.
     */
    private void getMaxCollapsedTitleViewWidth() {
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                int childCount = mToolbar.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View childView = mToolbar.getChildAt(i);
                    if (childView != null) {
                        if (childView instanceof ActionMenuView) {
                            updateWidthDecrementOfTitleView(childView);
                            break;
                        }
                    }
                }
            }
        }, 100);
    }

    /**
     * The decrement is the toolbar's end padding plus the action menu's width, for example 16 px
     * plus 96 px gives 112 px; before the menu is laid out its width is not yet known, so the work
     * waits for the next global layout.
     */
    private void updateWidthDecrementOfTitleView(final View actionMenuView) {
        if (ViewCompat.isLaidOut(actionMenuView)) {
            int padding = mToolbar.getPaddingEnd();
            int actionMenuHeight = actionMenuView.getWidth();
            final int widthDecrement = padding + actionMenuHeight;
            updateWidthDecrementOfTitleViewInternal(mPrimaryTitle, widthDecrement);
            updateWidthDecrementOfTitleViewInternal(mSecondaryTitle, widthDecrement);
        } else {
            ViewTreeObserver observer = actionMenuView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int sdkVersion = Build.VERSION.SDK_INT;
                    if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                        actionMenuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        actionMenuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    int padding = mToolbar.getPaddingEnd();
                    int actionMenuHeight = actionMenuView.getWidth();
                    final int widthDecrement = padding + actionMenuHeight;
                    updateWidthDecrementOfTitleViewInternal(mPrimaryTitle, widthDecrement);
                    updateWidthDecrementOfTitleViewInternal(mSecondaryTitle, widthDecrement);
                }
            });
        }
    }

    /**
     * Only behaviors extending BaseSinkTitleBehavior accept the decrement; the behavior is re-run
     * in the same posted task so the new width takes effect without a scroll.
     */
    private void updateWidthDecrementOfTitleViewInternal(final TextView titleView, final int widthDecrement) {
        if (titleView == null) {
            Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, titleView is null !!!");
            return;
        }

        int titleIndex = mRootCoordinatorLy.indexOfChild(titleView);
        if (titleIndex < 0) {
            Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, titleIndex < 0 !!!");
            return;
        }

        titleView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
                if (layoutParams == null || !(layoutParams instanceof CoordinatorLayout.LayoutParams)) {
                    Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, params is null or not CoordinatorLayout.LayoutParams !!!");
                    return;
                }

                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layoutParams;
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                if ((behavior == null) || !(behavior instanceof BaseSinkTitleBehavior)) {
                    Log.w(TAG, "updateWidthDecrementOfTitleViewInternal, behavior is null or not BaseSinkTitleBehavior4 !!!");
                    return;
                }

                ((BaseSinkTitleBehavior) behavior).setCollapsedTitleWidthDecrement(widthDecrement);
                behavior.onDependentViewChanged(mRootCoordinatorLy, titleView, mAppBarLy);
            }
        });
    }

    /**
     * The color goes on the view at once and, when the primary has a BaseSinkTitleBehavior, is
     * also stored in that behavior, which is then re-run.
     */
    protected void updatePrimaryTitleTextColor(int color) {

        if (mPrimaryTitle != null) {
            // text color
            mPrimaryTitle.setTextColor(color);
            // log
            Log.d(TAG, "updatePrimaryTitleTextColor. color = " + color);
        }

        if (mPrimaryTitle == null) {
            return;
        }

        // params
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mPrimaryTitle.getLayoutParams();
        if (params == null || !(params instanceof CoordinatorLayout.LayoutParams)) {
            Log.d(TAG, "updatePrimaryTitleTextColor, params is null or not CoordinatorLayout.LayoutParams!");
            return;
        }

        // behavior
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        if ((behavior == null) || !(behavior instanceof BaseSinkTitleBehavior)) {
            Log.d(TAG, "updatePrimaryTitleTextColor, behavior is null or not BaseSinkTitleBehavior!");
            return;
        }

        ((BaseSinkTitleBehavior) behavior).setPrimaryTitleTextColor(color);
        behavior.onDependentViewChanged(mRootCoordinatorLy, mPrimaryTitle, mAppBarLy);
    }

    /**
     * A top of 0 means the bar is not scrolled up at all, so this is also true in the
     * APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY case.
     */
    public boolean isAppBarLyFullyExpanded() {
        return (mAppBarLy.getTop() == 0);
    }

    /**
     * Example with a total range of 300 px and a default height of 168 px: top 0 and bottom 468
     * gives EXPANDED, top 0 and bottom 500 gives EXPANDED_ACROSS_BOUNDARY, top -300 gives
     * COLLAPSED, and top -120 gives IDLE.
     */
    public int getAppBarExpandState() {
        int appBarState = APPBAR_STATE_IDLE;
        int offset = mAppBarLy.getTop();
        int totalRange = mAppBarLy.getTotalScrollRange();

        if (offset == 0) {
            int defaultAppBarHeight = this.getResources().getDimensionPixelSize(R.dimen.mfvc_appbar_height);
            int appBarHeight = mAppBarLy.getBottom();
            if (appBarHeight > (defaultAppBarHeight + totalRange)) {
                appBarState = APPBAR_STATE_EXPANDED_ACROSS_BOUNDARY;
            } else {
                appBarState = APPBAR_STATE_EXPANDED;
            }
        } else if (Math.abs(offset) == totalRange) {
            appBarState = APPBAR_STATE_COLLAPSED;
        } else {
            appBarState = APPBAR_STATE_IDLE;
        }
        return appBarState;
    }

    public boolean getDisableSinkingStatus() {
        return mDisableSinkingStatus;
    }

    /**
     * The state is checked once before registering so the current setting applies without waiting
     * for a change; true also reports changes to descendant URIs.
     */
    private void initOneHandStatusChangeObserver() {
        JudgeTheSystemModeThenUpdateSinkState();
        getContentResolver().registerContentObserver(Settings.System.getUriFor(STRING_ONEHAND_STATE), true, mOneHandedStateMonitor);
    }

    /**
     * Created during construction, before onCreate registers it; the no-argument Handler binds to
     * the constructing thread's looper, so onChange runs on that thread.
     */
    private ContentObserver mOneHandedStateMonitor = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            JudgeTheSystemModeThenUpdateSinkState();
        }
    };

    /**
     * Reads the one-handed setting, with -1 when it is missing, together with orientation and
     * multi-window mode; isInMultiWindowMode exists only from API 24 and counts as false before
     * it.
     */
    private void JudgeTheSystemModeThenUpdateSinkState() {
        int state = Settings.System.getInt(getContentResolver(), STRING_ONEHAND_STATE, -1);
        boolean isLandscape = SinkUtils.isLandscape(getResources());
        boolean isInMultiWindowMode = false;
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.N) {
            isInMultiWindowMode = isInMultiWindowMode();
        }
        // One-handed mode, landscape and multi-window all force the page collapsed and frozen. The
        // disable path runs 100 ms later but the enable path runs at once, so any pending delayed
        // disable is cancelled before each new evaluation.
        mAppBarLy.removeCallbacks(mPendingDisableRunnable);
        // For example, portrait, single window and state 0 unfreezes at once, while landscape,
        // multi-window or state 1 schedules the collapse and freeze 100 ms later.
        if (ONEHAND_STATE_OPEN == state || isLandscape || isInMultiWindowMode) {
            mPendingDisableRunnable = new Runnable() {
                @Override
                public void run() {
                    // The bar is collapsed without animation before it is frozen, so the frozen
                    // page stays in its collapsed form.
                    initPageSinkStatus(false);
                    disableSinkingExt(true);

                }
            };
            mAppBarLy.postDelayed(mPendingDisableRunnable, 100);
        } else {
            disableSinkingExt(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the manifest lets the activity handle itself;
        // otherwise the activity is recreated and onCreate checks again.
        super.onConfigurationChanged(newConfig);
        JudgeTheSystemModeThenUpdateSinkState();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Entering or leaving multi-window mode changes the freeze decision, so the state is
        // checked again here.
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        JudgeTheSystemModeThenUpdateSinkState();
    }
}

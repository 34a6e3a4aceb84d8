/*
 * Base activity for the video screens. onCreate inflates the layout a subclass names, binds its
 * views with ButterKnife, and makes the status bar translucent with edge-to-edge layout flags,
 * then calls the subclass's init hook. Helpers wrap ImmersionBar for status bar color, hiding and
 * immersive mode, and set window flags to keep the screen on. onDestroy releases the ButterKnife
 * binding made in onCreate.
 */
package com.quavonex.panoramiclive.video.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import butterknife.ButterKnife
import butterknife.Unbinder
import com.google.gson.Gson
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar

/**
 * @描述 Activity基类
 */
abstract class BaseActivity : FragmentActivity() {

    protected var unbinder: Unbinder? = null
    protected var gson = Gson()
    var context: Context? = null
        protected set


    /**
     * Order matters: the layout must be set before ButterKnife binds views to it. init runs last,
     * so subclasses see bound views and the window flags already applied.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        //绑定ButterKnife
        unbinder = ButterKnife.bind(this)
        context = this
        //透明状态栏
        this.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // Go Edge-To-Edge
        // Lets content draw under the status bar while the layout stays stable when bars show or
        // hide.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        // The content container's padding is cleared so that the layout starts at the top edge,
        // under the translucent status bar.
        val contentView = window.decorView.findViewById<View>(android.R.id.content)
        contentView.setPadding(0, 0, 0, 0)
        init()
    }

    protected abstract fun init()
    /**
     * The resource returned here is inflated first in onCreate, before binding and before init.
     */
    protected abstract fun setLayoutId(): Int

    /**
     * 设置系统栏颜色
     *
     * @param color 状态栏颜色
     */
    protected fun setSystemBarColor(color: Int) {
        ImmersionBar.with(this)
            .statusBarColor(color)
            .init()
    }

    /**
     * 隐藏statusBar
     */
    protected fun hideStatusBar() {
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init()
    }

    /**
     * 保持屏幕常亮
     */
    protected fun keepScreenOn() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**------------------------------- 页面间导航封装开始--------------------------------*/
    protected fun setExitAnimation(animId: Int) {
        overridePendingTransition(0, animId)
    }

    /**
     * 沉浸式状态栏
     */
    protected fun setFullScreen() {
        ImmersionBar.with(this).init()
    }


    override fun onDestroy() {
        super.onDestroy()
        unbinder!!.unbind()
    }

}

/*
 * Base activity that builds a ViewBinding and a ViewModel during BaseActivity's initContentView
 * step, then forwards the view model's events to the ViewBehavior callbacks. Subclasses supply
 * getViewBinding and createViewModel. The binding must exist before setContentView, and the view
 * model before the observers attach, so the order of steps in initContentView matters. The view
 * model is also added as a lifecycle observer and removed again in onDestroy. EventBus
 * registration happens only when enableReceiveEvent returns true.
 */
package com.meldara.library_base.activity

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.meldara.common.utils.StatusBarUtils
import com.meldara.library_base.R
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.library_base.vm.ViewBehavior
import org.greenrobot.eventbus.EventBus

abstract class BaseViewBindActivity<B : ViewBinding, VM : BaseViewModel> : BaseActivity(), ViewBehavior {
    var binding: B? = null
        protected set
    var viewModel: VM? = null
        protected set
    /**
     * Set to true in onResume and false in onPause.
     */
    var isFront //页面是否前台
            = false

    override fun initContentView() {
        injectViewBinding()
        injectViewModel()
        initInternalObserver()
        // Registration happens inside onCreate, so a subclass only needs to override
        // enableReceiveEvent to return true in order to receive events.
        if (enableReceiveEvent()) {
            initEventBus()
        }
    }
    protected open fun injectViewBinding() {
        binding = getViewBinding()
        //调用此处 否则子类传进来的binding不能使用
        setContentView(binding!!.root)
        StatusBarUtils.statusBarColor(this, R.color.color_white)
    }

    protected open fun injectViewModel() {
        val newViewModel = createViewModel()
        // The instance is keyed by the runtime class of the object that createViewModel returns.
        viewModel = ViewModelProvider(
            this,
            BaseViewModel.createViewModelFactory(newViewModel)
        ).get(newViewModel.javaClass)
        // Assigned after the provider lookup, so an instance the provider reuses also gets the
        // application.
        viewModel?.application = application
        lifecycle.addObserver(viewModel!!)
    }

    protected open fun initInternalObserver() {
        //各种加载UI 显示结束取消，保证无泄露
        viewModel?.let {
            it._loadingEvent?.observe(this, Observer { show ->
                showLoadingUI(show)
            })
        }
        viewModel!!._emptyPageEvent.observe(this, Observer { show ->
            showEmptyUI(show)
        })


        viewModel?._toastEvent?.observe(this, Observer { tip ->
            toast(tip)
        })

        viewModel?._errorPageEvent?.observe(this, Observer { show ->
            showError(show)
        })

        viewModel?._pageNavigationEvent?.observe(this, Observer { path ->
            navigate(path)
        })

        viewModel?._backPressEvent?.observe(this, Observer { back ->
            backPress(back)
        })

        viewModel?._finishPageEvent?.observe(this, Observer { finish ->
            finishPage(finish)
        })

    }

    /**
     * 初始化EventBus
     */
    private fun initEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun finishPage(finish: Any?) {
        this.finish()
    }
    override fun onResume() {
        super.onResume()
        isFront = true
    }

    override fun onPause() {
        super.onPause()
        isFront = false
    }

    override fun onDestroy() {
        viewModel?.let {
            // Clears the loading state before the activity is torn down.
            it._loadingEvent?.setValue(false)
            //取消监听，不再监听
            lifecycle.removeObserver(viewModel!!)
        }
        super.onDestroy()
        //取消注册事件，不再接收事件
        EventBus.getDefault().unregister(this)
    }

    protected abstract fun getViewBinding(): B

    protected abstract fun createViewModel(): VM

    protected open fun enableReceiveEvent(): Boolean {
        return false
    }

}

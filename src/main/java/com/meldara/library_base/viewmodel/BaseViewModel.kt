/*
 * Base view model that lets subclasses drive the UI by posting to LiveData events that a bound
 * fragment observes, such as toasts, error pages, navigation, back press and finish. Lifecycle
 * callbacks are empty hooks for subclasses, and onAny records the owner it is given. The companion
 * builds a ViewModelProvider factory around a ready instance.
 */
package com.meldara.library_base.viewmodel

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.vm.ViewBehavior
import com.meldara.library_base.vm.ViewModelLifecycle

open class BaseViewModel : ViewModel(), ViewModelLifecycle, ViewBehavior {
    var application: Application? = null

    // 生命周期所有者, 用于上下文确定
    var lifecycleOwner : LifecycleOwner? =null

    // 是否显示加载UI
    var _loadingEvent = MutableLiveData<Boolean>()
    var _emptyPageEvent = MutableLiveData<Boolean>()
    var _toastEvent = MutableLiveData<String>()
    var _errorPageEvent = MutableLiveData<String>()
    var _pageNavigationEvent = MutableLiveData<String>()
    var _backPressEvent = MutableLiveData<Any>()
    var _finishPageEvent = MutableLiveData<Any>()

    companion object {
        fun <T : BaseViewModel?> createViewModelFactory(t: T): ViewModelProvider.Factory {
            return ViewModelFactory(t)
        }
    }
    override fun onCreate() {

    }

    override fun onStart() {

    }

    override fun onResume() {

    }

    override fun onPause() {

    }

    override fun onStop() {

    }

    override fun onDestroy() {

    }

    override fun showLoadingUI(isShow: Boolean?) {
        // postValue can be called from any thread; the value is delivered on the main thread, and
        // several posts before delivery leave only the last one.
        _loadingEvent.postValue(isShow)
    }

    override fun showEmptyUI(isShow: Boolean?) {
        _emptyPageEvent.postValue(isShow)
    }

    override fun showError(error: String) {
        LogUtil.d("_errorPageEvent")
        _errorPageEvent.postValue(error)

    }

    override fun toast(content: String?) {
        _toastEvent.postValue(content)
    }

    override fun navigate(path: String) {
        _pageNavigationEvent.postValue(path)
    }

    override fun backPress(any: Any?) {
        _backPressEvent.postValue(null)
    }

    override fun finishPage(any: Any?) {
        _finishPageEvent.postValue(null)
    }

    fun showToast(msg: String) {
        toast(msg)
    }

    fun showToast(resId: Int) {
        // application is null until a fragment assigns it in injectViewModel, so resolving the
        // resource needs that step first.
        if (application == null) {
            toast("")
        } else {
            toast(application!!.getString(resId))
        }
    }

    /**
     * Shorthands for subclasses that post the back-press and finish events without an argument.
     */
    protected fun backPress() {
        backPress(null)
    }

    protected fun finishPage() {
        finishPage(null)
    }

    override fun onAny(owner: LifecycleOwner?, event: Lifecycle.Event?) {
        lifecycleOwner = owner
    }


}

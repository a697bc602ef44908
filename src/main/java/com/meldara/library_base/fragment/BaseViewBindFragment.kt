/*
 * Generic fragment base that pairs a view binding with a view model and turns the view model's
 * LiveData events into UI actions. The first onCreateView inflates the binding, obtains the view
 * model, calls initialize and registers observers, in that order. The view model observes the
 * fragment's lifecycle until onDestroy. isFront tracks whether the fragment is resumed or marked
 * visible.
 */
package com.meldara.library_base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.meldara.common.utils.ToastUtils
import com.meldara.common.utils.log.LogUtil
import com.meldara.library_base.viewmodel.BaseViewModel
import com.meldara.library_base.vm.ViewBehavior

abstract class BaseViewBindFragment<B: ViewBinding, VM: BaseViewModel>: BaseFragment(), ViewBehavior {
    private val TAG = "BaseViewBindFragment"
    protected var rootView: View? = null
    protected var viewModel: VM? = null;
    protected var binding: B? = null
    protected var isFront = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogUtil.d(TAG, "onCreateView() called with: inflater = [$inflater], container = [$container], savedInstanceState = [$savedInstanceState]")
        // Only the first call builds anything; a recreated view, e.g. after returning from the
        // back stack, reuses the kept root view, so initialize and the observers run once per
        // fragment instance.
        if (null == rootView) {
            injectDataBinding(inflater, container)
            injectViewModel()
            // Runs after the binding and view model are set, so subclasses may use both here, and
            // before the observers are attached.
            initialize(savedInstanceState)
            initInternalObserver()
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LogUtil.d(TAG, "onViewCreated() called with: view = [$view], savedInstanceState = [$savedInstanceState]")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        LogUtil.d(TAG, "onActivityCreated() called with: savedInstanceState = [$savedInstanceState]")
        super.onActivityCreated(savedInstanceState)
    }

    protected open fun injectDataBinding(inflater: LayoutInflater, container: ViewGroup?) {
        binding = getViewBinding(inflater, container)
        rootView = binding!!.root
    }

    // 绑定ViewModel
    protected open fun injectViewModel() {
        var viewModel = createViewModel()
        // ViewModelProvider returns the instance already kept in this fragment's store for that
        // class if one exists, otherwise it asks the factory built around the freshly created
        // instance.
        this.viewModel = ViewModelProvider(this, BaseViewModel.createViewModelFactory(viewModel)).get(viewModel.javaClass)
        // Set only when attached to an activity; showToast(resId) in the view model needs it.
        if (activity != null) {
            this.viewModel!!.application = activity!!.application
        }
        lifecycle.addObserver(this.viewModel!!)
    }

    // 设置内部观察者, 用于共有的
    protected open fun initInternalObserver() {
        // Registered once, against the fragment's own lifecycle, as the root view is kept across
        // view recreation.
        viewModel?._errorPageEvent?.observe(this, {
            showError(it)
        })
        viewModel!!._toastEvent.observe(this, {
            toast(it)
        })
        viewModel!!._pageNavigationEvent.observe(this, {
            navigate(it)
        })
        viewModel!!._backPressEvent.observe(this, {
            backPress(it)
        })
        viewModel!!._finishPageEvent.observe(this, {
            finishPage(it)
        })
    }

    abstract override fun initialize(savedInstanceState: Bundle?)

    override fun onDestroy() {
        lifecycle.removeObserver(viewModel!!)
        super.onDestroy()
    }

    protected abstract fun createViewModel(): VM
    protected abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): B

    override fun toast(content: String?) {
        ToastUtils.showToast(context, content)
    }

    /**
     * Empty here, so navigation, back-press and finish events from the view model do nothing
     * unless a subclass overrides these.
     */
    override fun navigate(path: String?) {

    }

    override fun backPress(any: Any?) {

    }

    override fun finishPage(any: Any?) {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // isFront follows both the visibility hint and resume/pause, whichever was called last.
        isFront = isVisibleToUser
    }

    override fun onResume() {
        super.onResume()
        isFront = true;
    }

    override fun onPause() {
        super.onPause()
        isFront = false;
    }
}

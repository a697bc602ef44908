/*
 * Hosts the task tabs: a TabLayout linked to a ViewPager2 whose five pages are fixed fragments.
 * initialize runs initData, initView and setListener in that order, because initView needs the
 * adapter and the titles that initData builds. Each tab uses a custom view, styled white at 16sp
 * when selected and translucent at 14sp otherwise, and mSelectTabIndex records which tab carries
 * the selected style.
 */
package com.meldara.record.main.fragment

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.meldara.library_base.fragment.BaseViewBindFragment
import com.meldara.record.R
import com.meldara.record.databinding.FragmentRecordTaskBinding
import com.meldara.record.main.adapter.TaskViewPageAdapter
import com.meldara.record.vm.RecordTaskViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jaeger.library.StatusBarUtil

class RecordTaskFragment : BaseViewBindFragment<FragmentRecordTaskBinding, RecordTaskViewModel>() {

    var tabs: ArrayList<String> = arrayListOf()
    var fragments: ArrayList<Fragment> = arrayListOf()
    lateinit var mTaskViewPageAdapter: TaskViewPageAdapter
    private lateinit var tabTitles: Array<String>
    lateinit var tabLayoutMediator: TabLayoutMediator
    lateinit var tvTable: TextView
    companion object {
        fun newInstance(): RecordTaskFragment {
            return RecordTaskFragment()
        }
    }

    override fun createViewModel(): RecordTaskViewModel {
        return RecordTaskViewModel()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume so the status bar stays translucent over the top layout.
        StatusBarUtil.setTranslucentForImageView(activity, 0, binding?.constraintlayout)
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentRecordTaskBinding {
        return FragmentRecordTaskBinding.inflate(inflater!!, container, false)
    }

    /**
     * -1 means no tab has been chosen yet; initTabLayoutState turns it into 0, and each later
     * selection overwrites it with that tab's position.
     */
    private var mSelectTabIndex = -1
    override fun initialize(savedInstanceState: Bundle?) {
        initData()
        initView()
        setListener()
    }



    private fun setListener() {
        // Selecting or unselecting a tab restyles its custom view; reselecting does nothing.
        binding?.table?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    updateTableView(it, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val customView = tab!!.customView ?: return
                val tvTitle: TextView = customView.findViewById(R.id.tv_tab)
                tvTitle.typeface =
                    Typeface.defaultFromStyle(Typeface.BOLD)
                // Restores the unselected style used in initTabLayoutState: translucent color,
                // 14sp and no fake bold.
                tvTitle.setTextColor(resources.getColor(R.color.color_9cffffff))
                tvTitle.isSelected = false
                tvTitle.textSize = 14f
                tvTitle.paint.setFakeBoldText(false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Applies the selected style to the tab's custom text and stores the tab position, so
     * initTabLayoutState can later style the same tab as selected.
     */
    private fun updateTableView(tab: TabLayout.Tab, isSelect: Boolean) {
        val customView = tab.customView ?: return
        val tvTitle: TextView? = customView.findViewById(R.id.tv_tab)
        tvTitle?.setTextColor(resources.getColor(R.color.color_white))
        tvTitle?.typeface =
            Typeface.defaultFromStyle(Typeface.BOLD)
        tvTitle?.isSelected = true
        tvTitle?.textSize = 16f
        tvTitle?.paint?.setFakeBoldText(true)
        mSelectTabIndex = tab.position
    }

    private fun initData() {
        // Tab titles come from a string array, which needs at least five entries because the
        // mediator looks up a title for each of the five page positions.
        tabTitles = resources.getStringArray(R.array.table_item)
        for (i in 0..tabTitles.size - 1) {
            tabs.add(tabTitles[i])
        }
        // Page order sets tab order: position 0 is ReadyRecordFragment and position 4 is
        // AllTaskFragment.
        fragments.add(ReadyRecordFragment.newInstance())
        fragments.add(ReadyUploadFragment.newInstance())
        fragments.add(TaskFragment.newInstance(3))
        fragments.add(FinishFragment.newInstance())
        fragments.add(AllTaskFragment.newInstance())
        mTaskViewPageAdapter = TaskViewPageAdapter(requireActivity())
        mTaskViewPageAdapter.setData(tabs, fragments)
    }

    private fun initTabLayoutState() {
        for (i in 0..tabs.size - 1) {
            val tab = binding?.table?.getTabAt(i)
            tab?.run {
                setCustomView(R.layout.item_tab)
                val textview: TextView? = customView?.findViewById(R.id.tv_tab)
                // Long-press and the tooltip are switched off so pressing a tab shows no title
                // popup; tooltipText exists only from API 26.
                view?.isLongClickable = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    view?.tooltipText = null
                }
                if (textview != null) {
                    // Example: on the first call mSelectTabIndex is -1 and becomes 0, so tab 0
                    // gets white 16sp text and tabs 1 to 4 get translucent 14sp text.
                    if (mSelectTabIndex == -1) {
                        mSelectTabIndex = 0
                    }
                    if (i == mSelectTabIndex) {
                        textview.isSelected = true
                        textview.setTypeface(Typeface.DEFAULT_BOLD)
                        textview.textSize = 16f
                        textview.setTextColor(resources.getColor(R.color.color_white))
                    } else {
                        textview.textSize = 14f
                        textview.setTextColor(resources.getColor(R.color.color_9cffffff))
                        textview.setTypeface(Typeface.DEFAULT_BOLD)
                    }
                    textview.text = tabTitles[i]
                }
            }

        }
    }

    private fun initView() {
        val tabLayout = binding?.table
        val viewPager2 = binding?.viewPage
        // A limit of 5 keeps every page within five positions of the current one alive, which
        // covers all five pages, so switching tabs does not recreate them.
        viewPager2?.offscreenPageLimit = 5
        viewPager2?.adapter = mTaskViewPageAdapter

        // attach creates one tab per adapter page and labels it from tabs, and only then can
        // initTabLayoutState swap in custom views, since getTabAt finds no tabs before attach.
        this.tabLayoutMediator = TabLayoutMediator(tabLayout as TabLayout, viewPager2!!,
            TabLayoutMediator.TabConfigurationStrategy() { tab, position ->
                //设置文本
                tab.text = tabs[position]
            }).apply {
            attach()
        }
        initTabLayoutState()
    }

    /**
     * The base class callbacks for empty, error and loading states do nothing in this fragment.
     */
    override fun showEmptyUI(isShow: Boolean?) {
    }

    override fun showError(isShow: String?) {
    }

    override fun showLoadingUI(isShow: Boolean?) {
    }

}

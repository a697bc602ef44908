/*
 * Abstract fragment base whose subclasses must supply an initialize step.
 */
package com.meldara.library_base.fragment

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * 界面基类
 */
abstract class BaseFragment : Fragment() {
    abstract fun initialize(savedInstanceState: Bundle?)
}

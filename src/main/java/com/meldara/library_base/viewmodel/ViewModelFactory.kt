/*
 * Returns its one stored instance for any requested class; a mismatched class fails with
 * ClassCastException where the result is used.
 */
package com.meldara.library_base.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Hands the given view model to ViewModelProvider.
 */
class ViewModelFactory<T : BaseViewModel?>(private val viewModel: T) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = viewModel as VM
}

/*
 * Adds nothing to BaseViewModel: no state and no calls of its own.
 */
package com.meldara.record.vm

import com.meldara.library_base.viewmodel.BaseViewModel

class LocalRecordViewModel : BaseViewModel()

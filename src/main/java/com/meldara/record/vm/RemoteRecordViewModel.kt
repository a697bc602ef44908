/*
 * Declares a remote-recording view model that adds nothing to BaseViewModel.
 */
package com.meldara.record.vm

import com.meldara.library_base.viewmodel.BaseViewModel

class RemoteRecordViewModel : BaseViewModel() {
}

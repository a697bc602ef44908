package com.meldara.record.view

import com.hjq.permissions.IPermissionInterceptor

/**
 * The app's hook around XXPermissions requests; the library's defaults (request, then report
 * granted and denied permissions to the callback) are kept.
 */
class PermissionInterceptor : IPermissionInterceptor

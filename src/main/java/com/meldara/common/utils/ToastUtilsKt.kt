/*
 * Adds nullable-Context extensions that show a toast through CustomToast, returning without effect
 * when the context, message or resource id is null.
 */
@file:JvmName("ToastUtilsKt")

package com.meldara.common.utils

import android.content.Context
import android.widget.Toast

fun Context?.toast(msg: String?, duration: Int = Toast.LENGTH_SHORT)
{
    this ?: return
    msg ?: return
    CustomToast.showToast(this, "$msg", duration)
}

fun Context?.toast(stringId: Int?, duration: Int = Toast.LENGTH_SHORT)
{
    this ?: return
    stringId ?: return
    CustomToast.showToast(this, this.getString(stringId), duration)
}

/*
 * Gives Kotlin code one-line wrappers over Java helpers for dp conversion, string and colour
 * resources, view visibility, LiveData defaults, indicator binding and permission requests. Each
 * function delegates directly, so behaviour lives in the Java classes it calls.
 */
package com.quavovo.hsing.base.ext

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.viewpager2.widget.ViewPager2
import com.permissionx.guolindev.request.PermissionBuilder
import com.quavovo.hsing.ui.CommonExtKt
import com.quavovo.hsing.ui.MagicIndicatorBindKt
import com.quavovo.hsing.ui.PermissionKt
import com.quavovo.hsing.utils.ScreenUtil
import net.lucode.hackware.magicindicator.MagicIndicator

/*
 * Kotlin extension and top-level functions that the Kotlin files import: the Kotlin face of
 * com.quavovo.hsing.ui.CommonExtKt, PermissionKt, MagicIndicatorBindKt and ScreenUtil.
 */

fun Number.dpToPx(): Int = ScreenUtil.dpToPx(toFloat())

/**
 * The Number extension compiles to the same static dpToPx(Number) signature, so this top-level
 * form needs its own JVM name to avoid a clash.
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Number): Int = ScreenUtil.dpToPx(dp.toFloat())

fun Number.dpToPxFloat(): Float = ScreenUtil.dpToPxFloat(toFloat())

/**
 * Renamed on the JVM for the same clash with the dpToPxFloat extension.
 */
@JvmName("dpToPxFloatOf")
fun dpToPxFloat(dp: Number): Float = ScreenUtil.dpToPxFloat(dp.toFloat())

fun getStringRes(res: Int): String = CommonExtKt.getStringRes(res)

fun str(res: Int): String = getStringRes(res)

fun getColorRes(res: Int): Int = CommonExtKt.getColorRes(res)

fun getAccentColor(): Int = CommonExtKt.getAccentColor()

fun getVersionCode(): Int = CommonExtKt.getVersionCode()

fun <T> LiveData<T>.getValueNotNull(defaultValue: T): T = CommonExtKt.getValueNotNull(this, defaultValue)

/**
 * Alias of getValueNotNull, returning defaultValue when the LiveData holds no value.
 */
fun <T> LiveData<T>.getValueOrDefault(defaultValue: T): T = getValueNotNull(defaultValue)

fun View.gone() = CommonExtKt.gone(this)

fun View.visible() = CommonExtKt.visible(this)

fun View.invisible() = CommonExtKt.invisible(this)

fun MagicIndicator.bindViewPager(viewpager: ViewPager2) = MagicIndicatorBindKt.setupViewPager(this, viewpager)

/**
 * The spread operator hands the vararg on as the array PermissionKt expects.
 */
fun Fragment.requestPermissionsFromFragment(vararg permissions: String): PermissionBuilder =
    PermissionKt.requestPermissionsFromFragment(this, *permissions)

fun FragmentActivity.requestPermissionsFromActivity(vararg permissions: String): PermissionBuilder =
    PermissionKt.requestPermissionsFromActivity(this, *permissions)

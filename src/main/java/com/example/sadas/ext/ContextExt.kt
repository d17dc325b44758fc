/*
 * Context helpers shared across the app: they route URLs to the app's own screens, measure the
 * screen, show toasts and fetch resources with fallbacks, request permissions, build clickable
 * policy text, open system settings and the package installer, copy content URIs to files, and
 * gate actions behind login, privacy consent and splash-ad readiness. The nullable-receiver
 * helpers resolve resources through SadaApplication.application when the receiver is null. None of
 * these functions keeps state of its own. Shared state is read at call time from
 * SadaActivityManager, the store flags and shared preferences, so results reflect whatever those
 * hold at that moment.
 */
package com.example.sadas.ext

import android.app.Activity
import com.example.sadas.api.USER_SERVICE_POLICY_URL
import com.example.sadas.api.VIP_SERVICE_POLICY_URL
import com.example.sadas.api.USER_PRIVACY_POLICY_URL
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
import android.provider.Settings.EXTRA_APP_PACKAGE
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.example.sadas.R
import com.example.sadas.SadaActivityManager
import com.example.sadas.SadaApplication
import com.example.sadas.a_ttadv.request.TTAdManagerHolder
import com.example.sadas.dialog.PrivacyPolicyAgreeDialogFragment
import com.example.sadas.store.advIsStartSuccess
import com.example.sadas.store.isLogin
import com.example.sadas.ui.login.LoginActivity
import com.example.sadas.ui.web.WebActivity
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.ToastUtils
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.liulishuo.okdownload.OkDownloadProvider
import com.lzx.starrysky.utils.orDef
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import kotlin.io.copyTo

/**
 * Dispatch url
 */
fun Context.dispatchUrl(url: String?) {
    // A null or empty URL is ignored, so Uri.parse and the activity launch are only reached with
    // some text.
    if (url.isNullOrEmpty()) {
        return
    }
    try {
        LogHelper.d("Dispatch", "url: $url")
        val viewIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            // setPackage limits resolution to this app's own components, so the URL opens
            // something only if one of the app's intent filters matches it.
            setPackage(packageName)
            data = Uri.parse(url)
        }
        // An Activity receiver starts the intent itself. Otherwise the top activity tracked by
        // SadaActivityManager starts it, so the new screen joins that task. Only with no tracked
        // activity is FLAG_ACTIVITY_NEW_TASK set, which a non-Activity context needs to start an
        // activity.
        if (this is Activity) {
            startActivity(viewIntent)
        } else {
            if (SadaActivityManager.getTopActivity() != null) {
                SadaActivityManager.getTopActivity()!!.startActivity(viewIntent)
            } else {
                viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(viewIntent)
            }
        }
    } catch (ex: Exception) {
    }
}

/**
 * 获取屏幕宽
 */
fun Context.getScreenWidth(): Int {
    // On API 30 and later, maximumWindowMetrics gives the largest bounds a window can take. Older
    // releases read the deprecated Display width instead.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).maximumWindowMetrics
        windowMetrics.bounds.width()
    } else {
        (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.width
    }
}

/**
 * 获取屏幕高
 */
fun Context.getScreenHeight(): Int {
    // Same split as getScreenWidth, reading heights instead.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val windowMetrics = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).maximumWindowMetrics
        windowMetrics.bounds.height()
    } else {
        (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.height
    }
}

fun Context.getScreenHeightWindowManager(): Int {
    // A non-Activity receiver falls back to getScreenHeight. An Activity reads the real display
    // metrics, which count the full physical height.
    if (this !is Activity) {
        return getScreenHeight()
    }
    val displayMetrics = DisplayMetrics()
    // getRealMetrics fills the passed object in place. Here that object is a fresh DisplayMetrics
    // instance, and its height is then read back.
    windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    return displayMetrics.heightPixels
}

/**
 * 调用系统Toast，加入全局兜底
 */
fun Context?.showToast(messageResId: Int) {
    // This placeholder is shown when the id is not a string resource, so a bad id still gives a
    // toast instead of an exception.
    var message = "unknown resource string id"
    try {
        message = getStringCompat(messageResId)
    } catch (e: Resources.NotFoundException) {
    }
    showToast(message)
}

/**
 * 调用系统Toast
 */
fun Context?.showToast(message: String) {
    // A null receiver is passed through to ToastUtils unchanged.
    ToastUtils.showToast(this, message)
}

fun Context.hasPermissions(permissions: Array<String>): Boolean {
    return XXPermissions.isGranted(this, permissions)
}

fun Context.requestPermissionsUseXXPermission(
    permissions: Array<String>,
    onGranted: ((permissions: List<String>, all: Boolean) -> Unit)? = null,
    onDenied: ((permissions: List<String>) -> Unit)? = null,
    onDeniedAndAlwaysNotRequest: ((permissions: List<String>) -> Unit)? = null
) {
    // Every callback is optional. A denial with never set to true goes only to
    // onDeniedAndAlwaysNotRequest, and one with never set to false goes only to onDenied. A
    // callback left null just drops that outcome.
    XXPermissions.with(this).permission(permissions).request(object : OnPermissionCallback {
        override fun onGranted(permissions: MutableList<String>, all: Boolean) {
            onGranted?.invoke(permissions, all)
        }

        override fun onDenied(permissions: MutableList<String>, never: Boolean) {
            if (never) {
                onDeniedAndAlwaysNotRequest?.invoke(permissions)
            } else {
                onDenied?.invoke(permissions)
            }
        }
    })
}

/**
 * 自定义高亮颜色Span
 */
fun Context.buildPolicySpannableString(
    @StringRes originStringResId: Int,
    @ColorRes highlightColorResId: Int,
    locale: Locale? = null
): SpannableString {
    // With a locale, strings come from a copy of OkDownloadProvider.context's configuration with
    // that locale set, so the text can differ from the device language. Without a locale, the
    // receiver's resources are used. Colors always come from the receiver.
    val resultResources = if (locale != null) {
        val configuration = Configuration(OkDownloadProvider.context.resources.configuration)
        configuration.setLocale(locale)
        OkDownloadProvider.context.createConfigurationContext(configuration).resources
    } else {
        resources
    }
    // Each link phrase is found with indexOf in the full text, so only its first occurrence is
    // linked. The phrase must appear in the origin string, because a miss gives a start of -1,
    // which setSpan rejects.
    val spannableString = SpannableString(resultResources.getString(originStringResId))
    val userServicePolicyText = resultResources.getString(R.string.user_service_policy_text)
    // A tap opens WebActivity on the service agreement page with the phrase as its title, launched
    // through the receiver Context.
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(v: View) {
            WebActivity.startActivity(
                this@buildPolicySpannableString,
                USER_SERVICE_POLICY_URL,
                userServicePolicyText
            )
        }

        // The span paints its text in the highlight color and clears the underline and shadow, so
        // the link reads as colored plain text.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = getColorCompat(highlightColorResId)
            // 隐藏下划线效果
            ds.isUnderlineText = false
            ds.clearShadowLayer()
        }
    }, spannableString.indexOf(userServicePolicyText), spannableString.indexOf(userServicePolicyText) + userServicePolicyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    // The same pattern links the privacy policy phrase, opening a second agreement page in
    // WebActivity.
    val userPrivacyPolicyText = resultResources.getString(R.string.user_privacy_policy_text)
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(v: View) {
            WebActivity.startActivity(
                this@buildPolicySpannableString,
                USER_PRIVACY_POLICY_URL,
                userPrivacyPolicyText
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = getColorCompat(highlightColorResId)
            // 隐藏下划线效果
            ds.isUnderlineText = false
            ds.clearShadowLayer()
        }
    }, spannableString.indexOf(userPrivacyPolicyText), spannableString.indexOf(userPrivacyPolicyText) + userPrivacyPolicyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

/**
 * 自定义高亮颜色Span
 */
fun Context.buildVipPolicySpannableString(
    @StringRes originStringResId: Int,
    @ColorRes highlightColorResId: Int
): SpannableString {
    // This VIP variant adds a single link and always uses the receiver's resources, with no locale
    // override.
    val spannableString = SpannableString(getString(originStringResId))
    val vipServicePolicyText = getString(R.string.vip_service_policy_text)
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(v: View) {
            WebActivity.startActivity(
                this@buildVipPolicySpannableString,
                VIP_SERVICE_POLICY_URL,
                vipServicePolicyText
            )
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = getColorCompat(highlightColorResId)
            // 隐藏下划线效果
            ds.isUnderlineText = false
            ds.clearShadowLayer()
        }
    }, spannableString.indexOf(vipServicePolicyText), spannableString.indexOf(vipServicePolicyText) + vipServicePolicyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return spannableString
}

fun Context.areNotificationsEnabled() = NotificationManagerCompat.from(this).areNotificationsEnabled()

/**
 * 打开应用通知设置
 */
fun Context.openNotificationSettingPage() {
    try {
        val intent = Intent()
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity receiver start the settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // On API 26 and later, the package is passed with the platform's EXTRA_APP_PACKAGE. Older
        // releases get the "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(EXTRA_APP_PACKAGE, packageName)
        } else {
            intent.action = ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        }
        startActivity(intent)
    } catch (e1: Exception) {
        // If the notification screen cannot be opened, the app details page addressed by a package
        // URI is tried. If that fails too, only the first exception is printed.
        try {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        } catch (e2: Exception) {
            e1.printStackTrace()
        }
    }
}

/**
 * Returns true if the phone is connected to a mobile data network.
 */
fun Context.isMobileData(): Boolean {
    // A missing manager, active network or capabilities object each yield null, which orDef turns
    // into its default instead of a cellular result.
    val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val capabilities =
        manager?.getNetworkCapabilities(manager.activeNetwork)
    return capabilities?.hasTransport(TRANSPORT_CELLULAR).orDef()
}

fun Context.doAfterLogin(block: () -> Unit) {
    // When not logged in, the login screen opens and the block is dropped. Nothing here keeps the
    // block to run after login succeeds.
    if (!isLogin()) {
        LoginActivity.startActivity(this)
    } else {
        block.invoke()
    }
}

/**
 * 开屏广告已获取成功时执行，否则提示并重新初始化广告
 */
fun FragmentActivity.doAdvIsStartSuccess(block: () -> Unit) {
    // This is a three-way gate. Without privacy consent, the consent dialog is shown. With consent
    // but no successful splash-ad start, a toast appears and the ad manager is initialized again.
    // Only when both hold does the block run. A null advIsStartSuccess value counts as not
    // started.
    if (getSpValue("agree_privacy_policy_key", false)) {
        if (advIsStartSuccess.value == true) {
            block.invoke()
        } else {
            ToastUtils.showToast(this, getStringCompat(R.string.be_acquiring_adv_text))
            // Running init again lets a later call pass the gate. The current block is not queued.
            TTAdManagerHolder.init(this)
        }
    } else {
        PrivacyPolicyAgreeDialogFragment.newInstance().show(supportFragmentManager)
    }
}


@Throws(IOException::class)
fun Context.copyUriToFile(uri: Uri, targetFile: File) {
    // Any existing target is removed first, so the copy always writes a fresh file.
    if (targetFile.exists()) {
        targetFile.delete()
    }
    val resolver = contentResolver
    // The URI is opened read-only. A failure to open throws to the caller. A null descriptor skips
    // the copy, leaving no target file because it was already deleted.
    val parcelFileDescriptor = resolver.openFileDescriptor(uri, "r")
    try {
        if (parcelFileDescriptor != null) {
            val fileDescriptor = parcelFileDescriptor.fileDescriptor
            if (fileDescriptor != null) {
                FileInputStream(fileDescriptor).use { inputStream ->
                    FileOutputStream(targetFile).use { outputStream ->
                        // copyTo streams the whole input into the target with the standard library's default
                        // buffer.
                        inputStream.copyTo(outputStream)
                    }
                }
            }
        }
    } catch (e: IOException) {
        targetFile.delete()
        throw e
    } finally {
        parcelFileDescriptor?.close()
    }
}

/**
 * Opens the installation manager for the specified APK file.
 *
 * @param apkFile The APK file to be installed.
 */
fun Context.openInstallManager(apkFile: File) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // From API 24 on, file URIs cannot be handed to other apps, so a FileProvider content URI
    // under the authority "<packageName>.provider" is used with a temporary read grant. A provider
    // with that authority must cover apkFile's location.
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 授予临时读取权限
        FileProvider.getUriForFile(
            OkDownloadProvider.context,
            "${packageName}.provider",
            apkFile
        )
    } else {
        Uri.fromFile(apkFile)
    }
    intent.setDataAndType(
        uri, "application/vnd.android.package-archive"
    )
    // The launch goes through OkDownloadProvider.context, so the receiver only supplies
    // packageName, and FLAG_ACTIVITY_NEW_TASK is required.
    OkDownloadProvider.context.startActivity(intent)
}

/**
 * Retrieves the color associated with the given color resource ID from the specified context or the application context if the context is null.
 *
 * @param colorResId The resource ID of the color to retrieve.
 * @return The color value.
 */
fun Context?.getColorCompat(@ColorRes colorResId: Int) = ContextCompat.getColor(this ?: SadaApplication.application, colorResId)

/**
 * Returns the string associated with the given string resource ID from the specified context or the application context if the context is null.
 *
 * @param stringResId The resource ID of the string to retrieve.
 * @return The string associated with the given string resource ID.
 */
fun Context?.getStringCompat(@StringRes stringResId: Int): String {
    return ContextCompat.getString(this ?: SadaApplication.application, stringResId)
}

fun getStringCompat(text: String?): String {
    // Null and empty input both give an empty string. Any other text is returned as is.
    return if (text.isNullOrEmpty()) {
        ""
    } else {
        text
    }
}

/**
 * Retrieves the drawable associated with the given resource ID from the specified context.
 * If the context is null, it uses the application context.
 * If the drawable is null, it falls back to the ic_brand drawable.
 *
 * @param drawableResId the resource ID of the drawable to retrieve
 * @return the drawable associated with the given resource ID
 */
fun Context?.getDrawableCompat(@DrawableRes drawableResId: Int): Drawable = ContextCompat.getDrawable(this ?: SadaApplication.application, drawableResId)
    ?: ContextCompat.getDrawable(this ?: SadaApplication.application, R.drawable.ic_brand)!!

/**
 * 获取渠道号
 */
fun Context.getChannel(): String? {
    // The "sada_channel" meta-data value is read from the manifest's application entry. A missing
    // bundle or key gives "sada_self", so this never returns null despite the nullable type.
    val bundle: Bundle? = packageManager.getApplicationInfo(
        packageName, PackageManager.GET_META_DATA
    ).metaData
    val result = bundle?.getString("sada_channel") ?: "sada_self"
    LogHelper.d("Channel", "channel: $result")
    return result
}

fun Context.hasOverlay(): Boolean {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val windowParams = getWindowParams(windowManager)
    // The scan returns true as soon as any window this process has added is neither an activity's
    // own window nor TYPE_APPLICATION. An empty list gives false.
    windowParams.forEach {
        if (it.type != WindowManager.LayoutParams.TYPE_APPLICATION && it.type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
            return true
        }
    }
    return false
}

private fun getWindowParams(
    windowManager: WindowManager,
): List<WindowManager.LayoutParams> {
    // Reflection reads the mParams list of android.view.WindowManagerGlobal's singleton. Any
    // failure, such as a missing class or field or blocked access, is printed and gives an empty
    // list, so hasOverlay then reports false.
    try {
        // Get the Window Params
        val windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal")
        val method = windowManagerGlobalClass.getDeclaredMethod("getInstance")
        method.isAccessible = true

        val windowManagerGlobal = method.invoke(null)
        val viewsField = windowManagerGlobalClass.getDeclaredField("mViews")
        viewsField.isAccessible = true
        val views = viewsField.get(windowManagerGlobal) as List<View>

        val paramsField = windowManagerGlobalClass.getDeclaredField("mParams")
        paramsField.isAccessible = true
        return paramsField.get(windowManagerGlobal) as List<WindowManager.LayoutParams>
    } catch (e: Exception) {
        e.printStackTrace()
        return emptyList()
    }
}

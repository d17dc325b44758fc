/*
 * Lets the user pick an image through the system GetContent picker, copies it into the cache
 * directory and posts the copy's path.
 */
package com.example.sadas.utils

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.example.sadas.ext.copyUriToFile
import java.io.File

/**
 * 从相册选择图片, 选中的图片复制到缓存目录后通过 selectPicImagePath 发出路径
 * activity 与 fragment 传其一, 需在其创建时构造
 */
class ImageSelectHelper(activity: FragmentActivity?, private val fragment: Fragment?) {

    val selectPicImagePath = MutableLiveData<String>()

    /**
     * The fragment is used when present; otherwise activity must be non-null or !! throws.
     */
    private val launcher: ActivityResultLauncher<String> =
        fragment?.registerForActivityResult(ActivityResultContracts.GetContent(), ::onPicked)
            ?: activity!!.registerForActivityResult(ActivityResultContracts.GetContent(), ::onPicked)

    private val context = activity

    fun doLaunchChoosePic() {
        launcher.launch("image/*")
    }

    private fun onPicked(uri: Uri?) {
        // GetContent yields null when the picker is dismissed, and then nothing is posted.
        uri ?: return
        // The fragment's context is preferred, falling back to the activity; with neither the pick
        // is dropped.
        val ctx = fragment?.context ?: context ?: return
        try {
            val file = File(ctx.cacheDir, "select_pic_${System.currentTimeMillis()}")
            ctx.copyUriToFile(uri, file)
            selectPicImagePath.value = file.absolutePath
        } catch (e: Exception) {
            // A failed copy is only logged; no path is posted.
            LogHelper.e("ImageSelectHelper", e.message)
        }
    }
}

/*
 * Hosts VipFragment in a single container. startActivity stores the selected package id and the
 * referrer and payment extras in the Intent, and initView reads them back and passes them to
 * VipFragment.newInstance in the same order. The activity has no view model of its own beyond
 * BaseViewModel.
 */
package com.example.sadas.vip

import android.content.Context
import android.content.Intent

import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmActivity

class VipActivity : BaseVmActivity<BaseViewModel>() {

    companion object {
        private const val SELECT_VIP_PACKAGE_ID_KEY = "select_vip_package_id_key"
        private const val FROM_PAGE_ID_KEY = "from_page_id_key"
        private const val FROM_VIDEO_ID_KEY = "from_video_id_key"
        private const val FROM_AUDIO_ID_KEY = "from_audio_id_key"
        private const val PAY_FROM_KEY = "pay_from_key"
        private const val TARGET_NAME_KEY = "target_name_key"
        private const val VIDEO_INDEX_KEY = "video_index_key"

        /**
         * @param selectVipPackageId 默选的VIP数据包Id
         * @param payFrom 支付页来源标识
         * @param targetName 当前页标题
         * @param videoIndex 当前视频集数或音频章节数
         */
        fun startActivity(
            context: Context?,
            selectVipPackageId: Int,
            fromPageId: String?,
            fromVideoId: String?,
            fromAudioId: String?,
            payFrom: String?,
            targetName: String?,
            videoIndex: String?
        ) {
            // A null context makes this a no-op; every extra is written even when null, and
            // getStringExtra later returns null for those.
            context?.startActivity(Intent(context, VipActivity::class.java).apply {
                putExtra(SELECT_VIP_PACKAGE_ID_KEY, selectVipPackageId)
                putExtra(FROM_PAGE_ID_KEY, fromPageId)
                putExtra(FROM_VIDEO_ID_KEY, fromVideoId)
                putExtra(FROM_AUDIO_ID_KEY, fromAudioId)
                putExtra(PAY_FROM_KEY, payFrom)
                putExtra(TARGET_NAME_KEY, targetName)
                putExtra(VIDEO_INDEX_KEY, videoIndex)
            })
        }
    }

    override fun initView() {
        // A missing package id arrives as -1; commitNowAllowingStateLoss runs the add
        // synchronously and does not throw if the state has already been saved.
        supportFragmentManager.beginTransaction().add(
            R.id.flVipContent, VipFragment.newInstance(
                intent.getIntExtra(SELECT_VIP_PACKAGE_ID_KEY, -1),
                intent.getStringExtra(FROM_PAGE_ID_KEY),
                intent.getStringExtra(FROM_VIDEO_ID_KEY),
                intent.getStringExtra(FROM_AUDIO_ID_KEY),
                intent.getStringExtra(PAY_FROM_KEY),
                intent.getStringExtra(TARGET_NAME_KEY),
                intent.getStringExtra(VIDEO_INDEX_KEY)
            )
        ).commitNowAllowingStateLoss()
    }

    override fun layoutRes() = R.layout.activity_vip

    /**
     * The base view model class is used because this activity observes no data of its own.
     */
    override fun viewModelClass() = BaseViewModel::class.java

}

/*
 * Shows the user's collected personal details as read-only text. startActivity stores a possibly
 * null UserInfo as a parcelable extra, and initView reads it back once to fill in the phone,
 * avatar, gender, age and city fields. Missing values usually show as "/", and the phone number is
 * passed through safePhone before it is displayed.
 */
package com.example.sadas.ui.user_privacy_collect

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.entity.UserInfo
import com.example.sadas.ext.safePhone
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.example.sadas.view.SadaTextView

/**
 * 类功能：用户个人信息收集页
 */
class UserPrivacyCollectActivity : BaseVmActivity<BaseViewModel>() {

    //入参参数
    companion object {
        private const val USER_INFO_KEY = "user_info_key"
        fun startActivity(context: Context?, userInfo: UserInfo?) {
            context?.let {
                val intent = Intent(context, UserPrivacyCollectActivity::class.java)
                intent.putExtra(USER_INFO_KEY, userInfo as Parcelable?)
                it.startActivity(intent)
            }
        }
    }


    override fun layoutRes(): Int {
        return R.layout.activity_user_privacy_collect
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }


    override fun initView() {
        //切换状态栏字体颜色为黑色
        changeStatusBarDarkMode(true)

        val userInfo: UserInfo? = intent.getParcelableExtra(USER_INFO_KEY)
        // The safe call makes a null userInfo count as empty, so the !! on the next line is
        // reached only when userInfo and bindPhone are both non-null.
        findViewById<SadaTextView>(R.id.tvPhoneNumber).text =
            if (userInfo?.bindPhone.isNullOrEmpty()) "/" else safePhone(userInfo!!.bindPhone)
        // headPicUrl is null when userInfo is null; the options ask for the default head picture
        // as placeholder and a circular crop.
        findViewById<ImageView>(R.id.ivUserHeadPic).loadImage(
            userInfo?.headPicUrl,
            ImageOptions().apply {
                placeholder = R.drawable.ic_user_head_pic_default
                circleCrop = true
            }
        )
        // true and false map to the female and male strings; else catches null, whether from a
        // missing userInfo or an unset value, and shows "/".
        findViewById<SadaTextView>(R.id.tvUserGender).text = when (userInfo?.female) {
            true -> getString(R.string.female_text)
            false -> getString(R.string.male_text)
            else -> "/"
        }
        // Unlike phone and gender, a null userInfo or age skips run and sets the text to null;
        // only an empty string becomes "/".
        findViewById<SadaTextView>(R.id.tvUserAge).text = userInfo?.age?.run {
            if (isEmpty()) "/" else this
        }
        // Same rule as age: null leaves the text null, and "" shows "/".
        findViewById<SadaTextView>(R.id.tvUserCity).text = userInfo?.city?.run {
            if (isEmpty()) "/" else this
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick {
            finish()
        }
    }
}

/*
 * Collects user feedback on a piece of media and uploads it. The screen shows a fixed set of
 * problem tags that the user toggles, plus a free-text field; the confirm button is enabled only
 * while at least one tag is selected or some text is typed. On confirm, the media and sub-episode
 * ids from the launch intent, the text and the labels of the selected tags go to the view model.
 * When the upload result reports success, a toast is shown and the screen closes. Callers open the
 * screen through the companion's startActivity, which stores the ids that the confirm handler
 * reads back.
 */
package com.example.sadas.ui.feedback

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.example.sadas.R
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.ext.showToast
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.dpToPx
import com.example.sadas.view.SadaEditTextView
import com.example.sadas.view.SadaTextView
import com.wp.flowlayout_lib.FlowLayout

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {

    override fun initView() {
        changeStatusBarDarkMode(true)

        // The labels come from string resources, and the selected tags are later uploaded as their
        // displayed text, so the values sent follow the current locale.
        val problems = arrayOf(
            getString(R.string.voice_low_text),
            getString(R.string.can_not_play_text),
            getString(R.string.play_interrupt_text),
            getString(R.string.same_content_text),
            getString(R.string.story_not_complete_text)
        )
        // Each label becomes a tag view that is appended to the flow layout in array order;
        // selection is held only in each view's isSelected flag, with no separate list.
        problems.forEachIndexed { index, problem ->
            val sadaTextView = SadaTextView(this).apply {
                text = problem
                textSize = 14f
                // The color selector and the background selector both follow the view's selected
                // state, so toggling isSelected also switches how the tag looks.
                setTextColor(
                    ContextCompat.getColorStateList(
                        this@FeedbackActivity,
                        R.drawable.selector_text_color_one_and_seven
                    )
                )
                setBackgroundResource(R.drawable.selector_problem_bg)
                setPadding(
                    15f.dpToPx().toInt(),
                    6f.dpToPx().toInt(),
                    15f.dpToPx().toInt(),
                    6f.dpToPx().toInt()
                )
                // After every toggle the confirm button is re-evaluated, so deselecting the last
                // tag disables it again when the text field is empty.
                setOnClickListener {
                    it.isSelected = !it.isSelected
                    checkConfirmBtnEnable()
                }
            }
            findViewById<FlowLayout>(R.id.flProblemContainer).addView(sadaTextView)
        }
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.ivBack).singleClick { finish() }
        findViewById<SadaEditTextView>(R.id.etInputProblem).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Runs on every edit, so clearing the text disables confirm again when no tag is
            // selected.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkConfirmBtnEnable()
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<SadaTextView>(R.id.tvConfirm).singleClick {
            val problems = findViewById<FlowLayout>(R.id.flProblemContainer)
            // Missing extras are sent as empty strings. Selected tags are read back from the
            // container's children in display order, and the cast assumes every child is a
            // TextView.
            mViewModel.fetchUploadFeedback(
                intent.getStringExtra(MEDIA_ID_KEY).orEmpty(),
                intent.getStringExtra(SUB_EPISODE_ID_KEY).orEmpty(),
                findViewById<SadaEditTextView>(R.id.etInputProblem).text.toString(),
                problems.children
                    .filter { it.isSelected }
                    .map { (it as TextView).text.toString() }
                    .toList()
            )
        }
    }

    override fun initObserver() {
        mViewModel.uploadFeedbackResult.observe(this) {
            // operateSuccess is nullable; null and false are both ignored, so the page stays open
            // and the user can retry.
            if (it.operateSuccess == true) {
                showToast(R.string.feedback_success_text)
                // finish is posted to the button's message queue instead of being called inline.
                findViewById<SadaTextView>(R.id.tvConfirm).post {
                    finish()
                }
            }
        }
    }

    /**
     * Enabled if any tag is selected or the text is non-empty; whitespace counts as text, so a
     * single typed space with no tag selected still enables the button.
     */
    private fun checkConfirmBtnEnable() {
        findViewById<SadaTextView>(R.id.tvConfirm).isEnabled = findViewById<FlowLayout>(R.id.flProblemContainer)
            .children
            .firstOrNull { it.isSelected } != null || findViewById<SadaEditTextView>(R.id.etInputProblem).text.toString().isNotEmpty()
    }

    override fun layoutRes(): Int = R.layout.activity_feedback

    override fun viewModelClass(): Class<FeedbackViewModel> = FeedbackViewModel::class.java

    override fun needInjectLoadingView(): Boolean = true

    companion object {
        private const val MEDIA_ID_KEY = "media_id_key"
        private const val SUB_EPISODE_ID_KEY = "sub_episode_id_key"

        /**
         * A null context starts nothing. The two ids are stored under the private keys that the
         * confirm handler reads.
         */
        fun startActivity(context: Context?, mediaId: String, subEpisodeId: String) {
            context?.startActivity(
                Intent(context, FeedbackActivity::class.java).apply {
                    putExtra(MEDIA_ID_KEY, mediaId)
                    putExtra(SUB_EPISODE_ID_KEY, subEpisodeId)
                }
            )
        }
    }
}

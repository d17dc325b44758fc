/*
 * Shows the text of the audiobook episode that PlayManager is playing and lets the reader control
 * playback from a bottom panel. LiveData observers on PlayManager push the current episode, its
 * progress and its play state into the views. The seek bar, timer, playlist, prev/next and play
 * buttons call back into PlayManager. dispatchTouchEvent turns taps into page scrolls or panel
 * toggles depending on the screen zone tapped, and caches its zone rects and animations in fields.
 * Listening time is measured from playTime and reported whenever the episode changes and whenever
 * the activity pauses.
 */
package com.example.sadas.a_audio_book.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.airbnb.lottie.LottieAnimationView
import com.example.sadas.R
import com.example.sadas.a_audio_book.dialog.AudioBookChapterListDialog
import com.example.sadas.a_audio_book.dialog.ChooseTimeOffDialogFragment
import com.example.sadas.dialog.CustomTimeOffDialogFragment
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_novel.viewmodel.ReadOriginalViewModel
import com.example.sadas.base.BaseVmActivity
import com.example.sadas.entity.MediaSubEpisodeInfo
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.getScreenHeight
import com.example.sadas.ext.getScreenWidth
import com.example.sadas.ext.singleClick
import com.example.sadas.ext.touchEventInView
import com.example.sadas.report_data.ReportDataHelper
import com.example.sadas.report_data.entity.PlayPageClickReportData
import com.example.sadas.report_data.entity.ReadScriptReportData
import com.example.sadas.utils.LogHelper
import com.example.sadas.utils.MillisecondCalculator
import com.example.sadas.utils.dpToPx
import com.example.sadas.view.JustifiedTextView
import com.example.sadas.view.SadaTextView
import kotlin.math.abs

class ReadOriginalActivity : BaseVmActivity<ReadOriginalViewModel>() {

  /**
   * Tap zones, built on the first tap that reaches zone testing and reused after that. Below a
   * 94.5dp top band, the upper fifth of the remaining height is the top zone, the last 94.5dp is
   * the bottom zone, and the space between them is the center zone.
   */
  private var mTopRect: RectF? = null
  private var mBottomRect: RectF? = null
  private var mCenterRect: RectF? = null
  /**
   * Slide animations for the bottom panel, loaded once by initMenuAnim and cleared in onDestroy.
   */
  private var mBottomInAnim: Animation? = null
  private var mBottomOutAnim: Animation? = null
  /**
   * Touch-down position and whether the pointer has since moved past touch slop; an ACTION_UP
   * counts as a tap only while isMove is still false.
   */
  private var mStartX = 0
  private var mStartY = 0
  private var isMove = false

  /**
   * Wall-clock time at which the current episode started showing. While it is 0, an episode change
   * reports nothing.
   */
  var playTime : Long = 0

  /**
   * SeekBar是否正在拖动中
   */
  private var seekBarIsDragging = false

  /**
   * One formatter serves both time labels: each use sets millisecond first and then reads the
   * hour, minute and second texts.
   */
  private val millisecondCalculator = MillisecondCalculator(false)

  override fun initListener() {
    super.initListener()
    findViewById<SeekBar>(R.id.sbPlayProgress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Moves the buffering animation to follow the thumb, for both drags and progress set in
        // code. Example: max 1000, progress 500, width 600, thumbOffset 20 gives 0.5 × (600 − 60)
        // = 270, plus 10, for a left margin of 280 px.
        val layoutParams = findViewById<LottieAnimationView>(R.id.lavAudioBuffering).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = ((progress.toDouble() / seekBar.max) * (seekBar.width - seekBar.thumbOffset * 3)).toInt() + seekBar.thumbOffset / 2
        findViewById<LottieAnimationView>(R.id.lavAudioBuffering).layoutParams = layoutParams
      }

      // While the bar is being dragged, the progress observer stops overwriting it so the thumb
      // stays under the finger.
      override fun onStartTrackingTouch(seekBar: SeekBar) {
        seekBarIsDragging = true
      }

      // Seeks only when the finger lifts, using progress in the same units as the max taken from
      // the episode duration.
      override fun onStopTrackingTouch(seekBar: SeekBar) {
        seekBarIsDragging = false
        PlayManager.seekTo(seekBar.progress.toLong())
      }
    })
    // A custom choice opens a second dialog, while a preset goes straight to
    // PlayManager.stopByTimedOff. The click is reported as "fixed" only when an episode is current.
    findViewById<ImageView>(R.id.ivTime).singleClick {
      ChooseTimeOffDialogFragment.newInstance().run {
        onCustomTimeOffClickListener = {
          CustomTimeOffDialogFragment.newInstance().apply {
            onChooseTimeToOff = { PlayManager.stopByTimedOff(it, true) }
          }.show(this@ReadOriginalActivity.supportFragmentManager)
        }
        onChooseTimeToOff = { PlayManager.stopByTimedOff(it, false) }
        show(supportFragmentManager)
      }
      PlayManager.currentPlayMediaSubEpisodeInfo.value?.apply {
        reportEventClickData("fixed",this)
      }
    }
    findViewById<ImageView>(R.id.ivChoosePlaylist).singleClick {
      // Uses the media id from the intent, or an empty string if it is absent. Picking a
      // sub-episode starts it, and the change then comes back through the
      // currentPlayMediaSubEpisodeInfo observer.
      AudioBookChapterListDialog.newInstance(intent.getStringExtra(MEDIA_ID_KEY) ?: "").apply {
        onSubEpisodeClickListener = { mediaId, _, _ -> PlayManager.startPlay(mediaId) }
        show(this@ReadOriginalActivity.supportFragmentManager)
      }
      PlayManager.currentPlayMediaSubEpisodeInfo.value?.apply {
        reportEventClickData("select",this)
      }
    }
    findViewById<ImageView>(R.id.ivPlayPrev).singleClick { PlayManager.playPrev() }
    findViewById<ImageView>(R.id.ivPlayNext).singleClick { PlayManager.playNext() }

    findViewById<ImageView>(R.id.ivPlayPauseOrStart).singleClick {
      // The selected flag is flipped first and then read: becoming unselected resumes via
      // restorePlay, and becoming selected pauses. The playState observer later sets the flag from
      // the state PlayManager reports.
      findViewById<ImageView>(R.id.ivPlayPauseOrStart).isSelected = !findViewById<ImageView>(R.id.ivPlayPauseOrStart).isSelected
      if (!findViewById<ImageView>(R.id.ivPlayPauseOrStart).isSelected) {
        PlayManager.restorePlay()
      } else {
        PlayManager.pause()
      }
    }
    findViewById<ImageView>(R.id.ivBack).singleClick {
      finish()
    }
  }

  override fun initObserver() {
    PlayManager.currentPlayMediaSubEpisodeInfo.observe(this) {
      // Disables prev and next at the ends of the episode list, then redraws the page for the new
      // episode.
      findViewById<ImageView>(R.id.ivPlayPrev).isEnabled = PlayManager.isFirstSubEpisodeMedia(it.id).not()
      findViewById<ImageView>(R.id.ivPlayNext).isEnabled = PlayManager.isLastSubEpisodeMedia(it.id).not()
      setupMediaSubEpisodeUI(it)
    }
    PlayManager.playProgress.observe(this) {
      // While the bar is being dragged, the bar and the buffering position stay untouched, but the
      // current-time label still updates.
      if (!seekBarIsDragging) {
        findViewById<SeekBar>(R.id.sbPlayProgress).progress = it.toInt()
        val layoutParams = findViewById<LottieAnimationView>(R.id.lavAudioBuffering).layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = ((it.toDouble() / findViewById<SeekBar>(R.id.sbPlayProgress).max) * (findViewById<SeekBar>(R.id.sbPlayProgress).width - findViewById<SeekBar>(R.id.sbPlayProgress).thumbOffset * 3)).toInt() + findViewById<SeekBar>(R.id.sbPlayProgress).thumbOffset / 2
        findViewById<LottieAnimationView>(R.id.lavAudioBuffering).layoutParams = layoutParams
      }
      findViewById<SadaTextView>(R.id.tvCurrentProgressTime).text = millisecondCalculator.run {
        millisecond = it
        "${hourText}:${minuteText}:${secondText}"
      }
    }
    PlayManager.playState.observe(this) {
      // Playing deselects the button and pause, stop, end and error select it; only buffering also
      // shows the buffering animation. Any other value leaves the views unchanged.
      when (it) {
        PlayManager.PLAY_STATE_PLAYING -> {
          findViewById<ImageView>(R.id.ivPlayPauseOrStart).isSelected = false
          findViewById<LottieAnimationView>(R.id.lavAudioBuffering).visibility = View.GONE
        }

        PlayManager.PLAY_STATE_PAUSE, PlayManager.PLAY_STATE_STOP, PlayManager.PLAY_STATE_END, PlayManager.PLAY_STATE_ERROR -> {
          findViewById<ImageView>(R.id.ivPlayPauseOrStart).isSelected = true
          findViewById<LottieAnimationView>(R.id.lavAudioBuffering).visibility = View.GONE
        }

        PlayManager.PLAY_STATE_BUFFERING -> {
          findViewById<ImageView>(R.id.ivPlayPauseOrStart).isSelected = true
          findViewById<LottieAnimationView>(R.id.lavAudioBuffering).visibility = View.VISIBLE
        }
      }
    }

    changeStatusBarDarkMode(false)
    val chooseChapterRect = Rect()
    findViewById<ImageView>(R.id.ivTime).getGlobalVisibleRect(chooseChapterRect)
  }

  private var curMediaSubEpisodeInfo: MediaSubEpisodeInfo? = null
  @SuppressLint("SetTextI18n")
  private fun setupMediaSubEpisodeUI(it: MediaSubEpisodeInfo) {
    // Closes the previous listening session. If playTime is set, the milliseconds since then are
    // reported with the previous episode's names and index, and the timer restarts for this
    // episode.
    val prevInfo = curMediaSubEpisodeInfo
    curMediaSubEpisodeInfo = it
    LogHelper.e(it.toString())
    // 上报听书时长
    if(playTime != 0L){
      prevInfo?.apply {
        ReportDataHelper.reportEvent("eventReadScript",
          ReadScriptReportData(albumNameCn,albumSubsetNameCn, (System.currentTimeMillis()-playTime).toString(),index.toString()))
      }
    }
    playTime = System.currentTimeMillis()

    findViewById<SadaTextView>(R.id.tvTitle).text = String.format(getString(R.string.sub_episode_index_text), it.index) + it.name
    findViewById<SadaTextView>(R.id.tvTitle).text = it.name
    // The seek bar max is the duration as an Int, so progress values and seekTo share the
    // duration's units.
    findViewById<SeekBar>(R.id.sbPlayProgress).max = it.duration.toInt()
    findViewById<SadaTextView>(R.id.tvMaxProgressTime).text = millisecondCalculator.run {
      millisecond = it.duration
      "${hourText}:${minuteText}:${secondText}"
    }
    findViewById<JustifiedTextView>(R.id.tvContent).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
    findViewById<JustifiedTextView>(R.id.tvContent).setTextColor(getColorCompat(R.color.text_color_eight))
    findViewById<JustifiedTextView>(R.id.tvContent).text = it.content
    findViewById<JustifiedTextView>(R.id.tvContent).setLineSpacing(25)
    // Returns to the top so that a new episode's text starts from its beginning.
    findViewById<NestedScrollView>(R.id.slv).smoothScrollTo(0, 0)
  }

  /**
   * Hides a visible panel with the slide-out animation, or shows a hidden one with slide-in.
   * Smooth scrolling of the text is off while the panel is shown. initMenuAnim must run first
   * because the animations load lazily.
   */
  private fun toggleMenu() {
    initMenuAnim()
    if (findViewById<LinearLayout>(R.id.llBottomMask).visibility == View.VISIBLE) {
      findViewById<LinearLayout>(R.id.llBottomMask).startAnimation(mBottomOutAnim)
      findViewById<LinearLayout>(R.id.llBottomMask).visibility = View.GONE
      findViewById<NestedScrollView>(R.id.slv).isSmoothScrollingEnabled = true
    } else {
      findViewById<LinearLayout>(R.id.llBottomMask).startAnimation(mBottomInAnim)
      findViewById<LinearLayout>(R.id.llBottomMask).visibility = View.VISIBLE
      findViewById<NestedScrollView>(R.id.slv).isSmoothScrollingEnabled = false
    }
  }

  private fun initMenuAnim() {
    // A non-null mBottomInAnim means both animations are loaded. The out animation is shortened to
    // 200 ms.
    if (mBottomInAnim != null) {
      return
    }
    mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in)
    mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out)
    mBottomOutAnim!!.duration = 200
  }

  override fun onBackPressed() {
    // Back closes an open panel first; only a second back finishes the activity.
    if (findViewById<LinearLayout>(R.id.llBottomMask).visibility == View.VISIBLE) {
      toggleMenu()
      return
    }
    super.onBackPressed()
  }

  /**
   * Only a non-moving ACTION_UP acts. With the panel open, taps inside it go to its children, and
   * taps elsewhere close it and are consumed. Taps in the title go to its children. Otherwise the
   * top zone scrolls up, the bottom zone scrolls down and the center toggles the panel, each
   * consuming the tap. Taps above the top zone pass through.
   */
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    val x = ev.x.toInt()
    val y = ev.y.toInt()
    when (ev.action) {
      MotionEvent.ACTION_DOWN -> {
        mStartX = x
        mStartY = y
        isMove = false
      }
      MotionEvent.ACTION_MOVE -> {
        val configuration = ViewConfiguration.get(this)
        if (!isMove) {
          // Once true, isMove stays true until the next ACTION_DOWN.
          isMove = abs(mStartX - ev.x) > configuration.scaledTouchSlop || abs(mStartY - ev.y) > configuration.scaledTouchSlop
        }
      }
      MotionEvent.ACTION_UP -> {
        if (!isMove) {
          if (findViewById<LinearLayout>(R.id.llBottomMask).visibility == View.VISIBLE) {
            if (findViewById<LinearLayout>(R.id.llBottomMask).touchEventInView(ev)) {
              return super.dispatchTouchEvent(ev)
            }
            toggleMenu()
            return true
          }

          // 标题内
          if (findViewById<FrameLayout>(R.id.llTitleParent).touchEventInView(ev)) {
            return super.dispatchTouchEvent(ev)
          }

          // Example: with a screen height of 2000 px and 94.5dp at 284 px, the top zone spans 284
          // to 627.2 (1716 / 5 + 284), the center spans 627.2 to 1716, and the bottom spans 1716
          // to 2000.
          if (mTopRect == null) {
            mTopRect = RectF(0f, dpToPx(94.5f).toFloat(), getScreenWidth().toFloat(),
                ((getScreenHeight() - dpToPx(94.5f)) / 5f + dpToPx(94.5f)).toFloat())
          }
          if (mBottomRect == null) {
            mBottomRect = RectF(0f, (getScreenHeight() - dpToPx(94.5f)).toFloat(),
                getScreenWidth().toFloat(), getScreenHeight().toFloat())
          }
          if (mCenterRect == null) {
            mCenterRect = RectF(0f, ((getScreenHeight() - dpToPx(94.5f)) / 5f + dpToPx(94.5f)).toFloat(),
                getScreenWidth().toFloat(), (getScreenHeight() - dpToPx(94.5f)).toFloat())
          }

          if (mTopRect!!.contains(x.toFloat(), y.toFloat())) {
            // 上翻页
            findViewById<NestedScrollView>(R.id.slv).smoothScrollBy(0, -getScreenHeight())
            return true
          } else if (mBottomRect!!.contains(x.toFloat(), y.toFloat())) {
            // 下翻页
            findViewById<NestedScrollView>(R.id.slv).smoothScrollBy(0, getScreenHeight())
            return true
          } else if (mCenterRect!!.contains(x.toFloat(), y.toFloat())) {
            // 中间菜单
            toggleMenu()
            return true
          }
        }
      }
    }
    return super.dispatchTouchEvent(ev)
  }
  private fun reportEventClickData(clickType:String,it: MediaSubEpisodeInfo) {
    // Every click event from this screen is tagged "audio" together with the given click type.
    ReportDataHelper.reportEvent("eventPlayPageClick",
      PlayPageClickReportData(clickType,"audio",it.albumNameCn, it.albumSubsetNameCn,it.index.toString()))
  }
  override fun onPause() {
    super.onPause()
    // Reports the time since playTime for the episode on screen each time the activity pauses.
    // playTime is then cleared and restarts on resume or on an episode change.
    curMediaSubEpisodeInfo?.apply {
      //听书时长
      ReportDataHelper.reportEvent("eventReadScript",
        ReadScriptReportData(this.albumNameCn,this.albumSubsetNameCn, (System.currentTimeMillis()-playTime).toString(),this.index.toString()))
    }
    playTime = 0
  }

  override fun onResume() {
    super.onResume()
    if (curMediaSubEpisodeInfo != null) {
      playTime = System.currentTimeMillis()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Drops the cached animations; the tap rects are kept.
    mBottomInAnim = null
    mBottomOutAnim = null
  }

  companion object {
    private const val MEDIA_ID_KEY = "media_id_key"
    fun startActivity(context: Context?, mediaId: String) {
      // Does nothing when context is null. The id "-1008323" is replaced by
      // PlayManager.currentPlayMediaId before it goes into the intent.
      if (context != null) {
        context.startActivity(Intent(context, ReadOriginalActivity::class.java).apply {
          putExtra(MEDIA_ID_KEY, if (mediaId == "-1008323") PlayManager.currentPlayMediaId else mediaId)
        })
      }
    }

  }

  override fun layoutRes(): Int = R.layout.activity_read_original
  override fun viewModelClass(): Class<ReadOriginalViewModel> = ReadOriginalViewModel::class.java
}

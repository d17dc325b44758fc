/*
 * Bottom-sheet dialog for picking when playback should stop. It builds a fixed list of minute
 * options, marks the one matching PlayManager.timeOffMinute, and shows a single-select list.
 * Confirm hands the chosen minutes to onChooseTimeToOff, while the custom entry calls
 * onCustomTimeOffClickListener instead. It also keeps the stop-at-end switch in shared
 * preferences. While open, it watches PlayManager.timeOffRemainTime and redraws only the countdown
 * text of the active option.
 */
package com.example.sadas.a_audio_book.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.sadas.R
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmDialogFragment
import com.example.sadas.ext.singleClick
import com.example.sadas.utils.MillisecondCalculator
import com.example.sadas.utils.getSpValue
import com.example.sadas.utils.putSpValue
import com.example.sadas.view.SadaTextView
import com.suke.widget.SwitchButton

class ChooseTimeOffDialogFragment: BaseVmDialogFragment<BaseViewModel>() {

    /**
     * Turns the remaining milliseconds into the hour, minute and second texts shown in the
     * countdown.
     */
    private val millisecondCalculator= MillisecondCalculator(false)
    lateinit var adapter:BaseQuickAdapter<TimingOption, BaseViewHolder>
    var onCustomTimeOffClickListener:(()->Unit)?=null
    var onChooseTimeToOff: ((minute: Int)->Unit)?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Window attributes are set before the base view is created, so the dialog sits at the
        // bottom and slides with UpInOutDownAnimation.
        dialog?.window?.run {
            val attributes = dialog?.window?.attributes
            attributes?.windowAnimations = R.style.UpInOutDownAnimation
            attributes?.gravity= Gravity.BOTTOM
            setAttributes(attributes)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun layoutRes(): Int {
        return R.layout.dialog_choose_time_off
    }

    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        requireView().findViewById<SwitchButton>(R.id.sbStopWhenEndConfig)?.run {
            // With no stored value the switch starts on.
            isChecked= getSpValue("stop_when_play_end_key",true)
        }

        // -1 opens a custom time input, -2 means no limit
        val timeOffArray= intArrayOf(10,20,30,60,-1,-2)
        val dataList= mutableListOf<TimingOption>()
        for(i in timeOffArray.indices){
            val minute= timeOffArray[i]
            val text= when(minute){
                -2->{ getString(R.string.not_limit_text) }
                -1->{ getString(R.string.custom_text) }
                else ->{ String.format(getString(R.string.how_much_minutes_text),minute) }
            }
            // Only the option equal to PlayManager.timeOffMinute starts checked; the countdown
            // text starts empty until the observer fills it.
            dataList.add(TimingOption(minute,text,"",PlayManager.timeOffMinute==minute))
        }

        // toMutableList copies the list but not its items, so the click handler can clear flags
        // through dataList and the adapter sees the change.
        adapter= object : BaseQuickAdapter<TimingOption,BaseViewHolder>(R.layout.item_choose_time_off,dataList.toMutableList()){
            override fun convert(holder: BaseViewHolder, option: TimingOption) {
                holder.itemView.findViewById<ImageView>(R.id.ivChecked)?.run {
                    visibility= when(option.checked){
                        true-> View.VISIBLE
                        false-> View.INVISIBLE
                    }
                }

                holder.itemView.findViewById<SadaTextView>(R.id.tvText)?.run {
                    text= option.text
                }

                holder.itemView.findViewById<SadaTextView>(R.id.tvRemainTimeText)?.run {
                    text= option.remainTimeText
                }

                // The custom entry never becomes checked; it passes control to the caller and
                // closes. Any other row clears every check, marks itself and redraws the whole
                // list.
                holder.itemView.singleClick {
                    if(option.minute==-1){
                        onCustomTimeOffClickListener?.invoke()
                        dismiss()
                        return@singleClick
                    }
                    dataList.filter {
                        it.checked
                    }.forEach {
                        it.checked=false
                    }
                    option.checked=true
                    adapter.notifyDataSetChanged()
                }
            }

            // A "refresh_time" payload rewrites only the countdown text, so each tick does not
            // rebind texts, icons and click handlers.
            override fun convert(holder: BaseViewHolder, item: TimingOption, payloads: List<Any>) {
                if(payloads.isNotEmpty()&& payloads.contains("refresh_time")){
                    holder.itemView.findViewById<SadaTextView>(R.id.tvRemainTimeText)?.run {
                        text= item.remainTimeText
                    }
                    return
                }
                super.convert(holder, item, payloads)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rvTimingOption)?.run {
            adapter=this@ChooseTimeOffDialogFragment.adapter
        }

    }

    override fun initListener() {
        requireView().findViewById<SwitchButton>(R.id.sbStopWhenEndConfig)?.run {
            setOnCheckedChangeListener { _, isChecked ->
                putSpValue("stop_when_play_end_key",isChecked)
            }
        }
        requireView().findViewById<SadaTextView>(R.id.tvConfirm)?.run {
            singleClick {
                // If nothing is checked, the result falls back to -2 (no limit).
                var minute= adapter.data.find {
                    it.checked
                }?.minute?: -2
                // A checked custom entry (possible only if timeOffMinute was -1) closes without
                // reporting minutes.
                if(minute==-1){
                    dismiss()
                    return@singleClick
                }

                onChooseTimeToOff?.invoke(minute)
                dismiss()
            }
        }
    }

    override fun initObserver() {
        PlayManager.timeOffRemainTime.observe(this,{ remainTime ->
            val targetOption= adapter.data.find {
                // If no option matches the active timer, the tick is ignored.
                it.minute== PlayManager.timeOffMinute
            }?:return@observe
            // Under half a second left shows as blank rather than an all-zero time.
            val remainTimeText= when(remainTime< 500L){
                true -> ""
                false -> {
                    millisecondCalculator.setMillisecond(remainTime)
                    millisecondCalculator.hourText +":"+ millisecondCalculator.minuteText+ ":"+ millisecondCalculator.secondText
                }
            }
            // Skips the notify when the text is unchanged, so repeated ticks with the same text
            // cause no redraw.
            if(remainTimeText==targetOption.remainTimeText){ return@observe }
            targetOption.remainTimeText= remainTimeText
            // Passing the payload sends the update through the partial convert above.
            adapter.notifyItemChanged(adapter.data.indexOf(targetOption),"refresh_time")
        })
    }

    override fun onStart() {
        super.onStart()
        // Full screen width, height fitted to the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onStop() {
        super.onStop()
        // Clears the window animation, so it does not play again when the dialog comes back into
        // view.
        dialog?.window?.setWindowAnimations(0)
    }

    override fun onResume() {
        super.onResume()
        // Restores the slide animation half a second after resume, once the window is shown again,
        // so a later dismiss still animates.
        view?.postDelayed({
            dialog?.window?.setWindowAnimations(R.style.UpInOutDownAnimation)
        },500)
    }

    fun show(manager: FragmentManager) {
        // The class's simple name is used as the fragment tag.
        super.show(manager, this::class.java.simpleName)
    }

    /**
     * Here minute is either a real duration or one of the -1/-2 markers. checked and
     * remainTimeText are changed in place by the click handler and the observer.
     */
    data class TimingOption(val minute:Int,val text:String,var remainTimeText:String,var checked:Boolean)

    companion object{

        fun newInstance():ChooseTimeOffDialogFragment{
            return ChooseTimeOffDialogFragment()
        }

    }
}

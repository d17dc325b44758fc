/*
 * Setting millisecond recomputes the three two-digit texts at once; setMillisecond(Long) just
 * assigns it.
 */
package com.example.sadas.utils

/**
 * 把毫秒数换算成两位数的时/分/秒文本
 * @param roundUp 不足一秒的部分是否进位
 */
class MillisecondCalculator(private val roundUp: Boolean) {

    @set:JvmName("setMillisecondNumber")
    var millisecond: Number = 0L
        set(value) {
            field = value
            // Rounding up adds 999 first, so 1001 ms gives 2 s instead of 1; 3725000 ms gives
            // 01:02:05.
            val totalSecond = value.toLong().let { if (roundUp) (it + 999) / 1000 else it / 1000 }
            // Hours are not wrapped, e.g. 90000 s gives 25.
            hourText = format(totalSecond / 3600)
            minuteText = format(totalSecond % 3600 / 60)
            secondText = format(totalSecond % 60)
        }

    var hourText: String = "00"
        private set
    var minuteText: String = "00"
        private set
    var secondText: String = "00"
        private set

    fun setMillisecond(value: Long) {
        millisecond = value
    }

    private fun format(value: Long) = String.format("%02d", value)
}

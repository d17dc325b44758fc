/*
 * String, number and nullable-code helpers cover phone checks and masking, QR bitmap creation, MD5
 * hex, AES decryption, color parsing and payment-tag splitting. They also handle paging, VIP label
 * text, day comparison and content status codes. Most are independent one-liners; failures are
 * turned into null, "error" or a default value rather than thrown.
 */
package com.example.sadas.ext

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.example.sadas.R
import com.example.sadas.SadaApplication
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import java.security.MessageDigest
import java.util.Calendar
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// True when the text contains characters outside punctuation, latin letters, digits and CJK ideographs
fun String.containsUighur(): Boolean =
    !Pattern.compile("[–~!@—#\$%^&*()_“”+={}（）￥/|<>、【】《》:：，·.,。？'?a;；\\s¥\"-zA-z0-9-\\u4e00-\\u9fa5]+")
        .matcher(this).matches()

/**
 * Only length and a leading "1" are checked; other characters may be anything.
 */
fun String.phoneNumber(): Boolean = length == 11 && startsWith("1")

fun String.safePhone(): String {
    // "13812345678" becomes "138****5678"; strings of any other length come back unchanged.
    return if (length == 11) {
        "${substring(0, 3)}****${substring(7, 11)}"
    } else {
        this
    }
}

fun String.makeQrCodeBitmap(width: Int, height: Int, paddingSize: Int) = runCatching {
    val writer = MultiFormatWriter()
    val bitMatrix = writer.encode(this, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.CHARACTER_SET to "utf-8"))
    // The first set module in row-major order gives the top-left corner of the code, from which
    // the quiet margin is measured.
    var found = false
    var left = 0
    var top = 0
    val pixels = IntArray(bitMatrix.width * bitMatrix.height)
    for (y in 0 until bitMatrix.height) {
        for (x in 0 until bitMatrix.width) {
            if (bitMatrix[x, y]) {
                if (!found) {
                    found = true
                    left = x
                    top = y
                }
                pixels[y * bitMatrix.width + x] = Color.BLACK
            }
        }
    }
    val bitmap = Bitmap.createBitmap(bitMatrix.width, bitMatrix.height, Bitmap.Config.ARGB_8888)
    bitmap.setPixels(pixels, 0, bitMatrix.width, 0, 0, bitMatrix.width, bitMatrix.height)
    // Cropping is symmetric: with width 400, left 40 and paddingSize 10, left becomes 30 and the
    // cropped width is 400 - 60 = 340.
    if (left <= paddingSize) {
        bitmap
    } else {
        left -= paddingSize
        top -= paddingSize
        if (top < 0) {
            bitmap
        } else {
            Bitmap.createBitmap(bitmap, left, top, bitMatrix.width - (left * 2), bitMatrix.height - (top * 2))
        }
    }
}.getOrNull()

fun String.md5(): String {
    val messageDigest = MessageDigest.getInstance("MD5")
    val byteArray = messageDigest.digest(toByteArray())
    val stringBuilder = StringBuilder(byteArray.size * 2)
    byteArray.forEach {
        val part = Integer.toHexString(it.toInt())
        // Negative bytes give "ffffff9a" from toHexString, so only the last two characters are
        // kept; 5 becomes "05".
        val validPart = if (it < 0x10) "0$part" else part
        stringBuilder.append(validPart.substring(validPart.length - 2))
    }
    return stringBuilder.toString()
}

fun String.decrypt(secretKey: String): String = runCatching {
    Cipher.getInstance("AES/CBC/PKCS5Padding").run {
        // The key bytes serve as both AES key and IV; since a CBC IV must be 16 bytes, only a
        // 16-byte key decrypts, and any failure returns "error".
        val key = SecretKeySpec(secretKey.toByteArray(), "AES").encoded
        init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(secretKey.toByteArray()))
        String(doFinal(Base64.decode(this@decrypt, Base64.DEFAULT)))
    }
}.getOrElse { "error" }

/**
 * Null or unparseable input falls back to parsing defaultColorString.
 */
fun String?.safeToColorInt(defaultColorString: String = "#EE7E5E"): Int = try {
    if (this != null) {
        Color.parseColor(this)
    } else {
        defaultColorString.safeToColorInt()
    }
} catch (e: Exception) {
    defaultColorString.safeToColorInt()
}

/**
 * "a=b" gives "a" here and "b" from payFrom; without "=", payFor returns the whole string and
 * payFrom "unknown".
 */
fun String.payFor() = split("=").getOrNull(0) ?: "unknown"

fun String.payFrom() = split("=").getOrNull(1) ?: "unknown"

/**
 * Pages hold 4 items when spanCount is 2, else 6; 10 items, spanCount 2, page 2 gives subList(8,
 * 10). The start is not clamped, so it must not exceed itemList.size.
 */
fun getSafeSubList(itemList: List<Any>, currentPageIndex: Int, spanCount: Int) = itemList.subList(
    (if (spanCount == 2) 4 else 6) * currentPageIndex,
    kotlin.math.min((currentPageIndex + 1) * (if (spanCount == 2) 4 else 6), itemList.size)
)

/**
 * The receiver picks a fixed period label, e.g. 30 gives "/" plus the month text; other values use
 * day, e.g. 45 gives "/45" plus the days text.
 */
fun Int.getVipPackageType(day: Int) =
    "/${when (this) {
        7 -> SadaApplication.application.getStringCompat(R.string.week_text)
        30 -> SadaApplication.application.getStringCompat(R.string.month_text)
        90 -> SadaApplication.application.getStringCompat(R.string.season_text)
        180 -> SadaApplication.application.getStringCompat(R.string.half_a_year_text)
        360 -> SadaApplication.application.getStringCompat(R.string.a_year_text)
        else -> "$day${SadaApplication.application.getStringCompat(R.string.days_text)}"
    }}"

/**
 * Zero counts as earlier; otherwise the time is compared with today's local midnight.
 */
fun Long.isYesterdayOrEarlier(): Boolean = if (this == 0L) {
    true
} else {
    this < Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis
}

/**
 * Only 511 returns true.
 */
fun Int?.canLookAdv(): Boolean = when (this) {
    null -> false
    511 -> true
    else -> false
}

/**
 * Only 510 returns true.
 */
fun Int?.takeVip(): Boolean = when (this) {
    null -> false
    510 -> true
    else -> false
}

/**
 * True for exactly 510 or 511.
 */
val Int?.isNeedVip: Boolean
    get() = when (this) {
        null -> false
        510 -> true
        511 -> true
        else -> false
    }

/**
 * Locked when the receiver is nonzero and the item is not bought.
 */
fun Int.novelIsLock(isBuy: Boolean) = isCharge && !isBuy

/**
 * Removes both "\n" and "\r\n" line breaks.
 */
fun String.regex(): String = replace("\\r?\\n".toRegex(), "")

val Int.isCharge: Boolean
    //是否收费
    get() {
        return this != 0
    }

/**
 * Only the value 1 with isBuy false returns true.
 */
fun Int.isShowAdvAward(isBuy: Boolean) = this == 1 && !isBuy

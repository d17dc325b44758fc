/*
 * Turns the network-layer ApiData objects into the entity types the UI, list adapters and player
 * use. Each mapper replaces nulls with fixed defaults ("", 0, "-1", false or "unknown") so later
 * code can read non-null fields. Most mappers are pure conversions. The episode mapper is the
 * exception: it reads, and may insert, a row in the local Room play-record table, so it does
 * database work each time it is called. The payment mappers throw IllegalArgumentException on
 * missing required fields instead of filling in defaults.
 */
package com.example.sadas.utils

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.example.sadas.a_audio_book.apidata.AudioBookSeriesApiData
import com.example.sadas.a_audio_book.entity.AudioBookSeriesEntity
import com.example.sadas.a_audio_book.play.PlayManager
import com.example.sadas.a_novel.apidata.BookShelfListApiData
import com.example.sadas.a_novel.apidata.NovelDetailApiData
import com.example.sadas.a_novel.apidata.NovelTextByIdApiData
import com.example.sadas.a_novel.apidata.NovelWaterfallApiData
import com.example.sadas.a_novel.apidata.SadaAppPageNovelVosApiData
import com.example.sadas.a_novel.entity.NovelDetailEntity
import com.example.sadas.a_novel.entity.NovelShelfEntity
import com.example.sadas.a_novel.entity.NovelTextByIdEntity
import com.example.sadas.a_novel.entity.NovelWaterfallEntity
import com.example.sadas.a_novel.entity.SadaAppPageNovelVosEntity
import com.example.sadas.api.domain.AppNewVersionInfoApiData
import com.example.sadas.api.domain.DailyShareItemApiData
import com.example.sadas.api.domain.MediaCommentInfoApiData
import com.example.sadas.api.domain.MediaDetailInfoApiData
import com.example.sadas.api.domain.MediaInfoApiData
import com.example.sadas.api.domain.MediaSubEpisodeIndexApiData
import com.example.sadas.api.domain.MediaSubEpisodeInfoApiData
import com.example.sadas.api.domain.MediaTypeInfoApiData
import com.example.sadas.api.domain.MessageApiData
import com.example.sadas.api.domain.PayRecordApiData
import com.example.sadas.api.domain.SadaConfigApiData
import com.example.sadas.api.domain.ShortVideoBuyInfoApiData
import com.example.sadas.api.domain.SubEpisodeMediaBuyInfoApiData
import com.example.sadas.api.domain.TemplateApiData
import com.example.sadas.api.domain.UserInfoApiData
import com.example.sadas.api.domain.VideoInfoApiData
import com.example.sadas.api.domain.VideoMediaInfoApiData
import com.example.sadas.api.domain.VipPackageApiData
import com.example.sadas.api.domain.WechatPayInfoApiData
import com.example.sadas.brvah.provider.TemplateAlbumRecommend
import com.example.sadas.brvah.provider.TemplateMediaBanner
import com.example.sadas.brvah.provider.TemplateMediaSlideRecommend
import com.example.sadas.brvah.provider.TemplateMediaTurn
import com.example.sadas.brvah.provider.TemplateShortVideoSlideRecommend
import com.example.sadas.entity.AdConfigEntity
import com.example.sadas.entity.AppVersionUpdateInfo
import com.example.sadas.entity.DailyShareItemInfo
import com.example.sadas.entity.MediaCommentInfo
import com.example.sadas.entity.MediaCommentInfo2
import com.example.sadas.entity.MediaDetailInfo
import com.example.sadas.entity.MediaInfo
import com.example.sadas.entity.MediaSubEpisodeIndexInfo
import com.example.sadas.entity.MediaSubEpisodeInfo
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.entity.MessageInfo
import com.example.sadas.entity.PayRecordInfo
import com.example.sadas.entity.SadaConfigEntity
import com.example.sadas.entity.ShortVideoBuyInfo
import com.example.sadas.entity.SubEpisodeMediaBuyInfo
import com.example.sadas.entity.UserInfo
import com.example.sadas.entity.VideoInfo
import com.example.sadas.entity.VideoMediaInfo
import com.example.sadas.entity.VipPackageInfo
import com.example.sadas.entity.WechatPayInfo
import com.example.sadas.home.apidata.HomeDataPopupApiData
import com.example.sadas.home.entity.HomeDataPopupEntity
import com.example.sadas.room.SadaDatabase
import com.example.sadas.room.table.MediaPlayRecordEntity
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.store.userId
import com.example.sadas.vip.apidata.HomeDataVipContentApiData
import com.example.sadas.vip.entity.HomeDataVipContentEntity
import com.lzx.starrysky.utils.orDef
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Builds one home-page section from a template payload. It returns null when the template id is
 * absent or unknown, or when its data list is null or empty (for "6" and "12", too short to fill
 * one page), so callers can drop the section. Child items are mapped one by one with
 * MediaInfoApiData.mapper or, for "17", the video mapper.
 */
fun TemplateApiData.mapper(): MultiItemEntity? {

    // A null id ends the mapping at once, so no section is built without a known template id.
    val templateId = id ?: return null

    return when (templateId) {
        "5" -> {
            (dataList?.takeIf { it.isNotEmpty() })?.run {
                // The title falls back to a fixed banner label when no Chinese name is sent.
                TemplateMediaBanner(
                    this@mapper.templateNameCn ?: "banner模板",
                    map { it.mapper() }
                )
            }
        }
        "6", "12" -> { //轮播模板
            // Template "6" shows six items per page and "12" shows four.
            val turnItem  = if (templateId == "6") 6 else 4
            // Only whole pages are kept: 14 items with six per page gives 2 pages, and the list is
            // cut to its first 12. With 5 items the count is 0 and the sublist is empty, so the
            // size check below yields null. A null list also gives 0, and the safe call returns
            // null.
            val dataListItemCount = (dataList?.size ?: 1) / turnItem
            (dataList?.subList(0, dataListItemCount * turnItem))?.takeIf {
                it.size >= turnItem
            }?.run {
                // Receives the starting index 0 and the page count worked out above.
                TemplateMediaTurn(
                    this@mapper.templateName ?: "",
                    this@mapper.templateNameCn ?: "",
                    0, dataListItemCount,
                    map { it.mapper() }
                )
            }
        }
        "7", "8", "9", "13" -> {
            (dataList?.takeIf { it.isNotEmpty() })?.run {
                // The numeric template id is passed on so one provider can serve all four layouts.
                TemplateAlbumRecommend(
                    this@mapper.templateNameCn ?: "",
                    templateId.toInt(),
                    this@mapper.templateName ?: "",
                    map { it.mapper() }
                )
            }
        }
        "10", "11" -> {
            (dataList?.takeIf { it.isNotEmpty() })?.run {
                // Maps every item of the list; only the outer list's emptiness is checked.
                TemplateMediaSlideRecommend(
                    this@mapper.templateNameCn ?: "",
                    this@mapper.templateName ?: "",
                    map { it.mapper() }
                )
            }

        }
        "17" -> {
            (if (enableShortVideoModule && !this.videoDataList.isNullOrEmpty()) {
                // Built only when the short-video module flag is on and videoDataList has entries;
                // otherwise the section is null even if dataList is filled.
                TemplateShortVideoSlideRecommend(
                    this@mapper.templateNameCn ?: "",
                    this@mapper.templateName ?: "",
                    this@mapper.videoDataList!!.map { it.mapper() }
                )
            } else null)
        }
        else -> {
            // Unrecognised template ids give no section.
            null
        }
    }
}

/**
 * Uses albumId first, then id, then "-1" as the key. endStatus 2 becomes the true flag, and every
 * other value or null becomes false. The poster size is always the fixed ratio "173:238".
 */
fun MediaInfoApiData.mapper(): MediaInfo {
    return MediaInfo(
        albumId ?: id ?: "-1",
        albumName ?: "",
        albumNameCn ?: "",
        endStatus == 2,
        description ?: "",
        tagNames ?: "",
        posterUrl ?: "",
        squarePosterUrl ?: "",
        vip.orDef(false),
        playCount ?: 0,
        updateCount ?: 0,
        imageRatio = "173:238",
        currentNum,
        percentage,
        color ?: "",
        subscriptType ?: 0
    )
}

/**
 * Maps a tag; a missing id becomes "-1" like the other id fallbacks.
 */
fun MediaTypeInfoApiData.mapper(): MediaTypeInfo {
    return MediaTypeInfo(
        id ?: "-1",
        tagName ?: "",
        tagNameCn ?: "",
        tagCover ?: ""
    )
}

/**
 * Besides copying fields, attaches the local play record for this album, episode and current user.
 * If no row exists, one is created with serverPlayProgressTime and the current time, inserted, and
 * returned. Mapping a list of episodes therefore reads the database once per episode and may write
 * too.
 */
fun MediaSubEpisodeInfoApiData.mapper(mediaId: String, serverPlayProgressTime: Long = 0): MediaSubEpisodeInfo {
    return MediaSubEpisodeInfo(
        id ?: "-1",
        sortNum ?: 1,
        albumSubsetName ?: "",
        albumNameCn ?: "",
        albumSubsetNameCn ?: "",
        bannerPosters ?: emptyList(),
        playCount ?: run {0},
        likeCount ?: run {0},
        isLike.orDef(false),
        isCollect.orDef(false),
        duration ?: 0,
        albumSubsetAudioUrl ?: "",
        albumSubsetContent ?: "",
        albumName ?: "",
        posters ?: "",
        description ?: "",
        updateRule ?: "",
        shareUrl ?: "",
        vip.orDef(false),
        SadaDatabase.instance.mediaPlayRecordDao().let {
            // The lookup uses the same "-1" fallback as the episode id above, so an episode
            // without an id still gets a consistent key.
            var roomRecord = it.getMediaPlayRecord(mediaId, id ?: "-1", userId)
            if (roomRecord == null) {
                // The new record seeds progress from the server value (default 0) and starts with
                // the false flag.
                roomRecord = MediaPlayRecordEntity(
                    mediaAlbumId = mediaId,
                    subEpisodeId = id ?: "-1",
                    userId = userId,
                    playProgressTime = serverPlayProgressTime,
                    System.currentTimeMillis(),
                    false
                )
                // Inserted only when the lookup found nothing, so existing local progress is never
                // overwritten by the server value.
                SadaDatabase.instance.mediaPlayRecordDao().insertMediaPlayRecord(roomRecord)
            }
            // The returned record is the stored one or the newly inserted one, so the entity
            // always carries a record.
            roomRecord
        }
    )
}

/**
 * Gender keeps null as null; 0 maps to true and any other value to false. The last flag is true
 * only when openId is present and non-empty.
 */
fun UserInfoApiData.mapper(): UserInfo {
    return UserInfo(
        id?:"-1",
        nickName?:"",
        avatar?:"",
        phone?:"",
        gender?.let { it == 0 },
        age?:"",
        city?:"",
        wxNickName?:"",
        isMember.orDef(false),
        memberExpireTime?:"",
        openId?.isNotEmpty() ?: false
    )
}

/**
 * Builds a row of the episode index list. The caller supplies the playing episode id, the progress
 * and the completion flag. An item counts as current only when its albumSubSetId equals
 * currentSubEpisodePlayId, so a null id never matches.
 */
fun MediaSubEpisodeIndexApiData.mapper(currentSubEpisodePlayId: String, alreadyPlayTime: Long, playCompleteOnce: Boolean): MediaSubEpisodeIndexInfo {
    // The playing flag comes from the global PlayManager.playState, so every item mapped at the
    // same moment gets the same value, whether or not it is current.
    return MediaSubEpisodeIndexInfo(
        albumSubSetId ?: "",
        albumSubsetName ?: "",
        albumSubsetNameCn ?: "",
        (playCount ?: 0).toString(),
        duration ?: 0,
        sortNum ?: 0,
        alreadyPlayTime,
        playCompleteOnce,
        isBuy.orDef(false),
        currentSubEpisodePlayId == albumSubSetId,
        PlayManager.playState.value != PlayManager.PLAY_STATE_PLAYING,
        viewMode ?: 0
    )
}

/**
 * The description splits on commas into lines; a missing one gives a single "unknown" entry. The
 * force flag is inverted: true becomes false, false becomes true, and null becomes true.
 */
fun AppNewVersionInfoApiData.mapper(): AppVersionUpdateInfo {
    return AppVersionUpdateInfo(
        appVersion ?: run { "unknown" },
        versionDescription?.split(",") ?: run { arrayListOf("unknown") },
        versionUrl ?: "",
        isForceUpdate?.not().orDef(true)
    )
}

fun HomeDataVipContentApiData.mapper(): HomeDataVipContentEntity {
    // Straight field copy with empty-string defaults.
    return HomeDataVipContentEntity(description ?: "", id ?: "", name ?: "", nameCn ?: "", posterUrl ?: "", tags ?: "")
}

fun MediaCommentInfoApiData.mapper(): MediaCommentInfo {
    // ipAddr becomes "unknown" when null or empty. The other missing fields get "unknown" or "".
    return MediaCommentInfo(avatar?:"", nickName ?: "unknown", createTime ?: "unknown", content ?: "unknown", ipAddr.isNullOrEmpty().let { r -> if (r) "unknown" else ipAddr!! }, replyIpAddr ?: "", replyTime ?: "", replyContent?:"")
}

/**
 * Regroups the flat reply fields into a nested ResponseBean, keeping the main comment fields at
 * the top level.
 */
fun MediaCommentInfo.mapper(): MediaCommentInfo2 {
    return MediaCommentInfo2(
        this.userHeadPicUrl,
        this.userNickname,
        this.time,
        this.content,
        this.ipAddress,
        MediaCommentInfo2.ResponseBean(
            this.replyContent,
            this.replyIpAddr,
            this.replyTime,
        )
    )
}

/**
 * Flat copy; missing numbers become 0, flags false and banner posters an empty list.
 */
fun MediaDetailInfoApiData.mapper(): MediaDetailInfo {
    return MediaDetailInfo(
        id?:"",albumName?:"",albumNameCn?:"",posterUrl ?: "",vip.orDef(false),playCount ?: 0,tagNames ?: "",ranking?:0,updateRule?:"",isCollect.orDef(false),description ?: "",bannerPosters ?: emptyList()
    )
}

fun MessageApiData.mapper(): MessageInfo {
    return MessageInfo(id ?: "", createTime ?: "", messageTitle ?: "", messageContent ?: "")
}

fun PayRecordApiData.mapper(): PayRecordInfo {
    return PayRecordInfo(amount ?: "", resourceName ?: "", updateTime ?: "")
}

/**
 * Cuts the time string by fixed positions: characters 0–3, 5–6 and 8–9. Each part has its own try,
 * so a string of length 7 still yields the first two parts and only the third becomes "". A null
 * time gives "" for all three.
 */
fun DailyShareItemApiData.mapper(): DailyShareItemInfo {
    return DailyShareItemInfo(
        id ?: "",
        resourceId ?: "",
        posterUrl ?: "",
        try {
            time?.substring(0, 4) ?: ""
        } catch (e: Exception) { "" },
        try {
            time?.substring(5, 7) ?: ""
        } catch (e: Exception) { "" },
        try {
            time?.substring(8, 10) ?: ""
        } catch (e: Exception) { "" },
        resourceName ?: "",
        content ?: "",
        resourceNameCn ?: "",
        isLike.orDef(false),
        likeCount ?: 0,
        audioUrl ?: "",
        duration ?: -1,
        shareUrl ?: ""
    )
}

/**
 * For every-day packages, works out a per-day price. A package whose isEveryday is false gets ""
 * for this field.
 */
fun VipPackageApiData.mapper(): VipPackageInfo {
    return VipPackageInfo(
        id ?: -1,
        isSale.orDef(false),
        if (isEveryday.orDef(true).not()) "" else {
            // A non-numeric amount makes the BigDecimal constructor throw NumberFormatException,
            // which is not caught here.
            var startPrice = BigDecimal(amount ?: "0.00")
            (days ?: Int.MAX_VALUE).let { startPrice = startPrice.divide(
                BigDecimal(it),RoundingMode.FLOOR
            ) }
            // The division keeps the amount's scale and rounds down, and the result is then fixed
            // to two places. For example, "10.00" over 3 days gives 3.33, and "30.00" over 30
            // gives 1.00.
            startPrice = startPrice.setScale(2, RoundingMode.FLOOR)
            startPrice.let {
                // A zero result, from a tiny amount such as "0.01" over 30 days or from missing
                // days (treated as Int.MAX_VALUE), shows as "" instead of "0.00". The comparison
                // is scale-sensitive, which works because the scale was just set to 2.
                if (it == BigDecimal("0.00")) "" else it.toString()
            }
        },
        description ?: "",
        name ?: "",
        amount ?: "unknown",
        days ?: -1,
        false,
        isEveryday?:false,
        type?:-1
    )
}

/**
 * The last constructor argument is always false on creation.
 */
fun SubEpisodeMediaBuyInfoApiData.mapper(): SubEpisodeMediaBuyInfo {
    return SubEpisodeMediaBuyInfo(
        subsetPrice ?: "unknown",
        description ?: "",
        false
    )
}

/**
 * Every field the payment SDK request needs must be present: any null among appid through sign
 * throws IllegalArgumentException, and the caller has to catch it. Only orderId and total have
 * defaults.
 */
fun WechatPayInfoApiData.mapper(): WechatPayInfo {
    return WechatPayInfo(
        orderId ?: "",
        total ?: 0,
        appid ?: throw IllegalArgumentException("pay params error"),
        partnerId ?: throw IllegalArgumentException("pay params error"),
        prepayId ?: throw IllegalArgumentException("pay params error"),
        nonceStr ?: throw IllegalArgumentException("pay params error"),
        timestamp ?: throw IllegalArgumentException("pay params error"),
        packageVal ?: throw IllegalArgumentException("pay params error"),
        sign ?: throw IllegalArgumentException("pay params error")
    )
}

/**
 * A missing price throws. setScale(2) with no rounding mode pads "19.9" to "19.90", but throws
 * ArithmeticException if rounding would be needed, for example "19.999".
 */
fun ShortVideoBuyInfoApiData.mapper(): ShortVideoBuyInfo {
    return ShortVideoBuyInfo(
        perEpisodePrice = BigDecimal(originalPrice ?: throw IllegalArgumentException("pay info invalid")).setScale(2).toString(),
        videoPoster = dramaPoster ?: ""
    )
}

/**
 * The landscape flag is true only when width is greater than height; missing sizes count as 0, so
 * it stays false. playTime is multiplied by 1000 into a Long, so 90 becomes 90000.
 */
fun VideoMediaInfoApiData.mapper(): VideoMediaInfo {
    return VideoMediaInfo(
        dramaId ?: "-1",
        dramaName ?: "",
        dramaNameCn ?: "",
        endStatus == 2,
        description ?: "",
        posterUrl?:"",
        updateCount ?: 0,
        (1 * (videoWidth?:0)) > (videoHeight?:0),
        dramaSubsetId,
        currentNum,
        percentage,
        (playTime ?: 0) * 1000L,
        subscriptType ?: 0
    )
}

/**
 * The same width-over-height rule sets the landscape flag. The last three values always start as
 * 0L, false and false, to be filled in later by whatever code holds the entity.
 */
fun VideoInfoApiData.mapper(): VideoInfo {
    return VideoInfo(
        dramaId ?: "-1",
        dramaSubsetId ?: "-1",
        videoUrl ?: "",
        dramaSubsetName ?: "",
        dramaNameCn ?: "",
        dramaSubsetNameCn ?: "",
        description ?: "",
        subsetPosterUrl ?: "",
        width ?: 0,
        height ?: 0,
        duration ?: 0,
        isLike.orDef(false),
        likeCount ?: 0,
        (1 * (width?:0)) > (height?:0),
        subsetIndex?:0,
        totalCount?:0,
        viewMode?:0,
        isBuy?:false,
        shareUrl = shareUrl ?: "",
        0L,
        false,
        false
    )
}

/**
 * Missing endStatus defaults to the string "1", and counts stay strings, defaulting to "".
 */
fun SadaAppPageNovelVosApiData.mapper(): SadaAppPageNovelVosEntity {
    return SadaAppPageNovelVosEntity(
        description = description ?: "",
        endStatus = endStatus ?: "1",
        novelId = novelId ?: "",
        novelName = novelName ?: "",
        novelNameCn = novelNameCn ?: "",
        playCount = playCount ?: "",
        posterUrl = posterUrl ?: "",
        tagNameCns = tagNameCns ?: "",
        tagNames = tagNames ?: "",
        updateCount = updateCount ?: "",
        vip = vip ?: false
    )
}
/**
 * Same defaults as the novel list mapper above, keyed by id instead of novelId.
 */
fun NovelWaterfallApiData.mapper(): NovelWaterfallEntity{
    return NovelWaterfallEntity(
        description = description ?: "",
        endStatus = endStatus ?: "1",
        id = id ?: "",
        novelName = novelName ?: "",
        novelNameCn = novelNameCn ?: "",
        playCount = playCount ?: "",
        posterUrl = posterUrl ?: "",
        tagNameCns = tagNameCns ?: "",
        tagNames = tagNames ?: "",
        updateCount = updateCount ?: "",
        vip = vip ?: false
    )
}

/**
 * Flat copy; isUpdate defaults to false.
 */
fun BookShelfListApiData.mapper(): NovelShelfEntity{
    return NovelShelfEntity(id?:"",novelId?:"",novelName?:"",novelNameCn?:"",posterUrl?:"",sadaUserId?:"",isUpdate?:false)
}

/**
 * shouldNovelSubset defaults to the string "0", and missing tags become an empty list.
 */
fun NovelDetailApiData.mapper(): NovelDetailEntity{
    return NovelDetailEntity(albumId?:"",isInBookshelf?:false,novelId?:"",novelName?:"",novelNameCn?:"",albumNameCn?:"",playInt?:0,shouldNovelSubset?:"0",description?:"",tagNames?.toMutableList()?:mutableListOf(),cover?:"",novelSubSetSum?:0, lastUpdateTimeStamp = lastUpdateTimeStamp?:0L)
}

/**
 * A missing isBuy becomes false and viewMode 0.
 */
fun NovelTextByIdApiData.mapper(): NovelTextByIdEntity {
    return NovelTextByIdEntity(novelSubsetName = novelSubsetName ?: "", novelSubsetNameCn = novelSubsetNameCn ?: "", novelText = novelText ?: "",isBuy = isBuy ?: false, viewMode = viewMode ?: 0)
}

/**
 * sortNum stays a string and defaults to "0".
 */
fun AudioBookSeriesApiData.mapper(): AudioBookSeriesEntity{
    return AudioBookSeriesEntity(id?:"",seriesId=seriesId?:"",seriesResourceId=seriesResourceId?:"",sortNum=sortNum?:"0")
}

/**
 * Each ad id falls back to its fixed default when the server value is null or empty, not only when
 * it is null. When adConfig is absent altogether, every default is used.
 */
fun SadaConfigApiData.mapper(): SadaConfigEntity {
    return SadaConfigEntity(
        isComment = this.isComment ?: false,
        popup_time = this.popup_time ?: 0,
        adConfig = if (this.adConfig != null) {
            // Captures adConfig once, so every field below reads the same object.
            this.adConfig!!.let { ad ->
                // the ad channel is fixed to "2" in this build
                AdConfigEntity(
                    csjAppId = ad.csjAppId?.takeIf { it.isNotEmpty() } ?: run { "CSJ_APP_ID" },
                    csjDdAdvCodeId = ad.csjDdAdvCodeId?.takeIf { it.isNotEmpty() } ?: run { if ("2" == "2") "CSJ_DD_ADV_CODE_ID" else "CSJ_DD_ADV_CODE_ID_ALT" },
                    csjAdvSplashId = ad.csjAdvSplashId?.takeIf { it.isNotEmpty() } ?: run { if ("2" == "2") "CSJ_ADV_SPLASH_ID" else "CSJ_ADV_SPLASH_ID_ALT" },
                    csjAdvVideoId = ad.csjAdvVideoId?.takeIf { it.isNotEmpty() } ?: run { if ("2" == "2") "CSJ_ADV_VIDEO_ID" else "CSJ_ADV_VIDEO_ID_ALT" },
                    csjAdvNovelPageId = ad.csjAdvNovelPageId?.takeIf { it.isNotEmpty() } ?: run { if ("2" == "2") "CSJ_ADV_NOVEL_PAGE_ID" else "CSJ_ADV_NOVEL_PAGE_ID_ALT" },
                )
            }
        } else {
            // Same defaults as the branch above uses when each server value is missing.
            AdConfigEntity(
                csjAppId    = "CSJ_APP_ID",
                csjDdAdvCodeId = "CSJ_DD_ADV_CODE_ID",
                csjAdvSplashId = "CSJ_ADV_SPLASH_ID",
                csjAdvVideoId = "CSJ_ADV_VIDEO_ID",
                csjAdvNovelPageId = "CSJ_ADV_NOVEL_PAGE_ID"
            )
        },
        ad = ad
    )
}

/**
 * The last flag is true only when videoWidth is greater than videoHeight, with missing values
 * counted as 0. A missing targetType becomes -1.
 */
fun HomeDataPopupApiData.mapper(): HomeDataPopupEntity{
    return HomeDataPopupEntity(albumId?:"",contentId?:"",albumNameCn?:"",name?:"",popupImage?:"",targetType?:-1,(videoWidth?:0)*(1)>(videoHeight?:0))
}

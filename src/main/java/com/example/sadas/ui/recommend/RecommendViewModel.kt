/*
 * Builds the recommend feed by fetching five lists concurrently, mapping them into multi-type list
 * items and publishing them through LiveData, then pages further staggered items on demand.
 * fetchTemplateList assembles the whole feed, inserting a media-type row after the first banner
 * and a rank row after the highest-priority anchor item, then appends page 1 of the staggered
 * items. fetchMoreStaggeredRecommendListData depends on currentPageIndex having been set to 1 by
 * fetchTemplateList and advances it one page per successful non-empty load. Loading, refresh and
 * load-more states are exposed separately so the screen can show each kind of progress on its own.
 */
package com.example.sadas.ui.recommend

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.example.sadas.api.RetrofitClient
import com.example.sadas.base.BaseViewModel
import com.example.sadas.brvah.provider.TemplateMediaBanner
import com.example.sadas.brvah.provider.TemplateMediaStaggered
import com.example.sadas.brvah.provider.TemplateMediaTurn
import com.example.sadas.brvah.provider.TemplateMediaType
import com.example.sadas.brvah.provider.TemplateShortVideoSlideRecommend
import com.example.sadas.brvah.provider.TemplateTopRank
import com.example.sadas.brvah.provider.TemplateTopRankList
import com.example.sadas.entity.MediaTypeInfo
import com.example.sadas.loadsir.LoadContentStatus
import com.example.sadas.store.enableShortVideoModule
import com.example.sadas.utils.mapper
import kotlinx.coroutines.async

class RecommendViewModel : BaseViewModel() {
    /**
     * True while a pull-to-refresh is running; set back to false whether the load succeeds or
     * fails.
     */
    val refreshStatus = MutableLiveData<Boolean>()
    val recommendTemplateListData = MutableLiveData<List<MultiItemEntity>>()

    val loadMoreStatus = MutableLiveData<LoadMoreStatus>()
    /**
     * Last staggered page delivered to the screen; it stays -1 until the first full load sets it
     * to 1.
     */
    var currentPageIndex = -1
    val moreStaggeredRecommendListData =
        MutableLiveData<List<TemplateMediaStaggered>>()

    /**
     * A refresh signals progress through refreshStatus and shows an error toast on failure, while
     * a first load uses the page-level loadContentStatus instead. All requests start before any
     * await, so they run in parallel and the slowest one sets the total time.
     */
    fun fetchTemplateList(isRefresh: Boolean) {
        if (isRefresh) refreshStatus.value = true
        else loadContentStatus.value = LoadContentStatus.DEFAULT_LOADING
        launch(
            block = {
                val recommendDataListApi =
                    async { RetrofitClient.API_SERVICE.getRecommendDataList() }
                val mediaTypeListApi = async { RetrofitClient.API_SERVICE.getMediaTypeList() }
                val mediaTopRankListApi=async{ RetrofitClient.API_SERVICE.getMediaTopRankList() }
                val staggeredRecommendDataListApi =
                    async { RetrofitClient.API_SERVICE.getStaggeredRecommendDataList(1) }
               val MediaTopList=async {  RetrofitClient.API_SERVICE.getRankList() }

                val recommendDataList = recommendDataListApi.await().apiData()
                val recommendData = mutableListOf<MultiItemEntity>().apply {
                    // Items that mapper cannot convert come back as null and are dropped.
                    recommendDataList.forEach { data ->
                        mapper(data)?.let { add(it) }
                    }
                }
                val mediaTypeList = mutableListOf<MediaTypeInfo>().apply {
                    // This fixed entry always comes first in the media-type row.
                    add(
                        MediaTypeInfo(
                            "-10021",
                            "",
                            "",
                            ""
                        )
                    )
                    // When rank data is present, only lists with at least 10 entries count; a null
                    // list counts as 0.
                    if (enableShortVideoModule) add(
                        MediaTypeInfo(
                            "-10023",
                            "",
                            "",
                            ""
                        )
                    )
                    //分类和排行 融合算法
                    val hasRankData = MediaTopList.await().apiData().list?.size ?: 0 >= 10
                    if (hasRankData) add(
                        MediaTypeInfo(
                            "-10022",
                            "",
                            "",
                            ""
                        )
                    )
                    // The count keeps the row at seven entries at most: short video on with rank
                    // gives 1+1+1+4, short video on without rank gives 1+1+5, short video off with
                    // rank gives 1+1+5, and short video off without rank gives 1+6.
                    val count = if (enableShortVideoModule) {
                        if (hasRankData) 4 else 5
                    } else {
                        if (hasRankData) 5 else 6
                    }
                    val mediaTypeDataList = mediaTypeListApi.await().apiData()
                    // getOrNull lets the server return fewer types than count without throwing, so
                    // the row can come out shorter than seven.
                    for (i in 0 until count) {
                        mediaTypeDataList.getOrNull(i)?.let { media ->
                            mapper(media)?.let { this.add(it) }
                        }
                    }
                }

                val templateMediaType = TemplateMediaType(mediaTypeList)

                val indexOfBanner =
                    recommendData.indexOfFirst { multiItemEntity -> multiItemEntity is TemplateMediaBanner } + 1

                recommendData.add(indexOfBanner, templateMediaType)

                //排行榜
                val topRankListDates=mediaTopRankListApi.await().apiData()
                //每个榜单正好5条才显示
                val filterTopRankList=topRankListDates.filter {
                    // A board with null data has a null size, which is not 5, so it is filtered
                    // out as well.
                    it.dataList?.size ==5
                }
                if (filterTopRankList.isNotEmpty()) {
                    val topRankList = filterTopRankList.map { TemplateTopRank(it.templateNameCn?:"", it.templateName?:"",it.dataList!!.map { mapper(it) }) }
                    val rankListList= TemplateTopRankList(topRankList)
                    //插入指定位置
                    //优先级：短视频滑动推荐>轮播>分类
                    val indexOfTopLastPosition = recommendData.indexOfFirst {
                        // This checks in priority order: short-video slide, then turn, then media
                        // type. The rank row goes right after the first item type found. The
                        // media-type row was always inserted above, so the final fallback is
                        // always found.
                        it is TemplateShortVideoSlideRecommend
                    }.let {
                        if (it != -1) {
                            recommendData[it]

                        } else {
                            recommendData.indexOfFirst {
                                it is TemplateMediaTurn
                            }.let {
                                if (it != -1) {
                                    recommendData[it]
                                } else {
                                    recommendData.indexOfFirst {
                                        it is TemplateMediaType
                                    }.let {
                                        if (it != -1) {
                                            recommendData[it]
                                        } else {
                                            null
                                        }
                                    }

                                }
                            }
                        }
                    }
                    // indexOf returns -1 for a null anchor, so +1 would put the row at the top.
                    // When there is no banner, the same -1+1 places the media-type row at index 0.
                    val lastPosition = recommendData.indexOf(indexOfTopLastPosition) + 1
                    recommendData.add(lastPosition, rankListList)


                }


                val index =
                    staggeredRecommendDataListApi.await().apiData().records?.mapIndexed { index, data ->
                        TemplateMediaStaggered(
                            media = mapper(data).apply { imageRatio = if (index + 1 == 3)"1:1"  else "173:238" },position = index
                        )
                    }
                    ?: listOf()
                recommendData.addAll(index)

                recommendTemplateListData.value = recommendData

                currentPageIndex = 1
                val totalCount = staggeredRecommendDataListApi.await().apiData().total ?: 0
                loadMoreStatus.value =
                    if (totalCount / 10 == 0) LoadMoreStatus.End else LoadMoreStatus.Complete
                if (isRefresh) refreshStatus.value = false
                else loadContentStatus.value = LoadContentStatus.SUCCESS
            },
            error = {
                if (isRefresh) refreshStatus.value = false
                else loadContentStatus.value = LoadContentStatus.ERROR
            },
            showErrorToast = isRefresh
        )
    }

    /**
     * Errors here set only loadMoreStatus to Fail and leave currentPageIndex unchanged, so a retry
     * asks for the same page again.
     */
    fun fetchMoreStaggeredRecommendDataList() {
        launch(
            block = {
                val nextPage = currentPageIndex + 1
                val apiData =
                    RetrofitClient.API_SERVICE.getStaggeredRecommendDataList(nextPage).apiData()
                val list = apiData.records?.mapIndexed { index, data ->
                    TemplateMediaStaggered(
                        media = mapper(data),
                         position = index + (currentPageIndex * 10)
                    )
                }?.toMutableList()
                if (list.isNullOrEmpty()) {
                    // An empty or null page ends paging without advancing the page index.
                    loadMoreStatus.value = LoadMoreStatus.End
                } else {
                    moreStaggeredRecommendListData.value = list
                    val totalCount = apiData.total ?: 0
                    // For example, with a total of 25, page 2 gives 25/10=2>1, so the status is
                    // Complete, and page 3 gives 2>2, so it is End. The first load likewise ends
                    // at once when the total is under 10.
                    loadMoreStatus.value =
                        if (totalCount / 10 > nextPage - 1) LoadMoreStatus.Complete else LoadMoreStatus.End
                    // Advanced only after publishing, so positionIndex above used the previous
                    // page. For page 2, the item at index 0 gets 0+1*10=10.
                    currentPageIndex = nextPage
                }
            },
            error = {
                loadMoreStatus.value = LoadMoreStatus.Fail
            }
        )
    }
}

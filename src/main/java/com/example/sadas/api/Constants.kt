/*
 * Compile-time constants: three API base hosts, two sets of CSJ ad slot IDs plus one app ID, and
 * policy page URLs. Each host ends in a slash, as Retrofit requires of a base URL. The policy URLs
 * append agreement?id=N to BuildConfig.WEB_BASE_URL. This only compiles as const val because that
 * BuildConfig field is itself a compile-time constant.
 */
package com.example.sadas.api

import com.example.sadas.BuildConfig

//正式域名
const val RELEASE_API_HOST = "http://203.0.113.10:9100/"

// 测试域名
const val TEST_API_HOST = "http://api-test.example:19190/"

// 本地服务器源路径( 开发时使用 )
const val DEV_API_HOST = "http://192.168.2.85:9090/"

//穿山甲正式广告位ID
const val CSJ_ADV_VIDEO_ID_RELEASE = "YOUR_CSJ_ADV_VIDEO_ID_RELEASE"
/**
 * The release set: each name here matches a test-set name further down, with _RELEASE added.
 */
const val CSJ_ADV_SPLASH_ID_RELEASE = "YOUR_CSJ_ADV_SPLASH_ID_RELEASE"
const val CSJ_ADV_NOVEL_PAGE_ID_RELEASE = "YOUR_CSJ_ADV_NOVEL_PAGE_ID_RELEASE"
const val CSJ_DD_ADV_CODE_ID_RELEASE = "YOUR_CSJ_DD_ADV_CODE_ID_RELEASE"

//穿山甲test广告位ID
const val CSJ_ADV_VIDEO_ID = "YOUR_CSJ_ADV_VIDEO_ID"
/**
 * The test set, paired by name with the release constants above.
 */
const val CSJ_ADV_SPLASH_ID = "YOUR_CSJ_ADV_SPLASH_ID"
const val CSJ_ADV_NOVEL_PAGE_ID = "YOUR_CSJ_ADV_NOVEL_PAGE_ID"
const val CSJ_DD_ADV_CODE_ID = "YOUR_CSJ_DD_ADV_CODE_ID"

const val CSJ_APP_ID = "YOUR_CSJ_APP_ID"


// vip服务政策
const val VIP_SERVICE_POLICY_URL = BuildConfig.WEB_BASE_URL + "agreement?id=0"

// 用户服务政策
const val USER_SERVICE_POLICY_URL = BuildConfig.WEB_BASE_URL + "agreement?id=1"

// 用户隐私政策
const val USER_PRIVACY_POLICY_URL = BuildConfig.WEB_BASE_URL + "agreement?id=2"

// 用户共享数据政策
const val USER_SHARE_DATA_POLICY_URL = BuildConfig.WEB_BASE_URL + "agreement?id=5"

// 用户备案号
const val USER_RECORD_NUMBER_URL = "https://beian.miit.gov.cn/"

/*
 * Event id strings passed as eventId to ReportDataHelper; the string value, not the constant name,
 * is what gets reported.
 */
package com.example.sadas.report_data

const val EVENT_ID_EVERY_DAY_TO_AUDIO = "eventEverydayToAudio"
const val EVENT_ID_BUYING_VIP = "eventBuyingVip"
const val EVENT_ID_TAB_CLICK = "eventTabClick"

const val EVENT_ID_EVENT_START_PLAY = "eventStartPlay"
const val EVENT_ID_EVENT_END_PLAY = "eventEndPlay"
const val EVENT_ID_CLICK_CHANGE_LIST = "eventClickChangeList"

const val EVENT_ID_BOOK_TO_AUDIO = "eventBookToAudio"

const val EVENT_ID_PAGE_VISIT = "eventPageVisit"
/**
 * Name and value differ here: the app-start constant sends eventStartType, and EVENT_APP_VISIT
 * sends eventAppList.
 */
const val EVENT_ID_APP_START = "eventStartType"
const val EVENT_APP_VISIT = "eventAppList"
const val EVENT_ID_READ_SCRIPT = "eventReadScript"

const val EVENT_ID_CLICK_RECOMMEND = "eventClickRecommend"
const val EVENT_ID_CLICK = "eventClick"


const val EVENT_ID_LA_SWITCHING = "eventLaSwitching"

const val EVENT_ID_POP_WINDOW = "eventPopWindow"
const val EVENT_ID_PLAY_PAGE_CLICK = "eventPlayPageClick"
const val EVENT_ID_AD_BUTTON = "eventAdButton"

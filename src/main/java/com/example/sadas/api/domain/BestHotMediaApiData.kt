package com.example.sadas.api.domain

/**
 * 热门榜单条目, 客户端未读取其字段
 */
class BestHotMediaApiData

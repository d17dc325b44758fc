/*
 * Holds one content item with all fields non-null, so code reading it needs no null checks on
 * these values.
 */
package com.example.sadas.vip.entity

data class HomeDataVipContentEntity(val description: String,
                                       val id: String,
                                       val name: String,
                                       val nameCn: String,
                                       val posterUrl: String,
                                       val tags: String)

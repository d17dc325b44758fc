/*
 * Holds one content item as received; every field is nullable, so callers must handle missing
 * values before using it.
 */
package com.example.sadas.vip.apidata

data class HomeDataVipContentApiData(val description: String?,
                                        val id: String?,
                                        val name: String?,
                                        val nameCn: String?,
                                        val posterUrl: String?,
                                        val tags: String?)

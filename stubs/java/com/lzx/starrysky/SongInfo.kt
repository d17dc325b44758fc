// Stand-in for StarrySky (com.lzx.starrysky): one entry of the play queue.
package com.lzx.starrysky

class SongInfo(
    var songId: String = "",
    var songUrl: String = "",
    var songName: String = "",
    var songCover: String = "",
    var duration: Long = -1
) {
    override fun toString() = "SongInfo(songId=$songId, songUrl=$songUrl, songName=$songName)"
}

package com.obnevio.library

/** Video file types the library shows with a play button and uploads as video. */
enum class VideoType(val extension: String) {
    MP4("mp4"),
    MOV("mov"),
    AVI("avi"),
    MKV("mkv"),
    WMV("wmv"),
    FLV("flv"),
    THREE_GP("3gp"),
    WEBM("webm")
}

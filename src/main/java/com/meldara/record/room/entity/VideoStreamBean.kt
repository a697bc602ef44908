package com.meldara.record.room.entity

import com.meldara.room.VideoStream

/**
 * A row of the remote screen's stream list: the stream and whether it is seen together.
 */
data class VideoStreamBean(var videoStream: VideoStream, var state: Boolean)

package com.meldara.room.entity

import com.meldara.network.BaseBean

/**
 * 会议简要信息的返回
 */
class TermBriefInfo : BaseBean<Data>()

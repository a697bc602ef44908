package com.meldara.record.entity

/**
 * One row of the order detail: a label and its value (OrderInfoAdapter).
 */
class OrderInfo(var name: String?, var value: String?)

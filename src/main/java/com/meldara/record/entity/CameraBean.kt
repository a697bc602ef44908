/*
 * Holds a camera result: an integer type and an untyped payload.
 */
package com.meldara.record.entity

class CameraBean(var type: Int, var data: Any)

/*
 * Declares an empty interface with no methods for implementers to provide.
 */
package com.meldara.room.screen

interface ScreenListener {
}

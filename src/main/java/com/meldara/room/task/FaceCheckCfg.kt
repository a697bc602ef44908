/*
 * Declares FaceCheckCfg as a class with no members.
 */
package com.meldara.room.task

class FaceCheckCfg

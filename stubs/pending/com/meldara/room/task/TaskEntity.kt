// Compile stand-in, not the app's class: the room layer (src/main/java/com/meldara/room) is not
// compiled on this branch yet; ApiService names this reply type. Delete this file and its pom line
// when the room layer is listed.
package com.meldara.room.task

class TaskEntity

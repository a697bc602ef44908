// Compile stand-in, not the app's class: the remote recording screen (issue 11, src/main/java/.../RemoteRecordActivity.kt)
// is missing on this branch. Delete this file and its pom line when the real one is listed.
package com.meldara.record.room.activity

import androidx.appcompat.app.AppCompatActivity

class RemoteRecordActivity : AppCompatActivity()

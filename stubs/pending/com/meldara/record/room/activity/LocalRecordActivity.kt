// Compile stand-in, not the app's class: the local recording screen (issue 9, src/main/java/.../LocalRecordActivity.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record.room.activity

import androidx.appcompat.app.AppCompatActivity

class LocalRecordActivity : AppCompatActivity()

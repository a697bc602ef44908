// Compile stand-in, not the app's class: the environment check (issue 8, src/main/java/.../EnvironmentMonitorActivity.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record.room.activity

import androidx.appcompat.app.AppCompatActivity

class EnvironmentMonitorActivity : AppCompatActivity()

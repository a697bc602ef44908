// Compile stand-in, not the app's class: the quality report (issue 12, src/main/java/.../QualityReportActivity.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record.room.activity

import androidx.appcompat.app.AppCompatActivity

class QualityReportActivity : AppCompatActivity()

// Compile stand-in, not the app's class: the agreement page screen (src/main/java/.../launch/WebViewActivity.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record.launch

import androidx.appcompat.app.AppCompatActivity

class WebViewActivity : AppCompatActivity()

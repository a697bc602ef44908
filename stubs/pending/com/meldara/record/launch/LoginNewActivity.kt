// Compile stand-in, not the app's class: the login screen (issue 4, src/main/java/.../launch/LoginNewActivity.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record.launch

import androidx.appcompat.app.AppCompatActivity

class LoginNewActivity : AppCompatActivity()

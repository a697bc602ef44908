// Compile stand-in, not the app's class: the certificate screen (src/main/java/.../CertificateActivity.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record.main.activity

import androidx.appcompat.app.AppCompatActivity

class CertificateActivity : AppCompatActivity()

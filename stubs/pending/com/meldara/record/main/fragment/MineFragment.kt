// Compile stand-in, not the app's class: the Mine tab (issue 6, src/main/java/.../MineFragment.kt)
// is not compiled on this branch yet. Delete this file and its pom line when the real one is listed.
package com.meldara.record.main.fragment

import androidx.fragment.app.Fragment

class MineFragment : Fragment() {
    companion object {
        fun newInstance() = MineFragment()
    }
}

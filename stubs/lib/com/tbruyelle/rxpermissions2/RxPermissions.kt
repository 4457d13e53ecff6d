// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: asks for
// permissions through a headless fragment of the activity and emits whether all were granted.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Boolean> = Observable.create { emitter ->
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
            emitter.onNext(true)
            emitter.onComplete()
        } else {
            val manager = activity.supportFragmentManager
            val fragment = manager.findFragmentByTag(TAG) as? RxPermissionsFragment
                ?: RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
            fragment.ask(arrayOf(*permissions)) { granted ->
                emitter.onNext(granted)
                emitter.onComplete()
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}

class RxPermissionsFragment : Fragment() {
    private val pending = HashMap<Int, (Boolean) -> Unit>()
    private var nextCode = 1

    fun ask(permissions: Array<String>, onResult: (Boolean) -> Unit) {
        val code = nextCode++
        pending[code] = onResult
        requestPermissions(permissions, code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        pending.remove(requestCode)
            ?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }
}

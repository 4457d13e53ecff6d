// Stand-in for the Android device's launcher: starts the supervisor server stand-in, then runs the
// app in Robolectric as Android would: the Application from the manifest, the launcher activity,
// the main looper past the splash delay, each activity started in turn; it reports which activity
// shows and, once that screen has loaded, writes a picture of its window to target/app-window.png.
package stubs.host

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.mivovel.counter.supervisor.R
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {

    @org.junit.Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // The user allows what the app asks for.
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        println("Started: ${activity.javaClass.simpleName}")
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            val next: Intent = shadowOf(app).nextStartedActivity?.takeIf { it.component != null } ?: return@repeat
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            println("Started: ${activity.javaClass.simpleName}")
        }
        println("Showing: ${activity.javaClass.name}")
        // The sign-in screen has loaded once its language selector shows and its network check has answered.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end && !(activity.findViewById<View>(R.id.tvSelectLanguage)?.isShown == true &&
                activity.findViewById<ImageView>(R.id.ivNetworkStatus)?.let { shadowOf(it.drawable).createdFromResId } == R.drawable.ic_network_on)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/app-window.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Window picture: target/app-window.png")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            StubServer.start()
            val result = JUnitCore.runClasses(AppHost::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}

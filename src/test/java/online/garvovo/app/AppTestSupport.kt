package online.garvovo.app

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.GarvoBackend
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/** Runs the main looper, moving its clock by step each turn, until cond holds; background threads run meanwhile. */
fun waitFor(what: String, step: Duration = Duration.ofMillis(50), cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(step)
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("timed out: $what")
        Thread.sleep(10)
    }
}

/** The backend stand-in in-process, the app pointed at it, and waits for the app's background work. */
abstract class AppTestSupport {
    lateinit var be: GarvoBackend
    lateinit var acc: GarvoBackend.Account
    val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("garvovo", Context.MODE_PRIVATE)!!
    val link get() = be.baseUrl() + "/sub/" + acc.token

    @Before
    fun startBackend() {
        be = GarvoBackend.start(0)
        acc = be.accounts.getValue(be.command("account"))
        prefs.edit().putString("api_base", be.baseUrl()).commit()
        ShadowVpnService.setPrepareResult(null) // VPN consent already given
    }

    @After
    fun stopBackend() = be.stop()

    /** Starts MainActivity as Android would; a paid account is set by this test code alone. */
    fun launch(paid: Boolean = false, linked: Boolean = true): MainActivity {
        if (paid) acc.daysLeft = 30
        if (linked) prefs.edit().putString("token", link).commit()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        if (paid) waitFor("profile shown") { a.binding.accStatus.text.isNotEmpty() }
        return a
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    fun alert(): AlertDialog = dialog() as AlertDialog

    fun clickItem(d: AlertDialog, index: Int) {
        d.listView.performItemClick(d.listView.adapter.getView(index, null, d.listView), index, index.toLong())
        waitFor("item handled") { true }
    }

    fun press(d: AlertDialog, which: Int) {
        d.getButton(which).performClick()
        waitFor("button handled") { true }
    }

    fun all(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { all(v.getChildAt(it)) } else emptySequence()

    /** The first view in a tree whose text starts with the given text. */
    fun byText(v: View, text: String): View? = all(v).firstOrNull { it is TextView && it.text.startsWith(text) }

    fun edit(d: Dialog): EditText = all(d.window!!.decorView).filterIsInstance<EditText>().first()
}

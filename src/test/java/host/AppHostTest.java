/*
 * Drives the whole app through AppHost's text commands (taps, typing, dialog presses, waits, and
 * simulated boot, revoke, Wi-Fi and cellular events) and reads back the screen each command
 * prints. Before each test the host starts an in-process backend, creates an account, marks it
 * paid and enters its subscription link. After each test any running tunnel is revoked and the
 * host quits. The helpers clear the shared output buffer before each command, so each screen they
 * return comes only from the latest command.
 */
package host;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start does Android's part: each job runs through the host's commands, as the user gives them. */
@RunWith(RobolectricTestRunner.class)
public class AppHostTest {
    private final AppHost host = new AppHost();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private String token;

    @Before
    public void start() throws Exception {
        // An autoflushing UTF-8 stream writes into the buffer, so Cyrillic and emoji screen text
        // reaches printed intact and at once.
        host.out = new PrintStream(printed, true, UTF_8);
        host.start(0);
        token = host.backend.command("account");
        host.backend.accounts.get(token).daysLeft = 30; // a paid account, set by this test code alone
        run("type tokenInput " + host.backend.baseUrl() + "/sub/" + token);
        run("tap paidButton");
        // Setup only counts as done once the paid status line appears.
        until("accStatus: ✅ Подписка активна");
    }

    @After
    public void stop() {
        // Any running tunnel is revoked first, so the wait for a stopped service below can succeed
        // before quitting.
        if (run("screen").contains("tunnel running")) run("revoke");
        until("service: not running");
        run("quit");
    }

    /** Runs one command and returns what it printed. */
    private String run(String line) {
        // Clearing the buffer first means the returned text holds only what this command printed.
        printed.reset();
        host.command(line);
        return printed.toString(UTF_8);
    }

    /** Runs one command and checks that the screen it prints shows text. */
    private void shows(String line, String text) {
        String screen = run(line);
        if (!screen.contains(text)) fail("not shown: " + text + "\n" + screen);
    }

    /** Waits half a second at a time until the screen shows text; returns that screen. */
    private String until(String text) {
        // The wait is bounded at 40 "wait 0.5" commands, about 20 seconds in all.
        for (int i = 0; i < 40; i++) {
            String screen = run("wait 0.5");
            if (screen.contains(text)) return screen;
        }
        // At this point printed holds only the last wait's output, which is the screen shown in
        // the failure message.
        fail("never shown: " + text + "\n" + printed.toString(UTF_8));
        // This line is never reached because fail throws, but Java still requires a return value.
        return null;
    }

    @Test
    public void connectPauseResumeAndStopReachTheService() {
        run("tap connectButton");
        String on = until("notification: Туннель sing-box активен · трафик идёт"); // verified against the stand-in's 204
        // The same screen that reports traffic must already show the protected status.
        assertTrue(on.contains("statusText: Protected"));
        shows("tap pause5Btn", "notification: Пауза до");
        run("tap resumeButton");
        until("tunnel running");
        // Tapping connect while the tunnel runs stops it; the stopped screen must show no
        // notification line at all.
        run("tap connectButton");
        String off = until("service: not running");
        assertFalse(off.contains("notification:"));
        assertTrue(off.contains("statusText: Disconnected"));
    }

    @Test
    public void revokeBootAndNetworkSwitchAreDelivered() {
        run("tap connectButton");
        until("tunnel running");
        shows("revoke", "service: not running");
        run("tap advancedToggle");
        run("tap bootAutoStartSwitch");
        // Boot only starts the tunnel because the boot auto-start switch was turned on just
        // before.
        run("boot");
        until("tunnel running");
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // This snapshot holds the registered network callbacks; the switch counts as delivered
        // when a callback appears that is not in it.
        Set<ConnectivityManager.NetworkCallback> before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        shows("wifi HomeNet", "network: Wi-Fi \"HomeNet\"");
        // the service restarted its sing-box layer, whose interface monitor registers anew
        assertFalse(before.containsAll(shadowOf(cm).getNetworkCallbacks()));
        // A fresh snapshot means the second switch must register callbacks of its own.
        before = new HashSet<>(shadowOf(cm).getNetworkCallbacks());
        shows("cellular", "network: mobile data");
        assertFalse(before.containsAll(shadowOf(cm).getNetworkCallbacks()));
    }

    @Test
    public void untrustedWifiConnectsByItself() {
        run("wifi HomeNet");
        run("tap trustedWifiButton");
        run("type dialog HomeNet");
        // On the trusted network the service stays stopped.
        shows("press OK", "service: not running"); // the app read the trusted network's name
        // On a network not in the trusted list, the same dialog flow starts the tunnel without any
        // tap on connect.
        run("wifi Cafe");
        run("tap trustedWifiButton");
        run("press OK");
        until("tunnel running");
    }

    @Test
    public void payGiftAndInstallOpenOtherApps() {
        run("tap renewButton");
        String sheet = run("press 3 месяца"); // a period's title is a plain text inside its clickable row
        // The pay button's full label is taken from the sheet, so the test only needs to know its
        // prefix.
        String pay = sheet.lines().filter(l -> l.startsWith("Оплатить")).findFirst().orElseThrow();
        // Choosing three months on one device shows up as days=90&devices=1 in the payment URL,
        // which is opened as a VIEW intent.
        shows("press " + pay, "opens: android.intent.action.VIEW " + host.backend.baseUrl() + "/pay?token=" + token
            + "&days=90&devices=1");
        shows("tap giftShareButton", "opens (share sheet): android.intent.action.SEND text/plain text: ");
    }

    @Test
    public void dialogFieldsRowsAndInstalledApps() {
        run("tap serverButton");
        // Server rows print as "title | details"; the press below uses only the part before " | ".
        String row = run("wait 1").lines().filter(l -> l.startsWith("🇩🇪 Германия")).findFirst().orElseThrow();
        shows("press " + row.substring(0, row.indexOf(" | ")), "serverName: 🇩🇪 Германия");

        shows("tap openSettingsButton", "advancedToggle: ⚙️ Advanced");
        run("tap voucherRedeemButton");
        run("type dialog SPRING");
        // No voucher was granted on the backend, so redemption ends in the not-found toast.
        shows("press OK", "toast: Промокод не найден или уже использован");

        // Registers an installed app by package name and label, so the exclusion list has a row to
        // pick.
        run("app org.telegram.messenger Telegram");
        run("tap excludeButton");
        shows("wait 1", "[ ] Telegram | org.telegram.messenger");
        run("press Telegram");
        // After saving, the button's counter shows the one excluded app.
        shows("press Сохранить", "excludeButton: 🚫 Исключить приложения из VPN (1)");
    }
}

/*
 * The start: the host part only. It starts the backend stand-in (stubs/jvm/backend) on this machine, points the
 * app's API-base and traffic-check settings at it and the native library dir at stubs/xray, then starts MainActivity
 * under Robolectric as Android would, prints the screen and reads plain commands from standard input (see README).
 * What Android does for the app it does here too: it delivers the app's service starts to one GarvoVoService,
 * sends system events (boot, VPN revoked, network switch) and shows what the app opens in other apps.
 * Run through ./start (see README).
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import backend.GarvoBackend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import online.garvovo.app.GarvoVoService;
import online.garvovo.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a JUnit test under Robolectric, so Android framework classes work on the JVM; native
 * graphics mode lets png draw real pixels from the view tree.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Kept so the backend command can reach it and both run and the quit command can stop it.
     */
    public GarvoBackend backend;
    public PrintStream out = System.out;
    /**
     * The MainActivity created by start; view lookups, resource names and the screen dump all go
     * through it.
     */
    private Activity activity;
    private Application app;
    /**
     * Text of the toast last reported; screen prints a toast only when its text differs, so the
     * same text shown twice in a row appears once.
     */
    private String lastToast;
    /** The app's service as Android runs it: created on the first start, dropped once it has stopped itself. */
    private ServiceController<GarvoVoService> service;
    /**
     * Start id passed to onStartCommand, raised before each delivery so the first is 1; it keeps
     * counting across service instances.
     */
    private int startId;
    /**
     * Network callbacks registered at the previous settle step; announceNetwork compares against
     * it to spot new ones.
     */
    private Set<ConnectivityManager.NetworkCallback> callbacks = new HashSet<>();

    @Test
    public void run() throws Exception {
        // Port comes from the garvovo.port system property, 8080 when unset.
        start(Integer.getInteger("garvovo.port", 8080));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // One command per input line until end of input, or until command returns false for quit;
        // all the work happens in the loop condition.
        for (String line; (line = in.readLine()) != null && command(line); ) { }
        backend.stop();
    }

    /** Starts the backend stand-in on port (0: any free port), points the app at it and starts MainActivity. */
    public void start(int port) throws InterruptedException {
        backend = GarvoBackend.start(port);
        out.println("backend stand-in at " + backend.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Committed synchronously before MainActivity exists, so the app's first reads see them:
        // ApiClient.bases uses api_base when the token is not a link, and GarvoVoService.probeTask
        // reads both probe URLs, which point at the backend's /generate_204, so a traffic check
        // passes only when the backend answers 204.
        app.getSharedPreferences("garvovo", Context.MODE_PRIVATE).edit().putString("api_base", backend.baseUrl())
            .putString("probe_url_primary", backend.baseUrl() + "/generate_204")
            .putString("probe_url_secondary", backend.baseUrl() + "/generate_204").commit();
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/xray").getAbsolutePath();
        // With a null prepare result VpnService.prepare returns null, the same consent test
        // BootReceiver makes.
        ShadowVpnService.setPrepareResult(null); // the user has given the VPN consent
        // Set before the activity is built so the app's first network queries already see mobile
        // data.
        network(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR, null); // the device is on mobile data
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        screen();
    }

    /** Runs one command line; false on quit. */
    public boolean command(String line) {
        // At most three parts, so the third keeps its spaces: "type dialog hello world" gives
        // type, dialog and "hello world".
        String[] w = line.trim().split(" ", 3);
        try {
            switch (w[0]) {
                case "quit": backend.stop(); return false;
                case "screen": screen(); break;
                // The id is a resource entry name, looked up by find.
                case "tap": find(w[1]).performClick(); settle(300); screen(); break;
                case "type": field(w[1]).setText(w.length > 2 ? w[2] : ""); settle(300); break;
                // Everything after "press " is the text, so multi-word labels match as written,
                // e.g. "press Buy now" looks for "Buy now".
                case "press": press(line.trim().substring(6)); settle(300); screen(); break;
                // Seconds, fractions allowed: "wait 2.5" settles 2500 ms; with no argument 3000
                // ms.
                case "wait": settle(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : 3000); screen(); break;
                case "png": png(w[1]); break;
                case "backend": out.println(backend.command(line.trim().substring(8))); break;
                // The settle after it delivers, through deliverServices, any service start a
                // receiver makes.
                case "boot": app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); settle(1000); screen(); break;
                case "revoke":
                    // Without a service there is nothing to revoke; onRevoke only posts a task to
                    // the main handler, so settle is what runs it.
                    if (service != null) service.get().onRevoke();
                    settle(1000); screen(); break;
                // The SSID is the rest after "wifi "; a bare "wifi" makes substring throw, which
                // the catch below reports.
                case "wifi": network(ConnectivityManager.TYPE_WIFI, NetworkCapabilities.TRANSPORT_WIFI, line.trim().substring(5));
                    settle(1000); screen(); break;
                case "cellular": network(ConnectivityManager.TYPE_MOBILE, NetworkCapabilities.TRANSPORT_CELLULAR, null);
                    settle(1000); screen(); break;
                case "app": install(w[1], w.length > 2 ? w[2] : w[1]); break;
                case "": break;
                default: out.println("commands: screen | tap ID | type ID|dialog TEXT | press TEXT | wait [S] | png FILE | backend CMD"
                    + " | boot | revoke | wifi SSID | cellular | app PACKAGE LABEL | quit");
            }
        } catch (Exception e) {
            // Missing arguments, unknown views, bad numbers and wrong view types all end here as
            // one "! " line; the loop carries on because true is still returned.
            out.println("! " + e);
        }
        return true;
    }

    /** Runs the main looper (and its clock) while background work finishes; delivers the app's service starts. */
    private void settle(long ms) throws InterruptedException {
        // Steps of 100 ms from 0 up to ms inclusive: 1000 gives 11 steps, 300 gives 4, 0 gives 1.
        for (long t = 0; t <= ms; t += 100) {
            // Advances the paused main looper's clock and runs whatever falls due, e.g. the
            // service's three-second first traffic check fires within "wait 3"; the real sleep
            // after it gives worker threads time to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            deliverServices();
            announceNetwork();
        }
    }

    /** As Android: a service that stopped itself is destroyed; each start reaches the service, created if needed. */
    private void deliverServices() {
        // notifyStopped ends the service with stopSelf; dropping the controller makes the next
        // start build a new instance.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
        // Drains every queued service start in order, so several starts made between two steps all
        // arrive.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Only the first start of an instance creates it; create does not deliver the intent,
            // so onStartCommand is called for every start, that one included.
            if (service == null) service = Robolectric.buildService(GarvoVoService.class, i).create();
            service.get().onStartCommand(i, 0, ++startId);
        }
    }

    /**
     * The device's default network becomes this Wi-Fi (ssid) or mobile data and the one before it goes away;
     * Robolectric calls the app's callbacks whose request the networks meet or no longer meet.
     */
    private void network(int type, int transport, String ssid) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Read before the active network info changes, so it is the network being left.
        Network old = cm.getActiveNetwork();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
            NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (ssid != null) shadowOf(info).setSSID(ssid);
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        // Makes the network a validated, unrestricted, non-VPN internet network; only Wi-Fi also
        // gets NOT_METERED.
        for (int c : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED, NetworkCapabilities.NET_CAPABILITY_TRUSTED,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN}) shadowOf(caps).addCapability(c);
        if (ssid != null) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        Network now = cm.getActiveNetwork();
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(ssid != null ? "wlan0" : "rmnet0");
        shadowOf(cm).setLinkProperties(now, link);
        shadowOf(cm).setNetworkCapabilities(now, caps);
        // Only when the active network really changed does the old one lose every capability, so
        // callbacks see it stop matching; when old equals now the new capabilities alone are
        // announced.
        if (old != null && !old.equals(now)) shadowOf(cm).setNetworkCapabilities(old, ShadowNetworkCapabilities.newInstance());
    }

    /** As Android: a callback gets the current network when it is registered. */
    private void announceNetwork() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Set<ConnectivityManager.NetworkCallback> now = shadowOf(cm).getNetworkCallbacks();
        Network n = cm.getActiveNetwork();
        // A callback missing from the last snapshot is new; setting the active network's
        // capabilities to their current value makes Robolectric call it. GarvoVoService's callback
        // needs that first onAvailable to record lastNetwork, so only a later switch triggers its
        // reset.
        if (!callbacks.containsAll(now) && n != null) shadowOf(cm).setNetworkCapabilities(n, cm.getNetworkCapabilities(n));
        // A fresh snapshot, so unregistered callbacks drop out and one registered again later
        // counts as new.
        callbacks = new HashSet<>(now);
    }

    /** Installs an app with a launcher activity on the device. */
    private void install(String pkg, String label) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        // The installed package carries the label through its ApplicationInfo; the resolve entry
        // below makes it show up in queries for launcher activities.
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".MainActivity";
        ri.activityInfo.applicationInfo = pi.applicationInfo;
        ri.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
        out.println("installed " + pkg);
    }

    /**
     * Only the latest dialog counts, and only while it shows; once it is dismissed, earlier
     * dialogs still open are not looked at.
     */
    private static Dialog topDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = topDialog();
        return d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private View find(String id) {
        // getIdentifier gives 0 for an unknown name, which ends in the "no view" error.
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View v = res == 0 ? null : root().findViewById(res);
        // A dialog root may not hold the view, so the activity is searched too.
        if (v == null && res != 0) v = activity.findViewById(res);
        if (v == null) throw new IllegalArgumentException("no view " + id);
        return v;
    }

    /** The field with that id, or for "dialog" the first input field of the open dialog (those have no id). */
    private EditText field(String id) {
        // A view with that id that is not an EditText throws ClassCastException, reported by
        // command.
        if (!id.equals("dialog")) return (EditText) find(id);
        EditText e = topDialog() == null ? null : firstField(root());
        if (e == null) throw new IllegalArgumentException("no dialog field");
        return e;
    }

    private static EditText firstField(View v) {
        // Depth-first with children in order, so the first visible field in layout order wins;
        // visibility is checked only on the field itself.
        if (v instanceof EditText && v.getVisibility() == View.VISIBLE) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = firstField(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    private void press(String text) {
        View v = byText(root(), text, null);
        if (v == null) throw new IllegalArgumentException("no button " + text);
        // List rows react through the AdapterView's item listener, which performClick on the row
        // would not reach, so the click goes through performItemClick with the row's position and
        // id.
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    /**
     * A button or row with that text, or whose text spans several lines and starts with that line; a plain text
     * inside a clickable row gives that row (the nearest clickable view that holds it).
     */
    private static View byText(View v, String text, View row) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // Only the first line of the trimmed text counts, e.g. a row reading "Auto\n42 ms" matches
        // "press Auto".
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().split("\n")[0].trim().equals(text)) {
            // Text with no clickable self, list parent or clickable ancestor does not match and
            // the search goes on.
            if (v.isClickable() || v.getParent() instanceof AdapterView) return v;
            if (row != null) return row;
        }
        if (v instanceof ViewGroup) {
            // Carries the nearest clickable group down to its children as the row to return.
            if (v.isClickable()) row = v;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text, row);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void screen() {
        StringBuilder sb = new StringBuilder("---- screen ----\n");
        dump(activity.getWindow().getDecorView(), sb);
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) sb.append("---- toast: ").append(toast).append('\n');
        lastToast = toast;
        // Running is the service's static running flag and a non-zero pausedUntilMs means paused;
        // only whether the controller exists decides "not running".
        sb.append("---- service: ").append(service == null ? "not running" : "created, tunnel "
            + (GarvoVoService.isRunning() ? "running" : GarvoVoService.Companion.getPausedUntilMs() > 0 ? "paused" : "off")).append('\n');
        WifiInfo wifi = app.getSystemService(WifiManager.class).getConnectionInfo();
        NetworkInfo net = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        sb.append("---- network: ").append(net == null ? "none" : net.getType() == ConnectivityManager.TYPE_WIFI
            ? "Wi-Fi " + wifi.getSSID() : "mobile data").append('\n');
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            sb.append("---- notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
        }
        // Drained here, so each activity the app starts is printed once, at the next screen print.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            boolean chooser = Intent.ACTION_CHOOSER.equals(i.getAction());
            // A share sheet wraps the real intent in EXTRA_INTENT; that inner intent is the one
            // printed.
            if (chooser) i = i.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            sb.append("---- opens").append(chooser ? " (share sheet)" : "").append(": ").append(i.getAction());
            if (i.getData() != null) sb.append(' ').append(i.getData());
            if (i.getType() != null) sb.append(' ').append(i.getType());
            if (i.getStringExtra(Intent.EXTRA_TEXT) != null) sb.append(" text: ").append(i.getStringExtra(Intent.EXTRA_TEXT).replace("\n", " | "));
            sb.append('\n');
        }
        Dialog d = topDialog();
        if (d != null) {
            sb.append("---- dialog ----\n");
            dump(d.getWindow().getDecorView(), sb);
        }
        out.print(sb);
    }

    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Only ids in the 0x7f range, the app's own resources, get a name; views without an id
        // (NO_ID is -1) stay unnamed.
        String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? activity.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            // An empty field shows its hint in parentheses, e.g. "(Email)".
            if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
            if (v instanceof CompoundButton) text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            // Views with neither a name nor text are left out; newlines become " | " so each view
            // stays on one line.
            if (!name.isEmpty() || !text.isEmpty()) sb.append(name.isEmpty() ? "" : name + ": ").append(text.replace("\n", " | ")).append('\n');
        } else if (!name.isEmpty() && v.isClickable()) {
            sb.append(name).append(" (button)\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private void png(String file) throws Exception {
        View v = root();
        // At least 1x1, since createBitmap rejects a zero size when the view was never laid out.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream o = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        out.println("saved " + file);
    }
}

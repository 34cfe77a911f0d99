/*
 * The start: the host part only. It starts the backend stand-in (stubs/jvm/backend) on this machine, points the
 * app's API-base setting at it and the native library dir at stubs/xray, then starts MainActivity under
 * Robolectric as Android would, prints the screen and reads plain commands from standard input:
 *   screen | tap ID | type ID TEXT | press TEXT | wait [SECONDS] | png FILE | backend COMMAND | quit
 * Run through ./start (see README).
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import java.time.Duration;

import online.garvovo.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private Activity activity;
    private String lastToast;

    @Test
    public void run() throws Exception {
        GarvoBackend backend = GarvoBackend.start(Integer.getInteger("garvovo.port", 8080));
        System.out.println("backend stand-in at " + backend.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("garvovo", Context.MODE_PRIVATE).edit().putString("api_base", backend.baseUrl()).commit();
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/xray").getAbsolutePath();
        ShadowVpnService.setPrepareResult(null); // the user has given the VPN consent
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1000);
        screen();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "quit": backend.stop(); return;
                    case "screen": screen(); break;
                    case "tap": find(w[1]).performClick(); settle(300); screen(); break;
                    case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); settle(300); break;
                    case "press": press(line.trim().substring(6)); settle(300); screen(); break;
                    case "wait": settle(w.length > 1 ? (long) (Double.parseDouble(w[1]) * 1000) : 3000); screen(); break;
                    case "png": png(w[1]); break;
                    case "backend": System.out.println(backend.command(line.trim().substring(8))); break;
                    case "": break;
                    default: System.out.println("commands: screen | tap ID | type ID TEXT | press TEXT | wait [S] | png FILE | backend CMD | quit");
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        backend.stop();
    }

    /** Runs the main looper (and its clock) while background work finishes. */
    private static void settle(long ms) throws InterruptedException {
        for (long t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static Dialog topDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private View root() {
        Dialog d = topDialog();
        return d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    private View find(String id) {
        int res = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
        View v = res == 0 ? null : root().findViewById(res);
        if (v == null && res != 0) v = activity.findViewById(res);
        if (v == null) throw new IllegalArgumentException("no view " + id);
        return v;
    }

    private void press(String text) {
        View v = byText(root(), text);
        if (v == null) throw new IllegalArgumentException("no button " + text);
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
    }

    private static View byText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && (v.isClickable() || v.getParent() instanceof AdapterView) && ((TextView) v).getText().toString().trim().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = byText(((ViewGroup) v).getChildAt(i), text);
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
        Dialog d = topDialog();
        if (d != null) {
            sb.append("---- dialog ----\n");
            dump(d.getWindow().getDecorView(), sb);
        }
        System.out.print(sb);
    }

    private void dump(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? activity.getResources().getResourceEntryName(v.getId()) : "";
            String text = ((TextView) v).getText().toString();
            if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) text = "(" + ((EditText) v).getHint() + ")";
            if (v instanceof CompoundButton) text = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + text;
            if (!name.isEmpty() || !text.isEmpty()) sb.append(name.isEmpty() ? "" : name + ": ").append(text.replace('\n', ' ')).append('\n');
        } else if (v.getId() > 0 && (v.getId() >>> 24) == 0x7f && v.isClickable()) {
            sb.append(activity.getResources().getResourceEntryName(v.getId())).append(" (button)\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private void png(String file) throws Exception {
        View v = root();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}

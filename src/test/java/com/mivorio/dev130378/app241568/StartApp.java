package com.mivorio.dev130378.app241568;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.StationServer;

/**
 * The README's start command (not part of the test run): starts the app from its MAIN/LAUNCHER
 * intent with the stand-in station server running, prints what each screen shows and writes a PNG
 * of the last one. System properties: eula=accept|decline (the button to press on the EULA),
 * station=RadioNNNNN (the station to open from the list), png=path (default target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostServices.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StationServer server = StationServer.start();
        try {
            Activity activity = launch();
            show(activity, "start: " + activity.getClass().getSimpleName());
            // This may be null, or a dialog that is no longer showing; the check below skips both.
            AlertDialog eula = (AlertDialog) ShadowDialog.getLatestDialog();
            String button = System.getProperty("eula");
            if (button != null && eula != null && eula.isShowing()) {
                // Any value but "decline" presses the positive button.
                eula.getButton(button.equals("decline") ? DialogInterface.BUTTON_NEGATIVE
                        : DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                // After a decline the app has finished, so nothing more is printed and no PNG is
                // written.
                if (activity.isFinishing()) {
                    System.out.println("=== EULA: " + button + ": the app closed");
                    return;
                }
                show(activity, "EULA: " + button);
            }
            String station = System.getProperty("station");
            if (station != null && !activity.isFinishing()) {
                activity = open((ListActivity) activity, station);
                // Thirty 100 ms sleeps give the station's threads about 3 s. The main looper idles
                // after each, so results they post are run.
                for (int i = 0; i < 30; i++) {
                    Thread.sleep(100); // the station's services work on their own threads
                    idle();
                }
                show(activity, "station: " + activity.getClass().getSimpleName());
            }
            // FileOutputStream throws if the target's directory does not exist.
            screenshot(activity, System.getProperty("png", "target/screen.png"));
        } finally {
            // The server stops even when a step throws.
            server.stop();
        }
    }

    /** Resolves MAIN/LAUNCHER from the manifest and starts that activity as a launcher would. */
    static Activity launch() throws ClassNotFoundException {
        // setPackage limits the lookup to this app's own MAIN/LAUNCHER activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // The component is set explicitly because start() reads the class name from it.
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(intent);
    }

    /** Clicks the station's row in the launcher list and starts the activity that it asks for. */
    static Activity open(ListActivity launcher, String station) throws ClassNotFoundException {
        List<String> classes = Arrays.asList(launcher.getResources().getStringArray(R.array.activity_000_classes));
        // A station that is not in the array gives -1 here.
        int position = classes.indexOf(station);
        ListView list = launcher.getListView();
        // The row view comes from the adapter, as a real tap passes the row that was tapped.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
        // The click only records the intent; the activity is built from it here.
        return start(shadowOf(launcher).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        // An intent without a component throws NullPointerException here.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof LauncherActivity) {
            try {
                ((LauncherActivity) activity).iconLoader.loaderThread.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the text of every window's visible views, the top window last. */
    static void show(Activity top, String step) {
        System.out.println("=== " + step);
        for (View root : windows(top)) {
            System.out.println("--- window " + root.getWidth() + "x" + root.getHeight());
            print(root);
        }
    }

    /** The top activity's window, then the dialogs' windows (window type 1 before type 2). */
    static List<View> windows(Activity top) {
        // A copy, since removeIf and sort change the list.
        List<View> roots = new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
        // Drops the base windows of other activities, such as the launcher below the station, and
        // keeps top's own.
        roots.removeIf(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_BASE_APPLICATION && root != top.getWindow().getDecorView());
        // Collections.sort is stable, so windows of the same type keep the window manager's order.
        Collections.sort(roots, (a, b) -> ((WindowManager.LayoutParams) a.getLayoutParams()).type
                - ((WindowManager.LayoutParams) b.getLayoutParams()).type);
        return roots;
    }

    static void print(View view) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Draws the windows, each centred over the first (a dialog over its activity), into a PNG. */
    static void screenshot(Activity top, String path) throws Exception {
        List<View> roots = windows(top);
        // Without a window no file is written.
        if (roots.isEmpty()) return;
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            // Each window after the first dims everything drawn before it with translucent black.
            if (root != screen) canvas.drawColor(0x99000000);
            canvas.save();
            // Integer halving. A 400-wide dialog on a 480-wide screen is offset by (480 - 400) / 2
            // = 40. A window wider than the screen gets a negative offset.
            canvas.translate((screen.getWidth() - root.getWidth()) / 2, (screen.getHeight() - root.getHeight()) / 2);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}

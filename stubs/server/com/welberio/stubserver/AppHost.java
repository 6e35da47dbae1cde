// The host that starts the app here: there is no phone, so Robolectric plays the device. It starts the stand-in
// server, points the app and the payment SDK at it, launches the manifest's launcher activity, lets the start-up run
// through to the home screen and prints which screens opened and the texts they show.
// Run: mvn -B -q test-compile exec:exec@start [-Dport=8089]
package com.welberio.stubserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

public class AppHost {

    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(Integer.parseInt(System.getProperty("port", "8089"))).start();
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty("roader.server", base);
        System.setProperty("molpay.server", base);
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void run() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity screen = open(intent);
            print(screen);
            // The start-up waits for the popup promo, then opens the home screen after its delay or its popup's OK.
            for (int i = 0; i < 200 && screen != null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
                    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                    System.out.println("  popup: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next != null) {
                    screen = open(next);
                    if (screen.getClass().getSimpleName().equals("MainActivity")) {
                        for (int j = 0; j < 40; j++) { // lets the promo ticker load
                            Thread.sleep(50);
                            shadowOf(Looper.getMainLooper()).idle();
                        }
                        print(screen);
                        return;
                    }
                    print(screen);
                }
            }
        }

        private static Activity open(Intent intent) throws Exception {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        private static void print(Activity activity) {
            System.out.println("screen: " + activity.getClass().getSimpleName());
            printTexts(activity.getWindow().getDecorView());
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  text: " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

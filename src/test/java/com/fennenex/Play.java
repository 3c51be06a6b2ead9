/*
 * Runs an interactive session: main starts JUnit on this class so Robolectric sets up the app, and
 * the one test reads a command per line from standard input. Each command becomes an AppDriver
 * call, after which the screen's texts are printed and a numbered screenshot is saved. A failing
 * step prints its error and the session goes on. An unknown command prints the list of steps, and
 * quit or the end of input ends the test.
 */
package com.fennenex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.HomeEndpoints;

/**
 * The start command: runs the app from its launcher under Robolectric against the stand-in
 * server, and reads steps from standard input:
 *   tap ID [N] [xK] | type ID TEXT | pick ID TEXT | drag ID [N] ID [M] | swipe ID left|right | back | wait
 *   | restart | day | push ACCION TEXT | later MINUTES | home | open | quit
 * After each step it prints the texts on screen with their view id names and saves a PNG in
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    public static void main(String[] args) {
        // Running through JUnitCore lets the Robolectric runner build the Android environment; the
        // exit code is 0 only when the session test passed.
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        AppDriver app = new AppDriver(true).start();
        int step = 0;
        // The loop starts with an empty line, so the first screen is printed and saved before any
        // input is read; null at end of input stops it.
        for (String line = ""; line != null; line = in.readLine()) {
            // At most three parts are kept, so the TEXT of type, pick and push may contain spaces.
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "": break;
                    case "tap":
                        // tap is split again in full: a number after the id picks the n-th view
                        // and a trailing xK repeats the tap, so "tap ok 2 x3" taps the second ok
                        // view three times.
                        String[] t = line.trim().split("\\s+");
                        app.tap(nth(app, t[1], t.length > 2 && t[2].matches("\\d+") ? t[2] : "0"),
                                t[t.length - 1].matches("x\\d+") ? Integer.parseInt(t[t.length - 1].substring(1)) : 1);
                        break;
                    case "type": app.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "pick": app.pick(words[1], words.length > 2 ? words[2] : ""); break;
                    case "drag":
                        String[] ids = line.trim().split("\\s+");
                        // to is the index of the second id: 3 when the first id has a number after
                        // it, else 2; "drag a 2 b 1" drags the second a onto the first b.
                        int to = ids.length > 2 && ids[2].matches("\\d+") ? 3 : 2;
                        app.drag(nth(app, ids[1], to == 3 ? ids[2] : "0"), nth(app, ids[to], ids.length > to + 1 ? ids[to + 1] : "0"));
                        break;
                    // Any word other than left swipes right.
                    case "swipe": app.swipe(words[1], "left".equals(words[2])); break;
                    case "back": app.back(); break;
                    case "wait": app.settle(); break;
                    case "restart": app.restart(); break;
                    case "day": // a day goes by for the signed-up account: its daily bonus, newspaper and points change
                        HomeEndpoints.pasaUnDia(AppDriver.account());
                        HomeEndpoints.jornada(AppDriver.account());
                        break;
                    case "push":
                        // push returns false when the device has no push token, and then nothing
                        // arrives.
                        if (!app.push(words[1], words.length > 2 ? words[2] : ""))
                            System.out.println("(no push token for this device: nothing arrives)");
                        break;
                    case "later": app.later(Integer.parseInt(words[1])); break;
                    case "home": app.home(); break;
                    case "open":
                        if (!app.open()) System.out.println("(no notification: nothing to open)");
                        break;
                    case "quit": return;
                    default:
                        System.out.println("steps: tap ID [N] [xK] | type ID TEXT | pick ID TEXT | drag ID [N] ID [M] | swipe ID left|right"
                                + " | back | wait | restart | day | push ACCION TEXT | later MINUTES | home | open | quit");
                        // continue skips the screenshot and the screen printout.
                        continue;
                }
            } catch (Throwable e) {
                // A failing step also skips the screenshot, so step numbers count only the steps
                // that ran.
                System.out.println("! " + e);
                continue;
            }
            File png = app.screenshot(new File("target/screens/step-" + (step++) + ".png"));
            System.out.print(app.screen());
            System.out.println("(screenshot " + png + ")\n> ");
        }
    }

    /** The n-th (from 1) visible view with this id; "0" for the last one, as a tap without N takes. */
    private static View nth(AppDriver app, String id, String n) {
        // N counts from 1 into app.views; "0" goes to app.view instead.
        return "0".equals(n) ? app.view(id) : app.views(id).get(Integer.parseInt(n) - 1);
    }
}

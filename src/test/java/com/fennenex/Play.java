package com.fennenex;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app from its launcher under Robolectric against the stand-in
 * server, and reads steps from standard input:
 *   tap ID [N] | type ID TEXT | back | wait | quit
 * After each step it prints the texts on screen with their view id names and saves a PNG in
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Play.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        AppDriver app = new AppDriver().start();
        int step = 0;
        for (String line = ""; line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "": break;
                    case "tap":
                        if (words.length > 2) app.tap(words[1], Integer.parseInt(words[2]));
                        else app.tap(words[1]);
                        break;
                    case "type": app.type(words[1], words.length > 2 ? words[2] : ""); break;
                    case "back": app.back(); break;
                    case "wait": app.settle(); break;
                    case "quit": return;
                    default: System.out.println("steps: tap ID [N] | type ID TEXT | back | wait | quit"); continue;
                }
            } catch (Throwable e) {
                System.out.println("! " + e);
                continue;
            }
            File png = app.screenshot(new File("target/screens/step-" + (step++) + ".png"));
            System.out.print(app.screen());
            System.out.println("(screenshot " + png + ")\n> ");
        }
    }
}

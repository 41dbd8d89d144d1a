package com.sollenex.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: `mvn -q test -Dtest=StartProgram -DskipIsolated` starts the launcher activity (or
 * -Dactivity=CLASS with -Dextras=key=value,...; a value like 5001L is put as a long, 1I as an int, true or false as a boolean), follows the screens it opens, then writes
 * target/start/screen.png and prints the screen's visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @BeforeClass
    public static void startServer() throws Exception {
        ProgramHost.startServer();
    }

    @Test
    public void start() throws Exception {
        Intent intent = ProgramHost.launcherIntent();
        String activity = System.getProperty("activity", "");
        if (!activity.isEmpty()) {
            intent = new Intent().setClassName(intent.getComponent().getPackageName(), activity);
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    String value = pair.substring(pair.indexOf('=') + 1);
                    if (value.matches("-?\\d+L")) {
                        intent.putExtra(pair.substring(0, pair.indexOf('=')), Long.parseLong(value.substring(0, value.length() - 1)));
                    } else if (value.matches("-?\\d+I")) {
                        intent.putExtra(pair.substring(0, pair.indexOf('=')), Integer.parseInt(value.substring(0, value.length() - 1)));
                    } else if (value.equals("true") || value.equals("false")) {
                        intent.putExtra(pair.substring(0, pair.indexOf('=')), Boolean.parseBoolean(value));
                    } else {
                        intent.putExtra(pair.substring(0, pair.indexOf('=')), value);
                    }
                }
            }
        }
        Activity shown = ProgramHost.run(intent, Long.getLong("millis", 4000));
        File png = new File("target/start/screen.png");
        ProgramHost.screenshot(shown, png);
        System.out.println("Screen: " + shown.getClass().getName() + " (" + png.getPath() + ")");
        for (String text : ProgramHost.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
    }
}

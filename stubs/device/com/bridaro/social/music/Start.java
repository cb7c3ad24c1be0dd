// The program's start on the host: the launcher starts Activity_Launch on a phone whose music is the
// folder of the setting music.folder; the screen it reaches is drawn to target/screen.png.
// Run: mvn -B -q test -Dtest=Start -Dmusic.folder=/path/to/music
package com.bridaro.social.music;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Android_Host host = new Android_Host(new File(System.getProperty("music.folder")));
        Activity screen = host.launch();
        host.screenshot(new File("target/screen.png"));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
    }
}

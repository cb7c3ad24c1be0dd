package com.bridaro.social.music;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A phone with four songs (two folders) and a user who has been through the first run. */
public class App_Fixture {

    public static final String USER = "Tess";

    /** Four songs over 30 s: albums Morning/Evening, artists Ana/Ben/Dee, folders pop/jazz. */
    public static void writeSongs(File music) throws Exception {
        File pop = new File(music, "pop"), jazz = new File(music, "jazz");
        pop.mkdirs();
        jazz.mkdirs();
        Device_Media_Library.writeSong(pop, "a.wav", "Amber Road", "Ana", "Morning", "Folk", "Ana", "2004", 40);
        Device_Media_Library.writeSong(jazz, "b.wav", "Blue Hour", "Ben", "Evening", "Jazz", "Ben", "2010", 50);
        Device_Media_Library.writeSong(jazz, "c.wav", "Cold River", "Ana", "Evening", "Folk", "Carl", "2010", 35);
        Device_Media_Library.writeSong(pop, "d.wav", "Dawn Song", "Dee", "Morning", "Pop", "Carl", "2004", 45);
    }

    /** The launcher's first run, then the name and picture that Activity_Enter_Information saves; answers the host. */
    public static Android_Host registeredUser(File music) throws Exception {
        writeSongs(music);
        Android_Host host = new Android_Host(music);
        host.launch();
        Song_Repo_Helper repo = new Song_Repo_Helper(RuntimeEnvironment.getApplication());
        repo.updateLocalUserName(USER);
        repo.updateLocalPicture("20260101000000");
        return host;
    }
}

// Plain stand-in for the audio editor that Activity_Trim_Select_Audio opens by class name (an ACTION_EDIT
// of the song's file with "was_get_content_intent" and "song_id"): the editor (waveform, cut, save) is
// not part of this code and no registry serves it. It hands the song back unedited.
package com.bridaro.social.music;

import android.app.Activity;
import android.os.Bundle;

public class Activity_Trim_Audio extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

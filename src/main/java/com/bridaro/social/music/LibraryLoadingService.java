/*
 * Runs the repository's start-up process on a background AsyncTask whenever the service is
 * started, then closes the database, posts a BasicLibraryLoadedMessage with true on the default
 * EventBus and stops itself. The repository is created once in onCreate and shared by every start
 * request. Binding is not supported, so onBind returns null.
 */
package com.bridaro.social.music;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;

public class LibraryLoadingService extends Service {

    private Song_Repo_Helper repo;

    @Override
    public void onCreate() {
        super.onCreate();
        repo = new Song_Repo_Helper(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command launches another task on the shared repository, so repeated starts
        // run the start-up process again.
        new PrefetchData().execute();
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class PrefetchData extends AsyncTask<Void, Void, Void> {

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {

        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            repo.performStartUpProcess();
            repo.closeDB();
            return null;
        }

        /*
         * (non-Javadoc)
         * 
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(Void result) {
            EventBus.getDefault().post(new Events.BasicLibraryLoadedMessage(true));
            // onPostExecute runs on the main thread, so the service stops itself only after the
            // event has been posted.
            stopSelf();
        }

    }
}

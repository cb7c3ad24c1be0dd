// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage), written for this
// project: no real server; the stored files are kept in a local folder, by default under the
// running app's files dir (else the temp dir); a test may choose the folder with setRootFolder.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File rootFolder;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public static synchronized void setRootFolder(File folder) {
        rootFolder = folder;
    }

    static synchronized File getRootFolder() {
        if (rootFolder != null) {
            return rootFolder;
        }
        Application app = ActivityThread.currentApplication();
        return app != null ? new File(app.getFilesDir(), "firebase-storage")
                : new File(System.getProperty("java.io.tmpdir"), "firebase-storage");
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    // takes back a download url (a file: Uri of a stored file)
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String root = getRootFolder().getAbsolutePath() + "/";
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null || !uri.getPath().startsWith(root)) {
            throw new IllegalArgumentException("Not a stored file: " + url);
        }
        return new StorageReference(uri.getPath().substring(root.length()));
    }
}

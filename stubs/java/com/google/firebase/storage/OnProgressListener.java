// Stand-in for com.google.firebase.storage.OnProgressListener (Firebase Storage),
// written for this project: files are kept in a local folder (no real server).
package com.google.firebase.storage;

public interface OnProgressListener<TProgress> {

    void onProgress(TProgress progress);
}

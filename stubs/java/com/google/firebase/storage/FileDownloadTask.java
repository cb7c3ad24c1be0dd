// Stand-in for com.google.firebase.storage.FileDownloadTask (Firebase Storage),
// written for this project: the file is copied out of the local storage folder (no real server).
package com.google.firebase.storage;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    FileDownloadTask(TaskSnapshot snapshot, Exception exception) {
        super(snapshot, exception);
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}

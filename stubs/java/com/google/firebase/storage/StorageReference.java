// Stand-in for com.google.firebase.storage.StorageReference (Firebase Storage), written for this
// project: no real server; a path to a file in the local storage folder of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private static final Object LOCK = new Object();

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = path.length() == 0 ? pathString : path + "/" + pathString;
        return new StorageReference(child.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    private File file() {
        return new File(FirebaseStorage.getRootFolder(), path);
    }

    public UploadTask putFile(Uri uri) {
        // The copy is done on the calling thread before the task is returned, whereas the library
        // uploads in the background.
        synchronized (LOCK) {
            try {
                File file = file();
                file.getParentFile().mkdirs();
                // The Uri's path is read only as a local file, unlike the library, which also
                // opens content Uris through the content resolver.
                Files.copy(new File(uri.getPath()).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return new UploadTask(new UploadTask.TaskSnapshot(file.length(), FirebaseStorage.getDownloadUrl(path)), null);
            } catch (IOException e) {
                return new UploadTask(null, e);
            }
        }
    }

    public FileDownloadTask getFile(File destination) {
        synchronized (LOCK) {
            try {
                Files.copy(file().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                return new FileDownloadTask(new FileDownloadTask.TaskSnapshot(), null);
            } catch (IOException e) {
                return new FileDownloadTask(null, e);
            }
        }
    }

    public StorageTask<byte[]> getBytes(long maxDownloadSizeBytes) {
        synchronized (LOCK) {
            try {
                if (file().length() > maxDownloadSizeBytes) {
                    throw new IOException("File is larger than " + maxDownloadSizeBytes + " bytes: " + path);
                }
                return new StorageTask<byte[]>(Files.readAllBytes(file().toPath()), null);
            } catch (IOException e) {
                return new StorageTask<byte[]>(null, e);
            }
        }
    }

    public StorageTask<Uri> getDownloadUrl() {
        synchronized (LOCK) {
            if (!file().isFile()) {
                return new StorageTask<Uri>(null, new FileNotFoundException("No stored file: " + path));
            }
            return new StorageTask<Uri>(FirebaseStorage.getDownloadUrl(path), null);
        }
    }

    public StorageTask<Void> delete() {
        synchronized (LOCK) {
            try {
                Files.delete(file().toPath());
                return new StorageTask<Void>(null, null);
            } catch (IOException e) {
                return new StorageTask<Void>(null, e);
            }
        }
    }
}

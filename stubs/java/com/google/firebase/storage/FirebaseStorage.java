// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage), written for this
// project: no real server; the stored files are kept in a local folder, by default under the
// running app's files dir (else the temp dir); a test may choose the folder with setRootFolder.
// As the real download urls are https urls, these are http urls on the loopback (Glide loads only
// http(s) urls), served from the folder by a small server in this process, started at the first url.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();
    private static File rootFolder;
    private static HttpServer server;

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

    static Uri getDownloadUrl(String path) {
        return new Uri.Builder().scheme("http").encodedAuthority(getServer()).path(path).build();
    }

    // the server's host and port
    private static synchronized String getServer() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    File file = new File(getRootFolder(), exchange.getRequestURI().getPath());
                    if (!file.isFile()) {
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
            });
            server.start();
        }
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    // takes back a download url
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) || !getServer().equals(uri.getEncodedAuthority()) || uri.getPath() == null) {
            throw new IllegalArgumentException("Not a stored file: " + url);
        }
        return new StorageReference(uri.getPath().substring(1));
    }
}

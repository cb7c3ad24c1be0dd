// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage), written for this
// project: no real server; the stored files are kept in a folder under the running app's files dir.
// As the real download urls are https urls, these are http urls on the loopback (Glide loads only
// http(s) urls), served from the folder by a small server in this process, started at the first url.
package com.google.firebase.storage;

import android.app.ActivityThread;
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
    private static HttpServer server;

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    static File getRootFolder() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
    }

    static Uri getDownloadUrl(String path) {
        return new Uri.Builder().scheme("http").encodedAuthority(getServer()).path(path).build();
    }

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

    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"http".equals(uri.getScheme()) || !getServer().equals(uri.getEncodedAuthority()) || uri.getPath() == null) {
            throw new IllegalArgumentException("Not a stored file: " + url);
        }
        return new StorageReference(uri.getPath().substring(1));
    }
}

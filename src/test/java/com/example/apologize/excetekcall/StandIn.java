/*
 * Starts stubs/server.py with python3 once per test JVM, on a free port, with its database and log
 * in a new temp folder. The address and folder are kept in system properties, so every test class
 * that calls start shares the same server. await pumps the Robolectric main looper while the app's
 * background threads finish. rows and update run SQL on the server through the app's DBSearch
 * client, which the tests use to seed and check server data.
 */
package com.example.apologize.excetekcall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.apologize.excetekcall.Base.DBSearch;

import org.json.JSONArray;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Starts stubs/server.py once for the test JVM, on a free port, and waits for the app's threads. */
public class StandIn {
    /**
     * The server's temp folder, holding server.db, server.log and the files the tests read, such
     * as outbox.txt and files/.
     */
    public static File folder;

    public static void start() throws Exception {
        // The property is set only after the server answers, so it also serves as the once-per-JVM
        // guard.
        if (System.getProperty("excetekcall.server") == null) {
            File dir = Files.createTempDirectory("standin").toFile();
            int port;
            // Binding port 0 gets a free port, which is released again so the server can bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            final Process server = new ProcessBuilder("python3", "stubs/server.py", "" + port, new File(dir, "server.db").getPath())
                    .redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
            // The shutdown hook stops the server when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Tries to connect every 50 ms, up to 200 tries (about 10 s), and fails at once if the
            // process has died.
            for (int i = 0; ; i++) {
                try (Socket ignored = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception ex) {
                    assertTrue("stand-in did not start", i < 200 && server.isAlive());
                    Thread.sleep(50);
                }
            }
            System.setProperty("excetekcall.folder", dir.getPath());
            System.setProperty("excetekcall.server", "http://127.0.0.1:" + port + "/");
        }
        folder = new File(System.getProperty("excetekcall.folder"));
    }

    /** Runs the main looper until done holds, while the app's threads work. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds with a 20 ms sleep each, so at least 20 s pass before the timeout.
        for (int i = 0; i < 1000; i++) {
            // idle runs the tasks queued on the main thread, such as the app threads' callbacks
            // that close dialogs.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The app's own client, with values as name, value pairs of parameters. */
    static DBSearch client(String... values) {
        DBSearch dbSearch = new DBSearch();
        // Values are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < values.length; i += 2) dbSearch.PutParameter(values[i], values[i + 1]);
        return dbSearch;
    }

    /** Server rows, read through the app's own client. */
    public static JSONArray rows(String sql, String... values) {
        DBSearch dbSearch = client(values);
        dbSearch.SearchForGet(sql);
        // dateArray is read as soon as SearchForGet returns.
        return dbSearch.dateArray;
    }

    public static void update(String sql, String... values) {
        client(values).Update(sql);
    }
}

package com.telbeza.constellation.stubs;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Paths;

/**
 * Brings up the stand-in for the publisher's servers (stubs/server/StubServer.java) for the JVM
 * that hosts the app. When nothing listens on 127.0.0.1:443 it starts the server as a child process
 * from the project folder (java stubs/server/StubServer.java, output in target/stub-server.log),
 * waits until it listens, and stops it when this JVM exits. Call ensureRunning(), or name this
 * class as a JUnit run listener (surefire's "listener" property).
 */
public class StubServerLauncher extends RunListener {

    @Override
    public void testRunStarted(Description description) throws Exception {
        ensureRunning();
    }

    public static synchronized void ensureRunning() throws IOException, InterruptedException {
        if (listening()) {
            return;
        }
        new File("target").mkdirs();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        Process server = new ProcessBuilder(java, "stubs/server/StubServer.java")
                .redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log"))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // The source file is compiled first, which takes a few seconds.
        for (int i = 0; i < 600 && !listening(); i++) {
            if (!server.isAlive()) {
                throw new IllegalStateException("The stub server stopped, see target/stub-server.log");
            }
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("The stub server is not listening on 127.0.0.1:443");
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 443), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

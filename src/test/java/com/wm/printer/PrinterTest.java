/*
 * Sends jobs through Printer and PrinterFactory, then reads the file that the queue's capture
 * device appends each job to. Each test records that file's size before printing and polls only
 * past that offset, so jobs printed earlier can't satisfy it.
 */
package com.wm.printer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** Runs against the local CUPS server that stubs/setup-cups.sh sets up. */
class PrinterTest {

    static PrintTask task(String name, String message) {
        return new PrintTask() {
            public String getPrinter() {
                return "EPSON_TM";
            }

            public String getTaskName() {
                return name;
            }

            public String getMessage() {
                return message;
            }
        };
    }

    /** The file that the queue's capture device appends each job to. */
    static Path captureFile() throws Exception {
        // lpstat -v prints the queue's device URI. The path is what follows "capture:", with its 8
        // characters skipped and the surrounding whitespace trimmed.
        String device = new String(new ProcessBuilder("lpstat", "-v", "EPSON_TM").start().getInputStream().readAllBytes());
        return Paths.get(device.substring(device.indexOf("capture:") + 8).trim());
    }

    /** Waits until all the texts stand in the capture file, in this order, past its first bytes. */
    static void assertLands(long from, String... texts) throws Exception {
        Path file = captureFile();
        String printed = "";
        // Tries up to 100 times, 100 ms apart, so about ten seconds. Each search starts where the
        // previous text matched, so the texts must appear in the order given.
        for (int i = 0; i < 100; i++) {
            printed = Files.readString(file).substring((int) from);
            int at = 0;
            for (String text : texts) {
                at = printed.indexOf(text, at);
                if (at < 0) {
                    break;
                }
            }
            if (at >= 0) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not printed in order: " + String.join(", ", texts) + " in " + printed);
    }

    @Test
    void printerPrintsOnTheDefaultAndOnTheNamedQueue() throws Exception {
        long from = Files.size(captureFile());
        // Port 0 with a null queue name is expected to reach the default queue, and 631 with a
        // name the named one. Both jobs must land in the order they were sent.
        new Printer("localhost", 0, null).myprint(task("default", "to the default queue\n"));
        new Printer("localhost", 631, "EPSON_TM").myprint(task("named", "to the named queue\n"));
        assertLands(from, "to the default queue\n", "to the named queue\n");
    }

    @Test
    void factoryPrintsItsStartUpJobThenTheTasksInOrderAndItsThreadsEndAtStop() throws Exception {
        // Threads that already exist are noted, so that after stop only the threads the factory
        // started are checked.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        long from = Files.size(captureFile());
        PrinterFactory factory = new PrinterFactory();
        factory.submitTask(task("one", "first task\n"));
        factory.submitTask(task("two", "second task\n"));
        factory.start();
        // The tasks were submitted before start, yet the start-up job must print first, followed
        // by the tasks in submission order.
        assertLands(from, "App started", "first task\n", "second task\n");
        factory.stop();
        // Each new non-daemon thread gets five seconds to end. One still alive would keep the JVM
        // running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                thread.join(5000);
                assertFalse(thread.isAlive(), thread.getName() + " keeps the JVM alive");
            }
        }
    }

    @Test
    void unknownQueueThrowsFromMyprint() throws Exception {
        Printer printer = new Printer("localhost", 631, "NO_SUCH_QUEUE");
        // Any Exception subtype passes, as long as myprint itself throws for an unknown queue.
        assertThrows(Exception.class, () -> printer.myprint(task("lost", "nowhere\n")));
    }
}

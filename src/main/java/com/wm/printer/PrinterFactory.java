/*
 * Finds a local Java Print Service whose name contains EPSON and prints task messages on it.
 * Construction picks the service and prints a startup message synchronously. After that,
 * submitTask queues tasks, and once start() runs, a non-daemon QueueProcessor thread takes them
 * one by one and hands them to a single-thread executor, so jobs print one at a time in submission
 * order. stop() interrupts the processor, which flushes the remaining queue into the executor and
 * shuts the executor down.
 */
package com.wm.printer;

import com.wm.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.Attribute;
import javax.print.attribute.DocAttribute;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.MediaTray;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;

public class PrinterFactory {

    private final static Logger LOGGER = Logger.getLogger(PrinterFactory.class);

    /**
     * One worker thread means print jobs never overlap. It keeps running until the processor calls
     * shutdown.
     */
    private final ExecutorService SERVICE = Executors.newFixedThreadPool(1);
    /**
     * The queue is unbounded, so offer never rejects. Tasks submitted before start() wait here.
     */
    private final BlockingQueue<PrintThis> QUEUE = new LinkedBlockingQueue<>();

    private final Thread PROCESSOR = new QueueProcessor();

    private final PrintService printer;

    public PrinterFactory() {
        // The result is null when no EPSON service is found; every print then fails inside
        // PrintThis.run and is only logged.
        this.printer = initiate();
        // Runs on the constructor's thread before the processor exists, so construction waits
        // until this print call returns.
        this.test();

        // This must happen before start(). Being non-daemon, the processor keeps the JVM alive
        // while it waits in take().
        PROCESSOR.setDaemon(false);
    }

    private PrintService initiate() {

        final DocFlavor flavor = DocFlavor.BYTE_ARRAY.AUTOSENSE;

        PrintService[] printers = PrintServiceLookup.lookupPrintServices(flavor, new HashAttributeSet());
        PrintService epson = null;
        // Later matches overwrite earlier ones, so with two EPSON services the last one listed
        // wins.
        for (PrintService printer : printers) {
            LOGGER.info("printer: " + printer.getName() + " - " + printer.getAttributes());
            for (Attribute att : printer.getAttributes().toArray()) {
                System.out.println(att.getName());
            }

            // matches needs the whole name to fit the pattern, hence the .* on both sides. The
            // test is case-sensitive.
            if (printer.getName().matches(".*EPSON.*")) {
                LOGGER.info("Added printer: " + printer.getName());
                epson = printer;
            }
        }

        return epson;
    }

    public void submitTask(PrintTask task) {
        // Tasks offered after the processor has drained the queue on stop remain in QUEUE and are
        // never printed.
        QUEUE.offer(new PrintThis(task));
    }

    public void start() {
        // A Thread starts only once; a second call, including one after stop(), throws
        // IllegalThreadStateException.
        PROCESSOR.start();
    }

    public void stop() {
        // The interrupt makes take() throw, and the processor then hands the remaining queued tasks
        // to SERVICE.
        PROCESSOR.interrupt();
    }

    private void test() {
        new PrintThis(new PrintTask() {

            @Override
            public String getPrinter() {
                return "printer";
            }

            @Override
            public String getTaskName() {
                return "aapp start";
            }

            @Override
            public String getMessage() {
                return "App started";
            }

        }).run();
    }

    /**
     * Adapts a PrintTask to Runnable; the processor also reads its task field to log the job name.
     */
    private class PrintThis implements Runnable {

        private final PrintTask task;

        public PrintThis(PrintTask task) {
            this.task = task;
        }

        @Override
        public void run() {

            try {
                // Each run builds a fresh DocPrintJob and attaches the listener before print so
                // that its events reach the listener.
                DocPrintJob createPrintJob = printer.createPrintJob();
                createPrintJob.addPrintJobListener(new PrintListener());
                DocAttribute media = MediaTray.MANUAL;
                createPrintJob.print(new SimpleDoc(
                    task.getMessage().getBytes(),
                    DocFlavor.BYTE_ARRAY.AUTOSENSE,
                    new HashDocAttributeSet(media)), new HashPrintRequestAttributeSet());
            } catch (Exception ex) {
                // Failures, including a null service, end here. Because the Future from
                // SERVICE.submit is discarded, this log entry is their only trace.
                PrinterFactory.LOGGER.error("error sending to printer", ex);
            }
        }
    }

    private class QueueProcessor extends Thread {

        @Override
        public void run() {
            try {
                // take() blocks until a task arrives. An interrupt while waiting leaves the loop,
                // and so does a pending interrupt flag at the next take().
                while (true) {
                    // use take to wait infinitely
                    PrintThis task = QUEUE.take();
                    LOGGER.info("performing: " + task.task.getTaskName());
                    // submit returns at once, so this thread only dispatches; printing happens on
                    // SERVICE's thread, in queue order.
                    SERVICE.submit(task);
                }
            } catch (InterruptedException ex) {
                LOGGER.info("Stopping");
                // run whatever is still queued before stopping
                List<Runnable> tasks = new ArrayList<>();
                // Drained tasks go to SERVICE too, so they print after the job still running there.
                QUEUE.drainTo(tasks);
                for (Runnable t : tasks) {
                    SERVICE.submit(t);
                }
                // Lets SERVICE finish what it holds, then end its thread too.
                SERVICE.shutdown();
            }
        }

    }

    /**
     * Prints a short marker to stdout for each job event; it keeps no state.
     */
    private static class PrintListener implements PrintJobListener {

        @Override
        public void printDataTransferCompleted(PrintJobEvent pje) {
            System.out.println("transfer");
        }

        @Override
        public void printJobCompleted(PrintJobEvent pje) {
            System.out.println("cmp");
        }

        @Override
        public void printJobFailed(PrintJobEvent pje) {
            System.out.println("fai");
        }

        @Override
        public void printJobCanceled(PrintJobEvent pje) {
            System.out.println("can");
        }

        @Override
        public void printJobNoMoreEvents(PrintJobEvent pje) {
            System.out.println("no");
        }

        @Override
        public void printJobRequiresAttention(PrintJobEvent pje) {
            System.out.println("req");
        }

    }
}

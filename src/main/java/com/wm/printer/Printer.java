/*
 * Sends a task's message text to a CUPS printer through cups4j. The constructor resolves the
 * target once, either the server's default printer or one addressed by name. myprint then reuses
 * that CupsPrinter for every job. On success it logs the job id; otherwise it throws with the
 * server's result code and description.
 */
package com.wm.printer;

import java.net.URL;

import org.apache.log4j.Logger;
import org.cups4j.CupsClient;
import org.cups4j.CupsPrinter;
import org.cups4j.PrintJob;
import org.cups4j.PrintRequestResult;

public class Printer {

    private final static Logger LOGGER = Logger.getLogger(Printer.class);

    private final String printerHost;
    private final int printerPort;
    private final String printerName;

    private CupsPrinter printer;

    public Printer(
            String printerHost,
            int port,
            String printerName) throws Exception {

        this.printerHost = printerHost;
        this.printerName = printerName;
        // A port of zero or below falls back to cups4j's default port.
        this.printerPort = port <= 0 ? CupsClient.DEFAULT_PORT : port;

        // This client is only used to look up the server's default printer; named printers are
        // addressed directly by URL.
        CupsClient cupsClient = new CupsClient(this.printerHost, this.printerPort);
        // A null name selects the server's default printer. Otherwise the URL is built from the
        // host, the resolved port and the name under the /printers/ path.
        if (this.printerName == null) {
            this.printer = cupsClient.getDefaultPrinter();
        } else {
            this.printer = new CupsPrinter(
                new URL("http://" + this.printerHost + ":" + this.printerPort + "/printers/" + this.printerName),
                this.printerName,
                false);
        }
        System.out.println("URL: " + printer.getPrinterURL());
        System.out.println("Loca: " + printer.getLocation());
    }

    public void myprint(PrintTask desc) throws Exception {
        // The message is sent as bytes in the platform default charset, and the job is named after
        // the task.
        PrintJob printJob = new PrintJob
            .Builder(desc.getMessage().getBytes())
            .jobName(desc.getTaskName())
            .build();
        PrintRequestResult printRequestResult = this.printer.print(printJob);
        if (printRequestResult.isSuccessfulResult()) {
            int jobID = printRequestResult.getJobId();
            LOGGER.info("file sent to " + printer.getPrinterURL() + " jobID: " + jobID);
            // The status query is a separate request made right after submission, so it reports
            // the job's state at that moment only.
            LOGGER.info("... current status = " + printer.getJobStatus(jobID));
        } else {
            throw new Exception("print error! status code: "
                + printRequestResult.getResultCode()
                + " status description: "
                + printRequestResult.getResultDescription());
        }
    }

}

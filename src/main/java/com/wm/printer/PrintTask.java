/*
 * Contract for a print job: printer label, job name and message text.
 */
package com.wm.printer;

public interface PrintTask {

    String getPrinter();

    String getTaskName();

    String getMessage();

}

/*
 * Records a failed print: the target printer, the raw bytes and the error text, all set once in
 * the constructor.
 */
package com.dormevo.pos.bean;

/** A print that did not reach its printer: kept so it can be sent again. */
public class PrintJob {

    private final POSPrinterSetting printer;
    private final byte[] data;
    private final String error;

    public PrintJob(POSPrinterSetting printer, byte[] data, String error) {
        this.printer = printer;
        this.data = data;
        this.error = error;
    }

    public POSPrinterSetting getPrinter() {
        return printer;
    }

    /**
     * Returns the stored array itself, so a change by the caller changes the bytes this job holds.
     */
    public byte[] getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}

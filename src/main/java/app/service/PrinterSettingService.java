/*
 * Reads two printer settings from PrinterService, slots 201 and 202 with the same second argument
 * 9, and gives them to the device settings screen as a two-element list, slot 201 first.
 */
package app.service;

import com.dormevo.ixvovex.SettingDeviceActivity;
import com.dormevo.pos.bean.POSPrinterSetting;

import java.util.Arrays;

import service.PrinterService;

/** Loads the two wristband printers (slots 201 and 202) for their screen. */
public class PrinterSettingService {

    private final SettingDeviceActivity view;
    private final PrinterService printerService;

    public PrinterSettingService(SettingDeviceActivity view) {
        this.view = view;
        this.printerService = new PrinterService(view);
    }

    public void loadPrinters() {
        POSPrinterSetting first = printerService.getPrinter(201, 9);
        POSPrinterSetting second = printerService.getPrinter(202, 9);
        view.showPrinters(Arrays.asList(first, second));
    }
}

/*
 * Lists the printers of the type given in the "printerType" argument, which must be present
 * because requireArguments throws without it. setPrinterType titles the activity for that type.
 */
package z1;

import a2.DevicePresenter;

import com.dormevo.ixvovex.server.R;

/** The printer of one role (argument "printerType": 1 receipt, 7 order, 8 pickup). */
public class PrinterSettingFragment extends PrinterListFragment {

    @Override
    protected void loadPrinters(DevicePresenter presenter) {
        presenter.loadPrinterSettings(requireArguments().getInt("printerType"));
    }

    public void setPrinterType(int printerType) {
        // Any type other than 7 or 8 gets the receipt printer title.
        requireActivity().setTitle(printerType == 7 ? R.string.titleOrderPrinter
                : printerType == 8 ? R.string.titlePickupPrinter : R.string.titleReceiptPrinter);
    }
}

/*
 * Fills the inherited printer list by asking the presenter for the POS station's printers on each
 * resume.
 */
package z1;

import a2.DevicePresenter;

/** The POS station's label and report printers. */
public class PosPrinterFragment extends PrinterListFragment {

    @Override
    protected void loadPrinters(DevicePresenter presenter) {
        presenter.loadPosPrinters();
    }
}

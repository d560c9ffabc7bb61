/*
 * Fills the inherited printer list with the kitchen printers by asking the presenter to load them
 * on each resume.
 */
package z1;

import a2.DevicePresenter;

/** The kitchen printers and the bar printer. */
public class KitchenPrinterFragment extends PrinterListFragment {

    @Override
    protected void loadPrinters(DevicePresenter presenter) {
        presenter.loadKitchenPrinters();
    }
}

/*
 * Forwards the tax report's period and order type to the report service, asking for orders with
 * status 1 (paid), and passes the result straight to the screen.
 */
package presenter;

import com.dormevo.ixvovex.ReportTaxActivity;

import service.OrderReportService;

/** The paid orders of the tax report's period and order type. */
public class ReportTaxPresenter {

    private final ReportTaxActivity view;
    private final OrderReportService orderService;

    public ReportTaxPresenter(ReportTaxActivity view) {
        this.view = view;
        orderService = new OrderReportService(view);
    }

    public void loadOrders(String start, String end, int type) {
        view.onOrdersLoaded(orderService.getOrders(1, start, end, type));
    }
}

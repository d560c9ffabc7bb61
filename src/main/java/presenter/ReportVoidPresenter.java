/*
 * Passes the report period to the order report service and hands the returned list straight to the
 * activity; the presenter keeps no state beyond the view and the service built from it.
 */
package presenter;

import com.dormevo.ixvovex.ReportVoidActivity;

import service.OrderReportService;

/** The voided orders (status 2) of the void report's period. */
public class ReportVoidPresenter {

    private final ReportVoidActivity view;
    private final OrderReportService orderService;

    public ReportVoidPresenter(ReportVoidActivity view) {
        this.view = view;
        orderService = new OrderReportService(view);
    }

    public void loadOrders(String startDateTime, String endDateTime) {
        view.setOrders(orderService.getOrders(2, startDateTime, endDateTime, -1));
    }
}

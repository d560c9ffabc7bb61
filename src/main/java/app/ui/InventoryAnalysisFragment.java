/*
 * Shows an inventory analysis list filtered by category, warehouse location and a checkbox flag,
 * and exports the loaded rows as a CSV file attached to an email. The host activity, set in
 * onAttach, supplies the presenter. The search button and the initial load in onActivityCreated
 * both call the presenter's loadAnalysis, and results come back through onDataLoaded, which stores
 * them in analysisItems and redraws via refreshList. analysisItems is the shared state read by
 * refreshList, exportCsv and the configuration-change handler. The category and location lists
 * come from the fragment arguments in onCreate and must be present before onActivityCreated builds
 * the spinners.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.dormevo.pos.bean.Field;
import com.dormevo.pos.bean.InventoryAnalysis;
import com.dormevo.ixvovex.IaOtherAnalysisActivity;
import com.dormevo.ixvovex.fragment.BaseFragment;
import com.dormevo.ixvovex.server.R;
import adapter.InventoryAnalysisAdapter;
import common.CategoryClickListener;
import helper.ActivityNavigator;
import helper.ImagePickHandler;
import helper.RecyclerViewUtil;
import presenter.InventoryAnalysisPresenter;
import common.ErrorLogger;
import dates.DateFormatter;
import datetime.DateUtil;
import util.CsvWriter;
import validation.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InventoryAnalysisFragment extends BaseFragment {

    // Presenter
    private InventoryAnalysisPresenter inventoryPresenter;

    private Spinner categorySpinner;
    private Spinner locationSpinner;
    private Button searchButton;
    private CheckBox zeroCheckBox;

    private RecyclerView recyclerView;
    private TextView emptyView;
    private InventoryAnalysisAdapter adapter;

    /**
     * Rows currently shown; starts as an empty list in onActivityCreated and is replaced wholesale
     * by each onDataLoaded call.
     */
    private List<InventoryAnalysis> analysisItems;

    /**
     * Host activity cast in onAttach; used as context and as the presenter source, so it must be
     * set before onCreateView runs.
     */
    private IaOtherAnalysisActivity activity;
    /**
     * Spinner entries are these lists shifted by one, because index 0 of each spinner is the added
     * "all" entry.
     */
    private List<Field> categories;
    private List<Field> locations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both lists are read from the arguments once; later spinner setup and every search index
        // into them.
        Bundle b = getArguments();
        locations = b.getParcelableArrayList("bundleInventoryWarehouse");
        categories = b.getParcelableArrayList("bundleInventoryCategory");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.export_csv, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_export) {
            // Export runs only when the configured export folder passes Validator; otherwise the
            // export settings prompt is shown instead.
            if (Validator.isValid(posSettings.getExportFolder())) {
                exportCsv();
            } else {
                ImagePickHandler.showExportSetting(activity);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ia_other_analysis, container, false);

        categorySpinner = (Spinner) rootView.findViewById(R.id.spCategory);
        locationSpinner = (Spinner) rootView.findViewById(R.id.spLocation);
        searchButton = (Button) rootView.findViewById(R.id.btnSearch);

        zeroCheckBox = (CheckBox) rootView.findViewById(R.id.cbZero);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        RecyclerViewUtil.setup(recyclerView, activity);

        emptyView = (TextView) rootView.findViewById(R.id.emptyView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Initialised before any load so refreshList and exportCsv see an empty list rather than
        // null until data arrives.
        analysisItems = new ArrayList<>();
        inventoryPresenter = activity.getPresenter();
        // Checked by default to match the true flag passed by the initial load below.
        zeroCheckBox.setChecked(true);

        List<String> categoryList = ImagePickHandler.getFieldNames(categories);
        // Inserted after getFieldNames so the "all" label sits at position 0 and each real name at
        // its list index plus one.
        categoryList.add(0, getString(R.string.inventoryAnalysisAllCate));
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, categoryList);
        categorySpinner.setAdapter(categoryAdapter);

        List<String> locationList = ImagePickHandler.getFieldNames(locations);
        locationList.add(0, getString(R.string.inventoryAnalysisAllLoc));
        ArrayAdapter<String> locationAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_spinner_dropdown_item, locationList);
        locationSpinner.setAdapter(locationAdapter);

        searchButton.setOnClickListener(new CategoryClickListener(resources) {
            @Override
            protected void onClickAction() {
                String category = "";
                String location = "";
                int selectCategory = categorySpinner.getSelectedItemPosition();
                int selectLocation = locationSpinner.getSelectedItemPosition();
                // Position 0 is the "all" entry added above
                if (selectCategory != 0) {
                    // Maps the spinner position back to the list, e.g. position 2 selects
                    // categories.get(1); position 0 leaves the empty string.
                    category = categories.get(selectCategory - 1).getName();
                }
                if (selectLocation != 0) {
                    location = locations.get(selectLocation - 1).getName();
                }
                inventoryPresenter.loadAnalysis(category, location, zeroCheckBox.isChecked());
            }
        });
        // Initial load with no category, no location and the flag set, the same values the search
        // button sends for both "all" entries with the box checked.
        inventoryPresenter.loadAnalysis("", "", true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (IaOtherAnalysisActivity) activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the adapter with the current rows so the items are laid out again for the new
        // configuration.
        refreshList();
    }

    private void refreshList() {
        // A new adapter is made on each refresh; with no rows only the empty view is shown and the
        // list is hidden.
        if (analysisItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter = new InventoryAnalysisAdapter(analysisItems, activity);
            recyclerView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void exportCsv() {
        if (analysisItems.size() > 0) {
            // Header order must match the column indices filled below: name, quantity, cost, total
            // amount, category, warehouse.
            String[] title = {getString(R.string.lbName),
                    getString(R.string.inventoryStockQty),
                    getString(R.string.lbCost),
                    getString(R.string.inventoryTotalItemAmount),
                    getString(R.string.lbCategory),
                    getString(R.string.inventoryWarehouse)};

            List<String[]> data = new ArrayList<>();
            for (InventoryAnalysis report : analysisItems) {
                String[] column = new String[6];
                String name = report.getItemName();
                // Numbers are written with String.valueOf, so no locale formatting or rounding is
                // applied.
                String qty = String.valueOf(report.getQty());
                String cost = String.valueOf(report.getCost());
                String amount = String.valueOf(report.getAmount());
                String category = report.getCategory();
                String location = report.getLocation();

                column[0] = name;
                column[1] = qty;
                column[2] = cost;
                column[3] = amount;
                column[4] = category;
                column[5] = location;

                data.add(column);
            }
            try {
                String date = DateFormatter.format(DateUtil.getCurrentDate(),
                        "yyyy_MM_dd");
                // The name is Inventory_Analysis_ followed by the yyyy_MM_dd date, so exports on
                // the same day share one path in the cache directory.
                String fileName = "Inventory_Analysis_" + date;
                String fileNameExt = fileName + ".csv";
                String filePath = activity.getCacheDir().getPath() + "/" + fileNameExt;
                CsvWriter.write(filePath, title, data);
                String[] sendTo = new String[]{company.getEmail()};
                // The email subject is the company name, a dash, and the file name without the
                // .csv extension.
                ActivityNavigator.sendEmail(activity, filePath, sendTo, company.getName() + " - " + fileName);
            } catch (IOException e) {
                // A write failure is only logged; no email is sent and the user gets no message.
                ErrorLogger.log(e);
            }
        } else {
            // With no rows nothing is written and a toast shows the empty message.
            Toast.makeText(activity, R.string.empty, Toast.LENGTH_LONG).show();
        }
    }

    public void onDataLoaded(Map<String, Object> serviceData) {
        // Unchecked cast of the "serviceData" entry; the list replaces the previous rows and is
        // shown immediately.
        analysisItems = (List<InventoryAnalysis>) serviceData.get("serviceData");
        refreshList();
    }
}

package com.dormevo.ixvovex;

import presenter.InventoryAnalysisPresenter;

import android.content.Intent;
import android.os.Bundle;

import com.dormevo.ixvovex.server.R;

import java.util.ArrayList;
import java.util.Map;

import app.settings.SettingsStore;
import app.ui.InventoryAnalysisFragment;
import helper.ImagePickHandler;
import service.InventoryService;

/** Hosts the inventory analysis with the locations and categories to filter by. */
public class IaOtherAnalysisActivity extends BaseActivity<IaOtherAnalysisActivity, InventoryAnalysisPresenter> {

    private InventoryAnalysisFragment analysisFragment;

    @Override
    protected InventoryAnalysisPresenter createPresenter() {
        return new InventoryAnalysisPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ia_other_analysis);
        setTitle(R.string.inventoryAnalysisTitle);
        if (savedInstanceState == null) {
            InventoryService service = new InventoryService(this);
            Bundle args = new Bundle();
            args.putParcelableArrayList("bundleInventoryWarehouse", new ArrayList<>(service.getLocations()));
            args.putParcelableArrayList("bundleInventoryCategory", new ArrayList<>(service.getCategoryFields()));
            analysisFragment = new InventoryAnalysisFragment();
            analysisFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, analysisFragment).commit();
        } else {
            analysisFragment = (InventoryAnalysisFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        }
    }

    public void onDataLoaded(Map<String, Object> result) {
        analysisFragment.onDataLoaded(result);
    }

    /** The export folder chosen from the analysis' export. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202 && resultCode == RESULT_OK && data != null) {
            ImagePickHandler.handleFolderResult(this, data, new SettingsStore(this));
        }
    }
}

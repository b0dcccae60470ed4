package com.meltavo.pro_treino.activities;

import android.content.Intent;
import android.os.Bundle;

import com.meltavo.pro_treino.activities.services.SyncronizeService;

/** The launcher: starts the sync service and opens the main screen. */
public class SplashActivity extends BaseActivity {

    /** The individual (PF) build, sold by subscription plans; false is the academy build. */
    public static boolean APP_PESSOA_FISICA = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, SyncronizeService.class));
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}

package com.meltavo.pro_treino.activities;

public class SplashActivity extends BaseActivity {

    /** The individual (PF) build, sold by subscription plans; false is the academy build. */
    public static boolean APP_PESSOA_FISICA = false;
}

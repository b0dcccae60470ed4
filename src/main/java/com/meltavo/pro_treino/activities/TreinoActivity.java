package com.meltavo.pro_treino.activities;

/** Running one training day: a registered screen; its content is not part of this code. */
public class TreinoActivity extends BaseActivity {
}

package com.meltavo.pro_treino.activities;

/** The athlete's academy: a registered screen; its content is not part of this code. */
public class AcademiaActivity extends BaseActivity {
}

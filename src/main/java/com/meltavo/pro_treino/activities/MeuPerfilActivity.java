package com.meltavo.pro_treino.activities;

/** The athlete's profile (and payments): a registered screen; its content is not part of this code. */
public class MeuPerfilActivity extends BaseActivity {
}

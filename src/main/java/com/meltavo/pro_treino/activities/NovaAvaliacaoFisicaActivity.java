package com.meltavo.pro_treino.activities;

/** A new physical evaluation: a registered screen; its content is not part of this code. */
public class NovaAvaliacaoFisicaActivity extends BaseActivity {
}

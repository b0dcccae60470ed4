package com.meltavo.pro_treino.activities;

/** Payment of a plan: a registered screen; its content is not part of this code. */
public class PagamentoAtletaActivity extends BaseActivity {
}

package com.meltavo.pro_treino.activities;

/** Scheduling at the academy: a registered screen; its content is not part of this code. */
public class AgendamentoActivity extends BaseActivity {
}

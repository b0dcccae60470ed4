package com.meltavo.pro_treino.activities;

/** The trainings of a subscribed plan: a registered screen; its content is not part of this code. */
public class TreinosDisponiveisActivity extends BaseActivity {
}

package com.meltavo.pro_treino.activities;

import android.os.Bundle;
import android.widget.CheckBox;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;

/** The preferences that the main screen reads: "notificacoesLidas" and "payments". */
public class ConfiguracoesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuracoes);
        setTitle(R.string.label_configuracoes);
        // Hidden notifications stay out of the list unless this is set to "false"
        liga(findViewById(R.id.notificacoesLidas), "notificacoesLidas", true);
        liga(findViewById(R.id.payments), "payments", false);
    }

    private void liga(CheckBox opcao, String chave, boolean padrao) {
        String valor = SharedPreferencesUtil.getSharePreference(chave, this);
        opcao.setChecked(valor == null ? padrao : Boolean.parseBoolean(valor));
        opcao.setOnCheckedChangeListener((botao, marcado) ->
                SharedPreferencesUtil.setSharePreference(chave, String.valueOf(marcado), this));
    }
}

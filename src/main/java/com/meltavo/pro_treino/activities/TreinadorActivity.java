package com.meltavo.pro_treino.activities;

import android.os.Bundle;

import com.meltavo.pro_treino.models.entities.PersonalTrainer;

/**
 * The trainer's screen (its content is not part of this code). Given "mensagem", it opens straight
 * into the message dialog to the trainer.
 */
public class TreinadorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PersonalTrainer personalTrainer = (PersonalTrainer) getIntent().getSerializableExtra("personalTrainer");
        if (getIntent().getBooleanExtra("mensagem", false)) {
            abreTelaEnviaMensagem(personalTrainer, findViewById(android.R.id.content));
        }
    }
}

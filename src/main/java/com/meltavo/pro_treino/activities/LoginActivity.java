/*
 * The button checks both fields, disables itself and runs entra on a background executor. entra
 * asks LoginBO for the user. On failure it reports through falha, which re-enables the button on
 * the UI thread. On success it stores the user, runs a full sync and switches to MainActivity.
 */
package com.meltavo.pro_treino.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.activities.services.SyncronizeService;
import com.meltavo.pro_treino.models.bo.LoginBO;
import com.meltavo.pro_treino.models.entities.User;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;

import java.util.concurrent.Executors;

/**
 * Logs in against the server, keeps the user, runs the first sync and opens MainActivity.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Disabled while a login runs, so one click cannot start two.
     */
    private Button entrar;
    private TextView mensagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        EditText email = findViewById(R.id.email);
        EditText senha = findViewById(R.id.senha);
        entrar = findViewById(R.id.entrar);
        mensagem = findViewById(R.id.mensagem);
        entrar.setOnClickListener(v -> {
            // Only the e-mail is trimmed; the password is sent as typed.
            String textoEmail = email.getText().toString().trim();
            String textoSenha = senha.getText().toString();
            if (textoEmail.isEmpty() || textoSenha.isEmpty()) {
                mensagem.setText(R.string.msg_informe_email_senha);
                return;
            }
            mensagem.setText(null);
            entrar.setEnabled(false);
            Executors.newSingleThreadExecutor().execute(() -> entra(textoEmail, textoSenha));
        });
    }

    /** Runs off the UI thread. */
    private void entra(String email, String senha) {
        User user;
        try {
            // A thrown error means the server could not answer; a null user means it answered with
            // no match.
            user = new LoginBO(this).login(email, senha);
        } catch (Exception e) {
            Log.e("LoginActivity", "Falha no login", e);
            falha(R.string.msg_servidor_indisponivel);
            return;
        }
        if (user == null) {
            falha(R.string.msg_login_invalido);
            return;
        }
        // Stored before the sync, which reads the athlete id from the logged user.
        SharedPreferencesUtil.setLoggedUser(this, user);
        try {
            SyncronizeService.sincroniza(this, false);
        } catch (Exception e) {
            // The next sync brings what this one missed.
            Log.e("LoginActivity", "Falha na primeira sincronização", e);
        }
        // finish drops the login screen, so back does not return to it.
        runOnUiThread(() -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });
    }

    private void falha(int idMensagem) {
        runOnUiThread(() -> {
            mensagem.setText(idMensagem);
            entrar.setEnabled(true);
        });
    }
}

/*
 * Drives the login screen under Robolectric with credentials that must be refused, and checks that
 * each attempt only shows a message. No next activity may be started and the screen must stay
 * open. entra fills both fields, clicks entrar, waits for the message text and compares it to the
 * expected string resource. Each test passes one pair of credentials.
 */
package com.meltavo.pro_treino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.ServidorBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends ServidorBase {

    /** Taps entrar and waits for the message the login posts back: no screen opens. */
    private void entra(String email, String senha, int mensagemEsperada) throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.senha)).setText(senha);
        activity.findViewById(R.id.entrar).performClick();
        TextView mensagem = activity.findViewById(R.id.mensagem);
        // The result of the click can arrive after performClick returns, so the check waits until
        // the message view has any text. Comparing at once could read an empty field.
        espera(() -> mensagem.getText().length() > 0);
        assertEquals(activity.getString(mensagemEsperada), mensagem.getText().toString());
        // getNextStartedActivity returns null only when nothing was started, so a refused login
        // must not open the main screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void camposVazios() throws Exception {
        // An email with an empty password is enough to take the empty-fields path, and no request
        // result is needed for the message.
        entra("aluno@protreino.com", "", R.string.msg_informe_email_senha);
    }

    @Test
    public void senhaErrada() throws Exception {
        // The sample user's email with a wrong password gets the invalid-login message instead of
        // the main screen.
        entra("aluno@protreino.com", "errada", R.string.msg_login_invalido);
    }
}

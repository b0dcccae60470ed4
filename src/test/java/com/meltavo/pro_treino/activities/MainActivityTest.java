package com.meltavo.pro_treino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.ServidorBase;
import com.meltavo.pro_treino.activities.services.SyncronizeService;
import com.meltavo.pro_treino.models.dao.NotificationDAO;
import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.network.NetworkCall;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The main screen's jobs, as the app joins them: logged in and synchronised against the server stand-in. */
public class MainActivityTest extends ServidorBase {

    @After
    public void voltaAoPadrao() {
        SplashActivity.APP_PESSOA_FISICA = false;
        NetworkCall.FUNCIONA_SOMENTE_ONLINE = false;
    }

    static void espera(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 250 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pronto.getAsBoolean());
    }

    /** Logs in and synchronises as LoginActivity does, then opens the main screen. */
    private MainActivity abre(String... extras) throws Exception {
        loga();
        SyncronizeService.sincroniza(context, false);
        return tela(extras);
    }

    /** Extras by pairs; "true" is a boolean extra. Waits until the first tab is built. */
    private MainActivity tela(String... extras) throws Exception {
        Intent intent = new Intent(context, MainActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            if ("true".equals(extras[i + 1])) {
                intent.putExtra(extras[i], true);
            } else {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        espera(() -> activity.loadProgramTrainContainer.getVisibility() == View.GONE);
        return activity;
    }

    /** The next screen opened, past the permission request. */
    private static Intent proxima(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().startsWith("com.karumi"));
        return intent;
    }

    private static String nomeDa(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    private static AHBottomNavigation abas(MainActivity activity) {
        return activity.findViewById(R.id.bottom_navigation);
    }

    /** Program cards below the header and the empty card: "name: day, [selected day], ...". */
    static String cartoes(MainActivity activity) {
        StringBuilder texto = new StringBuilder();
        for (int i = 2; i < activity.cartList.getChildCount(); i++) {
            LinearLayout cartao = (LinearLayout) activity.cartList.getChildAt(i);
            ListView dias = cartao.findViewById(R.id.diasTreino);
            texto.append(((TextView) cartao.findViewById(R.id.nomeTreino)).getText()).append(':');
            for (int d = 0; d < dias.getAdapter().getCount(); d++) {
                TextView dia = dias.getAdapter().getView(d, null, dias).findViewById(R.id.nomeDia);
                boolean marcado = dia.getTypeface() != null && dia.getTypeface().getStyle() == Typeface.BOLD;
                texto.append(marcado ? " [" + dia.getText() + "]" : " " + dia.getText());
            }
            texto.append('\n');
        }
        return texto.toString();
    }

    /** The README's start: the launcher opens login, the sample user logs in, the main screen shows. */
    @Test
    public void iniciaLogaEMostraATelaPrincipal() throws Exception {
        MainActivity semUsuario = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent login = proxima(semUsuario);
        assertEquals(".activities.LoginActivity", nomeDa(login));
        assertTrue(semUsuario.isFinishing());

        LoginActivity telaLogin = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) telaLogin.findViewById(R.id.email)).setText("aluno@protreino.com");
        ((EditText) telaLogin.findViewById(R.id.senha)).setText("123456");
        telaLogin.findViewById(R.id.entrar).performClick();
        espera(telaLogin::isFinishing);
        Intent principal = proxima(telaLogin);
        assertEquals(".activities.MainActivity", nomeDa(principal));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, principal).setup().get();
        espera(() -> activity.loadProgramTrainContainer.getVisibility() == View.GONE);
        String tela = "Aluno: " + activity.nomeUsuario.getText()
                + "\nAcademia: " + activity.nomeAcademia.getText()
                + "\nTreinador: " + activity.nomeTreinador.getText()
                + "\nTreinos:\n" + cartoes(activity);
        System.out.println(tela);
        assertEquals("Aluno: Ana Souza\nAcademia: Academia Movimento\nTreinador: Carlos Lima\nTreinos:\n"
                + "Hipertrofia: Dia 0 - A [Dia 1 - B] Dia 2 - C\nResistência: [Dia 0 - A] Dia 1 - B\n", tela);
        assertEquals(R.drawable.ic_female_photo, shadowOf(activity.imagemProfile.getDrawable()).getCreatedFromResId());
    }
}

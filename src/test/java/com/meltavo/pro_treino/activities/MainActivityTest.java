/*
 * Runs the main screen end to end under Robolectric against StubServer. The usual path is loga,
 * then SyncronizeService.sincroniza to fill the local database, then tela to build MainActivity
 * from an intent and wait for the program cards. Before each test, reflection clears two library
 * singletons. After each test, two static mode flags are reset, because static state outlives a
 * single test. Helpers idle the main looper before reading menus, dialogs and snackbars, and read
 * tabs and list counts straight from the activity's fields. mudaServidor restarts the server on an
 * edited copy of its data file so a test can change what the next sync or page load gets.
 */
package com.meltavo.pro_treino.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import com.meltavo.pro_treino.models.dao.BodyStateDAO;
import com.meltavo.pro_treino.models.dao.ProgramTrainDAO;
import com.meltavo.pro_treino.models.dao.UserDAO;
import com.meltavo.pro_treino.models.entities.Academy;
import com.meltavo.pro_treino.models.entities.BodyState;
import com.meltavo.pro_treino.models.entities.DayTrainRun;
import com.meltavo.pro_treino.models.entities.ModalityAthleteEntity;
import com.meltavo.pro_treino.models.entities.ProgramTrain;
import com.meltavo.pro_treino.models.entities.User;
import com.meltavo.pro_treino.server.StubServer;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.karumi.dexter.Dexter;
import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.ServidorBase;
import com.meltavo.pro_treino.activities.services.SyncronizeService;
import com.meltavo.pro_treino.models.dao.NotificationDAO;
import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.network.NetworkCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;

/** The main screen's jobs, as the app joins them: logged in and synchronised against the server stand-in. */
public class MainActivityTest extends ServidorBase {

    /**
     * Dexter keeps its one request open across tests, as its own screen never answers here, and
     * the snackbar queue keeps waiting on the last test's snackbar: both start anew.
     */
    @Before
    public void novasFilas() throws Exception {
        // Both fields are static, so Field.set takes null as its target object. If either library
        // renames its field, getDeclaredField throws and every test fails in setup.
        for (Field singleton : new Field[] {Dexter.class.getDeclaredField("instance"), Class.forName(
                "com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")}) {
            // setAccessible lets the reflective write reach the field even when it is not public.
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    @After
    public void voltaAoPadrao() {
        // Two tests set these flags. Without the reset, pessoa-física mode or online-only mode
        // would carry into whichever test runs next.
        SplashActivity.APP_PESSOA_FISICA = false;
        NetworkCall.FUNCIONA_SOMENTE_ONLINE = false;
    }

    /** Logs in and synchronises as LoginActivity does, then opens the main screen. */
    private MainActivity abre(String... extras) throws Exception {
        // The order matters: the login stores the user, the sync fills the local database, and
        // only then does the screen read it.
        loga();
        SyncronizeService.sincroniza(context, false);
        return tela(extras);
    }

    /** Restarts the server stand-in with a change to its data. */
    private void mudaServidor(String de, String para) throws Exception {
        // StubServer.start is given the data file path, so the server is stopped and started again
        // on the edited file.
        servidor.stop();
        Path dados = pasta.getRoot().toPath().resolve("dados.json");
        Files.writeString(dados, Files.readString(dados).replace(de, para));
        // Port 0 lets the system choose a free port, so the new port can differ from the old one.
        // It is therefore written to the "servidor" preference the app reads.
        servidor = StubServer.start(0, dados);
        SharedPreferencesUtil.setSharePreference("servidor", "http://127.0.0.1:" + servidor.getPort() + "/", context);
    }

    /** Rows the list shows: the adapter's count as last handed to the list on the UI thread. */
    private static int itens(MainActivity activity) {
        // getCount reads the adapter currently set on the list. Right after a load posts its rows,
        // it can still show the old count, which is why tests wait on it with espera.
        return activity.listaItens.getCount();
    }

    /** Scrolls the list to its last row, as the lazy loader sees it. */
    private static void rola(MainActivity activity) {
        // The arguments are firstVisibleItem 0 and visibleItemCount equal to totalItemCount. With
        // 10 rows the call is onScroll(list, 0, 10, 10), which puts the last row in view.
        shadowOf(activity.listaItens).getOnScrollListener().onScroll(activity.listaItens, 0, itens(activity), itens(activity));
    }

    private static String badge(MainActivity activity, int aba) {
        // Reads the badge text of the tab at that position. A tab with nothing pending gives an
        // empty string, as the badge test asserts for tab 0.
        return ((TextView) abas(activity).getViewAtPosition(aba).findViewById(
                com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification)).getText().toString();
    }

    private static Menu menu(MainActivity activity) {
        // Runs the pending main-thread tasks first, so a menu inflated by a posted task exists
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static AlertDialog dialogo() {
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the last dialog shown, or null if none was shown;
        // versaoDesatualizadaLevaALoja waits on that null. The cast fails if the latest dialog is
        // not an android.app.AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String snackbar(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar view is found by the Material library's text id anywhere under the decor
        // view. With no snackbar shown, findViewById gives null and the call throws.
        return ((TextView) activity.getWindow().getDecorView().findViewById(
                com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Types into a dialog's comment and sends it; returns the message saved to be sent. */
    private Notification envia(AlertDialog dialogo, String texto) {
        ((EditText) dialogo.findViewById(R.id.comentario)).setText(texto);
        // The counter shows the typed length against the 250 limit: "Bom dia" gives "7 / 250".
        assertEquals(texto.length() + " / 250", ((TextView) dialogo.findViewById(R.id.tamanhoComentario)).getText().toString());
        dialogo.findViewById(R.id.comAvaliacao).performClick();
        HashMap<String, Object> pendentes = new HashMap<>();
        pendentes.put("enviar", Boolean.TRUE);
        // The filter selects notifications marked to send whose description holds the typed text.
        // Exactly one must match, so a test that sends the same text twice would fail here.
        pendentes.put("description_contains", texto);
        List<Notification> salvas = new NotificationDAO(context).findObjects(Notification.class, pendentes, null);
        assertEquals(1, salvas.size());
        assertEquals("PENDING", salvas.get(0).getStatus());
        assertEquals("MESSAGE", salvas.get(0).getType());
        // The message is only saved locally at this point. SyncronizeServiceTest shows that the
        // next sync sends it and sets sincronizado to TRUE.
        assertEquals(Boolean.FALSE, salvas.get(0).getSincronizado());
        return salvas.get(0);
    }

    private static void arrasta(MainActivity activity, float dx, float dy) {
        // All three events share one down time, 20 ms apart, with the move halfway along. For
        // arrasta(activity, -400, 0): down at (300, 300), move to (100, 300), up at (-100, 300).
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 300 + dy / 2, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300 + dx, 300 + dy, 0));
    }

    /** Extras by pairs; "true" is a boolean extra. Waits until the first tab is built. */
    private MainActivity tela(String... extras) throws Exception {
        Intent intent = new Intent(context, MainActivity.class);
        // Arguments are read in key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException. ("perfil", "true") becomes a boolean extra and
        // ("startOn", "historico") a string extra.
        for (int i = 0; i < extras.length; i += 2) {
            if ("true".equals(extras[i + 1])) {
                intent.putExtra(extras[i], true);
            } else {
                intent.putExtra(extras[i], extras[i + 1]);
            }
        }
        // setup() takes the activity through create, start, resume and becoming visible before it
        // is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        espera(() -> activity.loadProgramTrainContainer.getVisibility() == View.GONE);
        return activity;
    }

    /** The next screen opened, past the permission request. */
    private static Intent proxima(Activity activity) {
        Intent intent;
        do {
            // Each call removes the intent it returns from Robolectric's queue, so repeated calls
            // give the started screens in order, skipping Dexter's. It returns null once the queue
            // is empty.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().startsWith("com.karumi"));
        return intent;
    }

    private static String nomeDa(Intent intent) {
        // The short class name is relative to the app package, which is why assertions compare
        // against ".activities.MainActivity" and similar.
        return intent.getComponent().getShortClassName();
    }

    private static AHBottomNavigation abas(MainActivity activity) {
        return activity.findViewById(R.id.bottom_navigation);
    }

    /** Program cards below the header and the empty card: "name: day, [selected day], ...". */
    static String cartoes(MainActivity activity) {
        StringBuilder texto = new StringBuilder();
        // Each child from index 2 on must be a LinearLayout holding a diasTreino list, otherwise
        // the cast or the lookup fails.
        for (int i = 2; i < activity.cartList.getChildCount(); i++) {
            LinearLayout cartao = (LinearLayout) activity.cartList.getChildAt(i);
            ListView dias = cartao.findViewById(R.id.diasTreino);
            texto.append(((TextView) cartao.findViewById(R.id.nomeTreino)).getText()).append(':');
            for (int d = 0; d < dias.getAdapter().getCount(); d++) {
                // Passing a null convertView makes the adapter build a fresh row for each day, so
                // days the list has not laid out are read too.
                TextView dia = dias.getAdapter().getView(d, null, dias).findViewById(R.id.nomeDia);
                // A bold typeface marks the selected day and a null typeface counts as unmarked.
                // This gives "Hipertrofia: Dia 0 - A [Dia 1 - B] Dia 2 - C".
                boolean marcado = dia.getTypeface() != null && dia.getTypeface().getStyle() == Typeface.BOLD;
                texto.append(marcado ? " [" + dia.getText() + "]" : " " + dia.getText());
            }
            texto.append('\n');
        }
        return texto.toString();
    }

    /** The README's start: the launcher starts the sync and opens login, the sample user logs in, the main screen shows. */
    @Test
    public void iniciaLogaEMostraATelaPrincipal() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts the sync service and then finishes.
        assertEquals(".activities.services.SyncronizeService", nomeDa(shadowOf(splash).getNextStartedService()));
        assertTrue(splash.isFinishing());
        // proxima(splash) gives the intent the splash started. Built with no user logged in,
        // MainActivity starts LoginActivity and finishes.
        MainActivity semUsuario = Robolectric.buildActivity(MainActivity.class, proxima(splash)).setup().get();
        Intent login = proxima(semUsuario);
        assertEquals(".activities.LoginActivity", nomeDa(login));
        assertTrue(semUsuario.isFinishing());

        LoginActivity telaLogin = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) telaLogin.findViewById(R.id.email)).setText("aluno@protreino.com");
        ((EditText) telaLogin.findViewById(R.id.senha)).setText("123456");
        telaLogin.findViewById(R.id.entrar).performClick();
        // The login screen finishes only on success. The refused logins in LoginActivityTest keep
        // it open.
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
        // getCreatedFromResId reports the resource the profile drawable was loaded from, here the
        // female picture for the sample user.
        assertEquals(R.drawable.ic_female_photo, shadowOf(activity.imagemProfile.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cabecalhoEExtrasAbremTelas() throws Exception {
        // With both extras set, MainActivity starts two screens on open: first the trainer screen
        // carrying "mensagem", then the profile screen.
        MainActivity activity = abre("perfil", "true", "mensagem", "true");
        Intent treinador = proxima(activity);
        assertEquals(".activities.TreinadorActivity", nomeDa(treinador));
        assertTrue(treinador.getBooleanExtra("mensagem", false));
        assertEquals(".activities.MeuPerfilActivity", nomeDa(proxima(activity)));
        activity.academia.performClick();
        assertEquals("Academia Movimento", ((Academy) proxima(activity).getSerializableExtra("academy")).getName());
        activity.treinador.performClick();
        // Tapping the trainer header opens the trainer screen without the "mensagem" extra, unlike
        // the startup extra.
        assertFalse(proxima(activity).hasExtra("mensagem"));

        // The trainer screen given "mensagem" opens the message dialog to the trainer
        Robolectric.buildActivity(TreinadorActivity.class, treinador).setup();
        Notification mensagem = envia(dialogo(), "Posso trocar o treino?");
        assertEquals("PT", mensagem.getNameUser());
        // The message from the trainer screen has nameUser "PT" and idUser 1. The connect button
        // in botoesFlutuantesIndicamContatamEAgendam also gives nameUser "PT".
        assertEquals(Long.valueOf(1), mensagem.getIdUser());
    }

    @Test
    public void academiaComBarraETreinadorVirtualNaoAbremTelas() throws Exception {
        loga();
        SyncronizeService.sincroniza(context, false);
        User user = SharedPreferencesUtil.getLoggedUser(context);
        // The user is edited and stored before tela, so the screen reads these names when it
        // builds the header.
        user.getAthlete().getAcademy().setName("Rede | Centro");
        user.getAthlete().getPersonal().setName("Treinador Virtual");
        SharedPreferencesUtil.setLoggedUser(context, user);
        MainActivity activity = tela();
        assertEquals(View.GONE, activity.academia.getVisibility());
        activity.treinador.performClick();
        // A null from proxima means the trainer click started no screen at all.
        assertNull(proxima(activity));
    }

    @Test
    public void treinosLocaisAbremOProximoDiaEEscondemMaxExecucaoCumprido() throws Exception {
        MainActivity activity = abre("treino", "true");
        Intent treino = proxima(activity);
        assertEquals(".activities.TreinoActivity", nomeDa(treino));
        // The title is the bracketed day of the Hipertrofia card, so the "treino" extra opens the
        // selected next day.
        assertEquals("Dia 1 - B", treino.getStringExtra("titulo"));
        assertEquals(View.GONE, activity.emptyProgramTrain.getVisibility());

        // Resistência has 2 days and 3 runs: shown up to 3 runs, hidden from 2 x 2 = 4
        ProgramTrainDAO dao = new ProgramTrainDAO(context);
        HashMap<String, Object> filtro = new HashMap<>();
        filtro.put("validityType", "MAX_EXECUTION");
        ProgramTrain resistencia = dao.findObjects(ProgramTrain.class, filtro, null).get(0);
        resistencia.setMaxExecution(2);
        dao.save(resistencia, ProgramTrain.class);
        // A downward drag of 400 reloads the cards from the database, so the lowered limit is
        // read. The wait ends when loading hides again.
        arrasta(activity, 0, 400);
        espera(() -> activity.loadProgramTrainContainer.getVisibility() == View.GONE);
        assertTrue(cartoes(activity).contains("Resistência"));
        DayTrainRun execucao = new DayTrainRun();
        execucao.setDayTrain(resistencia.getDaysTrain().get(1));
        dao.save(execucao, DayTrainRun.class);
        arrasta(activity, 0, 400);
        espera(() -> activity.loadProgramTrainContainer.getVisibility() == View.GONE);
        assertEquals("Hipertrofia: Dia 0 - A [Dia 1 - B] Dia 2 - C\n", cartoes(activity));
    }

    @Test
    public void somenteOnlineBuscaTudoNoServidorPorPaginas() throws Exception {
        // In online-only mode the test logs in without syncing, so the cards and every tab come
        // straight from the server.
        NetworkCall.FUNCIONA_SOMENTE_ONLINE = true;
        loga();
        MainActivity activity = tela();
        assertEquals(View.GONE, activity.emptyProgramTrain.getVisibility());
        assertEquals("Hipertrofia: Dia 0 - A [Dia 1 - B] Dia 2 - C\nResistência: [Dia 0 - A] Dia 1 - B\n",
                cartoes(activity));
        // Failed pages show the empty message and block no later load
        servidor.stop();
        // With the server stopped, tab 3 and then tab 1 each end on the empty message.
        for (int aba : new int[] {3, 1}) {
            abas(activity).setCurrentItem(aba);
            espera(() -> activity.emptyListView.getVisibility() == View.VISIBLE);
        }
        // Replacing the empty string with itself leaves the data unchanged, so this call only
        // restarts the stopped server on a new port.
        mudaServidor("", "");
        abas(activity).setCurrentItem(1);
        // The first page shows 10 rows, and scrolling to the end loads the rest: 13 history runs,
        // 12 notifications, and 3 evaluations that fit on one page.
        espera(() -> itens(activity) == 10);
        rola(activity);
        espera(() -> itens(activity) == 13);
        abas(activity).setCurrentItem(2);
        espera(() -> itens(activity) == 10);
        rola(activity);
        espera(() -> itens(activity) == 12);
        abas(activity).setCurrentItem(3);
        espera(() -> itens(activity) == 3);
    }

    @Test
    public void historicoPaginaAoRolar() throws Exception {
        // The string extra "historico" opens on tab 1 instead of the programs tab.
        MainActivity activity = abre("startOn", "historico");
        assertEquals(1, abas(activity).getCurrentItem());
        assertEquals(10, itens(activity));
        // The first row is run 13, the highest of the 13 synced runs, so the newest comes first.
        assertEquals(Long.valueOf(13), ((DayTrainRun) activity.listaItens.getAdapter().getItem(0)).getId());
        rola(activity);
        assertEquals(13, itens(activity));
    }

    @Test
    public void abasSemDadosMostramAMensagemVazia() throws Exception {
        // Without a sync the local database has no data, so each list tab shows its own empty text
        // and tab 0 shows the empty program card.
        loga();
        MainActivity activity = tela("startOn", "historico");
        TextView vazio = activity.emptyListView.findViewById(R.id.emptyListViewText);
        assertEquals(View.VISIBLE, activity.emptyListView.getVisibility());
        assertEquals(activity.getString(R.string.msg_nao_ha_treinos), vazio.getText().toString());
        abas(activity).setCurrentItem(2);
        assertEquals(activity.getString(R.string.label_nao_ha_mensagens), vazio.getText().toString());
        abas(activity).setCurrentItem(3);
        assertEquals(activity.getString(R.string.label_nao_ha_avaliacoes), vazio.getText().toString());
        assertEquals(View.VISIBLE, activity.emptyListView.getVisibility());
        abas(activity).setCurrentItem(0);
        espera(() -> activity.emptyProgramTrain.getVisibility() == View.VISIBLE);
    }

    @Test
    public void notificacoesOcultasSaemConformeAConfiguracao() throws Exception {
        MainActivity activity = abre("startOn", "notificaoes");
        // 12 of the athlete's: 2 hidden and 1 MESSAGE_ANSWER stay out
        assertEquals(9, itens(activity));
        assertEquals(2, abas(activity).getCurrentItem());

        abas(activity).setCurrentItem(0);
        menu(activity).performIdentifierAction(R.id.settings, 0);
        Intent configuracoes = proxima(activity);
        assertEquals(".activities.ConfiguracoesActivity", nomeDa(configuracoes));
        ConfiguracoesActivity tela = Robolectric.buildActivity(ConfiguracoesActivity.class, configuracoes).setup().get();
        CheckBox ocultar = tela.findViewById(R.id.notificacoesLidas);
        assertTrue(ocultar.isChecked());
        ocultar.performClick();
        tela.findViewById(R.id.payments).performClick();
        // Request code 1 with result 0 makes the screen reread the settings just changed.
        activity.onActivityResult(1, 0, null);
        assertEquals(activity.getString(R.string.label_veja_perfil_pagamentos), activity.textoVerPerfil.getText().toString());

        abas(activity).setCurrentItem(2);
        // With hidden notifications now shown, 12 − 1 = 11 remain; the first page shows 10 and the
        // scroll adds 1.
        assertEquals(10, itens(activity));
        rola(activity);
        assertEquals(11, itens(activity));
    }

    @Test
    public void avaliacoesDaMaisRecente() throws Exception {
        MainActivity activity = abre("startOn", "avaliacoes");
        assertEquals(3, abas(activity).getCurrentItem());
        assertEquals(3, itens(activity));
        // Evaluation 3 comes first of the 3, the newest first as in the history tab.
        assertEquals(Long.valueOf(3), ((BodyState) activity.listaItens.getAdapter().getItem(0)).getId());
    }

    @Test
    public void buscaFiltraAListaPeloQueADicaDiz() throws Exception {
        MainActivity activity = abre("startOn", "historico");
        // Each row is the tab, the query, the rows while filtering and the rows after collapsing.
        // For example, "evaluation" on tab 2 leaves 3 of the 9 notifications.
        String[][] casos = {{"1", "dia 2", "3", "10"}, {"2", "evaluation", "3", "9"}, {"3", "marta", "1", "3"}};
        for (String[] caso : casos) {
            abas(activity).setCurrentItem(Integer.parseInt(caso[0]));
            MenuItem busca = menu(activity).findItem(R.id.search);
            assertTrue(busca.expandActionView());
            EditText texto = busca.getActionView().findViewById(R.id.txt_search);
            texto.setText(caso[1]);
            espera(() -> itens(activity) == Integer.parseInt(caso[2]));
            busca.collapseActionView();
            espera(() -> itens(activity) == Integer.parseInt(caso[3]));
        }
        // The loop ends on tab 3, so the hint checked is the evaluator search hint.
        assertEquals(activity.getString(R.string.hint_procute_avaliador),
                ((EditText) menu(activity).findItem(R.id.search).getActionView().findViewById(R.id.txt_search)).getHint().toString());
    }

    @Test
    public void servicoEnviaAMensagemETrazONovoProgramaComBadge() throws Exception {
        MainActivity activity = abre();
        assertEquals("", badge(activity, 0));
        // Tab 2's badge counts the 3 pending notifications and tab 3's the 1 unseen evaluation,
        // the counts SyncronizeServiceTest finds after a sync.
        assertEquals("3", badge(activity, 2));
        assertEquals("1", badge(activity, 3));

        // A message written, then a program added on the server: the service's round sends the one and
        // brings the other, which counts as pending, having no day run yet
        activity.fab.performClick();
        activity.fabConectar.performClick();
        envia(dialogo(), "Bom dia");
        // Inserts a program with id 4 at the head of the programTrain array in the server data.
        mudaServidor("\"programTrain\":[", "\"programTrain\":[{\"id\":4,\"idAthlete\":1,\"name\":\"Novo\","
                + "\"start\":\"2026-01-05T00:00:00\",\"finish\":\"2099-12-31T23:59:59\",\"status\":\"ACTIVE\"},");
        // startCommand runs one round of the service. The wait ends when the programs badge shows
        // the new program, and destroy ends the service before the test returns.
        ServiceController<SyncronizeService> servico = Robolectric.buildService(SyncronizeService.class).create().startCommand(0, 1);
        espera(() -> "1".equals(badge(activity, 0)));
        assertTrue(cartoes(activity).startsWith("Novo:\nHipertrofia"));
        assertEquals(1, new NetworkCall(context).get("notification", Notification.class,
                "description", "Mensagem do Aluno Ana Souza: Bom dia").size());
        servico.destroy();
    }

    @Test
    public void versaoDesatualizadaLevaALoja() throws Exception {
        mudaServidor("\"version\":\"1.0\"", "\"version\":\"2.0\"");
        MainActivity activity = abre();
        espera(() -> dialogo() != null);
        AlertDialog alerta = dialogo();
        // The update alert cannot be cancelled, so the positive button is the only way past it; it
        // opens the store page for the app's package.
        assertFalse(shadowOf(alerta).isCancelable());
        alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.meltavo.pro_treino", proxima(activity).getDataString());
    }

    @Test
    public void botoesFlutuantesIndicamContatamEAgendam() throws Exception {
        MainActivity activity = abre();
        activity.fab.performClick();
        assertTrue(activity.fabEdit.isClickable() && activity.fabConectar.isClickable() && activity.fabAgendar.isClickable());
        activity.fabEdit.performClick();
        // Choosing a mini button closes the floating menu, so the other buttons stop taking
        // clicks.
        assertFalse(activity.fabEdit.isClickable() || activity.fabAgendar.isClickable());
        AlertDialog indicacao = dialogo();
        EditText telefone = indicacao.findViewById(R.id.telefone);
        telefone.setText("11987654321");
        // The phone field formats digits as typed: "11987654321" becomes "(11) 98765-4321".
        assertEquals("(11) 98765-4321", telefone.getText().toString());
        ((EditText) indicacao.findViewById(R.id.nome)).setText("Bruno");
        Notification indicado = envia(indicacao, "Quer treinar cedo");
        assertTrue(indicado.getDescription().contains("Nome do indicado: Bruno\nTelefone: (11) 98765-4321"));
        // A referral goes to "AC", not to the trainer, and a snackbar confirms it was sent.
        assertEquals("AC", indicado.getNameUser());
        assertEquals(activity.getString(R.string.mensagem_indicacao), snackbar(activity));

        activity.fab.performClick();
        activity.fabConectar.performClick();
        assertEquals("PT", envia(dialogo(), "Bom dia").getNameUser());

        activity.fab.performClick();
        activity.fabAgendar.performClick();
        assertEquals(".activities.AgendamentoActivity", nomeDa(proxima(activity)));
    }

    @Test
    public void planosPessoaFisicaPorSituacaoDaMatricula() throws Exception {
        SplashActivity.APP_PESSOA_FISICA = true;
        loga();
        MainActivity activity = tela();
        // In pessoa-física mode the cards are plans found by string tags "1" and "2".
        View ciclo = activity.cartList.findViewWithTag("1");
        View personal = activity.cartList.findViewWithTag("2");
        assertEquals(activity.getString(R.string.label_suporte), activity.labelAcademia.getText().toString());
        // No enrolment: the first plan offers the free trial, paid later
        assertEquals(activity.getString(R.string.label_30_dias_gratis), texto(ciclo, R.id.assinar));
        ciclo.findViewById(R.id.assinar).performClick();
        Intent pagamento = proxima(activity);
        assertTrue(pagamento.getBooleanExtra("pagamentoPosterior", false));
        assertFalse(pagamento.hasExtra("desconto"));

        // Awaiting payment on the first plan: the second one gets the discount
        SyncronizeService.sincroniza(context, false);
        // Looks up the cards by tag again after this result, because the previous views may have
        // been replaced.
        activity.onActivityResult(5000, 5000, null);
        assertEquals(activity.getString(R.string.title_pedido_realizado), shadowOf(dialogo()).getTitle().toString());
        ciclo = activity.cartList.findViewWithTag("1");
        personal = activity.cartList.findViewWithTag("2");
        assertEquals(activity.getString(R.string.label_aguardando_confirmacao), texto(ciclo, R.id.valor));
        assertEquals(View.GONE, ciclo.findViewById(R.id.assinar).getVisibility());
        assertEquals("R$ 59,90/mês *** DESCONTO ***", texto(personal, R.id.valor));
        personal.findViewById(R.id.assinar).performClick();
        // The discount extra must equal 59 exactly, since the delta is 0.
        assertEquals(59D, proxima(activity).getDoubleExtra("desconto", 0), 0);

        // Paid on the server: the update button synchronises; a valid "auto" evaluation waits for the trainer
        mudaServidor("SEM PAGAMENTO", "PAGO");
        // Tapping the update button syncs again, and the wait ends when the paid plan card shows
        // the awaiting-trainer label.
        ciclo.findViewById(R.id.atualizar).performClick();
        espera(() -> activity.getString(R.string.label_aguardando_treino).equals(
                texto(activity.cartList.findViewWithTag("1"), R.id.valor)));

        // Paid with an active program: train; paid with nothing: evaluate
        ModalityAthleteEntity matricula = new ModalityAthleteEntity();
        matricula.setIdModality(2L);
        matricula.setStatus("PAGO");
        UserDAO dao = new UserDAO(context);
        dao.save(matricula, ModalityAthleteEntity.class);
        BodyStateDAO avaliacoes = new BodyStateDAO(context);
        for (BodyState avaliacao : avaliacoes.findObjects(BodyState.class, null, null)) {
            // new Date(0) is the epoch, so every stored evaluation counts as expired.
            avaliacao.setValidate(new Date(0));
            avaliacoes.save(avaliacao, BodyState.class);
        }
        activity.onActivityResult(6000, 6000, null);
        assertEquals(activity.getString(R.string.msg_avaliacao_realizada), snackbar(activity));
        activity.cartList.findViewWithTag("2").findViewById(R.id.treinar).performClick();
        assertEquals("personal", proxima(activity).getStringExtra("tipo"));
        activity.cartList.findViewWithTag("1").findViewById(R.id.avaliacao).performClick();
        assertEquals(".activities.NovaAvaliacaoFisicaActivity", nomeDa(proxima(activity)));

        // Late: subscribe again
        matricula.setStatus("ATRASADO");
        dao.save(matricula, ModalityAthleteEntity.class);
        // After the enrolment is set to ATRASADO, this result shows the cancelled-subscription
        // snackbar and the subscribe button returns on card 2.
        activity.onActivityResult(1, 2, null);
        assertEquals(activity.getString(R.string.msg_assinatura_cancelada), snackbar(activity));
        assertEquals(View.VISIBLE, activity.cartList.findViewWithTag("2").findViewById(R.id.assinar).getVisibility());

        // Contact from a card, and the notifications tab's button messages the trainer
        activity.cartList.findViewWithTag("1").findViewById(R.id.contato).performClick();
        assertEquals("AC", envia(dialogo(), "Quando começo?").getNameUser());
        abas(activity).setCurrentItem(2);
        // On the notifications tab the floating button stays visible and opens the message dialog
        // to "PT" directly, with no menu.
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
        activity.fab.performClick();
        assertEquals("PT", envia(dialogo(), "Oi, Carlos").getNameUser());
    }

    private static String texto(View cartao, int id) {
        return ((TextView) cartao.findViewById(id)).getText().toString();
    }

    @Test
    public void resultadosDaAvaliacaoVoltamAsAvaliacoes() throws Exception {
        MainActivity activity = abre();
        activity.onActivityResult(6000, 6010, null);
        // Result 6010 switches to the evaluations tab, which lists the 3 synced evaluations.
        assertEquals(3, itens(activity));
        assertEquals(activity.getString(R.string.msg_avaliacao_analisada), snackbar(activity));
        activity.onActivityResult(6000, 6011, null);
        assertEquals(activity.getString(R.string.title_avaliacao_alterada), shadowOf(dialogo()).getTitle().toString());
        activity.onActivityResult(6000, 6001, null);
        assertEquals(activity.getString(R.string.title_avaliacao_enviada), shadowOf(dialogo()).getTitle().toString());
    }

    @Test
    public void gestosVoltarEPermissoes() throws Exception {
        MainActivity activity = abre();
        // The first started screen is Dexter's permission request; proxima skips it in the other
        // tests.
        assertEquals("com.karumi.dexter.DexterActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A left swipe moves to the next tab and a right swipe moves back.
        arrasta(activity, -400, 0);
        assertEquals(1, abas(activity).getCurrentItem());
        arrasta(activity, -400, 0);
        assertEquals(2, abas(activity).getCurrentItem());
        arrasta(activity, 400, 0);
        assertEquals(1, abas(activity).getCurrentItem());
        // Back first returns to tab 0. The next back only shows the press-twice snackbar, and a
        // third one finishes the activity.
        activity.onBackPressed();
        assertEquals(0, abas(activity).getCurrentItem());
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.msg_duas_vezes), snackbar(activity));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

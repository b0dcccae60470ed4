/*
 * Robolectric base for tests that talk to a local StubServer. Before each test it copies the
 * sample JSON into a fresh temporary folder, starts the server on that copy and stores its address
 * in the "servidor" preference that NetworkCall reads. After each test it stops the server.
 * Subclasses call loga for a logged user and espera to wait on background work.
 */
package com.meltavo.pro_treino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.meltavo.pro_treino.models.bo.LoginBO;
import com.meltavo.pro_treino.models.entities.User;
import com.meltavo.pro_treino.server.StubServer;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in on a copy of the sample data and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServidorBase {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    protected StubServer servidor;
    protected Context context;

    @Before
    public void iniciaServidor() throws Exception {
        Path dados = pasta.getRoot().toPath().resolve("dados.json");
        // Tests work on a copy, so changes made through the server touch only that copy and the
        // next test starts from the same data.
        Files.copy(Paths.get("stubs/server/dados.json"), dados);
        servidor = StubServer.start(0, dados);
        context = RuntimeEnvironment.getApplication();
        // The trailing slash is needed because NetworkCall appends collection paths straight onto
        // this base.
        SharedPreferencesUtil.setSharePreference("servidor", "http://127.0.0.1:" + servidor.getPort() + "/", context);
    }

    @After
    public void paraServidor() {
        servidor.stop();
    }

    /** Logs the sample athlete in, as LoginActivity does. */
    protected User loga() throws Exception {
        // Logs in through the server, then stores the user so code calling getLoggedUser sees it
        // logged in.
        User user = new LoginBO(context).login("aluno@protreino.com", "123456");
        SharedPreferencesUtil.setLoggedUser(context, user);
        return user;
    }

    /** Waits for the app's background work, running what it posts to the UI thread. */
    protected static void espera(BooleanSupplier pronto) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart, about 5 s in all, idling the main looper each round
        // so posted callbacks run.
        for (int i = 0; i < 250 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last poll.
        assertTrue(pronto.getAsBoolean());
    }
}

/*
 * A started, unbound service: onCreate puts one repeating task on a single-thread scheduler, and
 * onDestroy stops it. Each run skips when no user is logged in and otherwise calls sincroniza.
 * LoginActivity also calls sincroniza directly, and since it is static synchronized those calls
 * wait for one another. sincroniza first pushes locally saved outgoing notifications and only then
 * downloads the athlete's data through NetworkCall into the DAOs.
 */
package com.meltavo.pro_treino.activities.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.meltavo.pro_treino.models.bo.NotificationBO;
import com.meltavo.pro_treino.models.bo.ProgramTrainBO;
import com.meltavo.pro_treino.models.dao.BodyStateDAO;
import com.meltavo.pro_treino.models.dao.GenericDAO;
import com.meltavo.pro_treino.models.dao.NotificationDAO;
import com.meltavo.pro_treino.models.dao.ProgramTrainDAO;
import com.meltavo.pro_treino.models.dao.UserDAO;
import com.meltavo.pro_treino.models.entities.BodyState;
import com.meltavo.pro_treino.models.entities.DayTrain;
import com.meltavo.pro_treino.models.entities.DayTrainRun;
import com.meltavo.pro_treino.models.entities.ModalityAthleteEntity;
import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.entities.ProgramTrain;
import com.meltavo.pro_treino.models.network.NetworkCall;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Exchanges the local store with the server for the logged athlete. Started, it synchronises at
 * once and then every INTERVALO_MINUTOS until destroyed.
 */
public class SyncronizeService extends Service {

    /**
     * With a fixed delay the five minutes count from the end of one run, so runs never overlap.
     */
    private static final int INTERVALO_MINUTOS = 5;

    private ScheduledExecutorService agendador;

    @Override
    public void onCreate() {
        super.onCreate();
        // An initial delay of 0 runs the first sync as soon as the service starts.
        agendador = Executors.newSingleThreadScheduledExecutor();
        agendador.scheduleWithFixedDelay(() -> {
            // Checked on every run, so a service started before login begins syncing once a user
            // is stored.
            if (SharedPreferencesUtil.getLoggedUser(this) == null) {
                return;
            }
            try {
                sincroniza(this, false);
            } catch (Exception e) {
                Log.e("SyncronizeService", "Falha na sincronização", e);
            }
        }, 0, INTERVALO_MINUTOS, TimeUnit.MINUTES);
    }

    @Override
    public void onDestroy() {
        // Interrupts a sync in progress and cancels later runs.
        agendador.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding; the service is only started.
        return null;
    }

    /**
     * Sends the pending outgoing messages; unless somenteEnvio, then stores locally the athlete's
     * programs (every status, with their days), runs, notifications, evaluations and plan
     * enrolments. Ends with the "SyncronizeService.atualiza" broadcast. A server failure throws,
     * leaving what was done so far. One sync at a time, so that no message is sent twice.
     */
    public static synchronized void sincroniza(Context context, boolean somenteEnvio) throws Exception {
        NotificationDAO notificationDAO = new NotificationDAO(context);
        NotificationBO notificationBO = new NotificationBO(context);
        HashMap<String, Object> pendentes = new HashMap<>();
        // These two flags are what abreTelaEnviaMensagem sets on a new message.
        pendentes.put("enviar", Boolean.TRUE);
        pendentes.put("sincronizado", Boolean.FALSE);
        for (Notification notification : notificationDAO.findObjects(Notification.class, pendentes, null)) {
            // The server numbers what it receives; the local copy keeps its own id.
            Long idLocal = notification.getId();
            notification.setId(null);
            notificationBO.send(notification);
            // Restored so the save below updates the same local row instead of assigning a new id.
            notification.setId(idLocal);
            // Marked only after send returned; if send throws, this message and the rest stay
            // pending for the next run.
            notification.setSincronizado(Boolean.TRUE);
            notificationDAO.save(notification, Notification.class);
        }
        if (!somenteEnvio) {
            NetworkCall networkCall = new NetworkCall(context);
            ProgramTrainDAO programTrainDAO = new ProgramTrainDAO(context);
            ProgramTrainBO programTrainBO = new ProgramTrainBO(context);
            // A logged user must exist here; the scheduled task checks for one and LoginActivity
            // stores it before calling.
            Long idAthlete = SharedPreferencesUtil.getLoggedUser(context).getAthlete().getId();
            for (ProgramTrain program : networkCall.get("programTrain", ProgramTrain.class, "idAthlete", idAthlete)) {
                // One extra request per program; the days are attached before saving so they are
                // stored with it.
                List<DayTrain> dias = programTrainBO.getDaysTraining(program.getId().toString());
                program.setDaysTrain(new RealmList<>(dias.toArray(new DayTrain[0])));
                programTrainDAO.save(program, ProgramTrain.class);
            }
            // Each list is saved object by object, so a failure partway leaves the earlier objects
            // stored.
            salva(networkCall.get("dayTrainRun", DayTrainRun.class, "idAthlete", idAthlete),
                    DayTrainRun.class, programTrainDAO);
            salva(networkCall.get("notification", Notification.class, "idAthlete", idAthlete),
                    Notification.class, notificationDAO);
            salva(networkCall.get("bodyState", BodyState.class, "idAthlete", idAthlete),
                    BodyState.class, new BodyStateDAO(context));
            salva(networkCall.get("modalityAthlete", ModalityAthleteEntity.class, "idAthlete", idAthlete),
                    ModalityAthleteEntity.class, new UserDAO(context));
        }
        // Reached only when every step above succeeded.
        context.sendBroadcast(new Intent("SyncronizeService.atualiza"));
    }

    private static <E extends RealmObject> void salva(List<E> objetos, Class<E> classe, GenericDAO dao)
            throws Exception {
        for (E objeto : objetos) {
            dao.save(objeto, classe);
        }
    }
}

/*
 * Checks what one sync stores in the local Realm database and what it sends back. After loga,
 * sincroniza fills programs, runs, notifications, evaluations and enrolments and sends a broadcast
 * whose action is checked. A later sync sends a locally saved message and marks it synced. busca
 * builds a one-field filter for these queries.
 */
package com.meltavo.pro_treino.activities.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.meltavo.pro_treino.ServidorBase;
import com.meltavo.pro_treino.models.dao.NotificationDAO;
import com.meltavo.pro_treino.models.dao.ProgramTrainDAO;
import com.meltavo.pro_treino.models.entities.BodyState;
import com.meltavo.pro_treino.models.entities.DayTrainRun;
import com.meltavo.pro_treino.models.entities.ModalityAthleteEntity;
import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.entities.ProgramTrain;
import com.meltavo.pro_treino.models.network.NetworkCall;

import io.realm.RealmObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class SyncronizeServiceTest extends ServidorBase {

    private <E extends RealmObject> List<E> busca(Class<E> classe, String campo, Object valor) {
        HashMap<String, Object> parametros = new HashMap<>();
        parametros.put(campo, valor);
        // ProgramTrainDAO serves every entity class here because findObjects takes the class as an
        // argument.
        return new ProgramTrainDAO(context).findObjects(classe, parametros, null);
    }

    @Test
    public void trazOsDadosEEnviaAMensagem() throws Exception {
        loga();
        SyncronizeService.sincroniza(context, false);
        // The counts are 3 programs, 13 runs, 3 pending notifications and 1 unseen evaluation.
        // MainActivityTest relies on the same numbers for its badges and lists.
        assertEquals(3, busca(ProgramTrain.class, "id_not_null", "null").size());
        ProgramTrain programa = busca(ProgramTrain.class, "id", 1L).get(0);
        // The third day of program 1 is "C", matching the "Dia 2 - C" shown on its card.
        assertEquals("C", programa.getDaysTrain().get(2).getNameAux());
        assertEquals(13, busca(DayTrainRun.class, "id_not_null", "null").size());
        assertEquals(3, busca(Notification.class, "status", "PENDING").size());
        assertEquals(1, busca(BodyState.class, "visto", false).size());
        assertEquals("SEM PAGAMENTO", busca(ModalityAthleteEntity.class, "idModality", 1L)
                .get(0).getStatus());
        // The first broadcast after the sync carries the action SyncronizeService.atualiza.
        assertEquals("SyncronizeService.atualiza",
                shadowOf((Application) context).getBroadcastIntents().get(0).getAction());

        // A message written after the first sync goes out on the next one.
        Notification mensagem = new Notification();
        mensagem.setDescription("Posso trocar o treino?");
        mensagem.setEnviar(Boolean.TRUE);
        mensagem.setSincronizado(Boolean.FALSE);
        new NotificationDAO(context).save(mensagem, Notification.class);
        // The second sync finds the message marked to send and not yet synced. Afterwards the
        // server holds exactly one notification with its description, and the local copy is
        // flagged as synced.
        SyncronizeService.sincroniza(context, true);
        assertEquals(1, new NetworkCall(context).get("notification", Notification.class,
                "description", mensagem.getDescription()).size());
        mensagem = busca(Notification.class, "description", mensagem.getDescription()).get(0);
        assertEquals(Boolean.TRUE, mensagem.getSincronizado());
    }
}

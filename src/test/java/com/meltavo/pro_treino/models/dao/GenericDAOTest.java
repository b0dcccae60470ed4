/*
 * Checks the generic DAO query rules on entities kept through the file-backed Realm. The rules
 * covered are key suffixes for null, not-null, contains, not-contains, below and above tests,
 * dotted paths through links, a Long[] value as a membership test, sorting by a field map,
 * offset-and-count pages, and ids assigned on save. Helpers build the filter map from key-value
 * pairs and join the results into one comma-separated string, so each case is a single string
 * comparison.
 */
package com.meltavo.pro_treino.models.dao;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meltavo.pro_treino.models.entities.Anamnesis;
import com.meltavo.pro_treino.models.entities.BodyState;
import com.meltavo.pro_treino.models.entities.DayTrain;
import com.meltavo.pro_treino.models.entities.DayTrainRun;
import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.entities.ProgramTrain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import io.realm.RealmObject;
import io.realm.Sort;

@RunWith(RobolectricTestRunner.class)
public class GenericDAOTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static HashMap<String, Sort> desc(String campo) {
        HashMap<String, Sort> map = new HashMap<>();
        map.put(campo, Sort.DESCENDING);
        return map;
    }

    // a new DAO per query: the objects outlive the DAO that saved them
    private String busca(Class<? extends RealmObject> c, Object... chavesValores) {
        // Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException
        // and a non-String key throws ClassCastException.
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < chavesValores.length; i += 2) {
            map.put((String) chavesValores[i], chavesValores[i + 1]);
        }
        return nomes(new UserDAO(context).findObjects(c, map, null));
    }

    private static String nomes(List<?> objetos) {
        StringBuilder s = new StringBuilder();
        for (Object o : objetos) {
            // A ProgramTrain shows as its name and anything else as its toString. The assertions
            // expect that to give the notification type, the evaluator or the day name. An empty
            // list gives an empty string.
            s.append(s.length() > 0 ? "," : "").append(o instanceof ProgramTrain ? ((ProgramTrain) o).getName() : o);
        }
        return s.toString();
    }

    private void notificacao(Long id, String type, Boolean enviar) {
        Notification n = new Notification();
        n.setId(id);
        n.setType(type);
        n.setStatus(enviar == null ? "PENDING" : "READ");
        n.setEnviar(enviar);
        // The start time in milliseconds is the type's length: MESSAGE at 7, MESSAGE_ANSWER at 14
        // and ALERT at 5, which the date queries below rely on.
        n.setStart(new Date(type.length()));
        new NotificationDAO(context).save(n, Notification.class);
    }

    @Test
    public void suffixesAndEqualityByType() {
        notificacao(null, "MESSAGE", null);
        notificacao(null, "MESSAGE_ANSWER", null);
        notificacao(null, "ALERT", true);
        // PENDING and enviar_null both keep the two messages, and type_not_contains then drops
        // MESSAGE_ANSWER, leaving MESSAGE.
        assertEquals("MESSAGE", busca(Notification.class,
                "status", "PENDING", "enviar_null", "null", "type_not_contains", "MESSAGE_ANSWER"));
        assertEquals("ALERT", busca(Notification.class, "enviar", true));
        assertEquals("ALERT", busca(Notification.class, "enviar_not_null", "null"));
        assertEquals("ALERT", busca(Notification.class, "start", new Date(5)));
        assertEquals("MESSAGE_ANSWER", busca(Notification.class, "type_contains", "ANSWER"));
        // Only a start strictly between 5 and 10 passes, which is 7, MESSAGE; ALERT, at exactly 5,
        // is left out.
        assertEquals("MESSAGE", busca(Notification.class, "start_menor", new Date(10), "start_maior", new Date(5)));

        for (int max = 1; max <= 3; max++) {
            ProgramTrain p = new ProgramTrain();
            p.setName("p" + max);
            p.setMaxExecution(max);
            new ProgramTrainDAO(context).save(p, ProgramTrain.class);
        }
        assertEquals("p3", busca(ProgramTrain.class, "maxExecution", 3));
    }

    @Test
    public void dottedPathsInSortAndPages() {
        BodyStateDAO dao = new BodyStateDAO(context);
        for (int i = 0; i < 3; i++) {
            BodyState b = new BodyState();
            b.setEvaluator("b" + i);
            b.setVisto(i == 1);
            // b0 gets a goal, b1 an anamnesis with a null goal and b2 no anamnesis, so the null
            // tests cover both a null field and a null link.
            if (i < 2) {
                b.setAnamnesis(new Anamnesis());
                b.getAnamnesis().setMainGoal(i == 0 ? "Hipertrofia" : null);
            }
            dao.save(b, BodyState.class);
            DayTrainRun run = new DayTrainRun();
            run.setDayTrain(new DayTrain());
            run.getDayTrain().setId(i + 1L);
            run.getDayTrain().setName("d" + (i + 1));
            // Finish times come out as 1, 2 and 0 ms for d1, d2 and d3, so the descending order is
            // d2, d1, d3.
            run.setFinish(new Date((i + 1) % 3));
            dao.save(run, DayTrainRun.class);
        }
        // b2 has no anamnesis: a null link reads as a null value
        assertEquals("b1,b2", busca(BodyState.class, "anamnesis.mainGoal_null", "null"));
        assertEquals("b0", busca(BodyState.class, "anamnesis.mainGoal_not_null", "null"));
        assertEquals("b0,b2", busca(BodyState.class, "visto", false));
        assertEquals("d1,d3", busca(DayTrainRun.class, "dayTrain.id", new Long[] {1L, 3L}));
        // Skipping 1 and taking 2 of d2, d1, d3 gives d1,d3; offset 3 is past all three rows and
        // gives an empty page.
        assertEquals("d1,d3", nomes(dao.findObjectsLimited(DayTrainRun.class, null, desc("finish"), 1, 2)));
        assertEquals("", nomes(dao.findObjectsLimited(DayTrainRun.class, null, desc("finish"), 3, 10)));
    }

    @Test
    public void saveAssignsIdsAndUpdatesById() {
        // Traced: A gets id 1 in the empty store, B keeps 10, C gets 11 as one more than the
        // highest, and A2 with id 1 replaces A instead of adding a fourth row.
        notificacao(null, "A", null);
        notificacao(10L, "B", null);
        notificacao(null, "C", null);
        notificacao(1L, "A2", null);
        assertEquals("C,B,A2", nomes(new NotificationDAO(context).findObjects(Notification.class, null, desc("id"))));
        assertEquals("C", busca(Notification.class, "id", 11L));
    }
}

/*
 * Runs the business objects against the server held in the inherited servidor field: login with a
 * right and a wrong password, the reported version, then filtered and paged reads of training
 * programs, training-day runs, notifications and body states. Each count asserted depends on the
 * data that server returns.
 */
package com.meltavo.pro_treino.models.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.meltavo.pro_treino.ServidorBase;
import com.meltavo.pro_treino.models.entities.DayTrainRun;
import com.meltavo.pro_treino.models.entities.ProgramTrain;
import com.meltavo.pro_treino.models.entities.User;

import org.junit.Test;

import java.util.List;

public class BOsTest extends ServidorBase {

    @Test
    public void loginCertoEErrado() throws Exception {
        User user = loga();
        assertEquals("Ana Souza", user.getName());
        // A wrong password is expected to give null rather than throw.
        assertNull(new LoginBO(context).login("aluno@protreino.com", "errada"));
        assertEquals("1.0", new LoginBO(context).actualVersion());
        servidor.stop();
        // Once the server is stopped, the same valid login must throw, so a failed request
        // surfaces as an exception, unlike bad credentials.
        assertThrows(Exception.class, () -> new LoginBO(context).login("aluno@protreino.com", "123456"));
    }

    @Test
    public void filtrosEPaginas() throws Exception {
        loga();
        ProgramTrainBO programTrainBO = new ProgramTrainBO(context);
        List<ProgramTrain> ativos = programTrainBO.getActiveProgramTrainnings("1");
        assertEquals(2, ativos.size());
        assertEquals("Dia 1 - B", ativos.get(0).getLastDayTrain());
        assertTrue(programTrainBO.getActiveProgramTrainnings("2").isEmpty());
        assertEquals("Dia 2", programTrainBO.getDaysTraining("1").get(2).getName());

        assertEquals(10, programTrainBO.getDaysTrainingRun("1", 0, 10).size());
        // Offset 10 with room for 10 leaves the last 3 runs of program 1, so it has 13 in all, and
        // this page starts at id 11.
        List<DayTrainRun> pagina = programTrainBO.getDaysTrainingRun("1", 10, 10);
        assertEquals(3, pagina.size());
        assertEquals(Long.valueOf(11), pagina.get(0).getId());

        NotificationBO notificationBO = new NotificationBO(context);
        assertEquals(10, notificationBO.pushAll(0, 10).size());
        // Notifications page the same way: 10, then the remaining 2.
        assertEquals(2, notificationBO.pushAll(10, 10).size());
        assertEquals(1, new BodyStateBO(context).searchBodyStates("1", 2, 10).size());
    }
}

/*
 * Server queries for an athlete's training programs, the days of one program and the athlete's
 * runs, each through NetworkCall.get with name and value filters.
 */
package com.meltavo.pro_treino.models.bo;

import android.content.Context;

import com.meltavo.pro_treino.models.entities.DayTrain;
import com.meltavo.pro_treino.models.entities.DayTrainRun;
import com.meltavo.pro_treino.models.entities.ProgramTrain;
import com.meltavo.pro_treino.models.network.NetworkCall;

import java.util.List;

public class ProgramTrainBO {

    private final NetworkCall networkCall;

    public ProgramTrainBO(Context context) {
        networkCall = new NetworkCall(context);
    }

    /** The athlete's ACTIVE programs, without their days. */
    public List<ProgramTrain> getActiveProgramTrainnings(String idAthlete) throws Exception {
        return networkCall.get("programTrain", ProgramTrain.class, "idAthlete", idAthlete, "status", "ACTIVE");
    }

    /**
     * Ids come as strings; SyncronizeService passes program.getId().toString() here to fetch a
     * program's days.
     */
    public List<DayTrain> getDaysTraining(String idProgram) throws Exception {
        return networkCall.get("dayTrain", DayTrain.class, "idProgramTrain", idProgram);
    }

    /**
     * Paged by offset and limit, unlike the full list that SyncronizeService downloads.
     */
    public List<DayTrainRun> getDaysTrainingRun(String idAthlete, int offset, int limit) throws Exception {
        return networkCall.get("dayTrainRun", DayTrainRun.class, "idAthlete", idAthlete,
                "offset", offset, "limit", limit);
    }
}

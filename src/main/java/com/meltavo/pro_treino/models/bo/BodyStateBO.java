/*
 * Fetches one page of an athlete's body states from the server's bodyState resource.
 */
package com.meltavo.pro_treino.models.bo;

import android.content.Context;

import com.meltavo.pro_treino.models.entities.BodyState;
import com.meltavo.pro_treino.models.network.NetworkCall;

import java.util.List;

public class BodyStateBO {

    private final NetworkCall networkCall;

    public BodyStateBO(Context context) {
        networkCall = new NetworkCall(context);
    }

    /**
     * idAthlete, offset and limit go to NetworkCall.get as name and value pairs.
     */
    public List<BodyState> searchBodyStates(String idAthlete, int offset, int limit) throws Exception {
        return networkCall.get("bodyState", BodyState.class, "idAthlete", idAthlete,
                "offset", offset, "limit", limit);
    }
}

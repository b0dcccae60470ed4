/*
 * Reads and posts notifications on the server's notification resource through one NetworkCall
 * built from the context.
 */
package com.meltavo.pro_treino.models.bo;

import android.content.Context;

import com.meltavo.pro_treino.models.entities.Notification;
import com.meltavo.pro_treino.models.network.NetworkCall;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;

import java.util.List;

public class NotificationBO {

    /**
     * Kept so pushAll reads the logged user at call time; with no logged user it throws.
     */
    private final Context context;
    private final NetworkCall networkCall;

    public NotificationBO(Context context) {
        this.context = context;
        networkCall = new NetworkCall(context);
    }

    /** A page of the logged user's athlete's notifications. */
    public List<Notification> pushAll(int offset, int limit) throws Exception {
        // offset and limit page the list, and the athlete id comes from the logged user rather
        // than a parameter.
        return networkCall.get("notification", Notification.class, "idAthlete",
                SharedPreferencesUtil.getLoggedUser(context).getAthlete().getId(),
                "offset", offset, "limit", limit);
    }

    /** Answers the notification as the server stored it. */
    public Notification send(Notification notification) throws Exception {
        return networkCall.post("notification", notification);
    }
}

/*
 * Reads and writes strings in one private preferences file. The logged user is stored as a GSON
 * JSON string under a fixed key. NetworkCall reads its server base through the same getter.
 */
package com.meltavo.pro_treino.utils;

import android.content.Context;

import com.meltavo.pro_treino.models.entities.User;
import com.meltavo.pro_treino.models.network.NetworkCall;

/** The app's preferences; the logged user is kept there as JSON. */
public class SharedPreferencesUtil {

    private static final String ARQUIVO = "pro_treino";
    private static final String USUARIO_LOGADO = "usuarioLogado";

    public static User getLoggedUser(Context context) {
        String json = getSharePreference(USUARIO_LOGADO, context);
        // No stored JSON means no logged user, so callers must handle null.
        return json != null ? NetworkCall.GSON.fromJson(json, User.class) : null;
    }

    /** A null user logs out. */
    public static void setLoggedUser(Context context, User user) {
        setSharePreference(USUARIO_LOGADO, user != null ? NetworkCall.GSON.toJson(user) : null, context);
    }

    public static String getSharePreference(String chave, Context context) {
        // A missing key gives null. getLoggedUser treats that as no user, and NetworkCall treats
        // it as no server override.
        return context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE).getString(chave, null);
    }

    /** A null valor removes the preference. */
    public static void setSharePreference(String chave, String valor, Context context) {
        // apply saves to disk in the background, but the next read sees the new value at once.
        context.getSharedPreferences(ARQUIVO, Context.MODE_PRIVATE).edit().putString(chave, valor).apply();
    }
}

package com.meltavo.pro_treino.models.bo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.meltavo.pro_treino.models.entities.User;
import com.meltavo.pro_treino.models.network.NetworkCall;

import java.util.List;

public class LoginBO {

    private final NetworkCall networkCall;

    public LoginBO(Context context) {
        networkCall = new NetworkCall(context);
    }

    /** The app version the server asks for; "0" (also when it names none) turns the check off. */
    public String actualVersion() throws Exception {
        List<JsonObject> versoes = networkCall.get("version", JsonObject.class);
        return versoes.isEmpty() ? "0" : versoes.get(0).get("version").getAsString();
    }

    /** The user with this e-mail and password, or null when there is none. */
    public User login(String email, String senha) throws Exception {
        List<User> usuarios = networkCall.get("user", User.class, "email", email, "password", senha);
        return usuarios.isEmpty() ? null : usuarios.get(0);
    }
}

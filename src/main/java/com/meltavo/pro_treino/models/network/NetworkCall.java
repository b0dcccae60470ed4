/*
 * Builds request paths from a collection name plus encoded query pairs, sends them through chama
 * over HttpURLConnection and turns the JSON reply into objects with the shared GSON. get decodes a
 * JSON array into a List of the given class. post serializes the object and decodes the reply as
 * the same class. SharedPreferencesUtil uses the same GSON, so its date format also governs the
 * stored user.
 */
package com.meltavo.pro_treino.models.network;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meltavo.pro_treino.R;
import com.meltavo.pro_treino.utils.SharedPreferencesUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * JSON calls to the server: the string resource url_servidor, or the "servidor" preference when
 * set. A non-2xx answer or an I/O failure throws.
 */
public class NetworkCall {

    /** True: the lists come page by page from the server; false: from the local store, synced. */
    public static boolean FUNCIONA_SOMENTE_ONLINE = false;

    /**
     * Dates are written and parsed with no zone and no milliseconds, so milliseconds are lost on a
     * round trip.
     */
    public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private final Context context;

    public NetworkCall(Context context) {
        this.context = context;
    }

    /** GET colecao?nome=valor&...: parametros alternate names and values. */
    public <T> List<T> get(String colecao, Class<T> classe, Object... parametros) throws IOException {
        StringBuilder caminho = new StringBuilder(colecao);
        // Arguments are read in pairs: get("x", C.class, "a", 5, "b", 0) builds x?a=5&b=0. Only
        // values are URL-encoded, and an odd count makes parametros[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parametros.length; i += 2) {
            caminho.append(i == 0 ? '?' : '&').append(parametros[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(parametros[i + 1]), "UTF-8"));
        }
        // The List<classe> type is built at runtime; with a raw List, Gson would return maps
        // instead of classe objects.
        return chama(caminho.toString(), null, TypeToken.getParameterized(List.class, classe).getType());
    }

    /** POST colecao: answers the object as stored. */
    public <T> T post(String colecao, T objeto) throws IOException {
        // The reply is parsed as objeto's runtime class. A null objeto fails at getClass with a
        // NullPointerException.
        return chama(colecao, GSON.toJson(objeto), objeto.getClass());
    }

    private <T> T chama(String caminho, String corpo, Type tipo) throws IOException {
        // The preference is read on every call, so changing it redirects later calls at once. The
        // path is concatenated directly, so the base must end with "/".
        String base = SharedPreferencesUtil.getSharePreference("servidor", context);
        HttpURLConnection conexao = (HttpURLConnection) new URL(
                (base != null ? base : context.getString(R.string.url_servidor)) + caminho).openConnection();
        // Connecting may take up to 15 s and each read up to 30 s. A timeout surfaces as an
        // IOException subclass.
        conexao.setConnectTimeout(15000);
        conexao.setReadTimeout(30000);
        try {
            // A body switches the request to POST with a JSON content type; with no body the
            // default GET is sent.
            if (corpo != null) {
                conexao.setRequestMethod("POST");
                conexao.setDoOutput(true);
                conexao.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream saida = conexao.getOutputStream()) {
                    saida.write(corpo.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division keeps 200 to 299 (for example 204 / 100 = 2) and rejects 404 or
            // 500. A 2xx reply with an empty body makes fromJson return null.
            if (conexao.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conexao.getResponseCode() + " em " + caminho);
            }
            try (Reader leitor = new InputStreamReader(conexao.getInputStream(), StandardCharsets.UTF_8)) {
                return GSON.fromJson(leitor, tipo);
            }
        } finally {
            // Runs after success and after any throw, so the connection is released either way.
            conexao.disconnect();
        }
    }
}

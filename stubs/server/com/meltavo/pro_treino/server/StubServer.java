// Stand-in for the app's server, which cannot be had: JSON collections loaded from a data file and
// from what is posted, served over HTTP on loopback. Nothing is canned.
package com.meltavo.pro_treino.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    private final JsonObject colecoes;
    private HttpServer http;

    private StubServer(JsonObject colecoes) {
        this.colecoes = colecoes;
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        StubServer servidor = new StubServer(JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject());
        servidor.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        servidor.http.createContext("/", servidor::atende);
        servidor.http.start();
        return servidor;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** GET: the objects whose fields equal the query's, paged by offset/limit. POST: stores one. */
    private synchronized void atende(HttpExchange troca) throws IOException {
        String nome = troca.getRequestURI().getPath().substring(1);
        JsonArray colecao = colecoes.has(nome) ? colecoes.getAsJsonArray(nome) : new JsonArray();
        JsonElement resposta;
        if ("POST".equals(troca.getRequestMethod())) {
            JsonObject objeto = JsonParser.parseReader(new InputStreamReader(troca.getRequestBody(),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (!objeto.has("id")) {
                long max = 0;
                for (JsonElement e : colecao) {
                    max = Math.max(max, e.getAsJsonObject().get("id").getAsLong());
                }
                objeto.addProperty("id", max + 1);
            }
            colecao.add(objeto);
            colecoes.add(nome, colecao);
            resposta = objeto;
        } else {
            Map<String, String> filtros = new HashMap<>();
            String query = troca.getRequestURI().getRawQuery();
            for (String par : query == null ? new String[0] : query.split("&")) {
                String[] nv = (par + "=").split("=", -1);
                filtros.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), URLDecoder.decode(nv[1], StandardCharsets.UTF_8));
            }
            int offset = Integer.parseInt(filtros.getOrDefault("offset", "0"));
            int limit = Integer.parseInt(filtros.getOrDefault("limit", "" + Integer.MAX_VALUE));
            filtros.remove("offset");
            filtros.remove("limit");
            JsonArray pagina = new JsonArray();
            int achados = 0;
            for (JsonElement e : colecao) {
                boolean confere = true;
                for (Map.Entry<String, String> f : filtros.entrySet()) {
                    JsonElement v = e.getAsJsonObject().get(f.getKey());
                    confere &= v != null && v.isJsonPrimitive() && v.getAsString().equals(f.getValue());
                }
                if (confere && achados++ >= offset && pagina.size() < limit) {
                    pagina.add(e);
                }
            }
            resposta = pagina;
        }
        byte[] corpo = resposta.toString().getBytes(StandardCharsets.UTF_8);
        troca.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        troca.sendResponseHeaders(200, corpo.length);
        troca.getResponseBody().write(corpo);
        troca.close();
    }
}

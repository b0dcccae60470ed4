package com.meltavo.pro_treino.models.dao;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Queries and saves entities in the local Realm store. A parameter key is a field name (dotted
 * through links), matched by equality, or by "in" for a Long[] value; a suffix changes the test:
 * _null, _not_null (values ignored), _contains, _not_contains, _menor / _maior (before / after a
 * Date).
 */
public class GenericDAO {

    public GenericDAO(Context context) {
        Realm.init(context);
    }

    public <E extends RealmObject> List<E> findObjects(Class<E> classe, HashMap<String, Object> parametros,
            HashMap<String, Sort> ordem) {
        Realm realm = Realm.getDefaultInstance();
        RealmQuery<E> query = realm.where(classe);
        if (parametros != null) {
            for (Map.Entry<String, Object> parametro : parametros.entrySet()) {
                filtra(query, parametro.getKey(), parametro.getValue());
            }
        }
        RealmResults<E> resultado = query.findAll();
        if (ordem != null && !ordem.isEmpty()) {
            resultado = resultado.sort(ordem.keySet().toArray(new String[0]), ordem.values().toArray(new Sort[0]));
        }
        realm.close();
        return resultado;
    }

    /** One page of findObjects: at most limit objects from offset. */
    public <E extends RealmObject> List<E> findObjectsLimited(Class<E> classe, HashMap<String, Object> parametros,
            HashMap<String, Sort> ordem, int offset, int limit) {
        List<E> todos = findObjects(classe, parametros, ordem);
        int inicio = Math.min(offset, todos.size());
        return new ArrayList<>(todos.subList(inicio, Math.min(inicio + limit, todos.size())));
    }

    /** Inserts or updates by id; a null id becomes the largest id of the class + 1. */
    public void save(RealmObject objeto, Class<? extends RealmObject> classe) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        try {
            Field id = classe.getDeclaredField("id");
            id.setAccessible(true);
            if (id.get(objeto) == null) {
                Number max = realm.where(classe).max("id");
                id.set(objeto, max == null ? 1L : max.longValue() + 1);
            }
            realm.copyToRealmOrUpdate(objeto);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        } finally {
            // Also ends a failed transaction, which has changed nothing.
            realm.commitTransaction();
            realm.close();
        }
    }

    private static void filtra(RealmQuery<?> query, String chave, Object valor) {
        int i = chave.indexOf('_');
        String campo = i < 0 ? chave : chave.substring(0, i);
        switch (i < 0 ? "" : chave.substring(i)) {
            case "_null":
                query.isNull(campo);
                break;
            case "_not_null":
                query.isNotNull(campo);
                break;
            case "_contains":
                query.contains(campo, (String) valor);
                break;
            case "_not_contains":
                query.not().contains(campo, (String) valor);
                break;
            case "_menor":
                query.lessThan(campo, (Date) valor);
                break;
            case "_maior":
                query.greaterThan(campo, (Date) valor);
                break;
            default:
                igual(query, chave, valor);
        }
    }

    private static void igual(RealmQuery<?> query, String campo, Object valor) {
        if (valor instanceof Long[]) {
            query.in(campo, (Long[]) valor);
        } else if (valor instanceof String) {
            query.equalTo(campo, (String) valor);
        } else if (valor instanceof Long) {
            query.equalTo(campo, (Long) valor);
        } else if (valor instanceof Integer) {
            query.equalTo(campo, (Integer) valor);
        } else if (valor instanceof Boolean) {
            query.equalTo(campo, (Boolean) valor);
        } else {
            query.equalTo(campo, (Date) valor);
        }
    }
}

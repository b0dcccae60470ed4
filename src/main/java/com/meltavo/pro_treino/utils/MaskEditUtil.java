package com.meltavo.pro_treino.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditUtil {

    /**
     * Lays the typed digits into mask as the field changes: '#' takes the next digit, any other
     * character is written as is. Non-digits typed are dropped, digits past the mask are cut, and
     * a literal is only written when a digit follows it, so deleting works back through it.
     */
    public static TextWatcher mask(final EditText campo, final String mask) {
        return new TextWatcher() {

            private boolean atualizando;

            @Override
            public void afterTextChanged(Editable s) {
                // setText below calls this watcher again
                if (atualizando) {
                    return;
                }
                String digitos = s.toString().replaceAll("\\D", "");
                StringBuilder texto = new StringBuilder();
                int i = 0;
                for (int m = 0; m < mask.length() && i < digitos.length(); m++) {
                    char c = mask.charAt(m);
                    texto.append(c == '#' ? digitos.charAt(i++) : c);
                }
                atualizando = true;
                campo.setText(texto);
                campo.setSelection(texto.length());
                atualizando = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }
}

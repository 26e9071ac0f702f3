/*
 * Attached to an EditText as its TextWatcher. Only afterTextChanged does any work, and it rewrites
 * the field whenever its digits are not already grouped.
 */
package com.valvinix.ajerureCobranzaFify;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Groups the digits of an amount with dots as the user types, e.g. 1500000 becomes 1.500.000.
 */
public class NumberTextWatcher implements TextWatcher {
    private final EditText campo;
    private final DecimalFormat formato;

    public NumberTextWatcher(EditText campo) {
        this.campo = campo;
        DecimalFormatSymbols simbolos = new DecimalFormatSymbols();
        simbolos.setGroupingSeparator('.');
        formato = new DecimalFormat("#,###", simbolos);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every non-digit is dropped, so a minus sign or a decimal mark is lost: "-1,5" becomes
        // "15". When no digits remain, the text is left untouched.
        String digitos = s.toString().replaceAll("[^0-9]", "");
        if (digitos.isEmpty()) {
            return;
        }
        // Leading zeros vanish, so "007" becomes "7". Digit strings too long for a long make
        // parseLong throw NumberFormatException.
        String agrupado = formato.format(Long.parseLong(digitos));
        if (!agrupado.equals(s.toString())) {
            // The watcher is detached around setText because setText would otherwise call
            // afterTextChanged again. The caret then goes to the end.
            campo.removeTextChangedListener(this);
            campo.setText(agrupado);
            campo.setSelection(agrupado.length());
            campo.addTextChangedListener(this);
        }
    }
}

/*
 * Wraps a plain ArrayAdapter over the given list using the platform's one-line row layout; the
 * filtering described below is ArrayAdapter's own and is not code added here.
 */
package com.valvinix.ajerureCobranzaFify;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * List adapter of the "NUM  |  DESCRIPTION" rows of the pickers. Its filter keeps the rows with a
 * word that starts with the typed text, and getItem gives back the filtered row.
 */
public class CustomAdapter extends ArrayAdapter<String> {

    public CustomAdapter(Context context, ArrayList<String> lista) {
        super(context, android.R.layout.simple_list_item_1, lista);
    }
}

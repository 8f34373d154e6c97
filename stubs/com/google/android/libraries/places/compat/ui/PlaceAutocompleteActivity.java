/*
 * Stand-in for Google Places' autocomplete screen (places-compat, not served by the registry): a
 * text field, pre-filled with the "initial_query" extra, whose text is returned as the place id
 * when the user confirms.
 */
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

public class PlaceAutocompleteActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_DONE);
        query.setText(getIntent().getStringExtra("initial_query"));
        query.setOnEditorActionListener((view, actionId, event) -> {
            // Returns the typed text as id, not a Places place ID.
            setResult(RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, query.getText().toString()));
            finish();
            return true;
        });
        setContentView(query);
    }
}

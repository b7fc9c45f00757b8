package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

/**
 * Stand-in for the searchable spinner library, which no registry here serves: a Spinner that,
 * when tapped, opens a dialog with the given title, a box that narrows the list, the list itself
 * and one closing button with the given word. Picking an item selects it in the spinner.
 */
public class SearchableSpinner extends Spinner {

    private String title;
    private String positiveButton;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    @Override
    public boolean performClick() {
        final ArrayAdapter<Object> items = new ArrayAdapter<Object>(getContext(), android.R.layout.simple_list_item_1);
        for (int i = 0; i < getAdapter().getCount(); i++) {
            items.add(getAdapter().getItem(i));
        }

        EditText search = new EditText(getContext());
        ListView list = new ListView(getContext());
        list.setAdapter(items);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(search);
        layout.addView(list);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setView(layout)
                .setPositiveButton(positiveButton, null)
                .create();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                items.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object picked = items.getItem(position);
                for (int i = 0; i < getAdapter().getCount(); i++) {
                    if (getAdapter().getItem(i) == picked) {
                        setSelection(i);
                    }
                }
                dialog.dismiss();
            }
        });

        dialog.show();
        return true;
    }
}

/*
 * Shows a fixed list of four font names, and tapping one stores it under the "font" key in the
 * "SpeakEnglish" preferences. It then closes this screen and starts Activity_List, whose loader
 * uses that stored value as a column name. The inner adapter gives each row an id taken from its
 * position in the starting list, so ids stay tied to the text.
 */
package com.easy.speaking.korean;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Activity_Help extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help);

        final ListView listview = (ListView) findViewById(R.id.listview);
        // This order fixes the row positions, and with them the ids StableArrayAdapter assigns:
        // "Zawgyi" gets 0 and "WinInnwa" gets 3.
        String[] values = new String[] { "Zawgyi", "UniBurma", "Myanmar3", "WinInnwa"};

        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < values.length; ++i) {
            list.add(values[i]);
        }
        final StableArrayAdapter adapter = new StableArrayAdapter(this,
                android.R.layout.simple_list_item_1, list);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("NewApi")
			@Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                final String item = (String) parent.getItemAtPosition(position);

                SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("SpeakEnglish", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("font", item);

                // commit() writes synchronously, so the value is stored before Activity_List
                // starts and builds its loader projection from it.
                editor.commit();

                finish();
                Intent i = new Intent(getApplicationContext(), Activity_List.class);
                startActivity(i);
            }

        });
    }



    /**
     * Maps each string to its index in the list passed to the constructor; for a duplicate string,
     * put overwrites, so the later index wins.
     */
    class StableArrayAdapter extends ArrayAdapter<String> {

        HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

        public StableArrayAdapter(Context context, int textViewResourceId,
                                  List<String> objects) {
            super(context, textViewResourceId, objects);
            for (int i = 0; i < objects.size(); ++i) {
                mIdMap.put(objects.get(i), i);
            }
        }

        @Override
        public long getItemId(int position) {
            String item = getItem(position);
            // Looks the id up by text rather than position, so an item keeps its id if rows move;
            // a string absent from the starting list would give null here.
            return mIdMap.get(item);
        }

        @Override
        public boolean hasStableIds() {
            // The ids are stable because mIdMap is filled once in the constructor and never
            // changed afterward.
            return true;
        }

    }



}

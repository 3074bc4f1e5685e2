/*
 * Lists past congresses and opens the matching congress screen when a row is tapped. Six Schedule
 * entries are hard-coded into ScheduleALL. A year Spinner and a search EditText both rebuild the
 * adapter's visible list with the same filter. That filter is a year substring match and a subject
 * substring match. ScheduleAdapter keeps its own list of visible items and draws each row. It adds
 * superscript suffixes based on the row position, and it attaches a click handler that picks a
 * MainActivity class by the entry's sid.
 */
package com.veltanor.koa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltanor.koa.s2019.MainActivity;
import com.veltanor.module.Check;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ListActivity extends Activity {
    Spinner year;
    EditText search;
    ListView list;
    /**
     * Empty means no year filter, because String.contains("") is true for every year.
     */
    String select_year = "";
    /**
     * The full, unfiltered set of Schedule objects, filled once in onCreate; the filters only copy
     * from it into the adapter.
     */
    List ScheduleALL = new ArrayList();
    ScheduleAdapter scheduleAdapter;
    /**
     * Spinner labels: index 0 stands for every year and is turned into an empty filter; the other
     * entries are used as the year text itself.
     */
    List<String> data;
    InputMethodManager imm;
    LinearLayout bg;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        year = (Spinner)findViewById(R.id.year);
        search = (EditText)findViewById(R.id.search);
        list = (ListView)findViewById(R.id.list);
        bg = (LinearLayout)findViewById(R.id.bg);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Tapping the background only hides the keyboard for the search field.
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0); //hide keypad
            }
        });

        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs the permission and version checks each time the screen is created.
        Check check = new Check(this);
        check.PermissionCheck();
        check.VerCheck();

        search.clearFocus();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilds the visible list from scratch on every keystroke: clear, copy the
                // entries that pass both filters, then notify.
                scheduleAdapter.reset();
                for(int i=0;i<ScheduleALL.size(); i++)
                {
                    Schedule sc = (Schedule) ScheduleALL.get(i);

                    // Both tests are case-sensitive substring matches; e.g. year "2020" with text
                    // "Annual" keeps only the sid 4 entry.
                    if(sc.year.contains(select_year)&&sc.subject.contains(search.getText().toString())){
                        scheduleAdapter.add(sc);
                    }
                }

                scheduleAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The adapter must exist before either listener fires, since both call reset and add on
        // it.
        scheduleAdapter = new ScheduleAdapter(this, R.layout.schedule_item);
        list.setAdapter(scheduleAdapter);

        // Arguments are (sid, subject, year, time, place), and entries run from newest to oldest,
        // so the unfiltered positions 0 to 5 hold sid 6 down to 1; getView's superscript rules
        // follow these positions.
        ScheduleALL.add(new Schedule(6, "The 65th Annual Congress of the Korean Orthopaedic Association", "2021", "October 14 – 16 (Thu - Sat), 2021", "Swiss Grand Hotel Convention Center"));
        ScheduleALL.add(new Schedule(5, "제65차 춘계학술대회", "2021", "21.07.08(목) – 21.07.10(토)", "수원 컨벤션센터"));
        ScheduleALL.add(new Schedule(4, "The 64th Annual Congress of the Korean Orthopaedic Association", "2020", "October 15th – 17th (Thu - Sat), 2020", "Swiss Grand Hotel Convention Center"));
        ScheduleALL.add(new Schedule(3, "제64차 학술대회", "2020", "20.07.30(목) – 20.08.01(토)", "부산 벡스코 컨벤션 홀"));
        ScheduleALL.add(new Schedule(2, "The 63rd Annual Congress of Korean Orthopaedic Association", "2019","October 17th - 19th 2019 (Thu - Sat)", "Grand Hilton Seoul"));
        ScheduleALL.add(new Schedule(1, "63차 춘계학술대회", "2019","19.04.18(목) - 19.04.20(토)", "여수 엑스포 컨벤션센터 엑스포홀"));

        data = new ArrayList<>();
        data.add("전체");
        data.add("2019");
        data.add("2020");
        data.add("2021");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, data);
        year.setAdapter(arrayAdapter);

        year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears the year filter; any other position filters on that label,
                // e.g. position 2 keeps only "2020" entries.
                if(position==0){
                    select_year = "";
                }else{
                    select_year = data.get(position);
                }

                // Nothing else in onCreate adds to the adapter, so the rows shown come only from
                // this listener and the search listener.
                scheduleAdapter.reset();
                for(int i=0;i<ScheduleALL.size(); i++)
                {
                    Schedule sc = (Schedule) ScheduleALL.get(i);

                    if(sc.year.contains(select_year)&&sc.subject.contains(search.getText().toString())){
                        scheduleAdapter.add(sc);
                    }
                }

                scheduleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Keeps its own ScheduleList of visible rows; getCount, getItem and getView read only that
     * list.
     */
    class ScheduleAdapter extends ArrayAdapter {
        List ScheduleList = new ArrayList();
        SimpleDateFormat format;

        public ScheduleAdapter(Context context, int resource) {
            super(context, resource);

            format = new SimpleDateFormat("(E)", Locale.KOREA);
        }

        /**
         * Adds to ScheduleList, which drives the rows, and also to the base ArrayAdapter storage.
         */
        public void add(Schedule object) {
            ScheduleList.add(object);
            super.add(object);
        }

        /**
         * Clears only ScheduleList; callers refill it and then call notifyDataSetChanged to
         * redraw.
         */
        public void reset(){
            ScheduleList.clear();
        }

        @Override
        public int getCount() {
            return ScheduleList.size();
        }

        @Override
        public Schedule getItem(int position) {
            return (Schedule) this.ScheduleList.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Schedule schedule = (Schedule)this.ScheduleList.get(position);

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a fresh row on each call; convertView is not reused.
            View row = inflater.inflate(R.layout.schedule_item, parent, false);

            TextView year = (TextView)row.findViewById(R.id.year);
            year.setText(schedule.year);
            TextView subject = (TextView)row.findViewById(R.id.subject);

            // Suffix rules depend on the row's position in the current filtered list, not on the
            // entry. Unfiltered, position 4 ("63rd") gets a superscript rd, and even positions 0
            // and 2 get their first "th" superscripted ("65th", "64th"). With "2020" selected, sid
            // 4 moves to position 0 and sid 3 to position 1.
            if(position==4){
                subject.setText(Html.fromHtml(schedule.subject.replaceFirst("rd", "<sup>rd</sup>")));
            } else if ((position==0) || (position % 2 == 0)) {
                subject.setText(Html.fromHtml(schedule.subject.replaceFirst("th", "<sup>th</sup>")));
            } else {
                subject.setText(schedule.subject);
            }

            TextView time = (TextView)row.findViewById(R.id.time);
            // On even positions every "th" in the date is superscripted, e.g. "15th – 17th" gets
            // both suffixes; odd positions show the date as stored.
            if((position==0) || (position % 2 == 0)){
                time.setText(Html.fromHtml(schedule.time.replace("th", "<sup>th</sup>")));
            } else {
                time.setText(schedule.time);
            }

            TextView place = (TextView)row.findViewById(R.id.place);
            place.setText(schedule.place);

            // Read when the row is built, so the click handlers below can edit the stored "sid"
            // value.
            final SharedPreferences prefs = ListActivity.this.getSharedPreferences("m2comm", MODE_PRIVATE);
            // sid 1 and sid 2 reset the stored "sid" to an empty string before opening their
            // screens.
            if(schedule.sid==1){    //2019 춘계
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("sid","");
                        editor.commit();

                        Intent intent = new Intent(ListActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            } else if(schedule.sid==2){
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("sid","");
                        editor.commit();

                        Intent intent = new Intent(ListActivity.this, com.veltanor.koa.f2019.MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            } else if(schedule.sid==3){
                // sid 3 to 6 commit an editor with no changes, so the stored "sid" value stays as
                // it was.
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.commit();

                        Intent intent = new Intent(ListActivity.this, com.veltanor.koa.s2020.MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            } else if(schedule.sid==4){
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.commit();

                        Intent intent = new Intent(ListActivity.this, com.veltanor.koa.f2020.MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            } else if(schedule.sid==5){
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.commit();

                        Intent intent = new Intent(ListActivity.this, com.veltanor.koa.s2021.MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            } else if(schedule.sid==6){
                row.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.commit();

                        Intent intent = new Intent(ListActivity.this, com.veltanor.koa.f2021.MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
            }
            return row;
        }
    }

    /**
     * One list entry; sid decides which screen a tap opens, and year and subject are what the
     * filters match on.
     */
    class Schedule{
        public int sid;
        public String year;
        public String subject;
        public String time;
        public String place;

        /**
         * Takes subject before year, unlike the field order, so callers pass (sid, subject, year,
         * time, place).
         */
        Schedule(int sid, String subject, String year, String time, String place){
            this.sid = sid;
            this.year = year;
            this.subject = subject;
            this.time = time;
            this.place = place;
        }
    }
}

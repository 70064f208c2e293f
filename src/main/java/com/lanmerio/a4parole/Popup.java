/*
 * Tracks consecutive daily visits in the "4parole" preferences and shows the streak. onCreate
 * reads the previously stored date, overwrites it with today's, and turns the gap into whole days.
 * A one-day gap raises the "days" streak and shows it with the stars it earns. Any other nonzero
 * gap restarts the streak at 1 and hides the layout, while a same-day visit closes at once. The
 * earned star count is handed back as the activity result under "stars".
 */
package com.lanmerio.a4parole;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Popup extends Activity {

    /**
     * Upper bound on the stars a streak can earn.
     */
    int maxStars = 3;
    /**
     * Stays 0 unless the gap is exactly one day, and it is what the result returns.
     */
    int stars = 0;
    Button playButton;

    /**
     * Uses the same pattern as parseDate, so a stored value parses back to midnight of that day in
     * the default time zone.
     */
    public static String getTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * The difference is d2 minus d1, negative when d2 is earlier, and convert truncates toward
     * zero. For example, 47 hours in milliseconds gives 1 in DAYS.
     */
    public static long elapsedTime(Date d1, Date d2, TimeUnit tu) {
        long diff = d2.getTime() - d1.getTime();
        return tu.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public Date parseDate(String date) {

        DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date formatDate = null;
        try {
            formatDate = fmt.parse(date);
            System.out.println(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        SharedPreferences prefs;
        prefs = getSharedPreferences("4parole", MODE_PRIVATE);

        LinearLayout layout = findViewById(R.id.lay);
        TextView title = findViewById(R.id.welcome);
        TextView message = findViewById(R.id.torna);
        playButton = findViewById(R.id.play);

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Read before today's date overwrites it below, so the comparison uses the previous visit.
        String lastDate = prefs.getString("data", "10-03-1993");
        SharedPreferences.Editor edit = prefs.edit();
        // Saved immediately, so a second opening on the same day computes a gap of 0.
        edit.putString("data", getTodayDate());
        edit.commit();

        Date d1 = parseDate(lastDate);
        Date d2 = parseDate(getTodayDate());

        // Both dates parse to midnight, so opening at any hour of the next day gives 1 and two
        // days later gives 2. Rounding the hours keeps a 23 or 25 hour daylight-saving day whole.
        long diffInDays = Math.round(elapsedTime(d1, d2, TimeUnit.HOURS) / 24.0);
        // A gap this large also takes the streak-reset branch below, because it is neither 0 nor
        // 1.
        if (diffInDays > 1000) {
            title.setText("Benvenuto");
            message.setText("\nCerca la parola che accomuna le altre quattro presenti nei riquadri colorati.\n\nClicca sul pulsante con il '?' per chiedere un indizio.\n");
        }

        if (diffInDays == 1) {
            int streak = prefs.getInt("days", 0);
            streak++;
            edit.putInt("days", streak);
            edit.commit();

            TextView daysView = findViewById(R.id.n);
            TextView starsView = findViewById(R.id.n1);
            daysView.setText(String.valueOf(streak));
            // Streak 1 gives 0 stars, 2 gives 1, 3 gives 2, 4 gives 3, and 5 or more stays capped
            // at maxStars (3).
            if (streak < maxStars + 1) {
                stars = streak - 1;
                starsView.setText(String.valueOf(stars));
            } else {
                stars = maxStars;
                starsView.setText(String.valueOf(maxStars));
            }

        } else if (diffInDays != 0) {
            // Today counts as the first day of a new run.
            edit.putInt("days", 1);
            edit.commit();
            layout.setVisibility(View.GONE);
        } else {
            // finish only schedules closing, so onCreate still runs on and sets the result below.
            finish();
            layout.setVisibility(View.GONE);
        }

        // Set on every path, including the same-day path that has already called finish.
        Intent i = new Intent();
        i.putExtra("stars", stars);
        setResult(RESULT_OK, i);


    }


}

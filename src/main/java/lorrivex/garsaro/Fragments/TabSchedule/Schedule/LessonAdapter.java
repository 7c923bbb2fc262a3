/*
 * Binds a day's lessons to item_lesson cards, showing time, subject, room, teacher extra and type,
 * plus a color strip looked up by subject name. Each position is its own view type, so a recycled
 * view is only reused for the same position.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import java.util.ArrayList;

import garsaro.R;

public class LessonAdapter extends BaseAdapter {

    /**
     * The list is held by reference; getCount and getItem read it directly.
     */
    ArrayList<Lesson> lessons;
    LayoutInflater inflater;

    final String TAG = "LessonAdapter";




    LessonAdapter(ArrayList<Lesson> lessons, LayoutInflater layoutInflater){
        this.lessons = lessons;
        this.inflater = layoutInflater;
    }


    @Override
    public int getViewTypeCount() {
        // With no lessons, the base count is kept, because a view type count of zero is not
        // allowed.
        if(getCount() == 0)
            return super.getViewTypeCount();

        return getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the type pairs with getViewTypeCount: 4 lessons give types 0 to 3,
        // each within range.
        return position;
    }

    @Override
    public int getCount() {
        return lessons.size();
    }

    @Override
    public Lesson getItem(int i) {
        return lessons.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Because of the view types above, a recycled view comes back only for the same position.
        if(view == null)
            view = inflater.inflate(R.layout.item_lesson, viewGroup, false);

        CardView cardView = view.findViewById(R.id.card_view);
        TextView textView_time = view.findViewById(R.id.textView_time);
        TextView textView_subject = view.findViewById(R.id.textView_subject);
        TextView textView_auditory = view.findViewById(R.id.textView_auditory);
        TextView textView_teacher = view.findViewById(R.id.textView_teacher);
        TextView textView_type = view.findViewById(R.id.textView_type);
        View viewColorLine = view.findViewById(R.id.view_lessonColorLine);

        Lesson lesson = getItem(i);

        setTextViewTime(textView_time, lesson);
        textView_teacher.setText(lesson.extra);
        textView_subject.setText(lesson.subject);
        textView_auditory.setText(lesson.auditory);
        textView_type.setText(lesson.type);
        if(lesson.subject != null) {
            // Text before the first '|' names the color; for example, 'Physics | lab' looks up
            // 'Physics' in lessonColors.
            String lessonName = lesson.subject.split("\\|")[0].trim();
            Integer color = AppVariables.getInstance().lessonColors.get(lessonName);
            // With no stored color, the strip is hidden but keeps its space, because it is set to
            // INVISIBLE rather than GONE.
            if (color != null) {
                viewColorLine.setVisibility(View.VISIBLE);
                viewColorLine.setBackgroundColor(color);
            } else {
                viewColorLine.setVisibility(View.INVISIBLE);
            }
        }


        return view;
    }

    private void setTextViewTime(TextView textView_time, Lesson lesson) {
        String startAndStop;
        int lastIndexTime;
        // Reads the show-end-time preference on each bind, defaulting to false, so a change shows
        // on the next redraw.
        if(PreferenceManager.getDefaultSharedPreferences(inflater.getContext()).getBoolean(inflater.getContext().getString(R.string.key_pref_show_end_time), false)) {
            startAndStop = lesson.start + " - " + lesson.stop;
            // Only the first five characters are styled; for example, '08:30 - 10:05' highlights
            // '08:30'.
            lastIndexTime = 5;
        }
        else {
            startAndStop = lesson.start;
            // Without the end time, the whole start string is styled.
            lastIndexTime = startAndStop.length();
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(startAndStop);

        //делаем время выделеным
        ForegroundColorSpan fcs = new ForegroundColorSpan(AppConstants.textColorPrimary);
        ssb.setSpan(fcs, 0, lastIndexTime, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
        ssb.setSpan(bss, 0, lastIndexTime, Spanned.SPAN_INCLUSIVE_INCLUSIVE); // make start time Bold

        textView_time.setText(ssb);
    }

}

/*
 * Detail screen for one lesson, showing its subject, extra text, room and type, an optional link
 * button and a colour marker for the subject. The lesson arrives through newInstance's arguments
 * or through saved state, and it is saved again on every state save. Tapping the colour row leads
 * through colorClick to a colour chooser. The chosen colour is stored in the database and in
 * AppVariables.lessonColors, and then the FragmentSchedule found by its class-name tag is told to
 * refresh.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Schedule;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.ApplicationSchedule;
import lorrivex.garsaro.CustomControls.ColorChooserDialog;
import lorrivex.garsaro.Models.Lesson;
import lorrivex.garsaro.Values.AppVariables;

import com.google.firebase.analytics.FirebaseAnalytics;

import garsaro.R;

public class FragmentLessonInfo extends Fragment {
    private View rootView;
    private Lesson lesson;
    
    TextView textView_subject, textView_extra, textView_auditory, textView_type;
    LinearLayout linearLayout_type, linearLayout_color;
    Button button_order;
    ImageView imageView_color;
    
    
    /**
     * The same key is used for the arguments and for the saved state, so onCreate reads the lesson
     * the same way in either case.
     */
    public static final String TAG_LESSON = "lesson";
    
    static FragmentLessonInfo newInstance(Lesson lesson) {
        FragmentLessonInfo fragmentLessonInfo = new FragmentLessonInfo();
        Bundle arguments = new Bundle();
        arguments.putSerializable(TAG_LESSON, lesson);
        fragmentLessonInfo.setArguments(arguments);
        return fragmentLessonInfo;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state the arguments are required, so this fragment must be created through
        // newInstance.
        if (savedInstanceState == null) {
            Bundle arguments = getArguments();
            lesson = (Lesson) arguments.getSerializable(TAG_LESSON);
        } else {
            lesson = (Lesson) savedInstanceState.getSerializable(TAG_LESSON);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG_LESSON, lesson);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activity = (ActivityMain) getActivity();
        if (activity != null) {
            // The title places the lesson's start and stop times between fixed words, so lesson
            // must be set before the fragment resumes.
            activity.refreshActionBar("С " + lesson.start + " до " + lesson.stop);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below runs only on the first inflation; a reused view keeps the texts and
        // listeners set then.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lesson_info, container, false);
            textView_subject = rootView.findViewById(R.id.textView_subject);
            linearLayout_type = rootView.findViewById(R.id.linearLayout_type);
            linearLayout_color = rootView.findViewById(R.id.linearLayout_color);
            linearLayout_color.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    colorClick();
                }
            });
            textView_extra = rootView.findViewById(R.id.textView_extra);
            textView_type = rootView.findViewById(R.id.textView_type);
            textView_auditory = rootView.findViewById(R.id.textView_auditory);
            button_order = rootView.findViewById(R.id.button_order);
            imageView_color = rootView.findViewById(R.id.imageView_color);
            
            // Here and for extra and auditory below, entries joined by " | " are put on separate
            // lines, so "A | B" shows "A" and "B" on two lines; a null field leaves the text view
            // empty.
            String subjectText = lesson.subject == null ? null : lesson.subject.replaceAll(" \\| ", "\n");
            textView_subject.setText(subjectText);
            
            String extraText = lesson.extra == null ? null : lesson.extra.replaceAll(" \\| ", "\n");
            textView_extra.setText(extraText);
            
            String auditoryText = lesson.auditory == null ? null : lesson.auditory.replaceAll(" \\| ", "\n");
            textView_auditory.setText(auditoryText);
            
            textView_type.setText(lesson.type);
            
            // The link button appears only when AppVariables allows it and the lesson has content,
            // which becomes the button's label; otherwise the button is hidden and takes no space.
            boolean showButtonHelp = AppVariables.getInstance().showButtonHelp();
            if (showButtonHelp) {
                int status = lesson.content == null ? View.GONE : View.VISIBLE;
                button_order.setVisibility(status);
                if (status == View.VISIBLE) {
                    button_order.setText(lesson.content);
                    button_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openSubject();
                        }
                    });
                }
            } else {
                button_order.setVisibility(View.GONE);
            }
            
            if(lesson.subject != null) {
                // The colour key is the first entry of the subject, trimmed, so "A | B" looks up
                // "A". Without a stored colour the marker is made invisible but keeps its space;
                // with no subject it is left as the layout sets it.
                String subject = lesson.subject.split("\\|")[0].trim();
                Integer integer = AppVariables.getInstance().lessonColors.get(subject);
                if (integer != null) {
                    imageView_color.getBackground().setColorFilter(integer, PorterDuff.Mode.SRC);
                } else {
                    imageView_color.setVisibility(View.INVISIBLE);
                }
            }
        }
        return rootView;
    }
    
    
    /**
     * When the subject holds several entries, the user picks which one to recolour; otherwise the
     * whole subject string is the key. Entries are split at "|" with or without spaces, as the
     * colour lookup splits them. A lesson without a subject has nothing to recolour.
     */
    void colorClick() {
        // For example, "A | B" splits into "A" and "B" and opens a list offering both, while "A"
        // alone skips the list and goes straight to the colour chooser with the full string.
        if (lesson.subject == null) return;
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle("Какому предмету изменить цвет?");
        final String[] lessons = lesson.subject.split("\\s*\\|\\s*");
        if (lessons.length > 1) {
            dialog.setItems(lessons, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showColorPickerDialog(lessons[i]);
                }
            });
            dialog.create().show();
        } else {
            showColorPickerDialog(lesson.subject);
        }
    }
    
    private void openSubject() {
        ActivityMain activity = (ActivityMain) getActivity();
        if (lesson.url != null) {
            if (lesson.url.startsWith("http://") || lesson.url.startsWith("https://")) {
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(lesson.url));
                    activity.startActivity(intent);
                    // Only single-subject lessons are logged
                    if (lesson.subject != null && !lesson.subject.contains("|")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("subject", lesson.subject);
                        bundle.putString("url", lesson.url);
                        // The event carries the subject and the URL under the "subject" and "url"
                        // keys.
                        FirebaseAnalytics.getInstance(activity).logEvent("advertisement_open", bundle);
                    }
                }
            }
        }
    }
    
    void showColorPickerDialog(final String subject) {
        ColorChooserDialog dialog = new ColorChooserDialog(getContext());
        dialog.setTitle("Выбор цвета");
        dialog.setColorListener(new ColorListener() {
            @Override
            public void OnColorClick(View v, int color) {
                // Handle Color Selection
                imageView_color.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
                // Made visible again because the marker is hidden when the subject had no stored
                // colour.
                imageView_color.setVisibility(View.VISIBLE);
                // Stored both in the database and in the in-memory map, so later lookups on this
                // screen and elsewhere find it without a reload.
                ApplicationSchedule.dataBase.insertColor(subject, color);
                AppVariables.getInstance().lessonColors.put(subject, color);
                // Expects FragmentSchedule to be registered in this fragment manager under its
                // simple class name; otherwise the lookup gives null.
                FragmentSchedule fragmentSchedule = (FragmentSchedule) getFragmentManager().findFragmentByTag(FragmentSchedule.class.getSimpleName());
                fragmentSchedule.colorsWasChanged();
            }
        });
        dialog.show();
    }

}

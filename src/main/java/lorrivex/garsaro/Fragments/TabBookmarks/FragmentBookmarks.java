/*
 * Lists the user's notes and lets them be added, edited and deleted through bottom dialogs. The
 * list comes from ApplicationSchedule.dataBase on first creation and from the saved state
 * afterwards, and the same ArrayList is shared with BookmarkAdapter. Every change writes the
 * database first, then updates the list and calls notifyDataSetChanged, then logs an analytics
 * event. Both dialogs reuse one dialogView and editText inflated in onCreateView, so each clears
 * the text after use and sets its own editor listener.
 */
package lorrivex.garsaro.Fragments.TabBookmarks;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.ApplicationSchedule;
import lorrivex.garsaro.Models.Bookmark;
import lorrivex.garsaro.Values.AppConstants;

import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import garsaro.R;

public class FragmentBookmarks extends Fragment {
    private View rootView;
    /**
     * Shared with the adapter; changes made here show after notifyDataSetChanged.
     */
    private ArrayList<Bookmark> bookmarks;
    private BookmarkAdapter adapter;
    private View dialogView;
    private EditText editText;
    private FloatingActionButton floatingActionButton;
    private ListView listView;
    private final String TAG_BOOKMARKS = "bookmarks";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is read only on first creation; after recreation the saved list, including
        // edits, is used.
        if (savedInstanceState == null) {
            bookmarks = ApplicationSchedule.dataBase.getBookmarks();
        }
        else{
            bookmarks = savedInstanceState.getParcelableArrayList(TAG_BOOKMARKS);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(TAG_BOOKMARKS,bookmarks);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView is already set here because onCreateView runs before onActivityCreated.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        firebaseAnalytics.logEvent("notes_open",null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);
            listView = rootView.findViewById(R.id.listView);
            adapter = new BookmarkAdapter(inflater,bookmarks);
            floatingActionButton = rootView.findViewById(R.id.floatingActionButton_addBookmark);
            // Inflated once and reused by every add and edit dialog, along with its editText.
            dialogView = inflater.inflate(R.layout.dialog_add_bookmark,container,false);
            editText = dialogView.findViewById(R.id.editText_addBookmark);
            // Turning off horizontal scrolling and allowing unlimited lines makes long notes wrap.
            editText.setHorizontallyScrolling(false);
            editText.setMaxLines(Integer.MAX_VALUE);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    editDialog(adapter.getItem(position));
                }
            });

            // The no-notes text is shown whenever the adapter count is 0.
            listView.setEmptyView(rootView.findViewById(R.id.textView_noBookmarks));
            floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddDialog();
                }
            });
        }
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);
        return rootView;
    }

    private void editDialog(final Bookmark bookmark){
        BottomDialog.ButtonCallback buttonPositiveCallback = new BottomDialog.ButtonCallback() {
            @Override
            public void onClick(@NonNull BottomDialog dialog) {
                // An edit is a delete plus a fresh insert, so the note gets a new id and moves to
                // the top; text that trims to empty, such as "   ", deletes the note instead.
                if (!editText.getText().toString().trim().equals("")) {
                    deleteBookmark(bookmark);
                    bookmark.bookmark = editText.getText().toString().trim();
                    addBookmark(bookmark);
                }
                else
                    deleteBookmark(bookmark);

                // Cleared so the shared field starts empty in the next dialog.
                editText.setText("");
            }
        };

        final BottomDialog bottomDialog = new BottomDialog.Builder(getContext())
                .setTitle("Редактировать заметку")
                .setPositiveText("Сохранить")
                .setNegativeTextColor(ContextCompat.getColor(getContext(),android.R.color.holo_red_light))
                .setNegativeText("Удалить")
                .setCustomView(dialogView)
                .onNegative(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(@NonNull BottomDialog dialog) {
                        deleteBookmark(bookmark);
                        editText.setText("");
                    }
                })
                .onPositive(buttonPositiveCallback)
                .show();

        // Filled after the dialog is built, with the cursor placed after the last character.
        editText.setText(bookmark.bookmark);
        editText.setSelection(bookmark.bookmark.length());

        // Replaces any listener from an earlier dialog on the shared field; Done runs the Save
        // path and closes the dialog, and returning false leaves default handling in place.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    buttonPositiveCallback.onClick(bottomDialog);
                    bottomDialog.dismiss();
                }
                return false;
            }
        });
    }

    private void deleteBookmark(final Bookmark bookmark){
        ApplicationSchedule.dataBase.deleteBookmark(bookmark);
        // Removed from the shared list with ArrayList.remove, which matches by equals.
        bookmarks.remove(bookmark);
        adapter.notifyDataSetChanged();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        firebaseAnalytics.logEvent("notes_delete",null);
    }

    private void addBookmark(Bookmark bookmark){
        // The id returned by insertBookmark is stored on the object, and index 0 puts the newest
        // note first.
        bookmark.id = ApplicationSchedule.dataBase.insertBookmark(bookmark);
        bookmarks.add(0,bookmark);
        adapter.notifyDataSetChanged();
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(rootView.getContext());
        firebaseAnalytics.logEvent("notes_create",null);
    }

    private void showAddDialog(){
        BottomDialog.ButtonCallback onClickPositive = new BottomDialog.ButtonCallback() {
            @Override
            public void onClick(@NonNull BottomDialog dialog) {
                String string = editText.getText().toString().trim();
                // Blank input after trimming adds nothing, but the field is still cleared.
                if (!string.equals("")) {
                    Bookmark bookmark = new Bookmark(string);
                    addBookmark(bookmark);
                }

                editText.setText("");
            }
        };

        final BottomDialog bottomDialog = new BottomDialog.Builder(rootView.getContext())
                .setTitle("Новая заметка")
                .setPositiveText("OK")
                .setPositiveBackgroundColor(AppConstants.colorPrimary)
                .onPositive(onClickPositive)
                .setCustomView(dialogView)
                .show();

        // Set on each opening so Done triggers this dialog's callback, not the last edit dialog's.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    onClickPositive.onClick(bottomDialog);
                    bottomDialog.dismiss();
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activityMain = (ActivityMain) getActivity();
        if (activityMain != null) {
            // The action bar title is restored on each resume.
            activityMain.refreshActionBar(getString(R.string.fragment_bookmarks));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies menu_empty as this screen's options menu.
        inflater.inflate(R.menu.menu_empty, menu);
    }
}

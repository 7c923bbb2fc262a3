/*
 * Form screen that sends a subject and message text for the selected entity in the background. The
 * send button checks the spinner choice and the text in submitButton, then trySendMessage starts a
 * SendMessage task with this fragment as its callback. OnMessageSended clears the form and shows
 * the server's reply, and onMessageSendError shows the error. The typed text survives state saves
 * under TAG_MESSAGE, and the inflated view is built once and then reused.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference.SendMessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Models.Entity;
import lorrivex.garsaro.Values.ManageEntities;

import garsaro.R;

public class FragmentSendMessage extends Fragment implements InterfaceSendMessage {
    
    private View rootView;
    EditText editText_message;
    Spinner spinner_subject;
    Button button_sendMessage;
    
    /**
     * Bundle key for the message text, written in onSaveInstanceState and read in both onCreate
     * and onCreateView.
     */
    private final String TAG_MESSAGE = "message";
    /**
     * The text restored with the state, saved again as it is while no view shows it.
     */
    private String savedMessage;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            savedMessage = savedInstanceState.getString(TAG_MESSAGE);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    void submitButton() {
        String subject = spinner_subject.getSelectedItem().toString();
        String message = editText_message.getText().toString();
        // The subject is checked first, so with no subject chosen and empty text only the subject
        // toast appears. The subject counts as not chosen while the selected item's text equals
        // the same string the toast shows.
        if (subject.equals("Выберите тему")) {
            Toast.makeText(getContext(), "Выберите тему", Toast.LENGTH_SHORT).show();
        }
        else if (message.isEmpty()) {
            Toast.makeText(getContext(), "Введите текст сообщения", Toast.LENGTH_SHORT).show();
        } else {
            // The entity is read when the button is pressed, so the message goes with whatever
            // entity is selected at that moment.
            trySendMessage(subject, message, ManageEntities.getSelectedEntity());
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the click listener are set up only on the first call; later calls return the
        // same view, which keeps its typed text.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_send_message, container, false);
            editText_message = rootView.findViewById(R.id.editText_message);
            spinner_subject = rootView.findViewById(R.id.spinner_subject);
            button_sendMessage = rootView.findViewById(R.id.button_sendMessage);
            button_sendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitButton();
                }
            });
            // Restores the text only when the view is first built; a reused view already holds its
            // text.
            if (savedInstanceState != null) {
                editText_message.setText(savedInstanceState.getString(TAG_MESSAGE));
            }
        }
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
        return rootView;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If no view was ever created, the text restored in onCreate is passed on unchanged, so a
        // second save without a view still keeps it.
        String message = editText_message == null ? savedMessage : editText_message.getText().toString();
        outState.putString(TAG_MESSAGE, message);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activity = (ActivityMain) getActivity();
        if (activity != null) {
            activity.refreshActionBar("Сообщение администратору");
        }
    }
    
    @Override
    public void trySendMessage(String subject, String text, Entity entity) {
        SendMessage sendMessage = new SendMessage(entity, subject, text, this);
        sendMessage.execute();
    }
    
    @Override
    public void OnMessageSended(String message) {
        editText_message.setText(null);
        spinner_subject.setSelection(0);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onMessageSendError(String errorMessage) {
        Toast.makeText(getContext(), "Ошибка! " + errorMessage, Toast.LENGTH_SHORT).show();
    }
}

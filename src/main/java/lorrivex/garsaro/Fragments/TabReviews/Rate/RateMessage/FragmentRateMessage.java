/*
 * Collects a reviewer's name and review text, checks both against minimum lengths counted in
 * Unicode code points, and on success asks the enclosing FragmentParentRate to send the review.
 * The view is inflated and wired once, then reused on later onCreateView calls.
 * onSaveInstanceState and onCreateView together carry both texts across recreation. Validation
 * errors appear in a bottom dialog that cannot be cancelled.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate.RateMessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import lorrivex.garsaro.Fragments.TabReviews.Rate.Parent.FragmentParentRate;

import com.github.javiersantos.bottomdialogs.BottomDialog;

import garsaro.R;

public class FragmentRateMessage extends Fragment {
	private View rootView;
	/**
	 * Field for input of user's name.
	 */
	public EditText editText_author;
	/**
	 * Field for input of user's message.
	 */
	public EditText editText_content;
	
	/**
	 * These minimums are counted in code points by codePointsLength, not in UTF-16 chars, so an
	 * emoji counts as one symbol.
	 */
	final private int minimumAuthorNameSymbols = 2;
	final private int minimumContentSymbols = 10;
	
	private final String TAG_AUTHOR = "author";
	private final String TAG_REVIEW_MESSAGE = "reviewMessage";
	/**
	 * Save name and message when user changed orientation. 
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString(TAG_AUTHOR, 
				editText_author.getText().toString());
		savedInstanceState.putString(TAG_REVIEW_MESSAGE, 
				editText_content.getText().toString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// Inflating only when rootView is null keeps the same view, fields and click listener when
		// the view is requested again.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_rate_message, container, false);
			editText_content = rootView.findViewById(R.id.editText_content);
			editText_author = rootView.findViewById(R.id.editText_author);
			Button button_send = rootView.findViewById(R.id.button_send_review);
			button_send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAuthor and getContent return null for an empty field, so that field's
					// length check is skipped. A one-symbol name or a nine-symbol text shows the
					// dialog and returns before sendReview.
					if(getAuthor() != null)
						if(codePointsLength(getAuthor()) < minimumAuthorNameSymbols) {
							showDialogError("Ваше имя должно содержать минимум "+
									minimumAuthorNameSymbols+" символа");
							return;
						}
					if(getContent() != null)
						if(codePointsLength(getContent()) < minimumContentSymbols) {
							showDialogError("Текст отзыва должен быть больше "+
									minimumContentSymbols+" символов, напишите что-либо еще");
							return;
						}
					((FragmentParentRate) getParentFragment()).sendReview();
				}
			});
		}
		
		// Restoring runs after the view exists and overwrites the current texts with the saved
		// strings.
		if(savedInstanceState != null) {
			editText_author.setText(savedInstanceState.getString(TAG_AUTHOR));
			editText_content.setText(savedInstanceState.getString(TAG_REVIEW_MESSAGE));
		}
		return rootView;
	}
	
	private void showDialogError(String errorMessage) {
		new BottomDialog.Builder(rootView.getContext())
				.setTitle("Ошибка")
				.setCancelable(false)
				.setContent(errorMessage)
				.setPositiveText("Хорошо")
				.setPositiveTextColorResource(android.R.color.white)
				.show();
	} 
	
	/**
	 * @return Name that user has
	 */
	public String getAuthor() {
		// The name is trimmed before the empty check and before validation, so "  A " counts as
		// one symbol; getContent does not trim.
		String name = editText_author.getText().toString().trim();
		if(name.length() == 0)
			name = null;
		return name;
	}
	
	/**
	 * @return Message that user has
	 */
	public String getContent() {
		String message = editText_content.getText().toString();
		if(message.length() == 0)
			message = null;
		return message;
	}
	
	/**
	 * Walks the string one code point at a time. For "a" followed by an emoji, i goes 0→1→3 and
	 * result ends at 2, although length() is 3.
	 */
	int codePointsLength(String string) {
		int i = 0;
		int result = 0;
		final int length = string.length();
		while (i < length) {
			i += Character.charCount(string.codePointAt(i));
			result++;
		}
		return result;
	}
}

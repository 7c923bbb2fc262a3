/*
 * Shows rating tags as selectable chips and lets the user move to the next rating page only while
 * three to ten tags are selected. The tag list arrives through newInstance's arguments and is
 * written to saved state, so selections survive recreation. Each chip click flips both the chip
 * and its RatingTag's isSelected, then recounts selections to enable or dim the next button. That
 * button calls setNextPage on the parent FragmentParentRate.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate.RateTag;

import android.os.Bundle;
import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import lorrivex.garsaro.Fragments.TabReviews.Models.RatingTag;
import lorrivex.garsaro.Fragments.TabReviews.Rate.InterfaceButtonNext;
import lorrivex.garsaro.Fragments.TabReviews.Rate.Parent.FragmentParentRate;
import lorrivex.garsaro.Values.AppConstants;

import java.util.ArrayList;

import garsaro.R;

public class FragmentRateTags extends Fragment implements InterfaceButtonNext {
	/**
	 * Holds the selection state: chip clicks write isSelected here, and refreshButtonEnabled,
	 * getSelectedRatingTags and saved state read it.
	 */
	private ArrayList<RatingTag> arrayList_ratingTags;

	private View rootView;
	private Button button_next;

	private static final String TAG_TAGS = "tags";
	
	/**
	 * Returns selected tags by user 
	 */
	public ArrayList<RatingTag> getSelectedRatingTags() {
		// Returns a new list of the same RatingTag objects whose isSelected is true, in their
		// original order, or an empty list when none are selected.
		final ArrayList<RatingTag> result = new ArrayList<RatingTag>();
		for(RatingTag ratingTag : arrayList_ratingTags)
			if(ratingTag.isSelected)
				result.add(ratingTag);
		return result;
	}
	
	public static FragmentRateTags newInstance(ArrayList<RatingTag> arrayList_ratingTags) {
		final FragmentRateTags myFragment = new FragmentRateTags();
		final Bundle args = new Bundle();
		args.putSerializable(TAG_TAGS, arrayList_ratingTags);
		myFragment.setArguments(args);
		return myFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first creation the tags come from the arguments. After recreation the saved list is
		// used, so earlier selections are kept.
		if(savedInstanceState == null) 
			arrayList_ratingTags = (ArrayList<RatingTag>) getArguments().getSerializable(TAG_TAGS);
		else
			arrayList_ratingTags = (ArrayList<RatingTag>) savedInstanceState.getSerializable(TAG_TAGS);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putSerializable(TAG_TAGS, arrayList_ratingTags);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view, button listener and chips are built once. A later onCreateView returns the
		// same view without adding the chips again.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_rate_tags, container, false);
			button_next = rootView.findViewById(R.id.button_next);
			button_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((FragmentParentRate) getParentFragment()).setNextPage();
				}
			});
			initializeTags();
		}
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has set button_next, so the button matches the current
		// selection, including one restored from saved state.
		refreshButtonEnabled();
	}
	
	private void initializeTags() {
		final ChipGroup chipGroup = rootView.findViewById(R.id.chipGroup);
		
		for(int i = 0; i < arrayList_ratingTags.size(); i++) {
			final RatingTag ratingTag = arrayList_ratingTags.get(i);//ratingTag in here is final
			final String ratingTagTitle = ratingTag.title;
			final Chip chip = (Chip)getLayoutInflater().inflate(R.layout.item_chip_for_cloud, chipGroup, false);
			
			// The chip id is the tag's index in arrayList_ratingTags.
			chip.setId(i);
			chip.setSelected(ratingTag.isSelected);
			chip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new state comes from the chip's current state and is written to both the
					// chip and the tag. They stay equal because setSelected above starts them
					// equal.
					boolean chipIsSelected = chip.isSelected();
					chip.setSelected(!chipIsSelected);
					ratingTag.isSelected = !chipIsSelected;
					refreshButtonEnabled();
				}
			});
			chip.setText(ratingTagTitle);
			chipGroup.addView(chip);
		}
	}

	/**
	 * Check count of selected chip. 
	 * If user selected more than 10 or less than 3 tags disable the next button.
	 */
	@Override
	public void refreshButtonEnabled() {
		final int minimumSelectedTags = 3;
		final int maximumSelectedTags = 10;
		int count_selected = 0;
		for(int i = 0; i < arrayList_ratingTags.size(); i++)
			if(arrayList_ratingTags.get(i).isSelected) 
				count_selected++;
		
		// Both bounds are inclusive: 3 to 10 selected tags enable the button, while 2 or 11
		// disable it.
		if(count_selected < minimumSelectedTags || count_selected > maximumSelectedTags) 
			setButtonEnable(false);
		else
			setButtonEnable(true);
	}
	
	@Override
	public void setButtonEnable(boolean value) {
		button_next.setEnabled(value);
		// A disabled button is also drawn at AppConstants.alphaHalf so it looks inactive.
		if(value)
			button_next.setAlpha(AppConstants.alphaFull);
		else
			button_next.setAlpha(AppConstants.alphaHalf);
	}
}

/*
 * First step of the rating flow. It lists each rating criterion with a five-point bar and enables
 * Next only once every criterion has a nonzero value. The criteria list is shared with
 * RatingCriteriaAdapter, which writes the chosen values into it and calls back
 * refreshButtonEnabled. Next asks the parent FragmentParentRate to show the following page.
 */
package lorrivex.garsaro.Fragments.TabReviews.Rate.RateCriteria;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import lorrivex.garsaro.Fragments.TabReviews.Models.RatingCriteria;
import lorrivex.garsaro.Fragments.TabReviews.Rate.InterfaceButtonNext;
import lorrivex.garsaro.Fragments.TabReviews.Rate.Parent.FragmentParentRate;
import lorrivex.garsaro.Values.AppConstants;

import java.util.ArrayList;

import garsaro.R;

public class FragmentRateCriteria extends Fragment implements InterfaceButtonNext {

    /**
     * Holds the same RatingCriteria objects the adapter edits, so the values the user picks live
     * here and go into saved state.
     */
    public ArrayList<RatingCriteria> arrayList_itemCriteria;

    private static final String TAG_CRITERIA = "criteria";
    private Button button_next;
    private View rootView;

    public static FragmentRateCriteria newInstance(ArrayList<RatingCriteria> arrayList_itemCriteria) {
        FragmentRateCriteria fragment = new FragmentRateCriteria();
        Bundle args = new Bundle();
        args.putSerializable(TAG_CRITERIA, arrayList_itemCriteria);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh creation reads the list from the arguments. After recreation the saved list is
        // used, which carries the values written while the user rated.
        if (savedInstanceState == null) {
            arrayList_itemCriteria = (ArrayList<RatingCriteria>)
                    getArguments().getSerializable(TAG_CRITERIA);
        } else {
            arrayList_itemCriteria = (ArrayList<RatingCriteria>)
                    savedInstanceState.getSerializable(TAG_CRITERIA);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(TAG_CRITERIA, arrayList_itemCriteria);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // если вью не проиниализирована - проиниализировать
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_rate_criteria, container, false);
            button_next = rootView.findViewById(R.id.button_next);
            // The cast relies on this fragment being a child of FragmentParentRate, which is how
            // the pager adapter places it.
            button_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentParentRate) getParentFragment()).setNextPage();
                }
            });
            ListView listView = rootView.findViewById(R.id.listView);
            listView.setOnItemClickListener(null);

            RatingCriteriaAdapter adapter = new RatingCriteriaAdapter(inflater, arrayList_itemCriteria, this);
            listView.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so button_next exists. It sets the button's starting state
        // from values already present, for example after a restore.
        refreshButtonEnabled();
    }

    @Override
    public void refreshButtonEnabled() {
        // A zero value means that criterion is unrated. Values 4, 0, 5 disable the button and 4,
        // 2, 5 enable it; an empty list leaves it enabled.
        boolean isAllValuesFilled = true;
        for (RatingCriteria itemRatingCriteria : arrayList_itemCriteria) {
            if (itemRatingCriteria.value == 0) {
                isAllValuesFilled = false;
                break;
            }
        }
        setButtonEnable(isAllValuesFilled);
    }

    @Override
    public void setButtonEnable(boolean isEnable) {
        button_next.setEnabled(isEnable);
        // An enabled button is shown at full alpha and a disabled one at half.
        if (isEnable) {
            button_next.setAlpha(AppConstants.alphaFull);
        } else {
            button_next.setAlpha(AppConstants.alphaHalf);
        }
    }
}

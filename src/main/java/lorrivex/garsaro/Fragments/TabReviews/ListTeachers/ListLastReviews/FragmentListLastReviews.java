/*
 * Shows the latest reviews, handed in through the arguments bundle, as a vertical RecyclerView
 * list. It uses AdapterLastReviews without fixed card sizing. Card taps are routed to
 * FragmentListTeachers.openFragmentReview together with the main activity. Create it through
 * newInstance so onCreate can read the list back.
 */
package lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListLastReviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.AdapterLastReviews;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.InterfaceOpenReviewTeacher;
import lorrivex.garsaro.Fragments.TabReviews.ListTeachers.ListTeachers.FragmentListTeachers;
import lorrivex.garsaro.Fragments.TabReviews.Models.Review;
import lorrivex.garsaro.Fragments.TabReviews.Models.Teacher;

import java.util.ArrayList;

import garsaro.R;

public class FragmentListLastReviews extends Fragment implements InterfaceOpenReviewTeacher {

    /*
    Параметры
     */
    private ArrayList<Review> arrayList_lastReviews;
    private View rootView;
    private AdapterLastReviews adapterLastReviews;
    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String TAG_LAST_REVIEWS = "lastReviews";

    /**
     * Arguments survive fragment recreation, unlike fields set from outside. Saving the bundle
     * requires the Review elements to be serializable as well.
     */
    public static FragmentListLastReviews newInstance(ArrayList<Review> lastReviews) {

        final FragmentListLastReviews fragmentListLastReviews = new FragmentListLastReviews();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG_LAST_REVIEWS, lastReviews);
        fragmentListLastReviews.setArguments(bundle);
        return fragmentListLastReviews;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Without arguments the list stays null and the adapter cannot count items, so the
        // fragment must be built by newInstance.
        if (bundle != null) {
            arrayList_lastReviews = (ArrayList<Review>) bundle.getSerializable(TAG_LAST_REVIEWS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The list is built once. Passing false keeps the card sizes from the item layout and
        // leaves the text unclamped.
        if (rootView == null) {
            //region Инициализация разметки
            rootView = inflater.inflate(R.layout.fragment_reviews_last, container, false);
            RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
            adapterLastReviews = new AdapterLastReviews(arrayList_lastReviews, false, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapterLastReviews);
            //endregion
        }

        return rootView;
    }

    @Override
    public void openFragmentReviewTeacher(Teacher teacher, int idReview) {
        // Casts the host to ActivityMain; getActivity() returns null once the fragment is
        // detached.
        FragmentListTeachers.openFragmentReview((ActivityMain) getActivity(), teacher, idReview);
    }
}

/*
 * Hosts one child fragment in R.id.linearLayout_container that reflects a download's state: a
 * loading fragment while downloading, an error fragment on failure, and the content fragment on
 * success. Subclasses store their task in asyncTask_downloading and call the set* methods from its
 * callbacks. downloadStatus is the shared state: onStart reads it to re-attach the right child
 * when the fragment comes back, and onDestroy reads it to cancel a running task. Retry requests
 * are forwarded to the communicator passed with the last error.
 */
package lorrivex.garsaro.Fragments.TabReviews;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lorrivex.garsaro.Fragments.HelpFragments.ConnectionCommunicator;
import lorrivex.garsaro.Fragments.HelpFragments.FragmentErrorConnection;
import lorrivex.garsaro.Fragments.HelpFragments.FragmentIsDownloading;

import java.util.HashMap;

import garsaro.R;

public class FragmentWithDownloading extends Fragment implements ConnectionCommunicator {

    /*
    //Параметры
     */
    private View rootView;
    /**
     * Public so subclasses can assign it before executing. setDownloadSuccess clears it, and
     * onDestroy cancels it only while the status is DOWNLOADING.
     */
    public AsyncTask<Void, Void, HashMap<String, String>> asyncTask_downloading;
    private DownloadStatus downloadStatus;
    /**
     * Null until the first setDownloadError, yet onRetry and the ERROR branch of onStart call it.
     */
    private ConnectionCommunicator connectionCommunicator;
    public enum DownloadStatus {
        PENDING, ERROR, DOWNLOADING, SUCCESS;
    }
    /**
     * Kept after success so onStart can re-attach the same content fragment instead of showing a
     * fresh one.
     */
    public Fragment contentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDownloadStatusPending();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated once and reused, so a later onCreateView returns the same view and container
        // rather than a new layout.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_empty, container, false);
        }

        return rootView;
    }

    /*
    //Методы установки статуса загрузки
     */
    private void setDownloadStatusPending() {
        downloadStatus = DownloadStatus.PENDING;
    }
    /**
     * Dropping the task reference first means onDestroy will not try to cancel a task that has
     * already finished.
     */
    public void setDownloadSuccess(Fragment contentFragment) {
        asyncTask_downloading = null;
        downloadStatus = DownloadStatus.SUCCESS;
        this.contentFragment = contentFragment;
        setFragment(this.contentFragment);
    }
    /**
     * params and title are shown by the error fragment, and connectionCommunicator receives its
     * retry callbacks.
     */
    public void setDownloadError(HashMap<String, String> params, String title, ConnectionCommunicator connectionCommunicator) {
        downloadStatus = DownloadStatus.ERROR;
        this.connectionCommunicator = connectionCommunicator;
        Fragment fragmentErrorConnection = FragmentErrorConnection.newInstance(params, title, connectionCommunicator);
        setFragment(fragmentErrorConnection);
    }
    public void setDownloadDownloading() {
        downloadStatus = DownloadStatus.DOWNLOADING;
        Fragment fragmentIsDownloading = new FragmentIsDownloading();
        setFragment(fragmentIsDownloading);
    }

    /*
    //Методы установки фрагмента
     */
    public void setFragment(Fragment fragmentContent) {
        // Skipped after state is saved or while detached, because committing then would throw.
        // Callers have already updated downloadStatus, so onStart can replay the right child
        // later.
        if(!isStateSaved() && isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.linearLayout_container, fragmentContent);

            try {
                // Any exception is printed and swallowed, which leaves the previous child in
                // place.
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task still marked DOWNLOADING is cancelled. The status drops back to PENDING, and
        // cancel(true) interrupts the background work, so onPostExecute is not called.
        if(asyncTask_downloading != null && downloadStatus == DownloadStatus.DOWNLOADING) {
            setDownloadStatusPending();
            asyncTask_downloading.cancel(true);
            asyncTask_downloading = null;
        }
    }

    @Override
    public void onRetry(boolean isRetry) {
        // Uses the communicator from the last setDownloadError, so this fails if no error has been
        // set.
        connectionCommunicator.onRetry(isRetry);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-applies the child for the current status, since setFragment silently skips
        // transactions while state is saved. ERROR asks the communicator to retry with false
        // instead of showing the error again, and PENDING does nothing.
        if (downloadStatus == DownloadStatus.SUCCESS && contentFragment != null) {
            setFragment(contentFragment);
        }
        else  if (downloadStatus == DownloadStatus.DOWNLOADING) {
            setDownloadDownloading();
        }
        else if (downloadStatus == DownloadStatus.ERROR) {
            connectionCommunicator.onRetry(false);
        }
    }
}

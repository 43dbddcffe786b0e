/*
 * Shows the user's saved editions or saved pages in one list, chosen by a two-button radio group,
 * and switches to an empty-state message when the chosen set has none. A database change reported
 * by the download manager, a radio change, and onResume all call refreshList. refreshList reposts
 * the rebuild to the handler, so doRefreshList runs on the thread that created the module.
 * doRefreshList reads the data source and then either builds one PS_SavedAdapter and attaches it,
 * or gives the existing adapter the new data; the same adapter serves both modes. Row buttons call
 * back into the delete, pause and resume methods here, which forward to the download manager, and
 * into the tracking hooks through adapterInterface.
 */
package com.sollario.android.reader.framework.activities.tabs.downloads.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.core.PS_Module;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;

import java.util.ArrayList;

public class PS_DownloadsModule extends PS_Module {
    /**
     * Key under which dbListener is added to and removed from the download manager; every add and
     * remove here uses this same value.
     */
    private static String TAG = "downloads_module";

    protected Context context;
    protected PS_Application application;

    /**
     * Row button backgrounds. They stay null unless a subclass sets them, and the adapter receives
     * them only when both are non-null.
     */
    protected GradientDrawable buttonBackgroundNormal = null;
    protected GradientDrawable buttonBackgroundPressed = null;

    /**
     * Latest results from the data source, replaced on each refresh of the matching mode;
     * getAdapter hands these same references to a new adapter.
     */
    protected IndexedHashMap<String, PS_EditionModel> savedEditions;
    protected ArrayList<PS_PageModel> savedPages;
    protected PS_EditionDataSource editionDataSource;
    protected ListView listView;
    protected PS_SavedAdapter adapter;
    /**
     * Added in the constructor and in onResume, removed in onPause and onDestroy; each finished()
     * from the download manager triggers a rebuild, while cancelled() needs no action.
     */
    PS_Sollario.GenericListener dbListener = new PS_Sollario.GenericListener() {
        @Override
        public void finished() {
            refreshList();
        }

        @Override
        public void cancelled() {
        }
    };
    protected RadioGroup radioGroup;

    /**
     * Given to the adapter so its read buttons can report which edition or page was opened; it
     * forwards to the trackPage and trackEdition hooks.
     */
    AdapterInteface adapterInterface = new AdapterInteface() {
        @Override
        public void finishedPage(String publicationName, String pageNumber) {
            trackPage(publicationName, pageNumber);
        }

        @Override
        public void finishedEdition(String editionName) {
            trackEdition(editionName);
        }
    };
    /**
     * Created on the constructing thread, so runnables posted to it run there; onDestroy sets it
     * to null.
     */
    protected Handler handler = new Handler();


    public PS_DownloadsModule(Context context, PS_Application replicApplication) {
        super(context);

        this.context = context;
        this.application = replicApplication;

        LayoutInflater li = LayoutInflater.from(context);
        final View view = li.inflate(R.layout.ps_downloads, this, false);
        this.addView(view);

        // setLanguage reads application, so the field assignments above must come first.
        setLanguage();
        // The labels stand on the publisher's background, as the saved rows do.
        ((TextView) findViewById(R.id.rbEditions)).setTextColor(application.getTextColor());
        ((TextView) findViewById(R.id.rbPages)).setTextColor(application.getTextColor());
        ((TextView) findViewById(R.id.ps_downloads_empty_text)).setTextColor(application.getTextColor());

        // Once this listener is added, refreshes can arrive at any time; the list is filled only
        // by the first refresh, not by this constructor.
        replicApplication.getDownloadManager().addDbListener(TAG, dbListener);

        editionDataSource = application.getDownloadManager().getEditionDataSource();

        listView = (ListView) findViewById(R.id.downloads_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PS_EditionModel edition = adapter.getItem(position);
                if (edition.download_state == 4) {

                }
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.rgdownloads);
        // Any change of the checked button rebuilds the list for the new mode; openEditions and
        // openPages reach this same listener through check().
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                refreshList();
            }
        });

    }

    @Override
    public void onDestroy() {
        // Removal comes first because it needs application, which is set to null below.
        application.getDownloadManager().removeDbListener(TAG);

        handler = null;
        dbListener = null;
        context = null;
        application = null;

        savedEditions = null;
        savedPages = null;

        editionDataSource = null;


        // The adapter's destroy also empties the savedPages list object that this module handed to
        // it.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        listView = null;
        dbListener = null;
    }

    // Hands the actual refresh back to the handler's thread; a module destroyed meanwhile skips it
    private void refreshList() {
        // Copies the handler into a local before the thread starts, so the thread still has it if
        // the field is later set to null.
        final Handler handler = this.handler;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (editionDataSource != null)
                            doRefreshList();
                    }
                });
            }
        }).start();
    }

    protected void setLanguage() {
        ((RadioButton) findViewById(R.id.rbEditions)).setText(application.getLanguage().editions);
        ((RadioButton) findViewById(R.id.rbPages)).setText(application.getLanguage().pages);

    }

    public void deleteEdition(String eid) {
        application.getDownloadManager().deleteEdition(eid);
    }

    public void deletePage(String pageGuid) {
        application.getDownloadManager().deletePage(pageGuid);
    }

    /**
     * Reads the checked radio button and reloads only that data set; with neither button checked
     * nothing changes. Example: with Pages checked and three saved pages, the flipper shows child
     * 1 and the adapter switches to page mode with the new list; with zero pages it shows child 0
     * with the no-saved-pages text.
     */
    private void doRefreshList() {
        ViewFlipper flip = (ViewFlipper) findViewById(R.id.downloads_flipper);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgdownloads);

        int checkedRb = radioGroup.getCheckedRadioButtonId();
        if (checkedRb == R.id.rbEditions) {
            savedEditions = editionDataSource.getEditions();

            if (savedEditions.size() > 0) {
                flip.setDisplayedChild(1);
                // On the first fill, getAdapter reads savedEditions, which was just assigned, so
                // the new adapter starts with this data; later fills replace the map in the
                // existing adapter instead.
                if (adapter == null) {
                    adapter = getAdapter();
                    adapter.setEditionMode(true);

                    if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
                        adapter.setButtonBackground(buttonBackgroundNormal, buttonBackgroundPressed);
                    }

                    adapter.setAdapterInteface(adapterInterface);

                    listView.setAdapter(adapter);
                } else {
                    // The map is set before the mode because getCount reads the list of the
                    // current mode, and notifyDataSetChanged makes the list view call getCount
                    // again.
                    adapter.setEditions(savedEditions);
                    adapter.setEditionMode(true);

                    if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
                        adapter.setButtonBackground(buttonBackgroundNormal, buttonBackgroundPressed);
                    }

                    adapter.notifyDataSetChanged();
                }
            } else {
                TextView emptyText = (TextView) findViewById(R.id.ps_downloads_empty_text);
                emptyText.setText(application.getLanguage().youhavenosavededitions);
                flip.setDisplayedChild(0);
            }
        } else if (checkedRb == R.id.rbPages) {
            savedPages = editionDataSource.getAllPages();

            if (savedPages.size() > 0) {
                flip.setDisplayedChild(1);
                // As in edition mode, the new adapter is built from the savedPages field assigned
                // just above.
                if (adapter == null) {
                    adapter = getAdapter();
                    adapter.setEditionMode(false);
                    if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
                        adapter.setButtonBackground(buttonBackgroundNormal, buttonBackgroundPressed);
                    }
                    adapter.setAdapterInteface(adapterInterface);
                    listView.setAdapter(adapter);
                } else {
                    if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
                        adapter.setButtonBackground(buttonBackgroundNormal, buttonBackgroundPressed);
                    }
                    adapter.setSavedPages(savedPages);
                    adapter.setEditionMode(false);

                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                TextView emptyText = (TextView) findViewById(R.id.ps_downloads_empty_text);
                emptyText.setText(application.getLanguage().youhavenosavedpages);
                flip.setDisplayedChild(0);
            }
        }
    }

    /**
     * Subclasses can override this to supply their own adapter. It is built from the current
     * savedEditions and savedPages fields, so the field for the active mode must be assigned
     * first.
     */
    protected PS_SavedAdapter getAdapter() {
        return new PS_SavedAdapter(context, savedEditions, savedPages, application, this);
    }

    public PS_EditionDataSource getEditionDataSource() {
        return editionDataSource;
    }

    public void pauseDownload(String editionGuid) {
        application.getDownloadManager().pauseEdition(editionGuid);
    }

    public void resumeDownload(String editionGuid) {
        application.getDownloadManager().resumeDownload(editionGuid);
    }

    /**
     * Adds the listener again after onPause removed it, and refreshes once to catch changes made
     * while no listener was registered.
     */
    @Override
    public void onResume() {
        super.onResume();

        application.getDownloadManager().addDbListener(TAG, dbListener);

        refreshList();
    }

    /**
     * Stops database callbacks while paused; onResume adds the listener again and refreshes.
     */
    @Override
    public void onPause() {
        application.getDownloadManager().removeDbListener(TAG);
    }

    /**
     * check() fires the radio group's change listener, which rebuilds the list in edition mode. If
     * the button is already checked, RadioGroup fires no change and no refresh happens.
     */
    public void openEditions() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgdownloads);
        radioGroup.check(R.id.rbEditions);
    }

    public void openPages() {
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rgdownloads);
        radioGroup.check(R.id.rbPages);
    }

    /**
     * Empty hooks. The adapter's read buttons call them with the item name and the page number as
     * text; subclasses override them to record these.
     */
    protected void trackPage(String publicationName, String pageNumber) {}

    protected void trackEdition(String editionName) {}

    /**
     * Callback the adapter invokes after a read button has launched the reader.
     */
    public interface AdapterInteface {
        public void finishedPage(String publicationName, String pageNumber);
        public void finishedEdition(String editionName);
    }
}

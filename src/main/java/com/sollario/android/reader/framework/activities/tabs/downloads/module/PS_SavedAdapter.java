/*
 * Builds one list row per saved edition or saved page, depending on editionMode, from the
 * ps_download_list_item layout. The module supplies the lists and sets the mode. getView reads the
 * active list, fills in the name, count and thumbnail, and wires the row's read, cancel, delete
 * and pause or resume buttons. A row shows either the progress side or the action side of a
 * flipper, depending on the edition's download state. Button taps go back to the module or to the
 * application's download manager, and read taps also report through adapterInterface.
 */
package com.sollario.android.reader.framework.activities.tabs.downloads.module;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.IndexedHashMap;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;
import com.sollario.android.reader.framework.sql.models.PS_PageModel;

import java.util.ArrayList;

public class PS_SavedAdapter extends BaseAdapter {


    /**
     * Both lists are references shared with the module; editionMode decides which one the rows
     * come from.
     */
    protected IndexedHashMap<String, PS_EditionModel> editions;
    protected ArrayList<PS_PageModel> savedPages;
    protected PS_Application application;
    protected Context context;
    /**
     * Selects which list getCount and getView read; true means editions.
     */
    protected boolean editionMode = true;
    /**
     * Set through setButtonBackground. A button gets a custom background only when both drawables
     * are non-null and the device runs Honeycomb or later.
     */
    protected Drawable buttonBackgroundNormal = null;
    protected Drawable buttonBackgroundPressed = null;
    protected PS_DownloadsModule module;
    protected PS_DownloadsModule.AdapterInteface adapterInterface;

    public PS_SavedAdapter(Context context,  IndexedHashMap<String, PS_EditionModel> editions,
                           ArrayList<PS_PageModel> savedPages, PS_Application application, PS_DownloadsModule module) {
        this.context = context;
        this.editions = editions;
        this.savedPages = savedPages;
        this.application = application;
        this.module = module;
    }

    /**
     * Drops references. Clearing savedPages empties the same list object the module passed in, not
     * a copy.
     */
    public void destroy() {
        module = null;
        context = null;
        editions = null;
        if (savedPages != null) {
            savedPages.clear();
            savedPages = null;
        }
        application = null;
    }

    public void setEditionMode(boolean editionMode) {
        this.editionMode = editionMode;
    }

    public void setAdapterInteface(PS_DownloadsModule.AdapterInteface adapterInterface) {
        this.adapterInterface = adapterInterface;
    }

    public IndexedHashMap<String, PS_EditionModel> getEditions() {
        return editions;
    }

    public void setEditions(IndexedHashMap<String, PS_EditionModel> editions) {
        this.editions = editions;
    }

    @Override
    public int getCount() {
        // Example: in edition mode with 4 editions the result is 4, whatever savedPages holds. The
        // list for the active mode must not be null.
        return editionMode ? editions.size() : savedPages.size();
    }

    @Override
    public PS_EditionModel getItem(int position) {
        // Looks up the editions map by position and returns null past its end; for example, size 3
        // and position 3 yield null. Page rows are read straight from savedPages instead.
        return position < editions.size() ? editions.getByIndex(position) : null;
    }

    public PS_PageModel getPage(int position) {
        return savedPages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycled rows keep their old listeners, tags and flipper child, so each bind below sets them
     * all again rather than only on first inflation.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        //load our xml layout
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ps_download_list_item, viewGroup, false);
        }

        final ViewFlipper switcher = (ViewFlipper) convertView.findViewById(R.id.downloads_list_switcher);

        // Text colours are applied on every bind, so recycled and new rows both use the
        // application's text colour.
        setUpTextViews((ViewGroup) convertView);

        if (editionMode) {
            final PS_EditionModel thisEdition = getItem(position);
            // The flipper carries the edition and publication ids under resource-id keys;
            // setTag(int, Object) requires application resource ids as keys.
            switcher.setTag(R.string.ps_eid_tag, thisEdition.guid);
            switcher.setTag(R.string.ps_pid_tag, thisEdition.pubGuid);

            TextView nameView = (TextView) convertView.findViewById(R.id.downloads_list_edition_name);
            nameView.setText(thisEdition.name);
            TextView pageCountView = (TextView) convertView.findViewById(R.id.downloads_list_edition_pages);
            pageCountView.setText(thisEdition.pageCount + " " + application.getLanguage().pages);
            ImageView iv = (ImageView) convertView.findViewById(R.id.download_list_item_thumb);
            // The thumbnail address is built from the edition guid with a fixed height of 150,
            // then handed to loadImage.
            String thumbUrl = "http://images.reader.example/get_image.aspx?h=150&eid=" + thisEdition.guid;

            loadImage(iv, thumbUrl);
            // Read, cancel and delete buttons are wired for every edition row, whatever its state.
            setUpButtons((ViewGroup) convertView, thisEdition.pubGuid, thisEdition.guid, thisEdition.name);

            // State 4 shows child 1, the same side every page row shows; any other state shows
            // child 0 with the progress bar and the pause or resume button.
            switch (thisEdition.download_state) {

                case 4: {
                    switcher.setDisplayedChild(1);
                }
                break;
                default:
                    switcher.setDisplayedChild(0);

                    ProgressBar progbar = (ProgressBar) convertView.findViewById(R.id.download_progress_bar);
                    TextView statusText = (TextView) convertView.findViewById(R.id.download_list_item_status);
                    Button pausebutton = (Button) convertView.findViewById(R.id.download_list_item_pause_button);

                    if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            pausebutton.setBackgroundDrawable(getButtonDrawable());
                        }
                    }

                    // Reset to determinate first, because a recycled row may still be
                    // indeterminate from a queued edition.
                    progbar.setIndeterminate(false);

                    // Only states 0, 1 and 2 are handled here; they set the button text, its
                    // listener, the bar and the status text.
                    switch (thisEdition.download_state) {
                        case 0: {
                            pausebutton.setText(application.getLanguage().pause);

                            pausebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    module.pauseDownload(thisEdition.guid);
                                }
                            });

                            // A progress of -1 or below means the bar spins with no value; 0 to
                            // 100 is drawn against a max of 100, so 35 fills about a third.
                            if (thisEdition.downloadProgress > -1) {
                                progbar.setMax(100);
                                progbar.setProgress(thisEdition.downloadProgress);
                            } else {
                                progbar.setIndeterminate(true);
                            }
                            statusText.setText(application.getLanguage().queued);
                        }
                        break;
                        case 1: {
                            pausebutton.setText(application.getLanguage().resume);

                            pausebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    module.resumeDownload(thisEdition.guid);
                                }
                            });
                            // A paused row shows the last stored percentage out of 100 and offers
                            // resume.
                            progbar.setMax(100);
                            progbar.setProgress(thisEdition.downloadProgress);
                            statusText.setText(application.getLanguage().paused);
                        }
                        break;
                        case 2: {
                            pausebutton.setText(application.getLanguage().pause);

                            pausebutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    module.pauseDownload(thisEdition.guid);
                                }
                            });

                            progbar.setMax(100);
                            progbar.setProgress(thisEdition.downloadProgress);
                            statusText.setText(application.getLanguage().downloading);
                        }
                        break;
                    }
                    break;
            }
        } else {
            // Page rows always show child 1; there is no per-page state check.
            switcher.setTag(R.string.ps_eid_tag, savedPages.get(position).eguid);
            switcher.setTag(R.string.ps_pid_tag, savedPages.get(position).pubGuid);

            switcher.setDisplayedChild(1);

            PS_PageModel thisPage = savedPages.get(position);

            setUpButtonsForPage((ViewGroup) convertView, thisPage.page, thisPage.guid, thisPage.eguid, thisPage.pubGuid, thisPage.name);


            TextView nameView = (TextView) convertView.findViewById(R.id.downloads_list_edition_name);
            nameView.setText(thisPage.name);
            TextView pageCountView = (TextView) convertView.findViewById(R.id.downloads_list_edition_pages);
            pageCountView.setText("Page " + thisPage.page);
            ImageView iv = (ImageView) convertView.findViewById(R.id.download_list_item_thumb);
            // The thumbnail address adds the page number to the edition guid, so each page gets
            // its own image.
            String thumbUrl = "http://images.reader.example/get_image.aspx?h=150&eid=" + thisPage.eguid + "&pnum=" + thisPage.page;

            loadImage(iv, thumbUrl);
        }


        return convertView;
    }

    /**
     * Subclasses can override this to load thumbnails another way; by default the application's
     * image manager loads the address into the view.
     */
    protected void loadImage(ImageView iv, String thumbUrl) {
        application.getImageManager().loadImage(
                iv,
                thumbUrl);
    }

    /**
     * Builds a new StateListDrawable for each button. The pressed entry is added first because a
     * state list uses the first entry that matches; the other entry holds the normal look. Callers
     * use it only on Honeycomb or later, matching the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Drawable getButtonDrawable() {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, buttonBackgroundPressed);
        bg.addState(StateSet.NOTHING, buttonBackgroundNormal);
        return bg;
    }

    /**
     * Applied on every bind so rows keep the application's text colour.
     */
    private void setUpTextViews(ViewGroup row) {
        TextView downloadstatus = (TextView) row.findViewById(R.id.download_list_item_status);
        downloadstatus.setTextColor(application.getTextColor());

        TextView nameView = (TextView) row.findViewById(R.id.downloads_list_edition_name);
        nameView.setTextColor(application.getTextColor());
        TextView pageCountView = (TextView) row.findViewById(R.id.downloads_list_edition_pages);
        pageCountView.setTextColor(application.getTextColor());
    }


    /**
     * Listeners capture this row's ids and name as finals, so when a recycled row is bound here
     * its old listeners are replaced with ones for the new row.
     */
    private void setUpButtons(ViewGroup row, final String pid, final String eid, final String name) {
        View.OnClickListener onclick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the edition first, then reports its name; the report is skipped when no
                // interface was set.
                application.launchEdition(context, pid, eid, true);
                if (adapterInterface != null) {
                    adapterInterface.finishedEdition(name);
                }
            }
        };

        Button btn = (Button) row.findViewById(R.id.download_list_item_read_btn);
        btn.setOnClickListener(onclick);
        btn.setText(application.getLanguage().read);

        if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                btn.setBackgroundDrawable(getButtonDrawable());
            }
        }

        View.OnClickListener oncancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog cannot be dismissed by the back key or an outside touch, so only Yes
                // or Cancel closes it. Yes calls the download manager directly; the row changes
                // only when the module next refreshes.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(application.getLanguage().cancelanddeletethusedition + "?")
                        .setCancelable(false)
                        .setPositiveButton(application.getLanguage().yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                application.getDownloadManager().cancelDownload(eid);
                            }
                        })
                        .setNegativeButton(application.getLanguage().cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        };

        Button cancelbtn = (Button) row.findViewById(R.id.download_list_item_cancel_btn);
        cancelbtn.setOnClickListener(oncancel);
        cancelbtn.setText(application.getLanguage().cancel);

        if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                cancelbtn.setBackgroundDrawable(getButtonDrawable());
            }
        }

        View.OnClickListener ondelete = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletion goes through the module, which forwards the edition guid to the
                // download manager.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(application.getLanguage().deletethisedition + "?")
                        .setCancelable(false)
                        .setPositiveButton(application.getLanguage().yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                module.deleteEdition(eid);
                            }
                        })
                        .setNegativeButton(application.getLanguage().cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        };

        Button deletebtn = (Button) row.findViewById(R.id.download_list_delete_button);
        deletebtn.setOnClickListener(ondelete);
        deletebtn.setText(application.getLanguage().delete);

        if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                deletebtn.setBackgroundDrawable(getButtonDrawable());
            }
        }

    }

    /**
     * Page rows get only read and delete handlers; the ids, page number and name are captured as
     * finals, as in setUpButtons.
     */
    private void setUpButtonsForPage(ViewGroup row, final int pnum, final String pageGuid, final String eid, final String pid, final String name) {
        View.OnClickListener onclick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The page number is reported as text; for example, page 7 becomes "7".
                application.launchEdition(context, eid, pid, pnum);
                if (adapterInterface != null) {
                    adapterInterface.finishedPage(name, String.valueOf(pnum));
                }
            }
        };

        Button btn = (Button) row.findViewById(R.id.download_list_item_read_btn);
        btn.setOnClickListener(onclick);
        btn.setText(application.getLanguage().read);

        if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                btn.setBackgroundDrawable(getButtonDrawable());
            }
        }


        View.OnClickListener ondelete = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(application.getLanguage().deletethispage + "?")
                        .setCancelable(false)
                        .setPositiveButton(application.getLanguage().yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Deletes by the page's own guid, not by the edition's.
                                module.deletePage(pageGuid);
                            }
                        })
                        .setNegativeButton(application.getLanguage().cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        };

        Button deletebtn = (Button) row.findViewById(R.id.download_list_delete_button);
        deletebtn.setOnClickListener(ondelete);
        deletebtn.setText(application.getLanguage().delete);

        if ((buttonBackgroundNormal != null) && (buttonBackgroundPressed != null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                deletebtn.setBackgroundDrawable(getButtonDrawable());
            }
        }

    }

    public ArrayList<PS_PageModel> getSavedPages() {
        return savedPages;
    }

    /**
     * Replaces the reference only; the caller must call notifyDataSetChanged for the list view to
     * show the new pages.
     */
    public void setSavedPages(ArrayList<PS_PageModel> savedPages) {
        this.savedPages = savedPages;
    }

    /**
     * Stored for later binds; rows already drawn keep their old backgrounds until they are bound
     * again.
     */
    public void setButtonBackground(Drawable buttonBackgroundNormal, Drawable buttonBackgroundPressed) {
        this.buttonBackgroundNormal = buttonBackgroundNormal;
        this.buttonBackgroundPressed = buttonBackgroundPressed;
    }


}

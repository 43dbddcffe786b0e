/*
 * Shows the selected publication's editions in a cover flow with a title that follows the centred
 * cover. load() reads the selected publication, takes its edition list and builds the views. A new
 * adapter is made over that same list each time getAdapter() runs. A tap, a choice in the list
 * picker and a choice in the supplements overlay all end in application.launchEdition. When
 * supplement detection is on and an edition has supplements, PS_SupplementsOverlay opens first,
 * and its answer comes back through onActivityResult under SUPPLEMENTS_INT.
 */
package com.sollario.android.reader.framework.activities.tabs.archive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.coverflow.CoverFlowTab;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

public class PS_ArchiveTab extends CoverFlowTab {
	protected static String TAG = "READER";
	protected PS_ArchiveCoverAdapter adapter;
	protected ArrayList<PS_Edition> editions;
	protected PS_Publication publication;
	protected TextView title;
	protected int editionPosition;
	protected boolean clickable = true;
	/**
	 * Request code that tells supplements-overlay results apart from picker results in
	 * onActivityResult.
	 */
	protected int SUPPLEMENTS_INT = 1989;
	
	@Override
	protected void doCreate() {
		super.doCreate();
		// A negative selection index is reset to the first publication before load() asks for the
		// selected one.
		if(application.selectedPublication < 0) application.selectedPublication = 0;
		load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		editions = null;
		publication = null;
		adapter.destroy();
		adapter = null;
	}

    protected void load(){
        // If no publication is selected, editions stays unset and only the button labels are
        // filled in.
        publication = application.getSelectedPublication();
        if(publication != null){
            editions = publication.editions;
            initialise();
        }
		setLanguage();
    }

	protected void setLanguage() {
		((TextView) findViewById(R.id.cover_download_button)).setText(application.getLanguage().download.toUpperCase());
		((TextView) findViewById(R.id.cover_read_button)).setText(application.getLanguage().read.toUpperCase());
		((TextView) findViewById(R.id.cover_list_button)).setText(application.getLanguage().listview.toUpperCase());
		((TextView) findViewById(R.id.archive_refresh_button)).setText(application.getLanguage().refresh.toUpperCase());
	}

	@Override
	protected void initialise() {
		title = (TextView) findViewById(R.id.cover_flow_header);
		title.setTextColor(application.getTextColor());

		// With an empty list, the header keeps whatever text it had.
		if(editions.size() > 0)setTitleText(editions.get(0).name);
		
		super.initialise();
		// Keeps the header and editionPosition in step with the centred cover as the user scrolls.
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				setTitleText(editions.get(position).name);
				editionPosition = position;
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		setUpRefreshButton();
	}

	protected void setTitleText(String titleText){
		if(editions.size() > 0)title.setText(titleText);
	}
	
	@Override
	protected void setUpButtons(){
		super.setUpButtons();
	}

	protected void setUpRefreshButton() {
		TextView tv = (TextView) findViewById(R.id.archive_refresh_button);
		// Any value other than "YES" (case ignored) hides the button; otherwise it gets the
		// configured background and text colours.
		if(!appSettings.showRefreshButton.equalsIgnoreCase("YES")){
			tv.setVisibility(View.GONE);
		}else{
			GradientDrawable roundedShape = (GradientDrawable) getResources().getDrawable(R.drawable.roundedborder);
			roundedShape.setColor(PS_Sollario.getColourCode(appSettings.refreshButtonBackgroundColour));
			tv.setBackgroundDrawable(roundedShape); 
			tv.setTextColor(PS_Sollario.getColourCode(appSettings.refreshButtonTextColour));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the app's selected publication has changed since load(), judged by
		// guid, so returning from a launched edition keeps the current state.
		if(publication != null && !publication.guid.equals(application.getSelectedPublication().guid)){
            load();
		}
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// Debounces taps: clickable stays false for 300 ms after a tap, so a double tap
				// cannot launch two editions or overlays.
				if (clickable) {

					clickable = false;
					PS_Edition edition = editions.get(position);
					
					if (edition != null) {

                        // An edition with supplements goes to the overlay only when detection is
                        // on. Otherwise it opens straight away.
                        if(application.isDetectSupplements()){
                            if(edition.supplements.size() > 0){
                                Intent intent = new Intent(PS_ArchiveTab.this,PS_SupplementsOverlay.class);
                                intent.putExtra("editionPos", position);
                                startActivityForResult(intent, SUPPLEMENTS_INT);
                            }else{
                                application.launchEdition(PS_ArchiveTab.this, edition);
                            }
                        }else{
                            application.launchEdition(PS_ArchiveTab.this, edition);
                        }
					}
					handler.postDelayed(new Runnable() {

						public void run() {
							clickable = true;
						}
					}, 300);
				}
			}

		};
	}
	
	@Override
	protected CoverAdapter getAdapter(){
		// The old adapter is destroyed before it is replaced, so only one adapter holds the
		// edition list at a time.
		if(adapter != null)adapter.destroy();
		adapter = new PS_ArchiveCoverAdapter(this, application, editions);
		return adapter;
	}
	
	public void openListView(View v){
		// Names are copied in list order, so the index the picker returns maps straight back into
		// editions.
		String[] strings = new String[editions.size()];
		for(int i = 0; i < editions.size(); i++){
			strings[i] = editions.get(i).name;
		}
		
		Intent intent = new Intent(this, PS_Picker.class);
		intent.putExtra("mode", PS_Picker.EDITION_MODE);
		intent.putExtra("strings", strings);
		
		startActivityForResult( intent, PS_Sollario.PICKER_REQUEST_CODE );
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the chosen edition index as its result code
		if(requestCode == PS_Sollario.PICKER_REQUEST_CODE ){
			// A non-negative code is used as an edition index and goes through the same supplement
			// branching as a cover tap.
			if(resultCode > -1){
                PS_Edition edition = editions.get(resultCode);

                if (edition != null) {
                    if(application.isDetectSupplements()){
                        if(edition.supplements.size() > 0){
                            Intent intent = new Intent(PS_ArchiveTab.this,PS_SupplementsOverlay.class);
                            intent.putExtra("editionPos", resultCode);
                            startActivityForResult(intent, SUPPLEMENTS_INT);
                        }else{
                            application.launchEdition(PS_ArchiveTab.this, edition);
                        }
                    }else{
                        application.launchEdition(PS_ArchiveTab.this, edition);
                    }
                }
			}
		}else if(requestCode == SUPPLEMENTS_INT){
            if(resultCode == Activity.RESULT_OK){
                // The extras default to -1 or false when they are missing. The overlay sends
                // position -1 from its close button and from back, and in that case nothing is
                // launched.
                int position = data.getIntExtra("position", -1);
                int supplementPos = data.getIntExtra("supplementPos", -1);
                boolean supplement = data.getBooleanExtra("supplement", false);

                if(position > -1){
                    // For example, position 3, supplement true and supplementPos 1 launches
                    // editions[3].supplements[1]. With supplementPos -1, the first supplement
                    // opens instead. With supplement false, edition 3 itself opens.
                    if(supplement){
                        if(supplementPos > -1){
                            application.launchEdition(PS_ArchiveTab.this, editions.get(position).supplements.get(supplementPos));
                        }else{
                            application.launchEdition(PS_ArchiveTab.this, editions.get(position).supplements.get(0));
                        }
                    }else{
                        application.launchEdition(PS_ArchiveTab.this, editions.get(position));
                    }
                }else{
                    Log.d("Dev", "Not set");
                }
            }
		}
	}

	public void download(View v){
		// Downloads the edition under the centred cover. When the showDownloadsTabImmediately
		// string is "true", it also switches to the downloads tab.
		application.getDownloadManager().downloadEdition(editions.get(coverFlow.getSelectedItemPosition()),this);
		if(getString(R.string.showDownloadsTabImmediately).equalsIgnoreCase("true")) application.getTabActivity().openDownloadsTab();
	}
	
	public void read(View v){
		// The adapter wraps the same edition list, so this opens the centred cover's edition.
		application.launchEdition(this, adapter.getItem(coverFlow.getSelectedItemPosition()));
	}

	public void refresh(View v){
		// The dialog stays up until the refresh either finishes or is cancelled. On success,
		// load() rebuilds the tab from the refreshed publication data.
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(application.getLanguage().loading);
		progressDialog.show();
		application.refreshPublicationXml(new PS_Sollario.GenericListener() {
			public void finished() {
				load();
				progressDialog.dismiss();
			}

			public void cancelled() {
				progressDialog.dismiss();
			}
		});
	}
}

/*
 * Shows the application's publications as a cover flow whose header shows the name of the selected
 * cover. Tapping a cover, or choosing a name in the picker opened by openListView, stores that
 * index in application.selectedPublication and asks the parent tab host to open the archive tab.
 * The download and read buttons act on the first edition of the publication under the cover flow's
 * current selection. doCreate must fill publications before initialise runs, because initialise
 * and getAdapter both read it.
 */
package com.sollario.android.reader.framework.activities.tabs.titles;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.activities.picker.PS_Picker;
import com.sollario.android.reader.framework.activities.tabs.PS_TabHostActivity;
import com.sollario.android.reader.framework.core.PS_Sollario;
import com.sollario.android.reader.framework.coverflow.CoverAdapter;
import com.sollario.android.reader.framework.coverflow.CoverFlowTab;
import com.sollario.android.reader.framework.xml.editions.PS_Publication;

import java.util.ArrayList;

public class PS_TitlesTab extends CoverFlowTab{
	
	/**
	 * Parent tab host; set in doCreate and cleared in onDestroy.
	 */
	private PS_TabHostActivity tabHostActivity;
	private ArrayList<PS_Publication> publications;
	
	@Override
	protected void doCreate() {
		super.doCreate();
		
		//Get a ref to our TabHostActivity
		tabHostActivity = ((PS_TabHostActivity)getParent());
		
		//Get a copy of the list of publications; onDestroy clears only the copy
		publications = new ArrayList<PS_Publication>(application.publications);
		
		//Continue initialisation
		initialise();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		//Tidy up
		publications.clear();
		publications = null;
		tabHostActivity = null;
		
	}
	
	@Override
	protected void setUpButtons() {
		super.setUpButtons();
		((TextView)findViewById(R.id.archive_refresh_button)).setVisibility(View.GONE);
	}
	
	@Override
	protected void initialise() {
		super.initialise();				
		final TextView title = (TextView)findViewById(R.id.cover_flow_header);
		title.setTextColor(application.getTextColor());
		// The header starts on the first publication, so the list must not be empty here or get(0)
		// throws.
		title.setText(publications.get(0).settings.name);
		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The cover flow's positions index this same list, which the adapter also counts,
				// so a position maps directly to a publication.
				title.setText(publications.get(position).settings.name);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}        	
        });
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {		
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The stored position indexes this tab's copy, which holds the same order as
				// application.publications at creation time.
				application.selectedPublication = pos;
				tabHostActivity.openArchiveTab();
			}
		};
	}
	
	@Override
	protected CoverAdapter getAdapter() {
		return new PS_TitlesCoverAdapter(this, application, publications);
	}
	
	public void openListView(View view) {
        // Names are added in list order, so the index the picker returns matches the publication
        // index.
        String[] strings = new String[publications.size()];
        for (int i = 0; i < publications.size(); i++) {
            strings[i] = publications.get(i).settings.name;
        }
        Intent pickerIntent = new Intent(this, PS_Picker.class);
        pickerIntent.putExtra("mode", PS_Picker.TITLE_MODE);
        pickerIntent.putExtra("strings", strings);
        startActivityForResult(pickerIntent, PS_Sollario.PICKER_REQUEST_CODE);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        //The picker returns the chosen index as the result code
        if(requestCode == PS_Sollario.PICKER_REQUEST_CODE && resultCode > -1){
            // The result code is used as the index, so a result of 2 selects the third
            // publication.
            application.selectedPublication = resultCode;
            tabHostActivity.openArchiveTab();
        }
    }
	
	public void download(View view) {
		// Only the first edition of the selected publication is downloaded.
		application.getDownloadManager().downloadEdition(publications.get(coverFlow.getSelectedItemPosition()).editions.get(0), this);
	}
	
	public void read(View view) {
		try{
			// Both ids come from the selected publication and its first edition; any exception,
			// such as an empty editions list, is caught and printed, so the tap has no other
			// effect.
			String pid = publications.get(coverFlow.getSelectedItemPosition()).guid;
			String eid = publications.get(coverFlow.getSelectedItemPosition()).editions.get(0).editionguid;
			application.launchEdition(this, pid, eid);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

/*
 * Overlay that lets the user pick an edition or one of its supplements. It reads the edition index
 * from the "editionPos" extra and looks it up in the selected publication's edition list. It then
 * shows that edition's cover on top and a row of supplement thumbnails. Every exit goes through
 * finishTheActivity, which returns RESULT_OK with "position", "supplementPos" and "supplement"
 * extras. The close button and back send position -1.
 */
package com.sollario.android.reader.framework.activities.tabs.archive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.editions.PS_Edition;

import java.util.ArrayList;

public class PS_SupplementsOverlay extends Activity{

    protected PS_Application application;
    protected int position;
    protected ImageView editionImage;
    private LinearLayout scrollerContainer;

    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);

        overridePendingTransition(R.anim.animation_enterup, R.anim.animation_leaveup);

        setContentView(R.layout.ps_supplements);

        application = (PS_Application)getApplication();

        if(getIntent().getExtras() != null){
            // Without extras, position stays 0 and the first edition is shown. The index must
            // refer to the same list the caller used.
            position = getIntent().getExtras().getInt("editionPos");
        }

        ArrayList<PS_Edition> editions = application.getSelectedPublication().editions;
        PS_Edition edition = editions.get(position);

        setUpViews();

        setUpTopImage(edition);

        generateScrollerContent(edition);
    }

    protected void setUpViews(){
        ImageView close = (ImageView)findViewById(R.id.supplements_close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishTheActivity(-1,-1,false);
            }
        });

        editionImage = (ImageView)findViewById(R.id.supplements_edition);
        editionImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finishTheActivity(position,-1,false);
            }
        });

        scrollerContainer = ((LinearLayout)findViewById(R.id.supplements_edition_scroller_container));
    }

    protected void setUpTopImage(PS_Edition edition){
        int editionHeight;
        // Mid-size tablets get a smaller cover: 250 instead of 355 pixels tall in the image
        // request.
        if(application.isMidTab) editionHeight = 250;
        else editionHeight = 355;

        String editionThumb =  "http://edition.reader-images.example/get_image.aspx?h=" + editionHeight + "&eid=" + edition.editionguid;

        loadImage(editionImage,editionThumb,true);
    }

    private void  generateScrollerContent(PS_Edition thisEdition){
        int supplementHeight = 200;
        // Supplement thumbnails are requested at 150 pixels on mid-size tablets and 200 elsewhere.
        if(application.isMidTab) supplementHeight = 150;

        for(int i = 0; i < thisEdition.supplements.size(); i++){
            View child = LayoutInflater.from(this).inflate(R.layout.ps_supplements_image,null);
            // Adds 20 pixels of padding on each side to space the thumbnails in the row.
            child.setPadding(20,0,20,0);
            ImageView supplementImage = (ImageView)child.findViewById(R.id.supplements_edition_supplement);
            supplementImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The index comes from the view's tag, not from the loop variable, so each
                    // click reports its own supplement.
                    int pos = (Integer)view.getTag();
                    finishTheActivity(position,pos,true);
                }
            });
            String supplementThumb =  "http://edition.reader-images.example/get_image.aspx?h=" + supplementHeight + "&eid=" + thisEdition.supplements.get(i).editionguid;
            loadImage(supplementImage,supplementThumb,true);
            // The tag holds the supplement index for the click handler; set after loadImage, which tags the view with its placeholder choice
            supplementImage.setTag(i);
            scrollerContainer.addView(child);
        }
    }

    protected void loadImage(ImageView imageView, String thumbnail, boolean useSmall){
        // useSmall is passed through unchanged. Every call in this class passes true.
        application.getImageManager().loadImage(imageView,thumbnail, useSmall);
    }

    protected void finishTheActivity(int position, int supplementPosition, boolean supplement){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("position",position);
        returnIntent.putExtra("supplement", supplement);
        returnIntent.putExtra("supplementPos", supplementPosition);
        // When the overlay is hosted inside a parent activity, the result is set on the parent so
        // that it reaches the caller.
        if(getParent() == null){
            setResult(Activity.RESULT_OK, returnIntent);
        }else{
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }

        finish();
        // Called after finish() so the closing uses the reverse of the opening animations.
        overridePendingTransition(R.anim.animation_leaveup_back, R.anim.animation_enterup_back);
    }

    @Override
    public void onBackPressed(){
        // Back counts as close: RESULT_OK with position -1, so the archive tab launches nothing.
        finishTheActivity(-1,-1,false);
    }
}

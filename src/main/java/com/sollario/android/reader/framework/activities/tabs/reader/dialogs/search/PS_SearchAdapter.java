/*
 * Binds a list of search results to ListView rows, each showing a page thumbnail, the result name,
 * a localized page label and an HTML summary. Rows are inflated once and then reused through
 * convertView. setResults swaps the list, and the caller must then notify the adapter so the view
 * redraws. Image loading and summary formatting sit in protected methods so a subclass can change
 * them.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

public class PS_SearchAdapter extends BaseAdapter
{

  private ArrayList<PS_SearchResult> results;
  private Context context;
  private PS_Application application;

  /**
   * Builds the thumbnail address from the edition id and page number, with a fixed h parameter of
   * 90; neither value is URL-encoded.
   */
  private static String getThumbUrl(String eid, int pnum)
  {
    return "http://edition.reader-host.example/get_image.aspx?h=90&eid=" + eid + "&pnum=" + pnum;
  }

  public PS_SearchAdapter(ArrayList<PS_SearchResult> results, Context context, PS_Application application)
  {
    super();
    this.results = results;
    this.context = context;
    this.application = application;
  }

  @Override
  public int getCount()
  {
    return results.size();
  }

  @Override
  public PS_SearchResult getItem(int position)
  {
    return results.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Every row reports id 0, so rows cannot be told apart by id; the search box reads the clicked
    // item by position instead.
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {

    // A recycled row still holds the previous result's views, so every field below is overwritten
    // on each call.
    View v = convertView;
    if (v == null)
    {
      LayoutInflater vi = LayoutInflater.from(context);
      v = vi.inflate(R.layout.ps_search_box_lv_item, parent, false);
    }

    PS_SearchResult result = results.get(position);

    ImageView iv = (ImageView) v.findViewById(R.id.thumb);
    iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    String thumb = getThumbUrl(result.eid, result.pnum);
    loadImage(iv, thumb);

    TextView tv = (TextView) v.findViewById(R.id.tv_name);
    tv.setText(result.name);

    tv = (TextView) v.findViewById(R.id.tv_pnum);
    tv.setText(application.getLanguage().page + " " + result.pnum);

    tv = (TextView) v.findViewById(R.id.tv_summary);
    setSummaryText(tv, result.summary);

    return v;
  }

  protected void loadImage(ImageView iv, String thumb)
  {
    application.getImageManager().loadImage(iv, thumb, true);
  }

  protected void setSummaryText(TextView tv, String summary)
  {
    tv.setText("... " + Html.fromHtml(summary));
  }

  public ArrayList<PS_SearchResult> getResults()
  {
    return results;
  }

  public void setResults(ArrayList<PS_SearchResult> results)
  {
    // Only replaces the list reference; PS_SearchBox calls notifyDataSetChanged right after this
    // so the ListView redraws.
    this.results = results;
  }

}

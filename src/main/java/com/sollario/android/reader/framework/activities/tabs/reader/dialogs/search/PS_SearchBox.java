/*
 * Runs a floating search window that sends a term to a remote search service, parses the XML reply
 * and lists the hits through PS_SearchAdapter. A search starts from the keyboard's search action,
 * the search button, or at once when the launching intent carries a "term" extra. Each search
 * replaces the shared progressDialog field, which the network callbacks and onDestroy both
 * dismiss. The first reply creates the list adapter and later replies reuse it. Tapping a hit
 * returns its eid and page number to the caller and closes the window, and a touch outside the
 * window also closes it.
 */
package com.sollario.android.reader.framework.activities.tabs.reader.dialogs.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ViewFlipper;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResult;
import com.sollario.android.reader.framework.xml.searchresults.PS_SearchResults;

public class PS_SearchBox extends Activity
{

  protected static String searchService = "http://search.reader-host.example/android.aspx";
  /**
   * Passed to setResult as the result code when a hit is chosen, so the launching activity must
   * compare against this value rather than RESULT_OK.
   */
  public static int SEARCH_RESULT_CODE = 1986;
  protected PS_Application application;
  protected String editionGuid;
  /**
   * The latest search's progress dialog; onDestroy dismisses it if a search is still running.
   */
  protected ProgressDialog progressDialog;
  /**
   * Percent-encodes only the term; eid is appended as given. t is p when publicationSearch is true
   * and e otherwise, and the trailing parameters are fixed. Example: term "red car", eid X, false
   * gives searchService?q=red%20car&eid=X&t=e&p=0&rp=50&f=360&s=r.
   */
  protected static String buildSearchUrl(String term, String eid, boolean publicationSearch)
  {
    String s = Uri.encode(term);

    String url = searchService + "?" + "q=" + s + "&" + "eid=" + eid;

    if (publicationSearch)
    {
      url += "&t=p";
    }
    else
    {
      url += "&t=e";
    }

    url += "&p=0&rp=50&f=360&s=r";

    Log.d("SearchBox", url);

    return url;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Window features must be requested before setContentView, so this comes first.
    requestWindowFeature (Window.FEATURE_NO_TITLE);
    // NOT_TOUCH_MODAL passes touches outside this window to the windows behind it.
    // WATCH_OUTSIDE_TOUCH still reports them here as ACTION_OUTSIDE, which onTouchEvent uses to
    // close.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

    setContentView(R.layout.ps_search_box);
    super.onCreate(savedInstanceState);

    application = (PS_Application)getApplication();
    setLanguage();

    // The launching intent must carry extras; a null from getExtras would throw here.
    editionGuid = getIntent().getExtras().getString("eid");
    final EditText et = (EditText) findViewById(R.id.ps_search_text);
    et.setOnEditorActionListener(new OnEditorActionListener()
    {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
      {
        // Returning true consumes the search action so the keyboard does not handle it again.
        if (actionId == EditorInfo.IME_ACTION_SEARCH)
        {
          search(null);
          return true;
        }
        return false;
      }
    });

    String term = getIntent().getExtras().getString("term");
    if(term != null)
    {
      // With a preset term, the search runs immediately and the keyboard is kept hidden. The
      // soft-input mode, clearFocus and a second hide posted 500 ms later all serve this.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

      et.setText(term);

      search(null);

      et.clearFocus();

      et.postDelayed(new Runnable(){

        @Override
        public void run()
        {
          InputMethodManager imm = (InputMethodManager) getSystemService(
              Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

        }
      }, 500);

    }

  }

  protected void setLanguage()
  {
    ((TextView)findViewById(R.id.ps_custom_title)).setText(this.application.getLanguage().search);
    ((Button)findViewById(R.id.ps_custom_title_button)).setText(this.application.getLanguage().close);
    ((EditText)findViewById(R.id.ps_search_text)).setHint(this.application.getLanguage().entersearchterm);
    ((Button)findViewById(R.id.ps_search_button)).setText(this.application.getLanguage().search);
  }

  public void close(View v)
  {
    finish();
  }

  /**
   * The View parameter is never read, so internal callers pass null.
   */
  public void search(View v)
  {
    final EditText et = (EditText) findViewById(R.id.ps_search_text);
    String term = et.getText().toString();

    // An empty term does nothing: no tracking, no dialog and no request.
    if (term.length() > 0)
    {
      application.trackSearch(term);

      InputMethodManager imm = (InputMethodManager) getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

      // A new dialog per search overwrites the field, so only the latest one is reachable from
      // onDestroy.
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(application.getLanguage().searching);
      progressDialog.show();

      PS_HttpRetriever retriever = new PS_HttpRetriever(
          PS_SearchBox.this, buildSearchUrl(term, editionGuid, false), 
          new PS_HttpRetriever.HttpRetrieverListener()
          {

        @Override
        public void finished(String xml)
        {
          // Once the activity is finishing, the reply is dropped and onDestroy dismisses the
          // dialog.
          if(!isFinishing())
          {
            progressDialog.dismiss();
            PS_XmlParser parser = new PS_XmlParser();
            PS_SearchResults results = parser.parseSearchResultsResponse(xml);

            ListView lv = (ListView) findViewById(R.id.ps_search_results_lv);
            // The first reply builds the adapter through the overridable retrieveAdapter. Later
            // replies reuse it, which relies on it being a PS_SearchAdapter for the cast below.
            BaseAdapter adapter = (BaseAdapter) lv.getAdapter();
            if(adapter == null)
            {
              adapter = retrieveAdapter(results);
              lv.setAdapter(adapter);
            }
            else
            {
              ((PS_SearchAdapter) adapter).setResults(results.results);
              adapter.notifyDataSetChanged();
            }
            // Reads the adapter from the parent at tap time, so a tap always resolves against the
            // list from the latest reply.
            lv.setOnItemClickListener(new OnItemClickListener()
            {

              @Override
              public void onItemClick(AdapterView<?> parent, View view, int position, long id)
              {
                PS_SearchAdapter thisAdapter = (PS_SearchAdapter) parent.getAdapter();
                PS_SearchResult result = thisAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("eid", result.eid);
                intent.putExtra("pnum", result.pnum);
                setResult(SEARCH_RESULT_CODE, intent);
                finish();
              }
            });

            ViewFlipper flipper = (ViewFlipper) findViewById(R.id.ps_results_flipper);
            // Flipper child 1 is shown for an empty result list and child 0 for the list view.
            if(results.results.size() <= 0)
            {
              flipper.setDisplayedChild(1);
            }
            else
            {
              flipper.setDisplayedChild(0);
            }
          }
        }

        @Override
        public void cancelled()
        {
          // A cancelled request only closes the dialog, and the list keeps any earlier results.
          progressDialog.dismiss();
        }

      });
      retriever.execute();

    }

  }

  protected BaseAdapter retrieveAdapter(PS_SearchResults results)
  {
    return new PS_SearchAdapter(results.results, PS_SearchBox.this, (PS_Application) getApplication());
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Only arrives because of the WATCH_OUTSIDE_TOUCH flag set in onCreate.
    if (MotionEvent.ACTION_OUTSIDE == event.getAction())
    {
      finish();
      return true;
    }

    return super.onTouchEvent(event);
  }

  @Override
  protected void onDestroy()
  {
    if (progressDialog != null)
    {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void finish()
  {
    // Hides the keyboard before closing on every path, including close, a chosen hit and an
    // outside touch, so it does not stay on screen over the caller.
    EditText et = (EditText) findViewById(R.id.ps_search_text);
    InputMethodManager imm = (InputMethodManager) getSystemService(
        Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

    super.finish();
  }

  /**
   * Callback shape for a chosen hit, taking the same edition id and page number that a tap returns
   * through the result intent.
   */
  public interface SearchClickListener
  {
    public void click(String eid, int pnum);
  }

}

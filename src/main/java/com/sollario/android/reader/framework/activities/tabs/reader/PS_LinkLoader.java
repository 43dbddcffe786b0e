/*
 * Adds clickable link annotations to the pages of an open PDF, using link rectangles fetched once
 * per edition from a web service. The constructor starts the request, and parseXml fills linkMap
 * when the result arrives. Pages reported through pageReady wait in pageQueue until that map
 * exists. processNextPage then drains the queue one page at a time, drawing a coloured box and an
 * invisible URI link for each entry. destroy stops all further work and drops the document.
 */
package com.sollario.android.reader.framework.activities.tabs.reader;

import android.content.Context;
import android.graphics.Color;

import com.sollario.android.reader.framework.R;
import com.sollario.android.reader.framework.download.PS_HttpRetriever;
import com.sollario.android.reader.framework.xml.PS_XmlParser;
import com.sollario.android.reader.framework.xml.links.PS_Link;

import java.util.ArrayList;
import java.util.HashMap;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Action;
import pdftron.PDF.Annot;
import pdftron.PDF.Annots.Link;
import pdftron.PDF.Annots.Square;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Page;
import pdftron.PDF.Rect;

public class PS_LinkLoader {

	/**
	 * The edition id is appended directly after "eid=" to form the request URL.
	 */
	private static String LINK_URL = "http://mobile.reader.example/links.aspx?type=link&eid="; 
	
	private boolean isFinished = false;
	private boolean isReady = false;
	
	private Context context;
	private String eid;
	private PDFDoc doc;
	
	/**
	 * Keyed by page number; it stays null until parseXml runs, so it is only read once isReady is
	 * true.
	 */
	private HashMap<Integer,ArrayList<PS_Link>> linkMap;
	/**
	 * Pages are processed in the order pageReady received them. Each is removed before it is
	 * processed, so a page whose insertion throws is not retried.
	 */
	private ArrayList<Integer> pageQueue = new ArrayList<Integer>();
	/**
	 * Stops processNextPage from starting a second page while one is in progress.
	 */
	private boolean isRunning = false;
	
	private String customColour;
	private String customTransparency;
	
	public PS_LinkLoader(Context context, String eid, PDFDoc doc){
		super();
		this.context = context;
		this.eid = eid;
		this.doc = doc;
		init();
		
		customColour = context.getString(R.color.reader_customLinkColour);
		customTransparency = context.getString(R.string.reader_customTransparency);
	}
	
	/**
	 * The finished callback hands the result string to parseXml; a cancelled request leaves
	 * isReady false, so queued pages are never processed.
	 */
	private void init(){
		//Create http request
		new PS_HttpRetriever(context,  LINK_URL + eid, new PS_HttpRetriever.HttpRetrieverListener() {
			@Override
			public void finished(String result) {
				parseXml(result);
			}
			@Override
			public void cancelled() {}
		}).execute();
	}
	
	/**
	 * Pages can be queued before the link data arrives; they are held until parseXml sets isReady.
	 */
	public void pageReady(int pnum){
		if(!isFinished){
			pageQueue.add(pnum);
			processNextPage();
		}
	}

	/*
	 * HTTP REQUEST FINISHED
	 */
	protected void parseXml(String xmlStr){
		if(!isFinished){
			PS_XmlParser parser = new PS_XmlParser();
			linkMap = parser.parseLinksResponse(xmlStr);
			isReady = true;
			
			processNextPage();
		}
	}
	
	/**
	 * Recurses after each page, so one call empties the whole queue once the data is ready.
	 * Recursion depth grows with the number of queued pages.
	 */
	protected synchronized void processNextPage(){
		if(isReady && !isRunning && !isFinished && pageQueue.size() > 0){
			isRunning = true;
			
			int thisPage  = pageQueue.remove(0);
			
			// Pages with no entry in linkMap are dequeued without touching the document.
			if(linkMap.get(thisPage) != null){
				try {
					if(doc != null){
						// The document stays locked while this page is modified, and the finally
						// block releases the lock even if an insert throws.
						doc.lock();
						try {
							//Page
							Page page = doc.getPage(thisPage);
						    
						    //Loop through links and insert into page
							ArrayList<PS_Link> links = linkMap.get(thisPage);
							for(PS_Link link : links){
								insertLink(link, page);
							}
						} finally {
						    doc.unlock();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			// Cleared before the recursive call, otherwise the next page would be rejected by the
			// guard.
			isRunning = false;
			processNextPage();
		}
	}

	/**
	 * Link values are percentages of the page size measured from the top, while PDF y runs upward
	 * from the bottom. For example, on an 800-high page, y=10 and h=20 give y1 = (100-30)% = 560
	 * and y2 = 560+160 = 720.
	 */
	protected void insertLink(PS_Link link, Page page){
		
		if(isFinished) {
			return;
		}
		
		try{
				//Page size
				double pageWidth = page.getPageWidth();
			    double pageHeight = page.getPageHeight();
			    
			    //x1/y1
			    double x1 = link.x;
			    // Flips the top edge to a bottom edge: the box's lower side sits y+h percent down
			    // from the top.
			    double y1 = 100 - (link.y + link.h);
			    x1 = (pageWidth/100) * x1;
			    y1 = (pageHeight/100) * y1;

			    //x2/y2
			    double w = (pageWidth/100) * link.w;
			    double h = (pageHeight/100) * link.h;
			    double x2 = x1 + w;
			    double y2 = y1 + h;

			    //Box rect
			    Rect boxRect = new Rect(x1, y1, x2, y2);
			    
			    //Link stroke rect
			    double sx1 = x1 - 5;
			    double sy1 = y1 - 5;
			    double sx2 = x2 + 5;
			    double sy2 = y2 + 5;
			    // The link's clickable area extends 5 units beyond the visible box on every side,
			    // making it easier to hit.
			    Rect strokeRect = new Rect(sx1, sy1, sx2, sy2);

			    //Add link
			    Link linkAnnot = Link.create(doc, strokeRect, Action.createURI(doc, link.url));
			   
			    //Set boarder stroke to 0
			    Annot.BorderStyle borderStyle = linkAnnot.getBorderStyle();
			    // A zero-width border keeps the link annotation itself invisible, so only the
			    // square is seen.
			    borderStyle.setWidth(0);
			    linkAnnot.setBorderStyle(borderStyle);
			    
			    //Add box
			    Square square = Square.create(doc, boxRect);

			    //Set border color stroke to 1
			    borderStyle = square.getBorderStyle();
			    borderStyle.setWidth(1);
			    square.setBorderStyle(borderStyle);

			    // The resource value "#0000" selects each link's own colour. Any other value is
			    // used for every link after its leading '#' is dropped.
			    ColorPt c = null;
			    //Set stroke colour
			    if(customColour.equalsIgnoreCase("#0000")){
			    	c = getColor(link.color);
			    }else{
			    	c = getColor(customColour.substring(1));
			    }
			    
			    // A colour that can't be read leaves the box uncoloured; the link still works
			    if(c != null){
			    	// The 3 is the component count for an RGB colour; the fill uses the same
			    	// colour.
			    	square.setColor(c, 3);

			    	//Set fill colour
			    	square.setInteriorColor(c, 3);
			    }
			    
			    //Set transparency tran
			    square.setOpacity((!customTransparency.equalsIgnoreCase("")) ? Double.parseDouble(customTransparency) :link.tran);

			    //Add Square and link to page
			    page.annotPushBack(square);
			    // The square is pushed before the link, so the link annotation sits above the box.
			    page.annotPushBack(linkAnnot);
			    
			}catch(PDFNetException e){
				e.printStackTrace();
			}
	}
	
	/**
	 * Returns null if the string can't be parsed, and the caller skips colouring in that case.
	 */
	private static ColorPt getColor(String color){
		ColorPt c = null;
		try{
			// Left-pads short hex strings to six digits, e.g. "ff" becomes "0000ff", which gives
			// r=0, g=0, b=1.
			while(color.length() < 6){
				color = "0" + color;
			}
			
		    // The 0–255 channels are divided by 255 to give the 0–1 values ColorPt takes.
		    int colourValue = Color.parseColor("#" + color);
		    double r = Color.red(colourValue)/(double)255;
			double g = Color.green(colourValue)/(double)255;
			double b = Color.blue(colourValue)/(double)255;
		
			c = new ColorPt(r, g, b);
				
		}catch(Exception e){
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * After this, pageReady, parseXml and insertLink all return without doing anything.
	 */
	public void destroy(){
		isFinished = true;
		doc = null;
	}
}

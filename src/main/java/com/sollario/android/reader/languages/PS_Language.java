/*
 * Holds the reader's user-facing text labels as public string fields, each preset to an English
 * default. Constructing an instance parses the raw resource named language with a DOM parser. For
 * each label it copies the text of the first same-named element under the first Language element
 * over the default. The lookups run one after another inside a single try block, so a missing tag
 * or a parse error stops the copying at that point: labels read before it keep the file's text and
 * all later ones keep their defaults. Callers read the fields directly after construction.
 */
package com.sollario.android.reader.languages;

import android.content.Context;
import android.content.res.Resources;

import com.sollario.android.reader.framework.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PS_Language {
	/*
	 * Language values
	 */
	public static final int ENGLISH = 0;
	
	
	
	/*
	 * Default Values
	 */
	public String download = "Download";
	/**
	 * Each default below is replaced in setLanguage by the text of the tag spelled exactly like
	 * the field name, and stays as written when that tag is never reached.
	 */
	public String read = "Read";
	public String refresh = "Refresh";
	public String archive = "Archive";
	public String reader = "Reader";
	public String downloads = "Downloads";
	public String settings = "Settings";
	public String menu = "Menu";
	public String pages = "Pages";
	public String search = "Search";
	public String exit = "Exit";
	public String selectanoption = "Select An Option";
	public String share = "Share";
	public String save = "Save";
	public String selectapage = "Select A Page";
	public String page = "Page";
	public String facebook = "Facebook";
	public String email = "Email";
	public String twitter = "Twitter";
	public String downloadedition = "Download Edition";
	public String downloadpage = "Download Page";
	public String entersearchterm = "Enter search term";
	public String enterpagenumber = "Enter Page Number";
	public String go = "Go";
	public String editions = "Editions";
	public String youhavenosavededitions = "You have no saved editions";
	public String youhavenosavedpages = "You have no saved pages";
	public String storage = "Storage";
	public String changehowinformationisstored = "Change how the information is stored";
	public String feedback = "Feedback";
	public String contactthedeveloper = "Contact the developer with your questions and feedback";
	public String termsandconditions = "Terms and Conditions";
	public String readourtermsandconditions = "Read our terms and conditions";
	public String privacypolicy = "Privacy Policy";
	public String readourprivacypolicy = "Read our privacy policy";
	public String frequentlyaskedquestions = "Frequently Asked Questions";
	public String launchingtodaysedition = "Launching Todays Edition";
	public String loading = "Loading";
	public String listview = "List View";
	public String close = "Close";
	public String pause = "Pause";
	public String cancel = "Cancel";
	public String delete = "Delete";
	public String checkoutthisedition = "Check out this e-edition on your PC, Tablet or Smartphone";
	public String pleasewait = "Please wait";
	public String noemailclient = "No email client found for this feature";
	public String nonetworkconnection = "No network connection";
	public String editionalreadyindownloads = "Edition already in downloads";
	public String editionaddedtodownloadqueue = "Edition added to download queue";
	public String downloadwillberesumed = "Download will be resumed";
	public String pageaddedtodownloads = "Page added to downloads";
	public String pagealreadyindownloads = "Page already in downloads";
	public String pagedeleted = "Page deleted";
	public String deletethisedition = "Delete this Edition";
	public String cancelanddeletethusedition = "Cancel and delete this Edition";
	public String yes = "Yes";
	public String deletethispage = "Delete this Page";
	public String searching = "Searching";
	public String initializing = "Initializing";
	public String back = "Back";
	public String forward = "Forward";
	public String downloading = "Downloading";
	public String paused = "Paused";
	public String resume = "Resume";
	public String queued = "Queued";
	public String subscribermanagement = "Subscriber Management";
	public String password = "Password";
	
	
	/**
	 * These three are declared apart from the block above and are also the last tags read, so any
	 * failure earlier in setLanguage leaves them at these defaults.
	 */
	public String sub_manager = "Subs";
	public String list_of_editions ="List of editions";
	public String list_of_titles = "List of titles";
	/*
	 * Context
	 */
	private Context ctx;
	
	/*
	 * Language Object class
	 * Starts from the default strings and then overrides what it can from the raw language file
	 */
	public PS_Language(Context ctx){
		// The context must be stored before setLanguage runs, because that method reaches the
		// resources through it; a null context makes the constructor throw.
		this.ctx = ctx;
		// Parsing happens synchronously on the constructing thread, once per instance, so each new
		// PS_Language rereads and reparses the resource file.
		setLanguage();
		
	}
	
	private void setLanguage(){
		Resources res = ctx.getResources();
		// The stream is opened outside the try block, so a missing raw resource throws
		// Resources.NotFoundException out of the constructor instead of falling back to defaults.
		InputStream input = res.openRawResource(R.raw.language);
		String text;
		try {
			// The factory is left at its defaults, so the parser is not namespace aware and tags
			// are matched by their literal names.
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// If the file is malformed, parse throws; the catch below then logs it and every label
			// keeps its default.
			Document doc = db.parse(input);
			// getElementsByTagName searches the whole document, so item(0) is the first Language
			// element in document order; if there is none, rootNode is null and the first lookup
			// throws, leaving all defaults.
			Element rootNode = (Element) doc.getElementsByTagName("Language").item(0);
			
			// Each lookup takes the first element with this exact tag at any depth under rootNode;
			// if the tag is absent, item(0) returns null and getTextContent throws, ending the run
			// here. For an element, getTextContent returns its concatenated text, so an empty tag
			// yields an empty string that passes the test and blanks the label.
			text = rootNode.getElementsByTagName("archive").item(0).getTextContent();
			if(text != null) archive = text;
			
			// The order of these lookups decides which labels survive a missing tag: if the back
			// tag were absent, archive would already hold the file's text while back and
			// everything after it keep their defaults.
			text = rootNode.getElementsByTagName("back").item(0).getTextContent();
			if(text != null) back = text;
			
			text = rootNode.getElementsByTagName("cancel").item(0).getTextContent();
			if(text != null) cancel = text;
			
			text = rootNode.getElementsByTagName("cancelanddeletethusedition").item(0).getTextContent();
			if(text != null) cancelanddeletethusedition = text;
			
			text = rootNode.getElementsByTagName("changehowinformationisstored").item(0).getTextContent();
			if(text != null) changehowinformationisstored = text;
			
			text = rootNode.getElementsByTagName("checkoutthisedition").item(0).getTextContent();
			if(text != null) checkoutthisedition = text;
			
			text = rootNode.getElementsByTagName("close").item(0).getTextContent();
			if(text != null) close = text;
			
			text = rootNode.getElementsByTagName("contactthedeveloper").item(0).getTextContent();
			if(text != null) contactthedeveloper = text;
			
			text = rootNode.getElementsByTagName("delete").item(0).getTextContent();
			if(text != null) delete = text;
			
			text = rootNode.getElementsByTagName("deletethisedition").item(0).getTextContent();
			if(text != null) deletethisedition = text;
			
			text = rootNode.getElementsByTagName("deletethispage").item(0).getTextContent();
			if(text != null) deletethispage = text;
			
			text = rootNode.getElementsByTagName("download").item(0).getTextContent();
			if(text != null) download = text;
			
			text = rootNode.getElementsByTagName("downloadedition").item(0).getTextContent();
			if(text != null) downloadedition = text;
			
			text = rootNode.getElementsByTagName("downloading").item(0).getTextContent();
			if(text != null) downloading = text;
			
			text = rootNode.getElementsByTagName("downloadpage").item(0).getTextContent();
			if(text != null) downloadpage = text;
			
			text = rootNode.getElementsByTagName("downloads").item(0).getTextContent();
			if(text != null) downloads = text;
			
			text = rootNode.getElementsByTagName("downloadwillberesumed").item(0).getTextContent();
			if(text != null) downloadwillberesumed = text;
			
			text = rootNode.getElementsByTagName("editionaddedtodownloadqueue").item(0).getTextContent();
			if(text != null) editionaddedtodownloadqueue = text;
			
			text = rootNode.getElementsByTagName("editionalreadyindownloads").item(0).getTextContent();
			if(text != null) editionalreadyindownloads = text;
			
			// Tag names are compared whole, so editionaddedtodownloadqueue or
			// editionalreadyindownloads elements never satisfy this editions lookup.
			text = rootNode.getElementsByTagName("editions").item(0).getTextContent();
			if(text != null) editions = text;
			
			text = rootNode.getElementsByTagName("email").item(0).getTextContent();
			if(text != null) email = text;
			
			text = rootNode.getElementsByTagName("enterpagenumber").item(0).getTextContent();
			if(text != null) enterpagenumber = text;
			
			text = rootNode.getElementsByTagName("entersearchterm").item(0).getTextContent();
			if(text != null) entersearchterm = text;
			
			text = rootNode.getElementsByTagName("exit").item(0).getTextContent();
			if(text != null) exit = text;
			
			text = rootNode.getElementsByTagName("facebook").item(0).getTextContent();
			if(text != null) facebook = text;
			
			text = rootNode.getElementsByTagName("feedback").item(0).getTextContent();
			if(text != null) feedback = text;
			
			text = rootNode.getElementsByTagName("forward").item(0).getTextContent();
			if(text != null) forward = text;
			
			text = rootNode.getElementsByTagName("frequentlyaskedquestions").item(0).getTextContent();
			if(text != null) frequentlyaskedquestions = text;
			
			text = rootNode.getElementsByTagName("go").item(0).getTextContent();
			if(text != null) go = text;
			
			text = rootNode.getElementsByTagName("initializing").item(0).getTextContent();
			if(text != null) initializing = text;
			
			text = rootNode.getElementsByTagName("launchingtodaysedition").item(0).getTextContent();
			if(text != null) launchingtodaysedition = text;
			
			text = rootNode.getElementsByTagName("listview").item(0).getTextContent();
			if(text != null) listview = text;
			
			text = rootNode.getElementsByTagName("loading").item(0).getTextContent();
			if(text != null) loading = text;
			
			text = rootNode.getElementsByTagName("menu").item(0).getTextContent();
			if(text != null) menu = text;
			
			text = rootNode.getElementsByTagName("noemailclient").item(0).getTextContent();
			if(text != null) noemailclient = text;
			
			text = rootNode.getElementsByTagName("nonetworkconnection").item(0).getTextContent();
			if(text != null) nonetworkconnection = text;
			
			// page and pages are separate tags; a pages element never satisfies this lookup, and
			// the pages field is set by its own lookup further down.
			text = rootNode.getElementsByTagName("page").item(0).getTextContent();
			if(text != null) page = text;
			
			text = rootNode.getElementsByTagName("pageaddedtodownloads").item(0).getTextContent();
			if(text != null) pageaddedtodownloads = text;
			
			text = rootNode.getElementsByTagName("pagealreadyindownloads").item(0).getTextContent();
			if(text != null) pagealreadyindownloads = text;
			
			text = rootNode.getElementsByTagName("pagedeleted").item(0).getTextContent();
			if(text != null) pagedeleted = text;
			
			text = rootNode.getElementsByTagName("pages").item(0).getTextContent();
			if(text != null) pages = text;
			
			text = rootNode.getElementsByTagName("password").item(0).getTextContent();
			if(text != null) password = text;
			
			text = rootNode.getElementsByTagName("pause").item(0).getTextContent();
			if(text != null) pause = text;
			
			text = rootNode.getElementsByTagName("paused").item(0).getTextContent();
			if(text != null) paused = text;
			
			text = rootNode.getElementsByTagName("pleasewait").item(0).getTextContent();
			if(text != null) pleasewait = text;
			
			text = rootNode.getElementsByTagName("privacypolicy").item(0).getTextContent();
			if(text != null) privacypolicy = text;
			
			text = rootNode.getElementsByTagName("queued").item(0).getTextContent();
			if(text != null) queued = text;
			
			text = rootNode.getElementsByTagName("read").item(0).getTextContent();
			if(text != null) read = text;
			
			text = rootNode.getElementsByTagName("reader").item(0).getTextContent();
			if(text != null) reader = text;
			
			text = rootNode.getElementsByTagName("readourprivacypolicy").item(0).getTextContent();
			if(text != null) readourprivacypolicy = text;
			
			text = rootNode.getElementsByTagName("readourtermsandconditions").item(0).getTextContent();
			if(text != null) readourtermsandconditions = text;
			
			text = rootNode.getElementsByTagName("refresh").item(0).getTextContent();
			if(text != null) refresh = text;
			
			text = rootNode.getElementsByTagName("resume").item(0).getTextContent();
			if(text != null) resume = text;
			
			text = rootNode.getElementsByTagName("save").item(0).getTextContent();
			if(text != null) save = text;
			
			text = rootNode.getElementsByTagName("search").item(0).getTextContent();
			if(text != null) search = text;
			
			text = rootNode.getElementsByTagName("searching").item(0).getTextContent();
			if(text != null) searching = text;
			
			text = rootNode.getElementsByTagName("selectanoption").item(0).getTextContent();
			if(text != null) selectanoption = text;
			
			text = rootNode.getElementsByTagName("selectapage").item(0).getTextContent();
			if(text != null) selectapage = text;
			
			text = rootNode.getElementsByTagName("settings").item(0).getTextContent();
			// This sets the string label named settings; the search covers only rootNode's
			// descendants, so a settings element outside the Language element is ignored.
			if(text != null) settings = text;
			
			text = rootNode.getElementsByTagName("share").item(0).getTextContent();
			if(text != null) share = text;
			
			text = rootNode.getElementsByTagName("storage").item(0).getTextContent();
			if(text != null) storage = text;
			
			text = rootNode.getElementsByTagName("subscribermanagement").item(0).getTextContent();
			if(text != null) subscribermanagement = text;
			
			text = rootNode.getElementsByTagName("termsandconditions").item(0).getTextContent();
			if(text != null) termsandconditions = text;
			
			text = rootNode.getElementsByTagName("twitter").item(0).getTextContent();
			if(text != null) twitter = text;
			
			text = rootNode.getElementsByTagName("yes").item(0).getTextContent();
			if(text != null) yes = text;
			
			text = rootNode.getElementsByTagName("youhavenosavededitions").item(0).getTextContent();
			if(text != null) youhavenosavededitions = text;
			
			text = rootNode.getElementsByTagName("youhavenosavedpages").item(0).getTextContent();
			if(text != null) youhavenosavedpages = text;
			
			// From here the lookups no longer follow alphabetical order; these three run last, so
			// they are set only if every earlier tag was present.
			text = rootNode.getElementsByTagName("sub_manager").item(0).getTextContent();
			if(text != null) sub_manager = text;
			
			text = rootNode.getElementsByTagName("list_of_editions").item(0).getTextContent();
			if(text != null) list_of_editions = text;
			
			text = rootNode.getElementsByTagName("list_of_titles").item(0).getTextContent();
			// Reaching this point means every tag was found and each label now holds the file's
			// text, possibly empty.
			if(text != null) list_of_titles = text;
		} catch (Exception e) {
			// Any exception, including the NullPointerException from a missing tag or an absent
			// Language element, is only logged; the object is still constructed with whatever
			// labels were set so far.
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, so the resource stream is closed once parsing is
			// done or abandoned.
			try {
				input.close();
			} catch (IOException e) {
				// A failed close is only logged and leaves the labels already assigned unchanged.
				e.printStackTrace();
			}
		}
	}
}

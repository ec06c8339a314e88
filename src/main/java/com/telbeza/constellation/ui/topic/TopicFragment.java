/*
 * Shows one topic of a downloaded title in a WebView and adds reading tools on top of it.
 * onCreateView turns the stored topic URL into a local file URL under the title store, sets up the
 * toolbar, popup view, search bar and elastic menu, then starts the page load. TopicWebViewClient
 * decides what every link does: speak a word, open a web page or media, show a popup, load a local
 * topic or report it locked, or open a note dialog. When a page finishes, onPageFinished records
 * it in history, builds mNotesTitle from the page title and highlights text that has note files.
 * mNotesTitle, mTopicTitle and mTargetId are refreshed on each load and read later by the note
 * dialogs, bookmark menu and database writes.
 */
package com.telbeza.constellation.ui.topic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.HomeActivity;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.data.local.entities.DBTopic;
import com.telbeza.constellation.data.models.HistoryItem;
import com.telbeza.constellation.data.models.ManifestModels.TitleManifest;
import com.telbeza.constellation.repository.SkyscapeTitleAPI;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.models.Topic;
import com.telbeza.constellation.repository.models.TopicItem;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.ui.FragmentHost;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.AppUtils;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.TitleUtils;
import com.telbeza.constellation.viewmodels.TitleViewModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosted by an activity that must implement FragmentHost, because onCreateView casts the activity
 * to it and getTopicFromTopicUrl asks it for the title manager.
 */
public class TopicFragment extends BaseFragment {

  private CustomWebView mTopicView;
  /**
   * Absolute file URL of the topic, produced by getUpdatedTopicUrl with spaces turned into %20. It
   * is also the base for popup anchors and the exact URL that makes a link reload the page.
   */
  private String mTopicUrl;
  private String mAnchor;
  private String mTargetId;
  private TextToSpeech tts;
  /**
   * Shared by all five elastic menu icons. Each branch logs elastic_menu_option_selected with the
   * option's name and then runs its action. exitReveal runs after every branch, so any tap closes
   * the menu, including a tap on an unknown id.
   */
  private View.OnClickListener menuItemClickListener =
      new View.OnClickListener() {
        public void onClick(View view) {
          Bundle bundle;
          int id = view.getId();
          if (id == R.id.notesMenuIcon) {
            bundle = new Bundle();
            bundle.putString("menuOption", "NOTES");
            firebaseAnalytics.logEvent("elastic_menu_option_selected", bundle);
            addOrEditNotes();
          } else if (id == R.id.voiceNotesMenuIcon) {
            bundle = new Bundle();
            bundle.putString("menuOption", "VOICE_NOTE");
            firebaseAnalytics.logEvent("elastic_menu_option_selected", bundle);
            addOrEditVoiceNotes();
          } else if (id == R.id.fontPlusMenuIcon) {
            bundle = new Bundle();
            bundle.putString("menuOption", "FONT_PLUS");
            firebaseAnalytics.logEvent("elastic_menu_option_selected", bundle);
            resizeFont(true);
          } else if (id == R.id.fontMinusMenuIcon) {
            bundle = new Bundle();
            bundle.putString("menuOption", "FONT_MINUS");
            firebaseAnalytics.logEvent("elastic_menu_option_selected", bundle);
            resizeFont(false);
          } else if (id == R.id.searchMenuIcon) {
            bundle = new Bundle();
            bundle.putString("menuOption", "SEARCH");
            firebaseAnalytics.logEvent("elastic_menu_option_selected", bundle);
            // The search icon toggles the find bar. Hiding it also empties the query, which runs
            // findInTopic again through the text watcher.
            if (findView.getVisibility() == View.VISIBLE) {
              findView.setVisibility(View.GONE);
              searchView.setText("");
            } else {
              findView.setVisibility(View.VISIBLE);
            }
          }
          exitReveal();
        }
      };
  private String mTopicTitle; // Toolbar Title
  /**
   * File base name used for this topic's notes. onPageFinished builds it from the toolbar title
   * with slashes, commas and colons turned into underscores, and the note dialogs, menu titles and
   * highlighting all use it.
   */
  private String mNotesTitle; // Notes Title
  /**
   * URL from the last onPageFinished call. getHistoryItem reads it to find which topic is on
   * screen, which may differ from mTopicUrl after in-page navigation.
   */
  private String mLoadedViewUrl;
  /**
   * True while the index-entry popup is on screen. loadURLinPopup uses it to choose between
   * showing and dismissing, and dismissPopUp and the auto-hide task reset it.
   */
  private boolean mIsPopShown;
  private PopupWindow mPopupWindow;
  private RelativeLayout mPopupContainer;
  private CustomWebView mPopupWebView;
  private View mPopupView;
  private Toolbar mToolbar;
  private ProgressBar mediaProgressbar;
  private ImageButton playPauseImageButton;
  private LinearLayout findView;
  private AutoCompleteTextView searchView;
  private MediaPlayer mediaPlayer;
  /**
   * Set from the DBNote and AudioNotes arguments. When true, onPageFinished opens the matching
   * note dialog after every page load.
   */
  private boolean isFromNotes;
  private boolean isFromAudioNotes;
  private CardView elasticMenuCardContainer;
  /**
   * Keeps performBackOperation from popping the back stack a second time if Up is pressed again
   * before the fragment goes away.
   */
  private boolean mIsBackCalled;
  /**
   * Set when a link leads to another local topic that exists. The next onPageFinished logs the
   * unlocked-topic event once and clears the flag.
   */
  private boolean mIsRedirected = false;
  /**
   * Updates the seek bar while audio plays. A cancelled java.util.Timer cannot schedule again, so
   * playMediaURL creates a new one for each clip.
   */
  private Timer timer;
  private LinearLayout mediaPlayerLayout;
  private SeekBar seekBar;
  private FirebaseAnalytics firebaseAnalytics;
  private Context mContext;
  private ImageButton queriousImageButton;
  private WebSettings mWebSettings;
  private FragmentHost mListener;
  private Title currentTitle;

  /**
   * Builds the fragment from loose values; the argument keys here must match what onCreateView
   * reads. This overload stores no TopicItem, so for QA titles getTopicFromTopicUrl builds its
   * Topic from the fragment fields instead.
   */
  public static TopicFragment newInstance(
      String topic_url,
      String topic_title,
      String anchor,
      String target_id,
      boolean isNoteTopic,
      boolean isAudioTopic) {
    TopicFragment topicFragment = new TopicFragment();
    Bundle bundle = new Bundle();
    bundle.putString("topic_url", topic_url);
    bundle.putString("topic_displayName", topic_title);
    bundle.putString("anchor", anchor);
    bundle.putString("target_id", target_id);
    bundle.putBoolean("DBNote", isNoteTopic);
    bundle.putBoolean("AudioNotes", isAudioTopic);
    topicFragment.setArguments(bundle);

    return topicFragment;
  }

  /**
   * Takes the URL, title and target id from the Topic and the anchor from the TopicItem. It also
   * stores the TopicItem as a parcelable, which getTopicFromTopicUrl reads for QA titles.
   */
  public static TopicFragment newInstance(
      Topic topic,
      TopicItem topicItem,
      boolean isNoteTopic,
      boolean isAudioTopic) {
    TopicFragment topicFragment = new TopicFragment();
    Bundle bundle = new Bundle();
    bundle.putString("topic_url", topic.getTopicUrl());
    bundle.putString("topic_displayName", topic.getTopicTitle());
    bundle.putString("anchor", topicItem.getAnchor());
    bundle.putString("target_id", topic.getTargetId());
    bundle.putParcelable("TopicItem", topicItem);
    bundle.putBoolean("DBNote", isNoteTopic);
    bundle.putBoolean("AudioNotes", isAudioTopic);
    topicFragment.setArguments(bundle);

    return topicFragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // Uses the application context, so the TextToSpeech, Toast and database calls made with it are
    // not tied to this activity instance.
    mContext = Objects.requireNonNull(requireActivity()).getApplicationContext();
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Gets the shared TitleViewModel scoped to the activity, so this fragment sees the title the
    // rest of the activity has selected.
    TitleViewModel titleViewModel =
        ViewModelProviders.of(Objects.requireNonNull(getActivity())).get(TitleViewModel.class);
    View view = inflater.inflate(R.layout.fragment_topic, container, false);
    mListener = (FragmentHost) getActivity();
    // currentTitle has to be set before the arguments are read, because getUpdatedTopicUrl and the
    // menu setup read it.
    currentTitle = titleViewModel.getTitle();
    mToolbar = view.findViewById(R.id.topic_toolbar);
    mediaProgressbar = view.findViewById(R.id.mediaProgressbar);
    playPauseImageButton = view.findViewById(R.id.playImageButton);
    mediaPlayerLayout = view.findViewById(R.id.mediaPlayerLayout);
    seekBar = view.findViewById(R.id.seekbar);

    // Runs before mTopicTitle is read from the arguments. The toolbar title is replaced by the
    // page's own title in onPageFinished.
    setupToolBar();
    Bundle bundle = getArguments();
    firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    if (bundle != null) {
      // topic_url must be present, otherwise requireNonNull throws. The result is rebuilt to point
      // into this customer's title store for the current edition.
      mTopicUrl = getUpdatedTopicUrl(Objects.requireNonNull(bundle.getString("topic_url")));
      mAnchor = bundle.getString("anchor");
      mTargetId = bundle.getString("target_id");
      mTopicTitle = bundle.getString("topic_displayName");
      isFromNotes = bundle.getBoolean("DBNote");
      isFromAudioNotes = bundle.getBoolean("AudioNotes");

      // Encodes spaces only after the path is built, so a folder such as "My Titles" becomes
      // "My%20Titles" in the URL the WebView loads.
      if (mTopicUrl.contains(" ")) {
        mTopicUrl = mTopicUrl.replace(" ", "%20");
      }
    }
    // The popup view must exist before the page loads, because links opened by the page can show
    // it at once. setupTopicWebView needs mTopicUrl and mAnchor, which are set above.
    setupPopUpTopicView(inflater, view);
    setupTopicWebView(view);
    setUpSearch(view);
    setupElasticMenu(view);
    incrementTopicsViewedCount();
    // Runs once each time the view is created, so recreating the view counts the topic again.
    checkForBuzzSplashDisplay(currentTitle.getTitleName());
    return view;
  }

  private void incrementTopicsViewedCount() {
    PrefUtils.saveTopicsViewedCount(PrefUtils.getTopicsViewedCount() + 1);
  }

  private String getUpdatedTopicUrl(String topicUrl) {
    String customerId = PrefUtils.getSkyscapeCustomerId();
    String currentEditionToUse = currentTitle.getCurrentEdition();
    String titleStoreFilePath = "file://" + TitleSchemaHelper.getTitleStorePath(mContext, customerId,
        DataManager.isPurchasedUser(currentTitle));

    String url =
        titleStoreFilePath
            + File.separator
            + currentTitle.getProductKey()
            + "."
            + currentEditionToUse
            + ".sample"
            + File.separator
            + "content";
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
      // The stream is opened only to test that the folder exists and is closed right away; nothing
      // is read from it.
      br.close();
    } catch (IOException e) {
      if (currentTitle.getCurrentEditionInAppProductID() != null) {
        String[] componentsArr = currentTitle.getCurrentEditionInAppProductID().split("\\.");
        currentEditionToUse = componentsArr[componentsArr.length - 1];
      }
    }

    boolean isPurchased = true;
    String editionToUse = "";
    if (!DataManager.isPurchasedUser(currentTitle)) {
      editionToUse = currentEditionToUse + ".sample";
      isPurchased = false;
    } else {
      editionToUse = DataManager.getPurchasedEdition(currentTitle);
    }
    String contentPath = "";
    if (topicUrl.contains("file://")) {
      contentPath = topicUrl.substring(topicUrl.indexOf("content"));
    } else {
      contentPath = topicUrl;
    }

    String contentUrl =
        "file://" + TitleSchemaHelper.getTitleStorePath(mContext, customerId, isPurchased)
            + File.separator
            + currentTitle.getProductKey()
            + "."
            + editionToUse
            + File.separator
            + contentPath;
    return contentUrl;
  }

  private void setupElasticMenu(View view) {
    ConstraintLayout elasticMenu = view.findViewById(R.id.elastic_menu);
    ImageButton elasticMenuLauncher = elasticMenu.findViewById(R.id.elasticMenuLauncher);
    elasticMenuCardContainer = elasticMenu.findViewById(R.id.elasticMenuCardContainer);
    ImageButton notesMenuIcon = elasticMenu.findViewById(R.id.notesMenuIcon);
    ImageButton voiceNotesMenuIcon = elasticMenu.findViewById(R.id.voiceNotesMenuIcon);
    ImageButton fontPlusMenuIcon = elasticMenu.findViewById(R.id.fontPlusMenuIcon);
    ImageButton fontMinusMenuIcon = elasticMenu.findViewById(R.id.fontMinusMenuIcon);
    ImageButton searchMenuIcon = elasticMenu.findViewById(R.id.searchMenuIcon);
    queriousImageButton = elasticMenu.findViewById(R.id.querious_image_button);

    // The title's manifest sits in the manifest store as "<productKey>.manifest". Its JSON flag
    // decides whether the querious button is shown.
    String manifest_file_path =
        TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext())
            + File.separator
            + currentTitle.getProductKey()
            + ".manifest";

    try {
      Gson gson = new Gson();
      String content =
          FileUtils.readFile(ConstellationApplication.getAppContext(), manifest_file_path);
      TitleManifest titleManifest = gson.fromJson(content, TitleManifest.class);
      if (titleManifest.isQueriousAIEnabledForTitle()) {
        queriousImageButton.setVisibility(View.VISIBLE);
      } else {
        queriousImageButton.setVisibility(View.GONE);
      }
    } catch (Exception ignored) {
    }

    queriousImageButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Gson gson = new GsonBuilder().create();
            String titleJson = gson.toJson(currentTitle);
            // Customers with the id "anonymous" get a dialog instead of the querious screen.
            // Everyone else opens it with currentTitle serialized to JSON.
            if (!PrefUtils.getSkyscapeCustomerId().equals("anonymous")) {
              launchQuerious(
                  false,
                  titleJson,
                  true
                );
            } else {
              showDialogForAnonymousUser();
            }
          }
        });

    notesMenuIcon.setOnClickListener(menuItemClickListener);
    voiceNotesMenuIcon.setOnClickListener(menuItemClickListener);
    fontPlusMenuIcon.setOnClickListener(menuItemClickListener);
    fontMinusMenuIcon.setOnClickListener(menuItemClickListener);
    searchMenuIcon.setOnClickListener(menuItemClickListener);

    elasticMenuLauncher.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The launcher toggles the menu based on the card's visibility. exitReveal ends with
            // INVISIBLE, so the next tap reveals it again.
            if (elasticMenuCardContainer.getVisibility() == View.VISIBLE) {
              exitReveal();
            } else {
              enterReveal();
            }
          }
        });
  }

  private void setUpSearch(View view) {
    findView = view.findViewById(R.id.findView);
    searchView = view.findViewById(R.id.search_query);
    // Every keystroke runs a new find over the whole page. The next and previous buttons below
    // step through the matches of that find.
    searchView.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            findInTopic(charSequence.toString());
          }

          @Override
          public void afterTextChanged(Editable editable) {}
        });

    ImageButton findNext = view.findViewById(R.id.findNext);
    findNext.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mTopicView.findNext(true);
      }
    });

    ImageButton findPrev = view.findViewById(R.id.findPrevious);
    findPrev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mTopicView.findNext(false);
      }
    });

    ImageButton findClose = view.findViewById(R.id.findClose);
    findClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        findView.setVisibility(View.GONE);
        searchView.setText("");
      }
    });
  }

  /**
   * Only inflates the popup layout here; a PopupWindow is built around it each time loadURLinPopup
   * runs. A tap on the popup content dismisses it while it is shown.
   */
  private void setupPopUpTopicView(LayoutInflater inflater, View parent) {
    mPopupContainer = parent.findViewById(R.id.index_entry_popup_container);
    mPopupView = inflater.inflate(R.layout.popup_webview, null);
    mPopupWebView = mPopupView.findViewById(R.id.webview_popup);
    mPopupView.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            if (mIsPopShown) {
              dismissPopUp();
            }
          }
        });
  }

  private void setupTopicWebView(View view) {
    TopicWebViewClient client = new TopicWebViewClient();
    mTopicView = view.findViewById(R.id.topicView);
    mTopicView.setWebViewClient(client);
    mTopicView.setWebChromeClient(new WebChromeClient());
    // The hardware back key goes back in the page history first. It is consumed only when the
    // WebView can go back, so otherwise the key reaches the fragment manager.
    mTopicView.setOnKeyListener(
        new View.OnKeyListener() {
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
              WebView webView = (WebView) v;
              switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                  if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                  }
                  break;
              }
            }
            return false;
          }
        });

    mWebSettings = mTopicView.getSettings();
    // JavaScript is needed for highlightText, which runs a script in the loaded page. Zoom works
    // by pinch only, because the on-screen zoom buttons are hidden.
    mWebSettings.setJavaScriptEnabled(true);
    mWebSettings.setBuiltInZoomControls(true);
    mWebSettings.setDisplayZoomControls(false);
    // The font size must be set before loadUrl so the first render uses the saved size.
    setTopicWebViewFontSize();

    // The anchor is added to the URL as it is, so it is expected to carry its own "#" prefix.
    if (mAnchor != null) {
      mTopicView.loadUrl(mTopicUrl + mAnchor);

    } else {
      mTopicView.loadUrl(mTopicUrl);
    }
  }

  /**
   * Handles every navigation the topic page starts. Returning true stops the WebView from loading
   * the URL, and false lets it load. Only a local html or htm link whose file exists returns
   * false; all other cases are handled here or ignored.
   */
  private class TopicWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      String reqUrl = request.getUrl().toString();
      // Passes newer request-based callbacks to the String overload, so old and new WebView
      // versions share the same routing.
      return shouldOverrideUrlLoading(view, reqUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String reqUrl) {
      // A link back to the current topic reloads it instead of loading it again.
      if (reqUrl.equals(mTopicUrl)) {

        view.reload();

      } else if (reqUrl.startsWith("pronounce:")) {
        // Takes everything after the first "=" as URL-encoded text. It is decoded, shown in a
        // toast and spoken in US English once the engine reports SUCCESS. A new TextToSpeech is
        // created for each such link.
        final String textToPronounce = reqUrl.substring(reqUrl.indexOf("=") + 1);

        tts =
            new TextToSpeech(
                mContext,
                new TextToSpeech.OnInitListener() {
                  @Override
                  public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                      int result = tts.setLanguage(Locale.US);

                      if (result == TextToSpeech.LANG_MISSING_DATA
                          || result == TextToSpeech.LANG_NOT_SUPPORTED) {

                        Log.e("TTS", "This Language is not supported");
                      } else {
                        String pronunciationText = null;
                        try {
                          pronunciationText = URLDecoder.decode(textToPronounce, "UTF-8");
                          Toast.makeText(mContext, pronunciationText, Toast.LENGTH_SHORT).show();
                          tts.speak(pronunciationText, TextToSpeech.QUEUE_FLUSH, null, null);
                        } catch (UnsupportedEncodingException e) {
                          throw new RuntimeException(e);
                        }
                      }

                    } else {
                      Log.e("TTS", "Initilization Failed!");
                    }
                  }
                });
      } else {
        String targetUrl = reqUrl.trim();
        if (targetUrl.startsWith("http:")
            || targetUrl.startsWith("https:")
            || targetUrl.contains("www")) {
          String externalUrl = targetUrl;
          if (targetUrl.contains("www")) {
            externalUrl = "http://" + targetUrl.substring(targetUrl.indexOf("www"));
          }
          String finalReqUrl = externalUrl;
          getActivity()
              .runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      // Stops the pending load before handing the URL to an external browser, so
                      // the topic page stays on screen.
                      mTopicView.stopLoading();
                      AppUtils.openInExternalBrowser(finalReqUrl);
                    }
                  });
        } else if (targetUrl.startsWith("artinart:")) {
          String filePathName = "";
          if (currentTitle != null) {
            filePathName = TitleUtils.getTitleMediaUrlInfo(currentTitle.getProductKey());
          }
          // Drops the first 18 characters of the link and adds the rest to the title's media
          // location, or uses just the rest when currentTitle is null. The MIME type of the result
          // decides the path: audio plays in the in-page player, and anything else goes to
          // AppUtils.openInExternalMediaApp.
          String url = filePathName + targetUrl.substring(18);
          final String mime = AppUtils.mapToMime(url);
          getActivity()
              .runOnUiThread(
                  new Runnable() {
                    @Override
                    public void run() {
                      mTopicView.stopLoading();
                      mediaProgressbar.setVisibility(View.VISIBLE);
                      if (mime.startsWith("audio")) {
                        playMediaURL(url);
                      } else {
                        AppUtils.openInExternalMediaApp(
                            url,
                            (AppCompatActivity) getActivity(),
                            mime,
                            mediaProgressbar,
                            playPauseImageButton,
                            seekBar,
                            mediaPlayerLayout);
                      }
                    }
                  });

        } else if (targetUrl.startsWith("popup:")) {
          // A "popup:" link with "#" and no htm or html points to an anchor in the current topic.
          // The 6 characters of "popup:" are removed and the rest is added to mTopicUrl, so
          // "popup:#n12" loads mTopicUrl + "#n12". The popup's own client then ignores every link.
          if (targetUrl.contains("#") && !targetUrl.contains("htm") && !targetUrl.contains("html")) {
            String loadURLPath = mTopicUrl + targetUrl.substring(6);
            loadURLinPopup(loadURLPath);
            mPopupWebView.setWebViewClient(
                new WebViewClient() {
                  @Override
                  public boolean shouldOverrideUrlLoading(
                      WebView view, WebResourceRequest request) {
                    return true;
                  }

                  @Override
                  public boolean shouldOverrideUrlLoading(
                      WebView view, String url) {
                    return true;
                  }
                });
          } else if (targetUrl.contains("htm") || targetUrl.contains("html")) {
            String popupurl = targetUrl.substring(6); // popup
            if (popupurl.contains("#")) {
              popupurl = popupurl.substring(0, popupurl.indexOf("#"));
            }

            String replaceString = "..";
            // Relative popup links are resolved against the topic's HTML folder. mTopicUrl is cut
            // just after "HTML" and every ".." is replaced with it, so "../b.htm" becomes
            // ".../content/HTML/b.htm". The fragment after "#" was removed earlier so the file
            // check sees a plain path.
            String searchString = mTopicUrl.substring(0, mTopicUrl.indexOf("HTML") + 4);
            popupurl = popupurl.replace(replaceString, searchString);
            String filePath = popupurl.replace("file://", "");
            boolean fileExits = FileUtils.checkIfExist(filePath);
            if (fileExits) {
              loadURLinPopup(popupurl);
              mPopupWebView.setWebViewClient(
                  new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(
                        WebView view, WebResourceRequest request) {
                      String currentUrl = request.getUrl().toString();
                      return shouldOverrideUrlLoading(view, currentUrl);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String reqUrl) {

                      // Inside a file popup, a link to another html or htm file closes the popup.
                      // If the file exists it loads in the main view and marks it as a redirect;
                      // if not, the topic is handled as locked. Every link returns true, so the
                      // popup itself never navigates.
                      if ((reqUrl != null && reqUrl.contains("html"))
                          || reqUrl.contains("htm")) {

                        String path = reqUrl.replace("file://", "");
                        boolean exists;
                        if (path.contains("#")) {
                          path = path.substring(0, path.indexOf("#"));
                          exists = FileUtils.checkIfExist(path);
                        } else {
                          exists = FileUtils.checkIfExist(path);
                        }
                        if (exists) {
                          dismissPopUp();
                          mTopicView.loadUrl(reqUrl);
                          mIsRedirected = true;
                        } else {
                          dismissPopUp();
                          lockedTopicAction();
                        }
                      }
                      return true;
                    }
                  });
            } else {
              lockedTopicAction();
            }
          }
        } else if (targetUrl.contains("html") || targetUrl.contains("htm")) {

          String filePath = targetUrl.replace("file://", "");
          boolean fileExits;
          if (filePath.contains("#")) {
            filePath = filePath.substring(0, filePath.indexOf("#"));
            fileExits = FileUtils.checkIfExist(filePath);
          } else {
            fileExits = FileUtils.checkIfExist(filePath);
          }
          if (fileExits) {
            mIsRedirected = true;
            return false;
          } else {
            lockedTopicAction();
          }
        } else if (targetUrl.contains("voice_notes:")) {
          addOrEditVoiceNotes();
        } else if (targetUrl.contains("notes:")) {
          addOrEditNotes();
        }
      }
      return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);

      // Stores the loaded URL before the history step, which reads it through getHistoryItem.
      mLoadedViewUrl = url;

      if (view.getTitle() != null) {
        mToolbar.setTitle(view.getTitle());
      }
      // Logs the unlocked-topic event only after a redirect to a local topic, and skips it when
      // the URL contains "nodata" in any letter case. The flag is cleared as long as the page has
      // a title.
      if (mIsRedirected && view.getTitle() != null) {
        if (!url.toLowerCase().contains("nodata"))
          sendAnalyticsToMixpanelForViewedTopic(view.getTitle(), "Unlocked Topic", "viewedUnlockedTopics");
        mIsRedirected = false;
      }

      // Order matters: the history step sets mNotesTitle from the topic title, then the toolbar
      // title replaces it. Highlighting and the note dialogs use this value. If any step throws,
      // the remaining steps are skipped and the trace is printed.
      try {
        addTopicToHistoryTable();
        // For example a title "Aorta: I/II, Notes" becomes "Aorta_ I_II_ Notes", which is then
        // used as a file name.
        mNotesTitle = mToolbar.getTitle().toString().replace(File.separator, "_");
        mNotesTitle = mNotesTitle.replace(",", "_");
        mNotesTitle = mNotesTitle.replace(":", "_");
        checkIfSectionNotesExistAndHighlightSection();
        if (isFromNotes) {
          addOrEditNotes();
        } else if (isFromAudioNotes) {
          addOrEditVoiceNotes();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void findInTopic(String query) {
    mTopicView.findAllAsync(query);
  }

  /**
   * Turns the loaded page into a HistoryItem and refreshes mTargetId, mTopicTitle and mNotesTitle
   * from it. It logs Viewed_Topic as "<title>_<titleId>" and then saves or updates the topic row.
   * The anchor is passed on from the HistoryItem, but getHistoryItem never sets it.
   */
  private void addTopicToHistoryTable() {
    HistoryItem historyItem = getHistoryItem();
    mTargetId = historyItem.getTargetId();
    mTopicTitle = historyItem.getTopicTitle();
    mNotesTitle = historyItem.getTopicTitle();
    AppDatabase database = AppDatabase.getInstance(mContext);
    int titleID = database.titleDao().getTitleId(currentTitle.getProductKey());
    Bundle b = new Bundle();
    b.putString("topicName", mTopicTitle + "_" + titleID);
    firebaseAnalytics.logEvent("Viewed_Topic", b);
    addTopicEntryToDB(
        historyItem.getAnchor(),
        historyItem.getTopicURL(),
        historyItem.getTopicTitle(),
        historyItem.getTargetId(),
        titleID);
  }

  /**
   * Topics are keyed by title. A new title is inserted with the current time and its existing
   * bookmark flag, while a known one only gets a new time stamp. The bookmark lookup uses
   * mTopicTitle, which addTopicToHistoryTable has just set to the same title.
   */
  private void addTopicEntryToDB(
      String anchor, String topicUrl, String topicTitle, String targetId, int titleID) {
    DBTopic topic = AppDatabase.getInstance(getActivity()).topicDao().getTopic(topicTitle);
    if (topic == null) {
      DBTopic newTopic = new DBTopic();
      newTopic.setTopicAnchor(anchor);
      newTopic.setTopicName(topicTitle);
      newTopic.setTopicTargetId(targetId);
      newTopic.setTitleId(titleID);
      newTopic.setTopicUrl(topicUrl);
      boolean isBookmark = AppDatabase.getInstance(getActivity()).topicDao().isTopicBookmark(mTopicTitle);
      newTopic.setBookmark(isBookmark);
      newTopic.setTimeStamp(new Date(System.currentTimeMillis()));
      AppDatabase.getInstance(getActivity()).topicDao().insertAll(newTopic);
    } else {
      topic.setTimeStamp(new Date(System.currentTimeMillis()));
      AppDatabase.getInstance(getActivity()).topicDao().updateTopicData(topic);
    }
  }

  private HistoryItem getHistoryItem() {
    HistoryItem historyItem = null;
    try {
      Topic topic;

      int start = mLoadedViewUrl.indexOf("content");
      String url = mLoadedViewUrl.substring(start);

      String topicPath = url.substring(url.indexOf("/"));
      if (topicPath.contains("#")) {
        topicPath = topicPath.substring(0, topicPath.indexOf("#"));
      }

      if (topicPath.contains("%20")) {
        topicPath = topicPath.replace("%20", " ");
      }

      topic = getTopicFromTopicUrl(topicPath);
      if (topic != null) {
        historyItem = new HistoryItem();
        historyItem.setTargetId(topic.getTargetId());
        historyItem.setTopicTitle(topic.getTopicTitle());
        historyItem.setTopicURL(topic.getTopicUrl());
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return historyItem;
  }

  /**
   * Both branches write the given flag for the row found by mTargetId and mTopicTitle, so those
   * fields must already describe the page on screen.
   */
  private void toggleFavorite(boolean bookmark) {
    if (bookmark) {
      AppDatabase.getInstance(getActivity()).topicDao().updateBookmark(true, mTargetId, mTopicTitle);
    } else {
      AppDatabase.getInstance(getActivity()).topicDao().updateBookmark(false, mTargetId, mTopicTitle);
    }
  }

  private void setTopicWebViewFontSize() {
    int fontSize = PrefUtils.getTopicWebViewFontSize();

    // A stored size of 0 means none has been saved yet. The WebView's default is then saved, so
    // later resizing starts from a real value.
    if (fontSize == 0) {
      fontSize = mWebSettings.getDefaultFontSize();
      PrefUtils.setTopicWebViewFontSize(fontSize);
    }

    mWebSettings.setDefaultFontSize(fontSize);
  }

  /**
   * Up first goes back in the WebView history. Only when there is none does it pop this fragment,
   * and only once.
   */
  private void performBackOperation() {
    if (mTopicView.canGoBack()) {
      mTopicView.goBack();
    } else if (!mIsBackCalled) {
      mIsBackCalled = true;
      Objects.requireNonNull(getParentFragmentManager()).popBackStack();
    }
  }

  /**
   * Changes the saved size by 2 points, saves it, applies it and reloads so the page renders
   * again. Shrinking stops below 10, so 10 becomes 8 and any smaller size stays as it is. Growing
   * has no upper limit.
   */
  private void resizeFont(boolean resizeType) {
    int fontSize = PrefUtils.getTopicWebViewFontSize();
    if (resizeType) {
      fontSize = fontSize + 2;
    } else {
      if (fontSize >= 10) {
        fontSize = fontSize - 2;
      }
    }
    PrefUtils.setTopicWebViewFontSize(fontSize);
    mWebSettings.setDefaultFontSize(fontSize);
    mTopicView.reload();
  }

  /**
   * Any dialog already showing under the "dialog" tag is removed in the same transaction, so only
   * one note dialog is shown at a time. The transaction is added to the back stack so Back closes
   * the dialog. The dialog receives mNotesTitle as notes_title.
   */
  private void addOrEditNotes() {
    Bundle args = new Bundle();
    args.putString("notes_title", mNotesTitle);

    FragmentTransaction ft = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
    Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);
    DialogFragment popUpFragment = new NotesPopUpFragment();
    popUpFragment.setArguments(args);
    popUpFragment.show(ft, "dialog");
  }

  /**
   * Works like addOrEditNotes, with the same tag and argument, but opens the audio note dialog.
   */
  private void addOrEditVoiceNotes() {
    Bundle args = new Bundle();
    args.putString("notes_title", mNotesTitle);

    FragmentTransaction ft = Objects.requireNonNull(getParentFragmentManager()).beginTransaction();
    Fragment prev = getParentFragmentManager().findFragmentByTag("dialog");
    if (prev != null) {
      ft.remove(prev);
    }
    ft.addToBackStack(null);
    DialogFragment popUpFragment = new AudioNotesPopUpFragment();
    popUpFragment.setArguments(args);
    popUpFragment.show(ft, "dialog");
  }

  @Override
  public void onResume() {
    super.onResume();
    if (firebaseAnalytics == null) {
      firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }
    // Runs again on each resume, so note files present at that time are highlighted and linked in
    // the page.
    checkIfSectionNotesExistAndHighlightSection();
  }

  private void checkIfSectionNotesExistAndHighlightSection() {
    // The notes folder is found by the app's productUUID string resource, not by currentTitle's
    // product key.
    String productKey = getResources().getString(R.string.productUUID);

    String fileLoc = TitleSchemaHelper.getNotesStorePath(mContext, productKey);
    try {

      // The topic's notes live in the notes directory as files named after mNotesTitle (.txt and
      // .m4a). Each file's base name is searched for in the page and linked to "notes:<name>" or
      // "voice_notes:<name>", which TopicWebViewClient routes back to the note dialogs.
      File dir = new File(fileLoc);
      if (dir.exists()) {
        File[] fileList = dir.listFiles((folder, name) -> name.equals(mNotesTitle + ".txt") || name.equals(mNotesTitle + ".m4a"));
        if (fileList != null && fileList.length != 0) {
          for (File file : fileList) {
            String fileName = file.getName();
            String typeIconUrl = "";
            String color = "#";
            if (fileName.contains(".txt")) {
              fileName = fileName.replace(".txt", "");
              typeIconUrl = "notes:" + fileName;
              // The color resource is masked with 0x00ffffff to drop the alpha byte, so only the
              // RGB hex digits follow "#" in the CSS color.
              color =
                  color
                      + Integer.toHexString(
                          ContextCompat.getColor(mContext, R.color.highlight_notes) & 0x00ffffff);
            } else if (fileName.contains(".m4a")) {
              fileName = fileName.replace(".m4a", "");
              typeIconUrl = "voice_notes:" + fileName;
              color =
                  color
                      + Integer.toHexString(
                          ContextCompat.getColor(mContext, R.color.highlight_voice_notes)
                              & 0x00ffffff);
            } else {
              // files of any other type highlight nothing
              fileName = "";
            }
            String finalFileName = fileName;
            String finalTypeIconUrl = typeIconUrl;
            String finalColor = color;
            highlightText(finalFileName, finalColor, finalTypeIconUrl);
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * HomeActivity's static isDownloadingTitle flag decides the outcome: a long toast while a
   * download runs, otherwise the purchase flow.
   */
  private void lockedTopicAction() {

    if (HomeActivity.isDownloadingTitle)
      Toast.makeText(
              getActivity(),
              mContext.getResources().getString(R.string.msg_download_progress),
              Toast.LENGTH_LONG)
          .show();
    else launchPurchaseScreen();
  }

  /**
   * Each call builds a new focusable, outside-touchable PopupWindow around the shared mPopupView
   * and loads the URL into it. If a popup is already shown, the call dismisses it instead.
   * Otherwise it is shown and a Handler hides it after Constants.INTERVAL_TOPIC_SCREEN_POPUP
   * milliseconds.
   */
  private void loadURLinPopup(final String loadUrl) {
    mPopupWindow = new PopupWindow(mPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
    mPopupWindow.setOutsideTouchable(true);
    mPopupWindow.setFocusable(true);
    mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    mPopupWebView.loadUrl(loadUrl);
    mPopupWindow.setOnDismissListener(
        new PopupWindow.OnDismissListener() {
          @Override
          public void onDismiss() {
            dismissPopUp();
          }
        });
    if (!mIsPopShown) {
      mPopupContainer.setVisibility(View.VISIBLE);
      mPopupWindow.showAtLocation(mPopupView, Gravity.CENTER_HORIZONTAL, 0, -40);
      mIsPopShown = true;
      final Handler handler = new Handler();
      handler.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              mPopupWindow.dismiss();
              mPopupContainer.setVisibility(View.INVISIBLE);
              mIsPopShown = false;
            }
          },
          Constants.INTERVAL_TOPIC_SCREEN_POPUP);
    } else {
      dismissPopUp();
    }
  }

  /**
   * Picks the edition folder like getUpdatedTopicUrl, except that the in-app product id is used
   * when the given path does not exist as a file. Purchased users always use the purchased
   * edition. QA titles build the Topic from the TopicItem argument, or from the current fields if
   * that fails. Other titles are looked up through the host's title manager. Returns null when the
   * host has no title manager.
   */
  private Topic getTopicFromTopicUrl(String path) {
    Topic topic = null;

    SkyscapeTitleAPI titleManager = mListener.getTitleManager();
    String customerId = PrefUtils.getSkyscapeCustomerId();
    String productKey = currentTitle.getProductKey();

    String editionToUse = currentTitle.getCurrentEdition();

    File f = new File(path);
    if (!f.exists() && currentTitle.getCurrentEditionInAppProductID() != null) {
      String[] componentsArr = currentTitle.getCurrentEditionInAppProductID().split("\\.");
      editionToUse = componentsArr[componentsArr.length - 1];
    }

    boolean isPurchased = true;
    String productDirInfo = productKey + "." + editionToUse;
    if (!DataManager.isPurchasedUser(currentTitle)) {
      productDirInfo = productDirInfo + ".sample";
      isPurchased = false;
    } else {
      productDirInfo = productKey + "." + DataManager.getPurchasedEdition(currentTitle);
    }

    if (titleManager != null) {
      if (currentTitle.isQATitle()) {
        try {
          final TopicItem topicItem = getArguments().getParcelable("TopicItem");
          topic = new Topic();
          topic.setTargetId(topicItem.getTargetId());
          topic.setTopicTitle(topicItem.getName());
          // The stored URL is "content" + separator + path, so "/HTML/a.htm" gives
          // "content//HTML/a.htm" when the separator is "/".
          topic.setTopicUrl("content" + File.separator + path);
        } catch (Exception exception) {
          exception.printStackTrace();

          topic = new Topic();
          topic.setTargetId(mTargetId);
          topic.setTopicTitle(mTopicTitle);
          topic.setTopicUrl("content" + File.separator + path);
        }
      } else {
        topic =
            titleManager.getTopicFromTopicUrl(customerId, productDirInfo, path, isPurchased);
      }
    }

    return topic;
  }

  private void launchPurchaseScreen() {
    sendMixpanelEventForTitleInfo(currentTitle.getTitleName(), "Locked Topic");
    launchTitleDetailFragment(false);
  }

  /**
   * Safe to call before any popup exists; it does nothing until loadURLinPopup has created
   * mPopupWindow.
   */
  private void dismissPopUp() {
    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
      mPopupContainer.setVisibility(View.INVISIBLE);
      mIsPopShown = false;
    }
  }

  // Escapes a value for use inside a single-quoted JavaScript string literal.
  private static String escapeForJs(String value) {
    if (value == null) {
      return null;
    }
    // Backslashes are doubled before quotes are escaped; in the other order the backslash added
    // for each quote would be doubled too.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  /**
   * Runs a script in the page that finds each occurrence of name, gives it a background color and
   * wraps it in a link to typeUrl. With window.find, design mode is switched on so execCommand can
   * edit the page, and the selection collapses to its end after each match so the search moves
   * forward. Browsers without window.find use a TextRange loop instead.
   */
  private void highlightText(String name, String color, String typeUrl) {
    String script =
        "var text='"
            + escapeForJs(name)
            + "';"
            + "if (window.find) {"
            + "document.designMode ="
            + "'on';"
            + "var sel = window.getSelection();"
            + "sel.collapse(document.body, 0);"
            + "while (window.find(text)) {"
            + " document.execCommand('HiliteColor', false, '"
            + color
            + "');"
            + " document.execCommand('createLink', true, '"
            + escapeForJs(typeUrl)
            + "');"
            + "sel.collapseToEnd();"
            + "}"
            + "document.designMode = 'off';"
            + "} else if (document.body.createTextRange) { "
            + "var textRange = document.body.createTextRange();"
            + " while (textRange.findText(text)) {"
            + "textRange.execCommand('BackColor', false, '"
            + color
            + "');  textRange.execCommand('createLink', true, '"
            + escapeForJs(typeUrl)
            + "');"
            + "textRange.collapse(false);}}";

    mTopicView.evaluateJavascript("javascript:" + script, null);
  }

  /**
   * The fragment's toolbar becomes the activity's action bar, so the Up arrow arrives here through
   * onOptionsItemSelected as android.R.id.home.
   */
  private void setupToolBar() {
    mToolbar.setTitle(mTopicTitle);
    ((AppCompatActivity) (Objects.requireNonNull(getActivity())))
        .setSupportActionBar(mToolbar);
    ActionBar actionBar = ((AppCompatActivity) (getActivity())).getSupportActionBar();

    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
    // Clears the menu first so the activity's items do not stay next to this fragment's. The
    // star's checked state and icon are read from the bookmark flag for mTopicTitle.
    menu.clear();
    inflater.inflate(R.menu.topic_toolbar_menu, menu);
    MenuItem favorites = menu.findItem(R.id.action_favourites);
    MenuItem search = menu.findItem(R.id.action_search);

    boolean isFavorite = AppDatabase.getInstance(getActivity()).topicDao().isTopicBookmark(mTopicTitle);
    favorites.setChecked(isFavorite);
    if (favorites.isChecked()) {
      favorites.setIcon(getResources().getDrawable(R.drawable.round_star_black_36));
    } else {
      favorites.setIcon(getResources().getDrawable(R.drawable.ic_round_star_border_24px));
    }
    AppUtils.tintMenuIcon(mContext, favorites, R.color.White);
    AppUtils.tintMenuIcon(mContext, search, R.color.White);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {

    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      performBackOperation();
      return true;
    } else if (itemId == R.id.action_search) {
      if (findView.getVisibility() == View.VISIBLE) {
        findView.setVisibility(View.GONE);
        searchView.setText("");
      } else {
        findView.setVisibility(View.VISIBLE);
      }
    } else if (itemId == R.id.action_favourites) {
      // The popup is anchored to the toolbar view that shows the favourites item, found by the
      // item's id in the activity.
      final View v =
          (View) Objects.requireNonNull(requireActivity()).findViewById(R.id.action_favourites);
      showPopupMenu(v, item);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private void showPopupMenu(View v, MenuItem item) {
    PopupMenu popupMenu = new PopupMenu(Objects.requireNonNull(requireActivity()), v);
    popupMenu.inflate(R.menu.favourites_notes_menu);
    updateMenuText(popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(popupMenuListener(item));
    popupMenu.show();
  }

  /**
   * The bookmark entry toggles the star item it was opened from. The note entries open the same
   * dialogs as the elastic menu.
   */
  private PopupMenu.OnMenuItemClickListener popupMenuListener(final MenuItem mainitem) {

    return new PopupMenu.OnMenuItemClickListener() {
      public boolean onMenuItemClick(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.action_bookmark) {
          addToFavourites(mainitem);
          return true;
        } else if (itemId == R.id.action_notes) {
          addOrEditNotes();
          return true;
        } else if (itemId == R.id.action_audio_notes) {
          addOrEditVoiceNotes();
          return true;
        } else {
          return false;
        }
      }
    };
  }

  /**
   * The checked state is flipped first and then written to the database through toggleFavorite.
   * Bookmarked_Page is logged only when a bookmark is added.
   */
  private void addToFavourites(MenuItem mainitem) {
    if (mainitem.isChecked()) {
      mainitem.setIcon(getResources().getDrawable(R.drawable.ic_round_star_border_24px));
      mainitem.setChecked(false);
    } else {
      mainitem.setIcon(getResources().getDrawable(R.drawable.round_star_black_36));
      mainitem.setChecked(true);
      AppDatabase database = AppDatabase.getInstance(mContext);
      int titleID = database.titleDao().getTitleId(currentTitle.getProductKey());
      Bundle b = new Bundle();
      b.putString("topicName", mTopicTitle + "_" + titleID);
      firebaseAnalytics.logEvent("Bookmarked_Page", b);
    }
    AppUtils.tintMenuIcon(mContext, mainitem, R.color.White);

    toggleFavorite(mainitem.isChecked());
  }

  /**
   * Titles are chosen when the popup opens, from the bookmark row and from whether
   * "<mNotesTitle>.m4a" and ".txt" exist in the notes folder.
   */
  private void updateMenuText(final Menu menu) {

    boolean isFavorite = AppDatabase.getInstance(getActivity()).topicDao().isTopicBookmark(mTopicTitle);
    if (isFavorite) {
      menu.findItem(R.id.action_bookmark).setTitle("Remove From Bookmark");
    } else {
      menu.findItem(R.id.action_bookmark).setTitle("Add To Bookmark");
    }

    String productKey = getResources().getString(R.string.productUUID);

    String fileLoc = TitleSchemaHelper.getNotesStorePath(mContext, productKey) +
        File.separator + mNotesTitle + ".m4a";
    String fileTextLoc = TitleSchemaHelper.getNotesStorePath(mContext, productKey) +
        File.separator + mNotesTitle + ".txt";

    if (FileUtils.checkIfExist(fileLoc)) {
      menu.findItem(R.id.action_audio_notes).setTitle("Edit Audio Note");
    } else {
      menu.findItem(R.id.action_audio_notes).setTitle("Add Audio Note");
    }
    if (FileUtils.checkIfExist(fileTextLoc)) {
      menu.findItem(R.id.action_notes).setTitle("Edit Note");
    } else {
      menu.findItem(R.id.action_notes).setTitle("Add Note");
    }
  }

  /**
   * Grows the menu card as a circle from its center. For a 200 by 100 card the center is (100, 50)
   * and the radius grows from 0 to 100. The card must be visible when the animation starts, and
   * the Opened_Menu event is logged first.
   */
  private void enterReveal() {
    if (firebaseAnalytics == null) {
      firebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
    }
    Bundle bundle = new Bundle();
    bundle.putString("accessedFrom", "TopicScreen_" + currentTitle.getTitleId());
    firebaseAnalytics.logEvent("Opened_Menu", bundle);
    // previously invisible view
    final View myView = elasticMenuCardContainer;
    // get the center for the clipping circle
    int cx = myView.getMeasuredWidth() / 2;
    int cy = myView.getMeasuredHeight() / 2;
    // get the final radius for the clipping circle

    int finalRadius = (Math.max(myView.getWidth(), myView.getHeight())) / 2;
    // create the animator for this view (the start radius is zero)
    Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, finalRadius);
    // make the view visible and start the animation
    myView.setVisibility(View.VISIBLE);

    anim.start();
  }

  /**
   * Shrinks the card from half its width to nothing around its center, and sets it to INVISIBLE
   * only when the animation ends, so it stays visible while it shrinks.
   */
  private void exitReveal() {
    // previously visible view
    final View myView = elasticMenuCardContainer;
    // get the center for the clipping circle
    int cx = myView.getMeasuredWidth() / 2;
    int cy = myView.getMeasuredHeight() / 2;
    // get the initial radius for the clipping circle
    int initialRadius = myView.getWidth() / 2;
    // create the animation (the final radius is zero)
    Animator anim =
        ViewAnimationUtils.createCircularReveal(myView, cx, cy, initialRadius, 0);
    // make the view invisible when the animation is done
    anim.addListener(
        new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            myView.setVisibility(View.INVISIBLE);
          }
        });
    // start the animation
    anim.start();
  }

  /**
   * Cancels any previous timer and releases any previous player, so only one clip plays at a time.
   * Playback is set up as music, and the clip is prepared and started on this thread. An
   * IOException only prints the trace.
   */
  public void playMediaURL(String playUrl) {
    if (timer != null) {
      timer.cancel();
    }
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaPlayer = new MediaPlayer();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      mediaPlayer.setAudioAttributes(
          new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
    } else {
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }
    timer = new Timer();
    mediaPlayer.setOnPreparedListener(
        new MediaPlayer.OnPreparedListener() {
          @Override
          public void onPrepared(MediaPlayer mp) {
            mediaPlayerLayout.setVisibility(View.VISIBLE);
            playPauseImageButton.setImageResource(R.drawable.ic_baseline_stop_24px);
            seekBar.setMax(mp.getDuration());
            if (mediaProgressbar != null) {
              mediaProgressbar.setVisibility(View.GONE);
            }
          }
        });

    mediaPlayer.setOnCompletionListener(
        new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mediaPlayer) {
            if (mediaPlayerLayout != null) {
              mediaPlayerLayout.setVisibility(View.GONE);
            }
            timer.cancel();
          }
        });

    // Updates the seek bar every 100 ms, starting 100 ms after scheduling, from the current
    // playback position. The bar's maximum is the clip's duration, set in onPrepared.
    timer.scheduleAtFixedRate(
        new TimerTask() {
          @Override
          public void run() {
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
          }
        },
        100,
        100);
    // Returning true consumes every touch, so the seek bar only shows progress and cannot be
    // dragged.
    seekBar.setOnTouchListener(
        new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            return true; // no touch allowed
          }
        });

    playPauseImageButton.setOnClickListener(
        new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            // The button only stops playback: it pauses, hides the player bar and cancels the
            // timer. Nothing here starts playback again.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
              // To Stop media play
              mediaPlayer.pause();
              mediaPlayerLayout.setVisibility(View.GONE);
              timer.cancel();
            }
          }
        });

    try {
      mediaPlayer.setDataSource(playUrl);
      mediaPlayer.prepare();
      mediaPlayer.start();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pauses audio and stops the timer when the fragment leaves the foreground. Playback is not
    // resumed automatically; a new media link starts a new player and timer.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
    if (timer != null) {
      timer.cancel();
    }
  }
}

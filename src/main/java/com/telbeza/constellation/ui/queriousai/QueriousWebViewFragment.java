/*
 * Hosts an assistant web page in a WebView and limits how many queries a user who has not bought
 * the title may send, using a counter kept in preferences per user and product. onCreateView reads
 * the arguments, builds the page URL (a home launch or a launch for one title), enables
 * JavaScript, registers the bridge object and loads the page. When the page finishes loading, a
 * WebViewClient injects either the "key.edition" ids of the downloaded titles (home launch) or the
 * title's topic list read from local storage. Each query the page reports lowers the counter; once
 * it reaches zero, the purchase dialog appears on the next query and on each resume.
 */
package com.telbeza.constellation.ui.queriousai;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.DataManager;
import com.telbeza.constellation.data.local.database.AppDatabase;
import com.telbeza.constellation.repository.models.Title;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.BaseFragment;
import com.telbeza.constellation.util.ConnectionDetector;
import com.telbeza.constellation.util.Constants;
import com.telbeza.constellation.util.PrefUtils;
import com.telbeza.constellation.util.TitleUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class QueriousWebViewFragment extends BaseFragment {

    String TAG = QueriousWebViewFragment.class.getSimpleName();
    String QUERIOUS_URL = "https://assistant.example?title_source=sml";

    WebView queriousWebView;

    Title currentTitle;
    String userId;

    boolean isLaunchFromHome = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_querious_web_view, container, false);
        // Defaults to a home launch when the flag is absent. The arguments bundle is required;
        // "titleForQuerious" is null for a home launch, which counts no attempts.
        isLaunchFromHome = getArguments().getBoolean("isLaunchFromHome",true);

        // Gson returns null for a null string, so currentTitle is null on a home launch. send()
        // and onResume then return at once, so attempts are counted only when the fragment is
        // launched for a title.
        String titleJson = getArguments().getString("titleForQuerious");
        currentTitle= new Gson().fromJson(titleJson, Title.class);
        userId = PrefUtils.getSkyscapeCustomerId();
        // The home URL keeps its base query and gains the user id. A title launch replaces the
        // whole URL, so the title argument must be present whenever isLaunchFromHome is false. For
        // example, product key "ABC" and edition "3" give product_id ABC.3.
        QUERIOUS_URL = QUERIOUS_URL+"&user_id="+userId;
        if(!isLaunchFromHome){
            QUERIOUS_URL = "https://assistant.example/?product_id=" + currentTitle.getProductKey()+"."+ currentTitle.getCurrentEdition()+"&title_source=Lonestar&user_id="+userId;
        }

        queriousWebView = root.findViewById(R.id.queriousWebView);
        // JavaScript must be on for the bridge and for the injected calls in onPageFinished to
        // run. DOM storage lets the page use localStorage and sessionStorage.
        queriousWebView.getSettings().setJavaScriptEnabled(true);
        queriousWebView.getSettings().setDomStorageEnabled(true);

        QueriousWebAppInterface qwai = new QueriousWebAppInterface();
        // The page's script reaches onQuerySent through the global name "QueriousJSInterface". The
        // listener is attached before loadUrl runs, so it is in place before the page can call it.
        queriousWebView.addJavascriptInterface(qwai, "QueriousJSInterface");
        qwai.setQueriousEventListener(new QueriousWebAppInterface.QueriousEventListener() {
            @Override
            public void send() {
                // This runs on the WebView's JavaScript bridge thread, not the UI thread. That is
                // why showDismissDialog posts the dialog with runOnUiThread.
                if (currentTitle == null)
                    return;
                boolean isPurchasedUser = DataManager.isPurchasedUser(currentTitle);
                // The key joins user id and product key, for example "42_ABC", so each user has a
                // separate count per product. The same key is written at 109 and read in onResume.
                int queriousAttempts = PrefUtils.getQueriousAttempts(userId+"_"+currentTitle.getProductKey());

                // Purchased users are never counted. At zero the dialog appears. A positive count
                // is lowered by one and saved, so 3 becomes 2, and a negative count is left alone.
                // The query that takes the count from 1 to 0 shows no dialog; the next query or
                // the next resume does.
                if (!isPurchasedUser) {
                    if (queriousAttempts == 0) {
                        showDismissDialog();
                    } else if (queriousAttempts > 0) {
                        queriousAttempts = queriousAttempts - 1;
                        PrefUtils.setQueriousAttemps(userId+"_"+currentTitle.getProductKey(), queriousAttempts);

                    }
                }
            }
        });


        queriousWebView.setWebViewClient(new WebViewClient() {
          @Override
          public void onPageFinished(WebView view, String url) {
              super.onPageFinished(view, url);
              // This also runs for the about:blank load that onReceivedError starts, so injection
              // is attempted on the blank page as well.
              if(isLaunchFromHome){
                ArrayList<String> documentIdWithVersion = getDocumentIdWithVersion();
                injectDocumentIdList(documentIdWithVersion);}
              else{
                  // getTopicList returns null when the file is missing or cannot be read. The
                  // JSONObject constructor in injectTopicListToQueriousPage then throws, the
                  // exception is caught, and nothing is injected.
                  String topicListJson = getTopicList(currentTitle);
                  injectTopicListToQueriousPage(topicListJson);
              }

          }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images or scripts get only the default
                // handling. Only a main-frame failure blanks the page and shows a message.
                if (!request.isForMainFrame()) {
                    super.onReceivedError(view, request, error);
                    return;
                }

                // Loading about:blank replaces the WebView's built-in error page.
                queriousWebView.loadUrl("about:blank");
                // The message depends on connectivity: a check-your-internet hint when offline,
                // and a generic load-failure message otherwise.
                if (!ConnectionDetector.isConnected())
                    Toast.makeText(getContext(), getString(R.string.message_check_internet), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(getContext(), getString(R.string.querious_webview_url_failed_message), Toast.LENGTH_LONG).show();

                Log.e(TAG, " Error occurred while loading Url: " + view.getUrl() + ", error:" + error.getDescription());
                super.onReceivedError(view, request, error);
            }
        });

        queriousWebView.loadUrl(QUERIOUS_URL);
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Keeps only titles whose product key and edition are non-null and whose stored download
     * status equals Constants.DOWNLOADED. Both parts are trimmed and joined by a dot, so " ABC "
     * and "3 " give "ABC.3". It returns an empty list when not launched from home or when there
     * are no titles.
     */
    ArrayList<String> getDocumentIdWithVersion(){
        ArrayList<String > documentIdWithVersionList = new ArrayList<>();
        if(isLaunchFromHome){
            ArrayList<Title> titles = TitleUtils.getTitles();
            if(titles!=null)
            for(Title title : titles){
                if(title!=null) {
                    if (title.getProductKey() != null)
                        if (AppDatabase.getInstance(getContext()).titleDao().getTitleDownloadedStatus(title.getProductKey()) == Constants.DOWNLOADED)
                            if (title.getCurrentEdition() != null)
                                documentIdWithVersionList.add(title.getProductKey().trim() + "." + title.getCurrentEdition().trim());
                }
            }
        }
        System.out.println("documentIdWithVersionList : "+documentIdWithVersionList);
        return documentIdWithVersionList;
    }



    void injectDocumentIdList(ArrayList<String> list) {
        try {
            Gson gson = new Gson();
            // Gson writes the list as a JSON array, for example ["ABC.3","XYZ.1"]. The array is
            // placed into the call as a JavaScript array literal. An empty list passes [].
            String json = gson.toJson(list); //converting arraylist list to json string
            Log.d(TAG, "injectDocumentIdList json : " + json);
            // passing the id list to the page's js function
            String javascript = "javascript: inject_titleId_list(" + json + ");";
            queriousWebView.evaluateJavascript(javascript,null);
        }catch(Exception e){
            Log.e(TAG, "injectDocumentIdList: Exception caught",e );
        }
    }

    /**
     * Returns the topic list json from local storage
     *
     * @return - topicList json string
     */
    private String getTopicList(Title title) {

        String filePath;
        String edition;
        File file=null;
        String topicListJson=null;
        try {
            // The store root depends on whether the title is purchased, so purchased and sample
            // content are read from different roots.
            String contentPath= TitleSchemaHelper.getTitleStorePath(getContext(), PrefUtils.getSkyscapeCustomerId(), DataManager.isPurchasedUser(title));
            String defaultEdition =  title.getProductKey() + "." + title.getCurrentEdition() + ".sample";
            // A purchased title uses its purchased edition, for example "ABC.5". Otherwise the
            // sample folder is used: key ABC with current edition 3 gives
            // ".../ABC.3.sample/meta/tlist.json".
            if (DataManager.isPurchasedUser(title)) {
                edition = title.getProductKey() + "." + DataManager.getPurchasedEdition(title);
            } else {
                edition = defaultEdition;
            }
            filePath = contentPath + File.separator+edition + File.separator + "meta" + File.separator + "tlist.json";
            Log.d(TAG, "getTopicListJson filePath: " + filePath);
            file = new File(filePath);
            // A missing file, or any exception while building the path or reading, leaves the
            // result null.
            if(file.exists()){
                topicListJson = FileUtils.readFile(getContext(), file.getAbsolutePath());
            }

        } catch (Exception e) {
            Log.e(TAG,"Error : "+e.getLocalizedMessage());
        }
        return topicListJson;
    }

    public void injectTopicListToQueriousPage(String data) {
        try {
            // Parsing first means the text must be a single JSON object. A null value, an array or
            // malformed text throws, the exception is caught, and nothing is sent to the page.
            JSONObject obj = new JSONObject(data);
            // the page takes the json as a string argument, so it is quoted and escaped
            String javascript = "javascript: inject_title_list(" + JSONObject.quote(obj.toString()) + ")";
            queriousWebView.evaluateJavascript(javascript,null);
        } catch (Exception e) {

        }
    }

    /**
     * Runs both from send() on the bridge thread and from onResume. The dialog cannot be
     * cancelled, so the user must choose a button. Both buttons leave this screen by popping the
     * back stack. Purchase then also opens the title detail screen through
     * launchTitleDetailFragment(false). If the fragment is detached, the getContext or getActivity
     * calls fail and the catch drops the dialog.
     */
    public void showDismissDialog(){
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            alertDialog.setTitle("Free limits exceeds!");

            alertDialog.setMessage("You have exceeded the number of free attempts. Please purchase this product to avail this feature.");
            alertDialog.setCancelable(false);

            alertDialog.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getParentFragmentManager().popBackStack();
                    dialog.cancel();
                }
            });
            alertDialog.setPositiveButton(getResources().getString(R.string.label_purchase), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getParentFragmentManager().popBackStack();
                    dialog.cancel();
                    launchTitleDetailFragment(false);
                }
            });
            // The builder is filled on the calling thread, but show() is posted to the UI thread
            // because send() does not run there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alertDialog.show();
                }
            });
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a home launch there is no title and so no counter, and the dialog is never shown.
        if (currentTitle == null)
            return;
        int queriousAttempts = PrefUtils.getQueriousAttempts(userId+"_"+currentTitle.getProductKey());

        // A non-purchased user whose counter is zero sees the dialog each time the fragment
        // resumes, even before sending a query.
        if(!DataManager.isPurchasedUser(currentTitle)){
            if(queriousAttempts==0)
                showDismissDialog();
        }
    }
}

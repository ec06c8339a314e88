/*
 * Builds an About screen with the app name, the version shown as versionName(versionCode), a
 * rounded logo and marketing HTML. The HTML is taken from the stored title manifest JSON and falls
 * back to a default text. onCreateView fills the views, loads the HTML into a web view and
 * installs the header toolbar as the activity's action bar. The toolbar's up arrow then reaches
 * onOptionsItemSelected, which pops the back stack.
 */
package com.telbeza.constellation.ui.about;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.telbeza.constellation.ConstellationApplication;
import com.telbeza.constellation.R;
import com.telbeza.constellation.data.models.AboutItem;
import com.telbeza.constellation.data.models.BundleJsonModels.MainJsonData;
import com.telbeza.constellation.repository.utils.FileUtils;
import com.telbeza.constellation.repository.utils.TitleSchemaHelper;
import com.telbeza.constellation.ui.view.CustomWebView;
import com.telbeza.constellation.util.BitmapOperations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AboutFragment extends Fragment {
    TextView appNameTitle,appNameInformation,appVersionTitle,
            appVersionInformation,appInformationTitle;
    CustomWebView appInformation ;
    private Context context;
    private Toolbar mToolbar;
    private RecyclerView appInfoList;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the up arrow's android.R.id.home selection is delivered to
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        context = getActivity().getApplicationContext();

        appNameTitle = (TextView) view.findViewById(R.id.app_name_title);
        appNameTitle.setText("App Name");
        appNameInformation = (TextView) view.findViewById(R.id.app_name_info);
        appNameInformation.setText(context.getResources().getString(R.string.app_name));

        appVersionTitle =(TextView) view.findViewById(R.id.app_version_title);
        appVersionTitle.setText("App Version");
        appVersionInformation=(TextView) view.findViewById(R.id.app_version_info);
        try {
            // Shows the name and then the code in parentheses, e.g. versionName 2.1 and
            // versionCode 45 give 2.1(45); if the package lookup fails, the text keeps its layout
            // default.
            appVersionInformation.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName +"("+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode+")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appInformationTitle = (TextView) view.findViewById(R.id.app_information_title);
        appInformationTitle.setText("App Information");
        appInformation =(CustomWebView) view.findViewById(R.id.app_information);
        // The marketing text is loaded as HTML, so markup from the manifest is rendered rather
        // than shown as plain text.
        appInformation.loadData(getMarketingInformation(), "text/html", "utf-8");

        //setup toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.header_skyscape_toolbar);
        // Must follow the toolbar lookup, since setupToolbar hands mToolbar to the activity.
        setupToolbar();

        //set App Logo
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.home_logo);
        // The decoded home logo gets rounded corners with a radius of 20 before it is placed in
        // the header image.
        Drawable roudedDrawableFromBitmap = BitmapOperations.getRoudedDrawableFromBitmap(context, bitmap, 20.0F);
        ((ImageView) view.findViewById(R.id.imgHeader)).setImageDrawable(roudedDrawableFromBitmap);

        // The same three values are also collected as AboutItem entries; an exception while
        // building them stops at that item and is only printed.
        ArrayList<AboutItem> appInfoItems = new ArrayList<>();

        try {
            AboutItem appName = new AboutItem("App Name",context.getResources().getString(R.string.app_name));
            appInfoItems.add(appName);
            AboutItem appVersion = new AboutItem("App Version",context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            appInfoItems.add(appVersion);
            AboutItem appMarketingInformation = new AboutItem("App Information",getMarketingInformation());
            appInfoItems.add(appMarketingInformation);

        } catch (Exception e) {
            e.printStackTrace();
        }



        return  view;
    }
    /**
     * Reads <manifest store path>/<product_key_name>.json, parses it as MainJsonData and returns
     * info.appMarketingInfo. A file that is missing (before the first sync) or unreadable falls back
     * to about_text_default.
     */
    private String getMarketingInformation() {

        // The product key name string is the manifest's file base name, e.g. a key abc gives the
        // path <store path>/abc.json.
        String bundleName = ConstellationApplication.getAppContext().getResources()
                .getString(R.string.product_key_name);
        String jsonFileName = TitleSchemaHelper.getTitleManifestStorePath(ConstellationApplication.getAppContext()) + File.separator + bundleName + ".json";
        // The default is assigned first, so caught failures and missing data below return it
        // unchanged.
        String appInforamation = getResources().getString(R.string.about_text_default);
        try {
            // parsing file contents into MainJsonData
            java.lang.Object json = new Gson().fromJson(FileUtils.readFile(ConstellationApplication.getAppContext(), jsonFileName), MainJsonData.class);
            // Gson returns null for empty content, and the info block can be absent; either case
            // keeps the default.
            if (json != null && ((MainJsonData) json).getInfo() != null) {
                appInforamation = ((MainJsonData) json).getInfo().getAppMarketingInfo();
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return appInforamation;
    }

    private void setupToolbar() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);

        // With the toolbar installed, the action bar shows the home and up affordances that
        // produce android.R.id.home.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        actionBar.setTitle("About");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this screen by popping the fragment back stack and consumes the event;
                // other items go to the default handling.
                getFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

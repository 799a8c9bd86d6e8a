/*
 * Lets the user pick items from six categories (images, videos, music, installed apps, folders
 * under external storage and documents), then stores the picks in static fields and opens
 * fltransjn2. Each category is filled by its own AsyncTask, which reads the media store, package
 * manager or file system on a worker thread and attaches an adapter on the main thread. Images
 * load at creation and the other categories on their tab's first tap. Per-category boolean arrays,
 * indexed like the path lists, record which rows are checked. The send button gathers checked
 * paths and names, sums their sizes, clears all checks and starts the next screen.
 */
package com.zenrozo.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filelist.DocListAdapter;
import app.filelist.FileListAdapter;
import app.filelist.IconListAdapter;
import app.filelist.ImageListAdapter;
import app.filelist.TextListAdapter;
import app.filelist.VideoListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * currentCategory decides which list, label and select-all state are live: 1 images, 2 videos, 3
 * music, 4 apps, 5 files, 6 documents. Tab handlers set it before touching the shared box, because
 * setChecked fires the box listener, which reads currentCategory to choose what to change.
 */
public class fltransjn extends Activity
{
    public ConstraintLayout loadingLayout;
    public TextView typeLabel;
    /**
     * videosState, musicState, appsState, filesState and docsState go 0 (not loaded), 1 (task
     * started), 2 (adapter attached). A tab handler starts a load only at 0, so each media query
     * runs once per instance. imagesReady is just 0 or 1, since the image load starts in onCreate.
     * selectedIndex carries the tapped row into FolderOpenTask, and finishFlag becomes 1 once send
     * has started the next screen.
     */
    public int imagesReady=0, videosState=0, musicState=0, appsState=0, filesState=0, docsState=0, selectedIndex=0, currentCategory=0, finishFlag=0;
    /**
     * Saved select-all state per category, put back into the single shared box whenever that tab
     * or its list shows. The box listener compares against these values to tell a real tap from
     * such a restore.
     */
    public boolean imagesAllChecked=false, videosAllChecked=false, musicAllChecked=false, appsAllChecked=false, filesAllChecked=false, docsAllChecked=false;
    /**
     * Array copies of the lists below, handed to the adapters; index i in each lines up with index
     * i of its check array and its path list.
     */
    public String[] imagePaths, videoPaths, musicNameArray, appNames, docNameArray;
    /**
     * Each Temp list holds cursor rows in query order, oldest first, and its loader copies it back
     * to front into the matching list so the newest item comes first. Music names and paths, and
     * app labels, paths and icons, are appended together, so one index names the same item in each
     * list.
     */
    public ArrayList<String> imagePathList, imagePathTemp, videoPathList, videoPathTemp, musicNames, musicNameTemp, musicPathList, musicPathTemp, appLabels, appPathList;
    public ArrayList<Drawable> appIconList;
    /**
     * Document names and paths, appended in pairs across all document queries and reversed the
     * same way as the media lists.
     */
    public ArrayList<String> docNames, docNameTemp, docPathTemp, docPathList;
    public Drawable[] appIcons;
    /**
     * Results of the send button. Being static, they are reachable as fltransjn.totalBytes and so
     * on from other classes and outlive this instance, which is why onCreate resets them.
     */
    public static long totalBytes=0;
    public static String selectedNames="";
    public static ArrayList<String> selectedPaths=null;
    /**
     * One check flag per row of each category, null until that category has loaded. Being static,
     * other classes can reach them as fltransjn.imageChecked and so on; send sets all of them back
     * to null.
     */
    public static boolean[] musicChecked=null, imageChecked=null, videoChecked=null, appChecked=null, documentChecked=null, fileChecked=null;
    public ListView fileList;
    /**
     * Entries of the folder now shown in the files tab; RootFilesLoadTask and FolderOpenTask
     * replace it wholesale, together with fileChecked.
     */
    public File[] files;
    public Drawable folderIcon;
    public Button docsButton, filesButton, backButton;
    public RecyclerView imageList, videoList, musicList, appList, docList;
    public Button imagesButton, videosButton, musicButton, appsButton;
    public ImageListAdapter imageAdapter; public VideoListAdapter videoAdapter; public TextListAdapter musicAdapter; public IconListAdapter appAdapter; public DocListAdapter docAdapter; public FileListAdapter fileAdapter;
    public WifiManager wifiManager;
    public CheckBox selectAllBox;
    /**
     * Stays null if the service lookup throws; send checks for null before asking about Wi-Fi.
     */
    public ConnectivityManager connectivityManager = null;



    /**
     * Binds views, resets the static hand-off fields, creates the empty lists, starts the image
     * load and wires every tab, the select-all box, folder taps, back and send. Images are the
     * starting tab, so currentCategory is 1 before the image task can finish and restore the box.
     */
    public void onCreate (Bundle saveInstanceState)
    {
        super.onCreate (saveInstanceState);
        // From Android 6.0 the status bar is painted white and SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // switches its icons to dark so they stay visible on it; older versions hide the status
        // bar with full-screen mode.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor (Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);}
        setContentView (R.layout.activity_fltransjn);

        // Statics live as long as the process, so a new instance would otherwise start with picks,
        // sizes and check arrays left over from an earlier one.
        totalBytes=0;
        selectedNames="";
        selectedPaths=null;
        musicChecked=null;
        imageChecked=null;
        videoChecked=null;
        appChecked=null;
        documentChecked=null;
        fileChecked=null;
        loadingLayout=findViewById(R.id.rvplzwt);
        imagesButton=findViewById(R.id.imgs);
        videosButton=findViewById(R.id.vid);
        musicButton=findViewById(R.id.mus);
        appsButton=findViewById(R.id.aps);
        filesButton=findViewById(R.id.fls);
        docsButton=findViewById(R.id.doc);
        Button sendButton=findViewById(R.id.snd);
        typeLabel=findViewById(R.id.typnam);
        wifiManager=(WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            connectivityManager=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        } catch (NullPointerException npe){}
        // Column counts per list are three for images, two for videos and one for music, apps and
        // documents. setHasFixedSize tells RecyclerView that adapter changes don't change the
        // list's own size.
        imageList=findViewById(R.id.ilistview);
        imageList.setHasFixedSize(true);
        GridLayoutManager imagesLayout=new GridLayoutManager(this,3);
        imageList.setLayoutManager(imagesLayout);
        videoList=findViewById(R.id.vlistview);
        videoList.setHasFixedSize(true);
        GridLayoutManager videosLayout=new GridLayoutManager(this,2);
        videoList.setLayoutManager(videosLayout);
        musicList=findViewById(R.id.mlistview);
        musicList.setHasFixedSize(true);
        GridLayoutManager musicLayout=new GridLayoutManager(this,1);
        musicList.setLayoutManager(musicLayout);
        appList=findViewById(R.id.alistview);
        appList.setHasFixedSize(true);
        GridLayoutManager appsLayout=new GridLayoutManager(this,1);
        appList.setLayoutManager(appsLayout);
        fileList=findViewById(R.id.flistview);
        backButton=findViewById(R.id.backbutt);
        docList=findViewById(R.id.dlistview);
        docList.setHasFixedSize(true);
        GridLayoutManager docsLayout=new GridLayoutManager(this,1);
        docList.setLayoutManager(docsLayout);
        selectAllBox=findViewById(R.id.sltall);
        imagePathList=new ArrayList<>();
        imagePathTemp=new ArrayList<>();
        videoPathList=new ArrayList<>();
        videoPathTemp=new ArrayList<>();
        musicNames=new ArrayList<>();
        musicNameTemp=new ArrayList<>();
        musicPathList=new ArrayList<>();
        musicPathTemp=new ArrayList<>();
        appLabels=new ArrayList<>();
        appPathList=new ArrayList<>();
        appIconList=new ArrayList<>();
        docNames=new ArrayList<>();
        docNameTemp=new ArrayList<>();
        docPathTemp=new ArrayList<>();
        docPathList=new ArrayList<>();
        // Created here so send can call clear on it; the reset block above had set it to null.
        selectedPaths=new ArrayList<>();
        currentCategory=1;
        // The box stays hidden until the image adapter is attached, because imageChecked is still
        // null and select-all would have nothing to fill.
        selectAllBox.setVisibility(View.INVISIBLE);
        // The string argument is never read by any of the tasks' doInBackground methods.
        new ImageLoadTask().execute("alex");
        // Passed to every FileListAdapter; loading it after the image task starts is fine, because
        // files tasks only start from a tap.
        folderIcon=getResources().getDrawable(R.drawable.docani);
        finishFlag=0;



        // The images tab needs no loading branch, since its task began in onCreate; the box
        // appears only once imagesReady is 1.
        imagesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    currentCategory=1;
                    typeLabel.setText(getString(R.string.imgs));
                    // Every list is hidden and every tab button dimmed first, then this tab's list
                    // and button are raised, so one list shows at a time.
                    hideLists();
                    resetCategoryButtons();
                    imagesButton.setAlpha(1);
                    imagesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebluebord));
                    imageList.setVisibility(View.VISIBLE);
                    if(imagesReady==1) {selectAllBox.setVisibility(View.VISIBLE); selectAllBox.setChecked(imagesAllChecked);}
                } catch(NullPointerException npe){}
            }
        });



        videosButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    currentCategory=2;
                    typeLabel.setText(getString(R.string.video));
                    // First tap moves the state to 1, hides the box, shows the loading panel and
                    // starts the load; a tap while loading leaves the box hidden, and a tap after
                    // loading restores the saved check. Music, apps, files and documents follow
                    // the same three-way pattern.
                    if(videosState==0) {videosState=1; selectAllBox.setVisibility(View.INVISIBLE); loadingLayout.setVisibility(View.VISIBLE); new VideoLoadTask().execute("alex");}
                    else if(videosState==2) {selectAllBox.setVisibility(View.VISIBLE); selectAllBox.setChecked(videosAllChecked);}
                    hideLists();
                    resetCategoryButtons();
                    videosButton.setAlpha(1);
                    videosButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebluebord));
                    videoList.setVisibility(View.VISIBLE);
                } catch(NullPointerException npe){}
            }
        });



        musicButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    currentCategory=3;
                    typeLabel.setText(getString(R.string.mus));
                    // Audio follows the same 0, 1, 2 state pattern; its list is shown at once and
                    // fills when MusicLoadTask attaches the adapter.
                    if(musicState==0) {musicState=1; selectAllBox.setVisibility(View.INVISIBLE); loadingLayout.setVisibility(View.VISIBLE); new MusicLoadTask().execute("alex");}
                    else if(musicState==2) {selectAllBox.setVisibility(View.VISIBLE); selectAllBox.setChecked(musicAllChecked);}
                    hideLists();
                    resetCategoryButtons();
                    musicButton.setAlpha(1);
                    musicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebluebord));
                    musicList.setVisibility(View.VISIBLE);
                } catch(NullPointerException npe){}
            }
        });



        appsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    currentCategory=4;
                    typeLabel.setText(getString(R.string.aps));
                    // Reading installed packages and their icons can take a while, so the loading
                    // panel covers the empty list until AppLoadTask finishes.
                    if(appsState==0) {appsState=1; selectAllBox.setVisibility(View.INVISIBLE); loadingLayout.setVisibility(View.VISIBLE); new AppLoadTask().execute("alex");}
                    else if(appsState==2) {selectAllBox.setVisibility(View.VISIBLE); selectAllBox.setChecked(appsAllChecked);}
                    hideLists();
                    resetCategoryButtons();
                    appsButton.setAlpha(1);
                    appsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebluebord));
                    appList.setVisibility(View.VISIBLE);
                } catch(NullPointerException npe){}
            }
        });



        filesButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    currentCategory=5;
                    typeLabel.setText(getString(R.string.fls));
                    // Only the first tap lists the storage root; later taps show whatever folder
                    // was last open.
                    if(filesState==0) {filesState=1; selectAllBox.setVisibility(View.INVISIBLE); loadingLayout.setVisibility(View.VISIBLE); new RootFilesLoadTask().execute("alex");}
                    else if(filesState==2) {selectAllBox.setVisibility(View.VISIBLE); selectAllBox.setChecked(filesAllChecked);}
                    hideLists();
                    resetCategoryButtons();
                    filesButton.setAlpha(1);
                    filesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebluebord));
                    // Only the files tab shows and enables the back button; hideLists disables and
                    // hides it for every other tab.
                    fileList.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                    backButton.setEnabled(true);
                } catch(NullPointerException npe){}
            }
        });



        docsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    currentCategory=6;
                    typeLabel.setText(getString(R.string.doc));
                    if(docsState==0) {docsState=1; selectAllBox.setVisibility(View.INVISIBLE); loadingLayout.setVisibility(View.VISIBLE); new DocumentLoadTask().execute("alex");}
                    else if(docsState==2) {selectAllBox.setVisibility(View.VISIBLE); selectAllBox.setChecked(docsAllChecked);}
                    hideLists();
                    resetCategoryButtons();
                    docsButton.setAlpha(1);
                    docsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebluebord));
                    docList.setVisibility(View.VISIBLE);
                } catch(NullPointerException npe){}
            }
        });



        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener ()
        {
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                try
                {
                    // Every flag in the visible category is set to isChecked, then a new adapter is
                    // attached so the rows are bound again. If the category has not loaded, its
                    // array is null and the catch ends the handler. When isChecked is the category's saved
                    // value, the box is only being set back to it as the tab or its list shows,
                    // and the rows keep their own checks.
                    if(currentCategory==1 && isChecked!=imagesAllChecked) {Arrays.fill(imageChecked, isChecked); imageAdapter=new ImageListAdapter(imagePaths); imageList.setAdapter(imageAdapter); imagesAllChecked=isChecked;}
                    else if(currentCategory==2 && isChecked!=videosAllChecked) {Arrays.fill(videoChecked, isChecked); videoAdapter=new VideoListAdapter(videoPaths); videoList.setAdapter(videoAdapter); videosAllChecked=isChecked;}
                    else if(currentCategory==3 && isChecked!=musicAllChecked) {Arrays.fill(musicChecked, isChecked); musicAdapter=new TextListAdapter(musicNameArray); musicList.setAdapter(musicAdapter); musicAllChecked=isChecked;}
                    else if(currentCategory==4 && isChecked!=appsAllChecked) {Arrays.fill(appChecked, isChecked); appAdapter=new IconListAdapter(appNames, appIcons); appList.setAdapter(appAdapter); appsAllChecked=isChecked;}
                    else if(currentCategory==5 && isChecked!=filesAllChecked) {for(int i=0; i<fileChecked.length; i++) {if(files[i].isDirectory()) {fileChecked[i]=false;} else {fileChecked[i]=isChecked;}}
                        // Directories are never checked by select-all: for entries Music (a
                        // folder) and a.txt with isChecked true, the loop above leaves fileChecked
                        // as false, true. A new FileListAdapter is then built over the same files
                        // array.
                        fileAdapter=new FileListAdapter(fltransjn.this, files, folderIcon); fileList.setAdapter(fileAdapter); filesAllChecked=isChecked;}
                    else if(currentCategory==6 && isChecked!=docsAllChecked) {Arrays.fill(documentChecked, isChecked); docAdapter=new DocListAdapter(docNameArray); docList.setAdapter(docAdapter); docsAllChecked=isChecked;}
                } catch(NullPointerException npe){}
            }
        });



        // A tap stores the row index and opens it off the main thread; FolderOpenTask acts only
        // when that row is a directory.
        fileList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick (AdapterView <?> adapterView, final View v, int index, long id)
            {
                selectedIndex=index;
                new FolderOpenTask().execute("alex");
            }
        });



        // Back always returns to the storage root rather than one level up, and the reload makes a
        // fresh fileChecked, so checks made in the current folder are dropped.
        backButton.setOnClickListener(new View.OnClickListener ()
        {
            public void onClick (View view)
            {
                try {
                    new RootFilesLoadTask().execute("alex");
                } catch (NullPointerException npe){}
            }
        });



        sendButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    // Each selected name ends with ψ; the total size and an end marker close the list
                    selectedPaths.clear();
                    selectedNames="";
                    totalBytes=0;
                    // Only the part after the last "/" is kept as the name, so
                    // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg". A path with no "/" gives
                    // lastIndexOf -1 and keeps the whole string. Index i pairs imagePathList with
                    // imageChecked, so both must come from the same load. A list still loading has
                    // no flags yet, and adds nothing.
                    for(int i=0; i<imagePathList.size(); i++) {if(imageChecked!=null && imageChecked[i]) {selectedPaths.add(imagePathList.get(i)); String checkedImageFullPath=imagePathList.get(i); int lastIndexOf=checkedImageFullPath.lastIndexOf("/"); String checkedImageName=checkedImageFullPath.substring(lastIndexOf+1); selectedNames=selectedNames+checkedImageName+"ψ";}}
                    for(int i=0; i<videoPathList.size(); i++) {if(videoChecked!=null && videoChecked[i]) {selectedPaths.add(videoPathList.get(i)); String checkedVideoFullPath=videoPathList.get(i); int lastIndexOf=checkedVideoFullPath.lastIndexOf("/"); String checkedVideoName=checkedVideoFullPath.substring(lastIndexOf+1); selectedNames=selectedNames+checkedVideoName+"ψ";}}
                    for(int i=0; i<musicPathList.size(); i++) {if(musicChecked!=null && musicChecked[i]) {selectedPaths.add(musicPathList.get(i)); String checkedMusicFullPath=musicPathList.get(i); int lastIndexOf=checkedMusicFullPath.lastIndexOf("/"); String checkedMusicName=checkedMusicFullPath.substring(lastIndexOf+1); selectedNames=selectedNames+checkedMusicName+"ψ";}}
                    // Apps are named by their label plus ".apk" instead of their path's last
                    // segment: label Maps with path /data/app/x/base.apk gives Maps.apk.
                    for(int i=0; i<appPathList.size(); i++) {if(appChecked!=null && appChecked[i]) {selectedPaths.add(appPathList.get(i)); String checkedAppName=appLabels.get(i)+".apk"; selectedNames=selectedNames+checkedAppName+"ψ";}}
                    // Files count only from the folder shown now, because opening another folder
                    // replaced files and fileChecked; getAbsolutePath gives the path and getName
                    // the listed name.
                    if(files!=null)
                    {
                        for(int i=0; i<files.length; i++)
                        {
                            if(fileChecked[i])
                            {
                                selectedPaths.add(files[i].getAbsolutePath());
                                String checkedFileName=files[i].getName();
                                selectedNames=selectedNames+checkedFileName+"ψ";
                            }
                        }
                    }
                    for(int i=0; i<docPathList.size(); i++) {if(documentChecked!=null && documentChecked[i]) {selectedPaths.add(docPathList.get(i)); String checkedDocFullPath=docPathList.get(i); int lastIndexOf=checkedDocFullPath.lastIndexOf("/"); String checkedDocName=checkedDocFullPath.substring(lastIndexOf+1); selectedNames=selectedNames+checkedDocName+"ψ";}}
                    // When nothing is checked in any category the user gets a toast, and no state
                    // is cleared.
                    if(selectedPaths.isEmpty()){Toast.makeText(fltransjn.this, getString(R.string.noflslt), Toast.LENGTH_LONG).show();}
                    else
                    {
                        // File.length returns 0 for a path that doesn't exist, so such an entry
                        // adds nothing. With picks a.jpg of 1500 bytes and b.mp4 of 2500,
                        // totalBytes is 4000 and selectedNames ends as
                        // a.jpgψb.mp4ψ4000ψateutemppra.
                        for(int i=0; i<selectedPaths.size(); i++) {File fileForSize=new File(selectedPaths.get(i)); totalBytes=totalBytes+fileForSize.length();}
                        String totalSizeText=String.valueOf(totalBytes);
                        selectedNames=selectedNames+totalSizeText+"ψateutemppra";
                        // Check flags are dropped here, while selectedPaths, selectedNames and
                        // totalBytes stay set.
                        musicChecked=null;
                        imageChecked=null;
                        videoChecked=null;
                        appChecked=null;
                        documentChecked=null;
                        fileChecked=null;
                        // If the Wi-Fi network is connected it is disconnected before the next
                        // screen starts; a null network info lands in the inner catch and the send
                        // goes on.
                        if(connectivityManager!=null) {try {if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {wifiManager.disconnect();}} catch (NullPointerException e){}}
                        // With this set, onResume finishes the activity whenever it comes back to
                        // the front.
                        finishFlag=1;
                        Intent i=new Intent(fltransjn.this, fltransjn2.class);
                        startActivity(i);
                    }
                } catch(NullPointerException npe) {}
            }
        });
    }



    /**
     * Reads image file paths from MediaStore, sorted by DATE_MODIFIED ascending, then reverses
     * them so the newest come first: dates 10, 20, 30 give the order 30, 20, 10. imageChecked gets
     * one false per path in that same order.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try
            {
                String[] colms={MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED};
                Cursor imagesCursor=getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, colms, null, null, MediaStore.Images.Media.DATE_MODIFIED);

                if (imagesCursor!=null && imagesCursor.moveToFirst())
                {
                    do
                    {
                        int dataColumn=imagesCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        String filePath=imagesCursor.getString(dataColumn);
                        // Rows with a null DATA column are skipped, so the list can be shorter
                        // than the cursor.
                        if(filePath!=null)
                        {
                            imagePathTemp.add(filePath);
                        }
                    } while (imagesCursor.moveToNext());
                }
                // Arrays and adapter are built only when a cursor came back; with no cursor
                // imageAdapter stays null, onPostExecute does nothing and imagesReady stays 0.
                if(imagesCursor!=null)
                {
                    imagesCursor.close();
                    for(int i=imagePathTemp.size()-1; i>=0; i--)
                    {
                        imagePathList.add(imagePathTemp.get(i));
                    }
                    imagePaths=imagePathList.toArray(new String[0]);
                    imageChecked=new boolean[imagePaths.length];
                    Arrays.fill(imageChecked, false);
                    imageAdapter=new ImageListAdapter(imagePaths);
                }
            } catch(NullPointerException|ArrayIndexOutOfBoundsException npe){}
            return null;
        }
        /**
         * Runs on the main thread, which is why the adapter built in the background is attached
         * here. The box is made visible whatever tab shows, but its check is restored only when
         * images is the current tab, since the box belongs to that tab.
         */
        protected void onPostExecute (String s)
        {
            if(imageAdapter!=null) {imageList.setAdapter(imageAdapter); loadingLayout.setVisibility(View.INVISIBLE); selectAllBox.setVisibility(View.VISIBLE); imagesReady=1; if(currentCategory==1) {selectAllBox.setChecked(imagesAllChecked);}}
        }
    }



    /**
     * Same cursor walk and reversal as the image load, with two grid columns on screen.
     */
    public class VideoLoadTask extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try
            {
                String[] colms={MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED};
                Cursor videoCursor=getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, colms, null, null, MediaStore.Video.Media.DATE_MODIFIED);

                if(videoCursor!=null && videoCursor.moveToFirst())
                {
                    do
                    {
                        int dataColumn=videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                        String filePath=videoCursor.getString(dataColumn);
                        if(filePath!=null)
                        {
                            videoPathTemp.add(filePath);
                        }
                    } while (videoCursor.moveToNext());
                }
                // Unlike the image load, the arrays and adapter are built even without a cursor,
                // so an empty list still reaches state 2 and shows the box.
                if(videoCursor!=null) {videoCursor.close();}
                for(int i=videoPathTemp.size()-1; i>=0; i--)
                {
                    videoPathList.add(videoPathTemp.get(i));
                }
                videoPaths=videoPathList.toArray(new String[0]);
                videoChecked=new boolean[videoPaths.length];
                Arrays.fill(videoChecked, false);
                videoAdapter=new VideoListAdapter(videoPaths);
            } catch(NullPointerException|ArrayIndexOutOfBoundsException npe){}
            return null;
        }
        protected void onPostExecute (String s)
        {
            if(videoAdapter!=null) {videoList.setAdapter(videoAdapter); loadingLayout.setVisibility(View.INVISIBLE); selectAllBox.setVisibility(View.VISIBLE); videosState=2; if(currentCategory==2) {selectAllBox.setChecked(videosAllChecked);}}
        }
    }



    /**
     * Only rows with IS_MUSIC not zero are read; a row needs both a display name and a path, so
     * the three music arrays keep equal lengths.
     */
    public class MusicLoadTask extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try
            {
                String[] colms={MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED};
                Cursor audioCursor=getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, colms, MediaStore.Audio.AudioColumns.IS_MUSIC+" != 0", null, MediaStore.Audio.Media.DATE_MODIFIED);

                if(audioCursor!=null && audioCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                        int dataColumn=audioCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        String name=audioCursor.getString(nameColumn);
                        String path=audioCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            musicNameTemp.add(name);
                            musicPathTemp.add(path);
                        }
                    } while (audioCursor.moveToNext());
                }
                if(audioCursor!=null){audioCursor.close();}
                // Names and paths are reversed in one loop so musicNames and musicPathList keep
                // the same index for each track.
                for (int i=musicNameTemp.size()-1; i>=0; i--)
                {
                    musicNames.add(musicNameTemp.get(i));
                    musicPathList.add(musicPathTemp.get(i));
                }
                musicNameArray=musicNames.toArray(new String[0]);
                musicChecked=new boolean[musicNameArray.length];
                Arrays.fill(musicChecked, false);
                musicAdapter=new TextListAdapter(musicNameArray);
            } catch(NullPointerException|ArrayIndexOutOfBoundsException npe){}
            return null;
        }
        protected void onPostExecute (String s)
        {
            if(musicAdapter!=null){musicList.setAdapter(musicAdapter); loadingLayout.setVisibility(View.INVISIBLE); selectAllBox.setVisibility(View.VISIBLE); musicState=2; if(currentCategory==3) {selectAllBox.setChecked(musicAllChecked);}}
        }
    }



    /**
     * Builds app labels, icons and source paths from the installed package list, in the order the
     * package manager returns it with no sorting.
     */
    public class AppLoadTask extends AsyncTask <String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try
            {
                // Flags 0 asks for plain PackageInfo without extra sections; applicationInfo is
                // all this loop reads.
                List <PackageInfo> appsList=getPackageManager().getInstalledPackages(0);
                for(int i=0; i<appsList.size(); i++)
                {
                    PackageInfo info=appsList.get(i);
                    if(!isSystemApp(info))
                    {
                        String label=info.applicationInfo.loadLabel(getPackageManager()).toString();
                        String appPath=info.applicationInfo.publicSourceDir;
                        Drawable appIcon=info.applicationInfo.loadIcon(getPackageManager());
                        // All three values must be present before any is added, so appLabels,
                        // appIconList and appPathList always grow together and share indices.
                        if(label!=null && appIcon!=null && appPath!=null)
                        {
                            appLabels.add(label);
                            appIconList.add(appIcon);
                            appPathList.add(appPath);
                        }
                    }
                }
                appNames=appLabels.toArray(new String[0]);
                appIcons=appIconList.toArray(new Drawable[0]);
                appChecked=new boolean[appNames.length];
                Arrays.fill(appChecked, false);
                appAdapter=new IconListAdapter(appNames, appIcons);
            } catch(NullPointerException|ArrayIndexOutOfBoundsException npe){}
            return null;
        }
        protected void onPostExecute (String s)
        {
            if(appAdapter!=null) {appList.setAdapter(appAdapter); loadingLayout.setVisibility(View.INVISIBLE); selectAllBox.setVisibility(View.VISIBLE); appsState=2; if(currentCategory==4) {selectAllBox.setChecked(appsAllChecked);}}
        }
    }



    /**
     * Lists the top level of external storage. listFiles gives no ordering guarantee and returns
     * null when the directory can't be read; then files becomes null, files.length throws, and
     * onPostExecute reattaches whatever adapter was set before.
     */
    public class RootFilesLoadTask extends AsyncTask <String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try
            {
                // Adding "/" to the path gives the same directory, since File drops a trailing
                // separator.
                final File storageRoot=new File(Environment.getExternalStorageDirectory()+"/");
                files=storageRoot.listFiles();
                fileChecked=new boolean[files.length];
                Arrays.fill(fileChecked, false);
                fileAdapter=new FileListAdapter(fltransjn.this, files, folderIcon);
            } catch(NullPointerException npe){}
            catch (ArrayIndexOutOfBoundsException aie){}
            return null;
        }
        protected void onPostExecute (String s)
        {
            if(fileAdapter!=null) {fileList.setAdapter(fileAdapter); loadingLayout.setVisibility(View.INVISIBLE); selectAllBox.setVisibility(View.VISIBLE); filesState=2; if(currentCategory==5) {selectAllBox.setChecked(filesAllChecked);}}
        }
    }



    /**
     * Replaces files with the tapped directory's entries and starts fresh check flags; a tapped
     * plain file changes nothing, and onPostExecute just reattaches the current adapter.
     */
    public class FolderOpenTask extends AsyncTask <String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try
            {
                if(files[selectedIndex].isDirectory())
                {
                    // Entries are copied into a new array of equal length. An unreadable folder
                    // gives null, filesTemp.length throws before files is reassigned, and the
                    // parent's entries stay.
                    File[] filesTemp=files[selectedIndex].listFiles();
                    files=new File[filesTemp.length];
                    for(int i=0; i<files.length; i++){files[i]=filesTemp[i];}
                    fileChecked=new boolean[files.length];
                    Arrays.fill(fileChecked, false);
                    fileAdapter=new FileListAdapter(fltransjn.this, files, folderIcon);
                }
            } catch(NullPointerException npe){}
            catch (ArrayIndexOutOfBoundsException aie){}
            return null;
        }
        protected void onPostExecute (String s)
        {
            if(fileAdapter!=null) {fileList.setAdapter(fileAdapter); loadingLayout.setVisibility(View.INVISIBLE); selectAllBox.setVisibility(View.VISIBLE); filesState=2; if(currentCategory==5) {selectAllBox.setChecked(filesAllChecked);}}
        }
    }



    /**
     * True when the FLAG_SYSTEM bit is set: the AND keeps only that bit, so other flags set
     * alongside it don't change the result.
     */
    public final boolean isSystemApp (PackageInfo packageInfo)
    {
        return ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM)!=0);
    }



    /**
     * Runs one MediaStore Files query per extension, matching MIME_TYPE against the type
     * MimeTypeMap gives for it, in the order txt, pdf, doc, docx, odt, xls, xlsx, ods, ppt, pptx.
     * All results go into the same temp lists and are reversed once at the end.
     */
    public class DocumentLoadTask extends AsyncTask <String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            try
            {
                String[] colms={MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED};
                Cursor docsCursor;

                // Each block repeats the same walk: name and path are added as a pair, rows with
                // either null are skipped, and the cursor is closed before the variable is reused
                // for the next type.
                String[] txtFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("txt")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", txtFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] pdfFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", pdfFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] docFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("doc")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", docFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] docxFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("docx")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", docxFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] odtFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("odt")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", odtFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] xlsFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("xls")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", xlsFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] xlsxFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("xlsx")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", xlsxFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] odsFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("ods")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", odsFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] pptFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("ppt")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", pptFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                String[] pptxFile={MimeTypeMap.getSingleton().getMimeTypeFromExtension("pptx")};
                docsCursor=getContentResolver().query(MediaStore.Files.getContentUri("external"), colms, MediaStore.Files.FileColumns.MIME_TYPE+"=?", pptxFile, MediaStore.MediaColumns.DATE_MODIFIED);
                if(docsCursor!=null && docsCursor.moveToFirst())
                {
                    do
                    {
                        int nameColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                        int dataColumn=docsCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                        String name=docsCursor.getString(nameColumn);
                        String path=docsCursor.getString(dataColumn);
                        if(name!=null && path!=null)
                        {
                            docNameTemp.add(name);
                            docPathTemp.add(path);
                        }
                    } while (docsCursor.moveToNext());
                }
                if(docsCursor!=null) {docsCursor.close();}

                // The reversal spans the combined list, so items are newest first within a type,
                // with types from pptx back to txt: txt at dates 1 and 5 and pdf at 3 give temp
                // t1, t5, p3 and final p3, t5, t1.
                for(int i=docNameTemp.size()-1; i>=0; i--) {docNames.add(docNameTemp.get(i)); docPathList.add(docPathTemp.get(i));}
                docNameArray=docNames.toArray(new String[0]);
                documentChecked=new boolean[docNameArray.length];
                Arrays.fill(documentChecked, false);
                docAdapter=new DocListAdapter(docNameArray);
            } catch(NullPointerException|ArrayIndexOutOfBoundsException npe){}
            return null;
        }
        /**
         * Attaches the document adapter and restores the box only if documents is still the
         * visible tab.
         */
        protected void onPostExecute (String s)
        {
            if(docAdapter!=null){docList.setAdapter(docAdapter); loadingLayout.setVisibility(View.INVISIBLE); selectAllBox.setVisibility(View.VISIBLE); docsState=2; if(currentCategory==6) {selectAllBox.setChecked(docsAllChecked);}}
        }
    }



    /**
     * Hides all six lists and hides and disables the back button; each tab handler calls it before
     * showing its own list.
     */
    public void hideLists()
    {
        imageList.setVisibility(View.INVISIBLE);
        videoList.setVisibility(View.INVISIBLE);
        musicList.setVisibility(View.INVISIBLE);
        appList.setVisibility(View.INVISIBLE);
        docList.setVisibility(View.INVISIBLE);
        fileList.setVisibility(View.INVISIBLE);
        backButton.setEnabled(false);
        backButton.setVisibility(View.INVISIBLE);
    }



    /**
     * Dims all six tab buttons to 40% opacity with the plain border; the tapped tab then sets its
     * own button back to full opacity with the highlighted border.
     */
    public void resetCategoryButtons()
    {
        imagesButton.setAlpha(0.4f);
        imagesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebord));
        videosButton.setAlpha(0.4f);
        videosButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebord));
        musicButton.setAlpha(0.4f);
        musicButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebord));
        appsButton.setAlpha(0.4f);
        appsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebord));
        filesButton.setAlpha(0.4f);
        filesButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebord));
        docsButton.setAlpha(0.4f);
        docsButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebord));
    }



    @Override
    public void onDestroy()
    {
        finish();
        super.onDestroy();
    }



    @Override
    public void onPause()
    {
        super.onPause();
    }



    /**
     * After send has set finishFlag, any return to this screen finishes it at once.
     */
    @Override
    public void onResume()
    {
        if(finishFlag==1){finish();}
        super.onResume();
    }
}

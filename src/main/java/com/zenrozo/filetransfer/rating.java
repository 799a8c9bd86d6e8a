/*
 * Rating prompt that records the user's choice in the private rateing preferences file. Rating,
 * through either the star image or the rate button, and declining both store clicked=2, and rating
 * also opens the store listing through a market: URI. Later resets counting to 0. Every button
 * sets rated before finishing, so onDestroy writes counting=-1 only when the screen closes without
 * a button press, for example through back.
 */
package com.zenrozo.filetransfer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

public class rating extends Activity {
    public SharedPreferences.Editor clickedEditor,countEditor;
    public SharedPreferences prefs;
    /**
     * Stays 0 until any button is pressed. onDestroy reads it to tell a choice apart from a
     * dismissal.
     */
    public int rated = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        Button ratenow=(Button)findViewById(R.id.ratenow);
        Button later=(Button)findViewById(R.id.later);
        Button nothx=(Button)findViewById(R.id.nothx);
        ImageButton fstars=(ImageButton)findViewById(R.id.fstars);
        prefs=getSharedPreferences("rateing",MODE_PRIVATE);
        fstars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rated=1;
                clickedEditor=prefs.edit();
                clickedEditor.putInt("clicked",2);
                // apply writes in the background, so finish can follow at once.
                clickedEditor.apply();
                try{
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.filetransfer"));
                    startActivity(browserIntent);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(rating.this,getString(R.string.ratinply),Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
        ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rated=1;
                clickedEditor=prefs.edit();
                clickedEditor.putInt("clicked",2);
                clickedEditor.apply();
                try{
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.filetransfer"));
                startActivity(browserIntent);
                }
                catch (ActivityNotFoundException e) {
                    Toast.makeText(rating.this,getString(R.string.ratinply),Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rated = 1;
                countEditor = prefs.edit();
                // Only counting is written here; clicked is left unchanged.
                countEditor.putInt("counting",0);
                countEditor.apply();
                finish();
            }
        });

        nothx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rated = 1;
                clickedEditor = prefs.edit();
                clickedEditor.putInt("clicked",2);
                clickedEditor.apply();
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // onDestroy also runs after a button's finish, but rated is 1 by then, so nothing is
        // written.
        if(rated==0){
            countEditor=prefs.edit();
            countEditor.putInt("counting",-1);
            countEditor.apply();
        }
        finish();
        super.onDestroy();
    }
}

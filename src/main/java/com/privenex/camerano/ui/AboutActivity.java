/*
 * Shows the about page in the app's chosen language. The base context is wrapped with the language
 * from the app settings before anything else runs. onCreate adds AboutFragment as the content only
 * on a fresh start. The action bar's up button finishes the activity.
 */
package com.privenex.camerano.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.camerano.App;
import com.privenex.taflib.helpers.LocaleContextWrapper;

/**
 * Hosts AboutFragment under an action bar whose up button closes the page.
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * The locale is applied as MainActivity applies it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, App.getSettings().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager has already restored AboutFragment, and replacing it
        // again would swap it for a fresh copy.
        if( savedInstanceState == null ){
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AboutFragment(), AboutFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is the up button enabled in onCreate; returning true marks the item as handled.
        if( item.getItemId() == android.R.id.home ){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

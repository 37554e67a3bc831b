package org.dmfs.android.authorityservices.utils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.dmfs.android.retentionmagic.RetentionMagic;


/**
 * An {@link AppCompatActivity} whose annotated fields {@link RetentionMagic} fills from the intent extras and keeps across
 * its saved state.
 */
public class ActionBarActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		RetentionMagic.init(this, getIntent().getExtras());
		RetentionMagic.restore(this, this, savedInstanceState);
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		RetentionMagic.persist(this, this, outState);
	}
}
